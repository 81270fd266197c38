/*
 * Stand-in for the app's in-app billing inventory (no source of the billing helper exists here).
 * The purchases a user owns, by product id. IabHelper fills it from what the store reports as
 * owned; there is no store here, so it stays empty and the user owns nothing.
 */
package ins.luk.projecttimetable.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** The owned purchase of the given product, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Records an owned purchase under its product id. */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /** Forgets a purchase once it is consumed. */
    void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
