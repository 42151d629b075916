/*
 * Declares each event the SDK reports to the game: privacy and init outcomes, unread service
 * messages, sign-in, sign-out and bind results, per-network share results, purchases, product
 * lookups and the review flow. BillingDispatcher forwards the purchase, product lookup, sign-in,
 * sign-out and bind events to it.
 */
package com.privirix.qcsdk.abroad;

import java.util.List;

import org.json.JSONObject;

/**
 * The game's callback, handed to QCPlatform.init and relayed through BillingDispatcher.
 */
public interface QCSDKCallback {
    void checkPrivacySuccess();

    void checkPrivacyFail();

    void initSuccess();

    void initFail();

    void onServiceMsgUnreadCountChanged(int count);

    void onLoginSuccess(JSONObject jsonObject);

    void onLoginFail();

    void onLoginCancel();

    void onLogoutSuccess(JSONObject jsonObject);

    void onBindAccountSuccess(JSONObject jsonObject);

    void fbShareLinkCallback(JSONObject jsonObject);

    void fbSharePhotoCallback(JSONObject jsonObject);

    void fbShareVideoCallback(JSONObject jsonObject);

    void fbShareMediaCallback(JSONObject jsonObject);

    void instagramShareCallback(JSONObject jsonObject);

    void twShareLinkCallback(JSONObject jsonObject);

    void tiktokShareCallback(JSONObject jsonObject);

    void lineShareCallback(JSONObject jsonObject);

    void sendShareCallback(JSONObject jsonObject);

    void purchaseCallback(JSONObject jsonObject);

    /**
     * BillingDispatcher hands the list on as it received it.
     */
    void querySkuDetailsSuccess(List<String> skuDetails);

    void querySkuDetailsUnavailable(List<String> skuDetails);

    void onReviewFlowResult(boolean b);
}
