// Stand-in for the anjlab in-app billing library's TransactionDetails
// (com.anjlab.android.iab.v3.TransactionDetails), which can't be had here.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
