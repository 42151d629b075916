/*
 * Shared instance that forwards purchase, product lookup, sign-in, sign-out and bind events to the
 * game's QCSDKCallback. Each public method wraps its call in relay, which drops the event while no
 * callback is set. Events fired before setCallback are therefore lost, not queued.
 */
package com.privirix.qcsdk.internal;

import com.privirix.qcsdk.abroad.QCSDKCallback;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Relays the SDK's answers to the game's callback; nothing is relayed before one is set.
 */
public class BillingDispatcher {
    private static final BillingDispatcher INSTANCE = new BillingDispatcher();
    /**
     * Volatile, so a callback set on one thread is seen by the network and main-thread code that
     * relays events.
     */
    private volatile QCSDKCallback callback;

    public static BillingDispatcher getInstance() {
        return INSTANCE;
    }

    public void setCallback(QCSDKCallback callback) {
        this.callback = callback;
    }

    private void relay(Consumer<QCSDKCallback> answer) {
        // Read once into a local, so a concurrent setCallback(null) between the check and the call
        // cannot cause a NullPointerException.
        QCSDKCallback c = callback;
        if (c != null) {
            answer.accept(c);
        }
    }

    public void purchaseCallback(JSONObject object) {
        relay(c -> c.purchaseCallback(object));
    }

    public void querySkuDetailsSuccess(List<String> skuList) {
        relay(c -> c.querySkuDetailsSuccess(skuList));
    }

    public void querySkuDetailsUnavailable(List<String> skuList) {
        relay(c -> c.querySkuDetailsUnavailable(skuList));
    }

    public void onLoginSuccess(JSONObject object) {
        relay(c -> c.onLoginSuccess(object));
    }

    public void onLoginFail() {
        relay(QCSDKCallback::onLoginFail);
    }

    public void onLogoutSuccess(JSONObject object) {
        relay(c -> c.onLogoutSuccess(object));
    }

    public void onBindAccountSuccess(JSONObject object) {
        relay(c -> c.onBindAccountSuccess(object));
    }
}
