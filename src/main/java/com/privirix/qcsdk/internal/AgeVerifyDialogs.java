package com.privirix.qcsdk.internal;

/**
 * The age check that runs before a purchase.
 */
public class AgeVerifyDialogs {
    public interface AgeVerifyListener {
        void onCancel();

        void onSuccess(String age);
    }
}
