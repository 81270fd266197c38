/*
 * Stand-in for the app's in-app billing result class (no source of the billing helper exists
 * here). Holds a response code and a message from IabHelper; a code of 0 means success. Only the
 * members the app's callers use.
 */
package ins.luk.projecttimetable.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /** A result with the given response code (0 = success) and a message describing it. */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    /** True when the response code is 0. */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
