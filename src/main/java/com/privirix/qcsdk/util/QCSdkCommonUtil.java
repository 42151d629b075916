/*
 * Static helpers that connect the SDK's activities and plugin layer to its internal singletons.
 * Account and sign-out calls go to SessionManager.INSTANCE, and billing events are forwarded to
 * the BillingDispatcher instance. Loading-view helpers reset the static
 * QCBaseActivity.loadingTime, and dialog helpers show age checks. The network helpers each send
 * one request through a new HttpRequest to a fixed endpoint wrapped by UrlBuilder.buildUrl. Each
 * relays the HttpClient.Callback result to the caller's HttpCallback only when that callback is
 * non-null.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.privirix.qcsdk.abroad.HttpCallback;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.internal.AccountRequest;
import com.privirix.qcsdk.internal.AgeVerifyDialogs;
import com.privirix.qcsdk.internal.AgeVerifyManager;
import com.privirix.qcsdk.internal.BillingDispatcher;
import com.privirix.qcsdk.internal.HttpClient;
import com.privirix.qcsdk.internal.HttpRequest;
import com.privirix.qcsdk.internal.PurchaseConfig;
import com.privirix.qcsdk.internal.SessionManager;
import com.privirix.qcsdk.internal.UrlBuilder;
import com.privirix.qcsdk.internal.VerifyDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static members and keeps no instance state, so every method reaches the SDK through
 * singletons or static fields shared across the process.
 */
public class QCSdkCommonUtil {

    /**
     * These header names are public and non-final, so any code can reassign them. The bearer
     * prefix ends in a space so that appending a token directly gives a complete Authorization
     * value.
     */
    public static String NetApiKeyName_AcptLang = "Accept-Language";
    public static String NetApiKeyName_Auth = "Authorization";
    public static String NetApiKeyName_Bearer = "Bearer ";

    public static String KeyName_LanguageChange = "qc_tw_language_change";
    //超過年齡限制顯示的文字
    public static String KeyName_AgeVerMsg;
    public static String KeyName_State = "state";

    static {
        // Assigned once when the class loads. showAgeDialog passes its own copy of the same
        // literal rather than reading this field, so editing one text leaves the other unchanged.
        KeyName_AgeVerMsg = "\u4eca\u6708\u306e\u8cfc\u5165\u4e0a\u9650\u91d1\u984d\u306b\u9054\u3057\u3066\u3044\u307e\u3059\u3002\n\u6708\u304c\u5207\u308a\u66ff\u308f\u308b\u307e\u3067\u3001\u8ab2\u91d1\u30a2\u30a4\u30c6\u30e0\u3092\u8cfc\u5165\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u8cfc\u5165\u91d1\u984d\u4e0a\u9650\u306f\u4e0b\u8a18\u306e\u3068\u304a\u308a\u3067\u3059\u3002\n16\u6b73\u672a\u6e80\u3000\u3000\u3000\u3000\u3000\u30001\u30f6\u6708\u30005000\u5186\u307e\u3067\n16\u6b73\u4ee5\u4e0a18\u6b73\u672a\u6e80\u3000\u30001\u30f6\u6708\u300020000\u5186\u307e\u3067\n18\u6b73\u4ee5\u4e0a\u3000\u3000\u3000\u3000\u3000\u3000 \u5236\u9650\u306a\u3057";
    }

    /**
     * Fills an AccountRequest and hands it to the session singleton. bRefreshSession chooses
     * between updating the account, which uses phoneToken, and refreshing the session against the
     * activity, which ignores phoneToken.
     */
    public static void handleAccount(Activity activity, String id, String code, String userName, String img, String plat,boolean bRefreshSession,boolean phoneToken) {
        AccountRequest request = new AccountRequest();
        request.id = id;
        request.code = code;
        request.userName = userName;
        request.img = img;
        // The match is exact and case-sensitive, and the literal-first equals tolerates a null
        // plat. Any value other than the two listed leaves platform and channel at whatever
        // AccountRequest sets by default.
        if ("huawei".equals(plat)) {
            request.platform = AccountRequest.StoreType.Huawei;
            request.channel = request.platform;
        } else if ("amazon".equals(plat)) {
            request.platform = AccountRequest.StoreType.Amazon;
            request.channel = request.platform;
        }

        // With false the request goes to updateAccount; with true it goes to refreshSession, which
        // also receives the activity.
        if(!bRefreshSession) {
            SessionManager.INSTANCE.updateAccount(request, phoneToken);
        }else {
            SessionManager.INSTANCE.refreshSession(activity, request);
        }
    }


    //使用者Sign Out
    public static void handleSignOut(Context context, boolean isServicePlugin) {
        SessionManager.INSTANCE.signOut(isServicePlugin);
    }

    /**
     * This method and the next three forward their argument unchanged to the BillingDispatcher
     * instance, without any checks of their own.
     */
    public static void purchaseCallback(JSONObject object) {
        BillingDispatcher.getInstance().purchaseCallback(object);
    }

    public static void querySkuDetailsUnavailable(List<String> skuList){
        BillingDispatcher.getInstance().querySkuDetailsUnavailable(skuList);
    }

    public static void querySkuDetailsSuccess(List<String> skuList) {
        BillingDispatcher.getInstance().querySkuDetailsSuccess(skuList);
    }

    //登入失敗時通知BillingDispatcher
    public static void onLoginFail() {
        BillingDispatcher.getInstance().onLoginFail();
    }

    //清除讀取時間並隱藏讀取畫面
    public static void handleSilentSignIn(Activity activity){
        // Only these two activity types are handled; any other activity, or null, makes the call
        // do nothing. loadingTime is static on QCBaseActivity, so resetting it affects every
        // QCBaseActivity, not only the one passed in.
        if( activity instanceof BindOhtersActivity) {
            QCBaseActivity tempActivity = (BindOhtersActivity)activity;
            QCBaseActivity.loadingTime = 0L;
            tempActivity.loadingView.setVisibility(View.GONE);
        }
        else if( activity instanceof Login2Activity) {
            QCBaseActivity tempActivity = (Login2Activity)activity;
            QCBaseActivity.loadingTime = 0L;
            tempActivity.loadingView.setVisibility(View.GONE);
        }
    }

    //超過年齡限制顯示訊息
    public static void showAgeDialog(Activity activity){
        // Builds the dialog and shows it immediately on the given activity, passing a null second
        // argument and three false flags.
        VerifyDialogBuilder.create(activity, null, "\u4eca\u6708\u306e\u8cfc\u5165\u4e0a\u9650\u91d1\u984d\u306b\u9054\u3057\u3066\u3044\u307e\u3059\u3002\n\u6708\u304c\u5207\u308a\u66ff\u308f\u308b\u307e\u3067\u3001\u8ab2\u91d1\u30a2\u30a4\u30c6\u30e0\u3092\u8cfc\u5165\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u8cfc\u5165\u91d1\u984d\u4e0a\u9650\u306f\u4e0b\u8a18\u306e\u3068\u304a\u308a\u3067\u3059\u3002\n16\u6b73\u672a\u6e80\u3000\u3000\u3000\u3000\u3000\u30001\u30f6\u6708\u30005000\u5186\u307e\u3067\n16\u6b73\u4ee5\u4e0a18\u6b73\u672a\u6e80\u3000\u30001\u30f6\u6708\u300020000\u5186\u307e\u3067\n18\u6b73\u4ee5\u4e0a\u3000\u3000\u3000\u3000\u3000\u3000 \u5236\u9650\u306a\u3057", false, false, false).show();
    }

    public static void hideProgressBar(Activity activity){
        // Activities that are not QCBaseActivity subclasses are ignored, so it is harmless to call
        // this from any screen.
        if( activity instanceof QCBaseActivity) {
            QCBaseActivity tempActivity = (QCBaseActivity)activity;
            tempActivity.hideLoading();
        }
    }

    //年齡驗證輸入頁面
    public static void showQCAgeVerDialog(Activity activity, HttpCallback callback){
        // A cancel is reported to the caller as onError with code 0 and a null message and
        // exception, which is how callers can tell a cancel apart from real failures. A success
        // passes the entered age string through unchanged.
        AgeVerifyManager.getInstance().showAgeVerifyDialog(activity, new AgeVerifyDialogs.AgeVerifyListener() {
            @Override
            public void onCancel() {
                if( callback != null ) {
                    callback.onError(0, null, null);
                }
            }

            @Override
            public void onSuccess(String age) {
                if( callback != null ) {
                    callback.onSuccess(age);
                }
            }
        });
    }

    /**
     * Reads the token while holding the SessionManager singleton's own monitor, so the read cannot
     * interleave with code that synchronizes on that same instance.
     */
    public static String getToken(){
        SessionManager manager = SessionManager.INSTANCE;
        synchronized (manager) {
            return manager.session.token;
        }
    }

    /**
     * Unlike getToken, this takes no lock here and relies entirely on getSessionId.
     */
    public static String getSessionID() {
        return SessionManager.INSTANCE.getSessionId();
    }


    /**
     * Posts the caller's headers and body to the version-2 notify endpoint. The next four request
     * helpers follow the same pattern, differing only in endpoint and method.
     */
    public static void payNotify2(HashMap<String,String> http_headers,HashMap<String,Object> http_bodys, HttpCallback callback){
        new HttpRequest().request( new String[]{
                UrlBuilder.buildUrl("https://sdk.publisher.example/v2/pay/notify"),
        }, http_headers,http_bodys, HttpClient.Method.POST, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    /**
     * Posts to the version-3 precharge endpoint, with the same null-checked callback relay.
     */
    public static void crateOrder3(HashMap<String,String> http_headers,HashMap<String,Object> http_bodys, HttpCallback callback){
        new HttpRequest().request( new String[]{
                UrlBuilder.buildUrl("https://sdk.publisher.example/v3/pay/precharge"),
        }, http_headers,http_bodys, HttpClient.Method.POST, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    /**
     * Posts to the version-2 status endpoint.
     */
    public static void payStatus(HashMap<String,String> http_headers,HashMap<String,Object> http_bodys, HttpCallback callback){
        new HttpRequest().request( new String[]{
                UrlBuilder.buildUrl("https://sdk.publisher.example/v2/pay/status"),
        }, http_headers,http_bodys, HttpClient.Method.POST, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    /**
     * Posts to the version-3 notify endpoint.
     */
    public static void payNotify3(HashMap<String,String> http_headers,HashMap<String,Object> http_bodys, HttpCallback callback){
        new HttpRequest().request( new String[]{
                UrlBuilder.buildUrl("https://sdk.publisher.example/v3/pay/notify"),
        }, http_headers,http_bodys, HttpClient.Method.POST, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    public static void userPayCheck(String price, String currency, HashMap<String,String> http_headers, HttpCallback callback){
        // The query is appended after buildUrl and the values are inserted exactly as given. For
        // example, price "4.99" and currency "USD" produce a URL ending in
        // "?price=4.99&currency=USD". %s formatting is not affected by the default locale.
        String newUrl = String.format(Locale.getDefault(), UrlBuilder.buildUrl("https://sdk.publisher.example/pay/check") + "?price=%s&currency=%s", price, currency);
        // This is a GET request, so no body map is sent; only the headers go with it.
        new HttpRequest().request( new String[]{
                newUrl,
        }, http_headers,null, HttpClient.Method.GET, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    public static void bindUserBirthday(HashMap<String,String> http_headers,HashMap<String,Object> http_bodys, HttpCallback callback){
        // Posts the caller's body to the user update endpoint.
        new HttpRequest().request( new String[]{
                UrlBuilder.buildUrl("https://sdk.publisher.example/user/update")
        }, http_headers,http_bodys, HttpClient.Method.POST, new HttpClient.Callback() {
            @Override
            public void onError(int code, String message, Exception exception) {
                if (callback != null) {
                    callback.onError(code, message, exception);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true);
    }

    public static boolean isHidePurchaseDialogMsg(){
        // Reads the flag at call time, so it reflects any later changes to PurchaseConfig.
        return PurchaseConfig.hidePurchaseDialogMsg;
    }

    public static void reportError(String message) {
        HttpRequest.reportError(message);
    }



}
