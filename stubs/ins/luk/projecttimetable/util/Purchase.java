/*
 * Stand-in for the app's in-app billing purchase class (no source of the billing helper exists
 * here). One owned product, known by its product id (sku). The app only passes it around; the
 * store here sells nothing, so the app's own code never receives one.
 */
package ins.luk.projecttimetable.util;

public class Purchase {

    private final String mSku;

    /** An owned product with the given product id. */
    Purchase(String sku) {
        mSku = sku;
    }

    /** The product id. */
    public String getSku() {
        return mSku;
    }
}
