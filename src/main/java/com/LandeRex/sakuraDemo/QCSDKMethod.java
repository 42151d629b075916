/*
 * Wraps the QCPlatform SDK in one process-wide instance that the game calls for login, payment,
 * language, user center and sharing. Results go back to a single QCSDKListener. init must run
 * first: it stores the Activity, builds the login and payment config, registers the one
 * qcsdkCallback and starts an async FCM token fetch, and the token is pushed to the SDK at login
 * once it has arrived. Payment takes two steps: doPay requests SKU details and parks the request
 * in needAutoPayOnce, then querySkuDetailsSuccess reports the details and starts the purchase.
 * purchaseCallback then maps the purchase state to listener calls, while SLogEventHelper and
 * SThinkingAnalyticsManager receive analytics events along the way.
 */
package com.LandeRex.sakuraDemo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.LandeRex.share.ShareQingCi;
import com.LandeRex.share.ShareQingCiListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.s.event.SLogEventHelper;
import com.s.track.shushu.SThinkingAnalyticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QCSDKMethod {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile QCSDKMethod instance = null;

    private final static String TAG = "QCSDK";
    /**
     * Set only by init; the purchase and SKU callbacks use it to post work to the UI thread, and
     * analytics calls receive it, so init must have run before those callbacks fire.
     */
    private Activity activity;
    /**
     * Receives every SDK result; several callback branches call it without a null check, so
     * setListener should be called before init and before any payment.
     */
    private QCSDKListener listener;
    private ShareQingCiListener shareListener;

    private QCSDKMethod() {
    }

    public static QCSDKMethod getInstance() {
        // The unlocked first check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (QCSDKMethod.class) {
                if (instance == null) {
                    instance = new QCSDKMethod();
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化
     */
    public void init(Activity activity) {
        this.activity = activity;
        JSONObject initParams = new JSONObject();
        try {
            // Each login option gets an on/off flag plus an _index value; guest uses the number 1
            // rather than a boolean.
            JSONObject loginParamsJSONObject = new JSONObject();
            loginParamsJSONObject.put("login_privirix", true);
            loginParamsJSONObject.put("login_privirix_index", 3);
            loginParamsJSONObject.put("login_facebook", true);
            loginParamsJSONObject.put("login_facebook_index", 1);
            loginParamsJSONObject.put("login_twitter", false);
            loginParamsJSONObject.put("login_twitter_index", 4);
            loginParamsJSONObject.put("login_google", true);
            loginParamsJSONObject.put("login_google_index", 2);
            loginParamsJSONObject.put("login_phone", true);
            loginParamsJSONObject.put("login_phone_index", 5);
            loginParamsJSONObject.put("login_guest", 1);
            loginParamsJSONObject.put("login_guest_index", 6);
            initParams.put("loginParams", loginParamsJSONObject);
            initParams.put("isShowPrivacy", true);
            initParams.put("language", "zh_TW");
            initParams.put("iap_pay_type", "google");
            // loginParamsJSONObject was already put into initParams, and org.json stores the
            // object itself, so these in-place edits still reach the SDK. In Huawei mode Google
            // and Facebook are switched off, Huawei is on, and the indices become privirix 1,
            // huawei 2, phone 3, guest 4; iap_pay_type is overwritten to huawei.
            if (MainActivity.isHuaweiMode) {
                initParams.put("iap_pay_type", "huawei");
                loginParamsJSONObject.put("login_google", false);
                loginParamsJSONObject.put("login_facebook", false);
                loginParamsJSONObject.put("login_huawei", true);
                loginParamsJSONObject.put("login_privirix_index", 1);
                loginParamsJSONObject.put("login_huawei_index", 2);
                loginParamsJSONObject.put("login_phone_index", 3);
                loginParamsJSONObject.put("login_guest_index", 4);
            }
            // The same cached device id is used both as appsflyer_id and as the analytics customer
            // user id, so the two records line up.
            String androidId = SakuraUtils.getInstance().getAndroidId(activity);
            Log.i("QCSDKMethod", "androidId = " + androidId);
            initParams.put("appsflyer_id", androidId);
            SLogEventHelper.getInstance().setAFCustomerUserId(androidId);
            JSONArray permissions = new JSONArray();
            JSONArray permissions_hint = new JSONArray();
            // All three permission lists are passed empty.
            initParams.put("permissions", permissions);
            initParams.put("permission_hint", permissions_hint);
            initParams.put("required_permissions", new JSONArray());
            // Declares both in-app and subscription SKU types for Google billing.
            initParams.put("google_sku_type","inapp,subs");
            // qcsdkCallback becomes the receiver for every later SDK event; the outcome of init
            // itself arrives at initSuccess or initFail.
            QCPlatform.getInstance().init(activity, initParams, qcsdkCallback);

            QCPlatform.getInstance().getFbEventLogger().logEvent("fb_mobile_activate_app"); // 激活 APP

            // The fetch is asynchronous, so a login that completes before it finishes does not
            // send a push token.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG + "Method", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    fcmToken = task.getResult();
                    Log.d(TAG + "Method", "Fetching FCM registration token succeeded, token = " + fcmToken);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string means no token yet; onLoginSuccess tests for exactly that before sending it.
     */
    public static String fcmToken = "";

    /**
     * 设置用户的语言
     */
    public void setLanguage(int language) {
        // Any nonzero code selects zh_TW; only 0 selects zh_CN.
        if (language != 0) {
            QCPlatform.getInstance().changeAppLanguage("zh_TW");
        } else {
            QCPlatform.getInstance().changeAppLanguage("zh_CN");
        }
    }

    /**
     * 打开登录
     */
    public void doLogin() {
        // The share listener is re-read from ShareQingCi on every login; until doLogin has run,
        // share callbacks notify nobody.
        shareListener = ShareQingCi.getInstance().getListener();
        // The result arrives later at onLoginSuccess, onLoginFail or onLoginCancel.
        QCPlatform.getInstance().login(null);
    }

    public void doLogout() {
        QCPlatform.getInstance().logout();
    }

    /**
     * 角色登录
     * <p>
     * roleId : 角色Id
     * <p>
     * roleName :角色名称
     * <p>
     * isNewRole ： 说明：”0”或”1” ：是否新角色
     *
     * @param activity 当前Activity
     * @param roleInfo 角色信息
     */
    public void setRoleInfo(Activity activity, Map<String, String> roleInfo) {
        // Runs on every call, even when roleInfo is null.
        QCPlatform.getInstance().iabPurchaseUpdate();
        if (roleInfo == null) {
            return;
        }
        // Links the analytics distinct id and the role id as account id to the attribution data.
        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("ta_distinct_id", SThinkingAnalyticsManager.getInstance().getDistinctID());
        additionalParams.put("ta_account_id", roleInfo.get("roleId"));
        SLogEventHelper.getInstance().setAFAdditionalData(additionalParams);
        // Only the exact string "1" marks a new role; "0", a missing key or null skip the
        // create-role event.
        if ("1".equals(roleInfo.get("isNewRole"))) {
            Map<String, Object> params = new HashMap<>();
            params.put("role_id", roleInfo.get("roleId"));
            params.put("role_name", roleInfo.get("roleName"));
            // 创建角色事件
            SLogEventHelper.getInstance().createRole(activity, params);
        }
    }

    /**
     * The pay request waiting for its SKU details; doPay sets it and the next successful details
     * callback consumes it. A second doPay before that replaces the first.
     */
    private JSONObject needAutoPayOnce = null;
    /**
     * Holds the isConsumable flag of the most recent doPay.
     */
    private boolean isConsumable = false;

    /**
     * 支付
     *
     * @param activity 当前Activity
     * @param params   支付参数
     */
    public void doPay(Activity activity, final JSONObject params) {
        // Reads sku and isConsumable, then, unless isOnlyQuery is true, productPrice,
        // currencyCode, roleId and orderNo. A missing key throws JSONException, which ends as
        // onPayFailed. Because the SKU query is already sent by then, its details callback still
        // fires, but this request is not queued.
        try {
            String sku = params.getString("sku");
            Log.i(TAG, "doPay sku=" + sku);
            isConsumable = params.getBoolean("isConsumable");
            // Sent before the isOnlyQuery check, so a query-only call still reports the details
            // through onGetSkuDetails, just without a purchase.
            queryDetails(sku, isConsumable);

            boolean isOnlyQuery = false;
            if (params.has("isOnlyQuery")) {
                isOnlyQuery = params.getBoolean("isOnlyQuery");
            }
            if (isOnlyQuery) {
                return;
            }

            Map<String, Object> map = new HashMap<>();
            // The integer price is divided by 100: 499 gives 4.99. Concatenating with "" yields
            // Java's double text, so 500 becomes "5.0".
            double productPrice = params.getInt("productPrice") / 100.0;
            map.put("currency", params.getString("currencyCode"));
            map.put("role_id", params.getString("roleId"));
            map.put("amount", productPrice + "");
            map.put("order_id", params.getString("orderNo")); // 充值订单
            SLogEventHelper.getInstance().checkOut(activity, map);

            // Queued only once every field is read. The purchase itself starts later, in
            // querySkuDetailsSuccess, which passes this object to queryPurchase and clears it.
            needAutoPayOnce = params;
        } catch (Exception e) {
            if (listener != null) {
                listener.onPayFailed("doPay_Exception " + e.toString());
            }
        }
    }

    /**
     * 打开用户中心
     */
    public void doEnterPlatform() {
        QCPlatform.getInstance().showUserCenter();
    }

    /**
     * 通知退出
     */
    public void doExit() {
        // Only notifies the listener; no SDK call is made.
        if (listener != null) {
            listener.onExit();
        }
    }

    /**
     * 打开账号绑定界面
     */
    public void bindAccount() {
        QCPlatform.getInstance().bindAccount();
    }

    /**
     * 修改app语言
     */
    public void changeLanguage(String language) {
        QCPlatform.getInstance().changeAppLanguage(language);
    }

    /**
     * 联系客服
     */
    public void contactCustomerService(String playerId) {
        QCPlatform.getInstance().openServiceChat(playerId);
    }

    public void onDestroy() {
        QCPlatform.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QCPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A fixed value, also sent as sdkVersion in the map passed to onLoginSuccess.
     */
    public String getSDKVersion() {
        return "tw";
    }

    /**
     * Batch query for in-app SKUs: each string becomes {"sku": value} with no consumable flag. An
     * empty array sends an empty sku_list.
     */
    public void queryDetails(String[] arrays) {
        JSONObject params = new JSONObject();
        try {
            params.put("sku_type", "inapp");
            JSONArray array = new JSONArray();
            for (int index = 0; index < arrays.length; index++) {
                JSONObject object = new JSONObject();
                object.put("sku", arrays[index]);
                array.put(object);
            }
            params.put("sku_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "queryDetails params=" + params);
        QCPlatform.getInstance().querySkuDetails(params);
    }

    /**
     * Single-SKU query used by doPay; it carries the consumable flag and sets no sku_type.
     */
    private void queryDetails(String sku, boolean isConsumable) {
        JSONObject params = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("sku", sku);
            object.put("consumable", isConsumable);
            array.put(object);
            params.put("sku_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "queryDetails params=" + params);
        QCPlatform.getInstance().querySkuDetails(params);
    }

    public void setListener(QCSDKListener sdkListener) {
        listener = sdkListener;
    }

    /**
     * Shared by every share callback below, so every platform reports the same bare success.
     */
    private void shareSuccess() {
        if (shareListener != null) {
            shareListener.onShareSuccess();
        }
    }

    /**
     * A field initializer, so the callback exists as soon as the singleton is built and init can
     * pass it to the SDK.
     */
    private final QCSDKCallback qcsdkCallback = new QCSDKCallback() {
        @Override
        public void checkPrivacySuccess() {
            Log.i(TAG, "checkPrivacySuccess");
        }

        @Override
        public void checkPrivacyFail() {
            Log.i(TAG, "checkPrivacyFail");
        }

        @Override
        public void initSuccess() {
            Log.i(TAG, "initSuccess");
            if (listener != null) {
                listener.onInitSuccess();
            }
        }

        @Override
        public void initFail() {
            Log.i(TAG, "initFail");
            if (listener != null) {
                listener.onInitFailed();
            }
        }

        @Override
        public void onServiceMsgUnreadCountChanged(int count) {

        }

        @Override
        public void onLoginSuccess(JSONObject jsonObject) {
            Log.i(TAG, "onLoginSuccess jsonObject=" + jsonObject);
            try {
                Map<String, String> loginParams = new HashMap<>();

                // Missing fields fall back to "" and false, so a reply without is_new counts as a
                // returning user.
                String token = jsonObject.optString("token", "");
                String created_at = jsonObject.optString("created_at", "");
                boolean is_new = jsonObject.optBoolean("is_new", false);

                loginParams.put("token", token);
                loginParams.put("created_at", created_at);
                loginParams.put("sdkVersion", getInstance().getSDKVersion());

                // The raw SDK reply is passed through as a string beside the extracted fields.
                loginParams.put("jsonObject", jsonObject.toString());

                if (listener != null) {
                    listener.onLoginSuccess(loginParams);
                }

                // The registration event is logged before the login event; both use the SDK token
                // as user_id.
                if (is_new) {
                    // 新用户注册
                    Map<String, Object> params = new HashMap<>();
                    params.put("user_id", token);
                    params.put("reg_time", created_at);
                    SLogEventHelper.getInstance().completeRegister(activity, params);
                }

                // 登录事件
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", token);
                SLogEventHelper.getInstance().login(activity, params);

                // Sends the FCM token only if the async fetch has finished by the time login
                // succeeds.
                if (!"".equals(fcmToken)) {
                    QCPlatform.getInstance().setPushTokenAndPlatform(fcmToken, "FIREBASE");
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onLoginFailed(e.getMessage());
                }
            }
        }

        @Override
        public void onLoginFail() {
            Log.e(TAG, "onLoginFail");
            if (listener != null) {
                listener.onLoginFailed("Login Fail");
            }
        }

        @Override
        public void onLoginCancel() {
            // Cancellation goes through the same failure method and is told apart only by its
            // message.
            if (listener != null) {
                listener.onLoginFailed("Login Cancel");
            }
        }

        @Override
        public void onLogoutSuccess(JSONObject jsonObject) {
            if (listener != null) {
                listener.onLogoutSuccess();
            }
        }

        @Override
        public void onBindAccountSuccess(JSONObject jsonObject) {
            Log.i(TAG, "onBindAccountSuccess");
        }

        @Override
        public void fbShareLinkCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void fbSharePhotoCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void fbShareVideoCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void fbShareMediaCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void instagramShareCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void twShareLinkCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void tiktokShareCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void lineShareCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void sendShareCallback(JSONObject jsonObject) {
            shareSuccess();
        }

        @Override
        public void purchaseCallback(JSONObject jsonObject) {
            Log.i(TAG, "iabPurchaseCallback = " + jsonObject.toString());

            // Listener calls are moved to the UI thread through the Activity stored by init.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The "state" key is required; if it is missing, the JSONException is
                        // reported as a pay failure below.
                        int purchaseState = jsonObject.getInt("state");
                        switch (purchaseState) {
                            // States -1, 4, 5, 6 and unknown values send onPayFailed; 3 sends a
                            // cancel failure; 1 sends onPaySuccess and onPurchase; 7 sends only
                            // onPurchase; 0, 2, 8 and 9 are only logged.
                            case -1:
                                Log.i(TAG, "购买失败");
                                listener.onPayFailed("iabPurchaseCallback_Iab_ServiceUnavailable");
                                break;
                            case 0:
                                Log.i(TAG, "操作完成");
                                // optBoolean gives false when the key is missing; the flag is only
                                // logged.
                                boolean isAutoRenewing = jsonObject.optBoolean("purchase_is_auto_renewing");
                                if (isAutoRenewing) {
                                    Log.i(TAG, "订阅已完成 iabPurchaseCallback = isAutoRenewing ");
                                }
                                break;
                            case 1:
                                // 订阅成功
                                Log.i(TAG, "订阅成功");
                                // The raw purchase JSON goes to analytics before the listener is
                                // told.
                                SThinkingAnalyticsManager.getInstance().track("iabPurchaseCallback_Iab_Purchased", jsonObject);
                                if (listener != null) {
                                    // 购买成功
                                    listener.onPaySuccess();

                                    listener.onPurchase(jsonObject.toString());
                                }
                                break;
                            case 2:
                                Log.i(TAG, "购买中");
                                break;
                            case 3:
                                Log.i(TAG, "取消购买");
                                if (listener != null) {
                                    // 购买失败
                                    listener.onPayFailed("iabPurchaseCallback_Iab_Cancelled");
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                                Log.i(TAG, "购买失败");
                                listener.onPayFailed("iabPurchaseCallback_Iab_ServiceUnavailable");
                                break;
                            case 7:
                                // 需要消耗
                                Log.i(TAG, "需要消耗");
                                // Unlike state 1, this hands the raw JSON to onPurchase without
                                // onPaySuccess.
                                SThinkingAnalyticsManager.getInstance().track("iabPurchaseCallback_Iab_NeedConsumption", jsonObject);
                                if (listener != null) {
                                    listener.onPurchase(jsonObject.toString());
                                }
                                break;
                            case 8:
                                Log.i(TAG, "不能消耗");
                                break;
                            case 9:
                                Log.i(TAG, "未拥有");
                                break;
                            default: {
                                Log.i(TAG, "state = " + purchaseState);
                                listener.onPayFailed("iabPurchaseCallback_purchaseState");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            // 购买失败
                            listener.onPayFailed("iabPurchaseCallback_JSONException " + e.toString());
                        }
                    }
                }
            });
        }

        @Override
        public void querySkuDetailsSuccess(List<String> skuDetails) {
            // A null or empty list fails at once, on the calling thread.
            if (skuDetails == null || skuDetails.size() == 0) {
                listener.onPayFailed("onIabQuerySkuDetailsSuccess_skuDetails empty");
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (String skuDetail : skuDetails) {
                                Log.d(TAG, "querySkuDetailsSuccess detail = " + skuDetail);
                                JSONObject skuDetailJson = new JSONObject(skuDetail);

                                String productId = "";
                                // All three productId branches read the same key. Without
                                // productId the code falls back to sku, then mItemId:
                                // {"sku":"gem_1"} gives "gem_1".
                                if (skuDetailJson.has("productId")) {
                                    if (skuDetailJson.has("skuDetailsToken")) {
                                        productId = skuDetailJson.getString("productId");
                                    } else if (skuDetailJson.has("priceType") && skuDetailJson.has("productName") && skuDetailJson.has("productDesc")) {
                                        productId = skuDetailJson.getString("productId");
                                    } else {
                                        productId = skuDetailJson.getString("productId");
                                    }
                                } else {
                                    if (skuDetailJson.has("sku")) {
                                        productId = skuDetailJson.getString("sku");
                                    }else if (skuDetailJson.has("mItemId")){
                                        productId = skuDetailJson.getString("mItemId");
                                    }
                                }
                                // An entry with no id stops the loop. Entries before it were
                                // already reported, and a request not yet consumed stays queued.
                                if(productId.equals("")){
                                    listener.onPayFailed("onIabQuerySkuDetailsSuccess_skuDetails empty");
                                    return;
                                }
                                Log.i(TAG, "skuDetail = " + skuDetailJson.toString());

                                listener.onGetSkuDetails(skuDetailJson);
                                // The queued purchase starts after the first valid entry,
                                // whichever SKU it is. Clearing the request stops later entries or
                                // later queries from buying again.
                                if (needAutoPayOnce != null) {
                                    Log.d(TAG, "queryPurchase detail = " + needAutoPayOnce.toString());
                                    QCPlatform.getInstance().queryPurchase(needAutoPayOnce);
                                    needAutoPayOnce = null;
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error reuses the empty-details message, so the listener
                            // cannot tell the two apart.
                            listener.onPayFailed("onIabQuerySkuDetailsSuccess_skuDetails empty");
                        }
                    }
                });
            }
        }

        @Override
        public void querySkuDetailsUnavailable(List<String> skuDetails) {
            Log.i(TAG, "onIabQuerySkuDetailsFail");
            if (listener != null) {
                listener.onPayFailed("onIabQuerySkuDetailsFail");
            }
        }

        @Override
        public void onReviewFlowResult(boolean b) {
            // 弹出过评价窗口回调
            Log.i(TAG, "onReviewFlowResult = b = " + b);
        }
    };
}
