/*
 * Connects the app to Google Play in-app billing through the anjlab BillingProcessor for one
 * premium product, com.gifmaker.premium, and mirrors its ownership into GifApp.setStickersReady.
 * Most updates set that flag to the opposite of ownership: true while the product is not owned,
 * false once it is. The constructor sets it first, onBillingInitialized refreshes it after loading
 * owned purchases, and the purchase callbacks change it again. requestStatus works only after
 * initialization has set ready; the hosting Activity must forward onActivityResult to
 * handleActivityResult so purchases complete, and call release when done.
 */
package com.fenvidor.media.gifmaker.util.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import java.util.List;

public class BillingHelper {
    private Context context;
    private BillingProcessor billingProcessor;
    /**
     * Set only in onBillingInitialized; until then requestStatus shows a not-ready message instead
     * of starting a purchase.
     */
    private boolean ready = false;

    public BillingHelper(Context context) {
        this.context = context;

        // The license key comes from a string resource passed through FileUtil.decrypt, not from
        // the resource as stored.
        String key = FileUtil.decrypt(context, context.getString(R.string.check_key));

        // The product id string also fills the processor's merchant id argument.
        billingProcessor = new BillingProcessor(context, key, "com.gifmaker.premium", new BillingProcessor.IBillingHandler() {

            @Override
            public void onBillingError(final int errorCode, Throwable throwable) {

                AppLogger.errorWithCause("CheckStatus", throwable, "Purchased : onBillingError " + errorCode);
                // Only these five codes show the failure toast; any other code is only logged.
                if (errorCode == 100
                        || errorCode == 102
                        || errorCode == 101
                        || errorCode == 103
                        || errorCode == 110) {
                    showToast(" Sorry! Failed Purchase ");
                }
            }

            @Override
            public void onProductPurchased(final String productId, final TransactionDetails details) {
                String responseData = details.purchaseInfo.responseData;
                String signature = details.purchaseInfo.signature;


                // Ownership is checked again through the processor rather than taken from the
                // callback; when it is not owned, the flag goes back to true.
                if (!billingProcessor.isPurchased(productId)) {
                    showToast("  Sorry! Failed Purchase.  ");
                    AppLogger.debug("CheckStatus", "Purchased :  bp.isValid(details) false ");
                    GifApp.setStickersReady(true);
                } else {
                    PurchaseData products = details.purchaseInfo.purchaseData;
                    String orderId = products.orderId;
                    PurchaseState state = products.purchaseState;

                    AppLogger.debug("CheckStatus", "Purchased :  orderId " + orderId + " state " + state.name());
                    // Only PurchasedSuccessfully sets the flag to false; any other state leaves it
                    // unchanged.
                    if ((state != null) && state.equals(PurchaseState.PurchasedSuccessfully)) {
                        try {
                            GifApp.setStickersReady(false);
                            showToast(" Thank you for Purchase. ");

                            AppLogger.debug("CheckStatus", "Purchased : PurchasedSuccessfully ");
                        } catch (Exception e) {
                            AppLogger.errorWithCause("CheckStatus", e, " Exception");
                        }
                    }
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                AppLogger.debug("CheckStatus", "Purchased : onPurchaseHistoryRestored ");
                // Owned product ids are only logged here; the stickers flag is not touched.
                List<String> productId = billingProcessor.listOwnedProducts();
                for (String linked : productId) {
                    AppLogger.debug("CheckStatus", "Purchased Managed Product: " + linked);
                }
            }

            @Override
            public void onBillingInitialized() {
                AppLogger.debug("CheckStatus", "Purchased : onBillingInitialized ");
                // ready is set before the load below, so requestStatus works even when that load
                // returns false.
                ready = true;
                // When the load fails, the flag keeps the value the constructor set.
                if (!billingProcessor.loadOwnedPurchasesFromGoogle()) {
                    AppLogger.debug("CheckStatus", "Purchased : loadOwnedPurchasesFromGoogle false ");
                } else {
                    GifApp.setStickersReady(!billingProcessor.isPurchased("com.gifmaker.premium"));
                }
            }
        });
        // A first value taken at construction; onBillingInitialized overwrites it when loading
        // owned purchases succeeds.
        GifApp.setStickersReady(!billingProcessor.isPurchased("com.gifmaker.premium"));

    }

    private void showToast(final String message) {

        // Exceptions while showing the message are caught, so a failure here cannot break the
        // billing callback that called it.
        try {
            if (context != null) {
                Toast.makeText(context,
                        message, Toast.LENGTH_LONG).show();


                Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextThemeWrapper);
                alertBuilder.setMessage(message);

                alertBuilder.setNegativeButton(R.string.confirm
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        } catch (Exception e) {

        }

    }

    /**
     * Call when the owning screen is torn down so the processor lets go of its billing service
     * connection.
     */
    public void release() {
        AppLogger.debug("CheckStatus", "Purchased : onDestroy ");
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    public void requestStatus(Activity context) {
        AppLogger.debug("CheckStatus", "Purchased : requestStatus " + ready);
        // Despite its name this starts the purchase flow for the premium product; if purchase
        // reports false, the flag is set to true.
        if (ready && billingProcessor != null) {

            if (!billingProcessor.purchase(context, "com.gifmaker.premium")) {
                GifApp.setStickersReady(true);
                AppLogger.debug("CheckStatus", "Purchased : requestStatus purchase false ");

            }
        } else {
            showToast("Sorry! not Ready. Please, try again later . ");
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug("CheckStatus", "Purchased : onActivityResult ");
        // Returns the processor's answer, true when it handled this request code, so the Activity
        // can pass other results to its own handling.
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }
}
