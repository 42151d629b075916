/*
 * Callbacks that MainActivity installs on QCSDKMethod through setListener, for SDK init, login,
 * logout, exit, payment and SKU-detail results; MainActivity forwards each one to GameStart.
 */
package com.LandeRex.sakuraDemo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface QCSDKListener {
    void onInitSuccess();
    void onInitFailed();
    void onLoginSuccess(Map<String, String> userInfo);
    void onLoginFailed(String msg);
    void onLogoutSuccess();
    void onExit();
    void onPaySuccess(); //支付成功
    void onPurchase(String param);
    void onPayFailed(String result); //支付失败
    void onGetSkuDetails(JSONObject json) throws JSONException; //查询商品回调
}
