// Stand-in for the anjlab in-app BillingProcessor: there is no store here, so billing initializes
// but every purchase ends unpaid (reported as cancelled by the user). Callbacks run on the main
// thread; none arrive after release().
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

    /** Error code reported for every purchase: the user cancelled. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = BillingProcessor.this.handler;
                if (h != null) {
                    h.onBillingInitialized();
                }
            }
        });
    }

    /** Never completes a purchase: posts onBillingError(1, null) and returns false. */
    public boolean purchase(Activity activity, String productId) {
        if (handler == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = handler;
                if (h != null) {
                    h.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return false;
    }

    /** Ends the processor: no callbacks are delivered afterwards, including pending ones. */
    public void release() {
        handler = null;
    }
}
