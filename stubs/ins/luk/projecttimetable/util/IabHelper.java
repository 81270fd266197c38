/*
 * Stand-in for the app's in-app billing helper (no source of it exists here, and there is no
 * store to pay through). Billing is not rebuilt: setup succeeds, the inventory owns nothing, a
 * purchase flow ends unpaid with a cancelled result, and a consume finds nothing owned to consume.
 * Results go to the listeners at once, on the caller's thread. The public key the app passes is
 * kept as given: it would verify the store's signed purchase data, and no such data arrives here.
 */
package ins.luk.projecttimetable.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** Response codes carried by IabResult. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_NOT_SET_UP = -1010;

    private final String mSignatureBase64;
    private boolean mSetupDone = false;

    /** What the store reports as owned. There is no store here, so it stays empty. */
    private final Inventory mOwned = new Inventory();

    /** Called when setup has finished. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Called with the user's owned products. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Called when a consume has finished. */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Called when a purchase flow has ended; info is the purchase, or null when nothing was bought. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * A helper for the given context. base64PublicKey is the app's licence key as the app builds it;
     * it is kept for verifying signed purchase data, of which none arrives without a store.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    /** Sets the helper up; there is no billing service to bind to, so this succeeds at once. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        Log.d(TAG, "Setup finished.");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /** Reports the owned products: none. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        IabResult result = mSetupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
                : new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        listener.onQueryInventoryFinished(result, mOwned);
    }

    /** Consumes an owned purchase so it can be bought again; a purchase that is not owned fails. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        if (!mSetupDone) {
            result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        } else if (purchase != null && mOwned.getPurchase(purchase.getSku()) == purchase) {
            mOwned.erasePurchase(purchase.getSku());
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned; nothing to consume.");
        }
        Log.d(TAG, "Consume finished: " + result);
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /** Starts buying sku; with no store to pay through, the flow ends unpaid (cancelled). */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /** As above, with developer payload extraData, which goes nowhere since nothing is bought. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        IabResult result = mSetupDone
                ? new IabResult(IABHELPER_USER_CANCELLED, "Purchase of " + sku + " not completed: no store to pay through.")
                : new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        Log.d(TAG, "Purchase flow ended: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /** Releases the helper; it must be set up again before further use. */
    public void dispose() {
        Log.d(TAG, "Disposing.");
        mSetupDone = false;
    }
}
