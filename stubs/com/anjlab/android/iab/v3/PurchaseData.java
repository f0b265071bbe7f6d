// Stand-in for the anjlab in-app billing library's PurchaseData
// (com.anjlab.android.iab.v3.PurchaseData), which can't be had here.
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public String orderId;
    public String productId;
    public PurchaseState purchaseState;
}
