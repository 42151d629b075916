package com.privirix.qcsdk.internal;

/**
 * Purchase settings of the SDK.
 */
public class PurchaseConfig {
    public static boolean hidePurchaseDialogMsg = false;
}
