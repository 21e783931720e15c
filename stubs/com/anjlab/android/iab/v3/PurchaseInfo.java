// Stand-in for the anjlab in-app billing PurchaseInfo: details of a purchase (only its product id).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String productId;

    public PurchaseInfo(String productId) {
        this.productId = productId;
    }
}
