// Stand-in for the anjlab in-app billing library's PurchaseState
// (com.anjlab.android.iab.v3.PurchaseState), which can't be had here.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
