// Stand-in for the anjlab in-app billing library's BillingProcessor
// (com.anjlab.android.iab.v3.BillingProcessor), which can't be had here. There is no store on
// this host: the owned list is empty, so every product answers unpaid, and a purchase flow
// starts but never completes. It may be built on a thread without a Looper: the
// initialised callback is posted to the main looper.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final List<String> ownedProducts = new ArrayList<String>();
    private final List<String> pendingPurchases = new ArrayList<String>();
    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.handler != null) {
                    BillingProcessor.this.handler.onBillingInitialized();
                }
            }
        });
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.contains(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<String>(ownedProducts);
    }

    public boolean purchase(Activity activity, String productId) {
        pendingPurchases.add(productId);
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
    }
}
