// Stand-in for the publisher SDK's entry class (com.privirix.qcsdk.abroad.QCPlatform), a sign-in,
// billing and share service that is not rebuilt here. Where the SDK's own classes exist it hands on to
// them; its store answers unpaid unless a test's own call makes it paid; shares answer at once.
package com.privirix.qcsdk.abroad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.privirix.qcsdk.internal.BillingDispatcher;
import com.privirix.qcsdk.internal.GoogleGameDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.privirix.qcsdk.util.QCSdkCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QCPlatform {
    private static final String TAG = "QCPlatform";
    private static final QCPlatform INSTANCE = new QCPlatform();

    private Activity activity;
    private QCSDKCallback callback;
    private boolean storePaid = false;
    private JSONObject ownedPurchase;

    public static QCPlatform getInstance() {
        return INSTANCE;
    }

    /** Only a test calls this: the store then answers purchases as paid. */
    public void setStorePaidForTest(boolean paid) {
        storePaid = paid;
    }

    public void onAppCreate(Application application) {
        ActivityUtil.setAppContext(application);
    }

    public void init(Activity activity, JSONObject params, QCSDKCallback callback) {
        Log.i(TAG, "init " + params);
        this.activity = activity;
        this.callback = callback;
        BillingDispatcher.getInstance().setCallback(callback);
        callback.initSuccess();
    }

    public void login(Activity loginActivity) {
        new GoogleGameDelegate(loginActivity == null ? activity : loginActivity).login();
    }

    public void logout() {
        QCSdkCommonUtil.handleSignOut(activity, false);
    }

    public void changeAppLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).edit()
                .putString(QCSdkCommonUtil.KeyName_LanguageChange, language).commit();
        AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), language);
    }

    public AppEventsLogger getFbEventLogger() {
        return AppEventsLogger.newLogger(ActivityUtil.getAppContext());
    }

    public void querySkuDetails(JSONObject params) {
        Log.i(TAG, "querySkuDetails " + params);
        JSONArray skuList = params.optJSONArray("sku_list");
        List<String> details = new ArrayList<>();
        try {
            for (int i = 0; skuList != null && i < skuList.length(); i++) {
                JSONObject detail = new JSONObject();
                detail.put("productId", skuList.getJSONObject(i).getString("sku"));
                detail.put("type", params.optString("sku_type", "inapp"));
                detail.put("skuDetailsToken", UUID.randomUUID().toString());
                details.add(detail.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "querySkuDetails bad params", e);
        }
        later(() -> {
            if (details.isEmpty()) {
                QCSdkCommonUtil.querySkuDetailsUnavailable(details);
            } else {
                QCSdkCommonUtil.querySkuDetailsSuccess(details);
            }
        });
    }

    public void queryPurchase(JSONObject params) {
        Log.i(TAG, "queryPurchase " + params + " paid=" + storePaid);
        JSONObject answer = new JSONObject();
        try {
            answer.put(QCSdkCommonUtil.KeyName_State, storePaid ? 1 : 3);
            answer.put("sku", params.optString("sku"));
            if (storePaid) {
                answer.put("order_id", "GPA." + UUID.randomUUID());
                answer.put("purchase_token", UUID.randomUUID().toString());
                ownedPurchase = answer;
            }
        } catch (JSONException e) {
            Log.e(TAG, "queryPurchase", e);
        }
        later(() -> QCSdkCommonUtil.purchaseCallback(answer));
    }

    /** Reports a purchase that is owned and not yet verified as one to consume (state 7). */
    public void iabPurchaseUpdate() {
        Log.i(TAG, "iabPurchaseUpdate owned=" + ownedPurchase);
        JSONObject owned = ownedPurchase;
        if (owned != null) {
            later(() -> answerState(7, owned));
        }
    }

    public void iabVerify(JSONObject verify) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(QCSdkCommonUtil.NetApiKeyName_Auth, QCSdkCommonUtil.NetApiKeyName_Bearer + QCSdkCommonUtil.getToken());
        HashMap<String, Object> bodies = new HashMap<>();
        for (Iterator<String> keys = verify.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bodies.put(key, verify.opt(key));
        }
        QCSdkCommonUtil.payNotify3(headers, bodies, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ownedPurchase = null;
                answerState(0, verify);
            }

            @Override
            public void onError(int code, String message, Exception e) {
                answerState(-1, verify);
            }
        });
    }

    /** Answers a copy of the purchase with that state. */
    private static void answerState(int state, JSONObject purchase) {
        try {
            QCSdkCommonUtil.purchaseCallback(new JSONObject(purchase.toString()).put(QCSdkCommonUtil.KeyName_State, state));
        } catch (JSONException e) {
            Log.e(TAG, "answer state " + state, e);
        }
    }

    public void fbSharePhoto(Bitmap image) {
        callback.fbSharePhotoCallback(shared("fbSharePhoto", image == null ? null : image.getWidth() + "x" + image.getHeight()));
    }

    public void fbShareVideo(Uri uri) {
        callback.fbShareVideoCallback(shared("fbShareVideo", String.valueOf(uri)));
    }

    public void tikTokShareImage(String[] uris) {
        callback.tiktokShareCallback(shared("tikTokShareImage", Arrays.toString(uris)));
    }

    public void tikTokShareVideo(String[] uris) {
        callback.tiktokShareCallback(shared("tikTokShareVideo", Arrays.toString(uris)));
    }

    public void lineShareImage(String path) {
        callback.lineShareCallback(shared("lineShareImage", path));
    }

    public void lineShareVideo(String path) {
        callback.lineShareCallback(shared("lineShareVideo", path));
    }

    private static JSONObject shared(String kind, String content) {
        Log.i(TAG, kind + " " + content);
        JSONObject answer = new JSONObject();
        try {
            answer.put("share", kind).put("content", content);
        } catch (JSONException e) {
            Log.e(TAG, kind, e);
        }
        return answer;
    }

    public void launchReviewFlow() {
        Log.i(TAG, "launchReviewFlow");
        callback.onReviewFlowResult(false);
    }

    public void bindAccount() {
        JSONObject account = new JSONObject();
        try {
            account.put("token", QCSdkCommonUtil.getToken()).put("session_id", QCSdkCommonUtil.getSessionID());
        } catch (JSONException e) {
            Log.e(TAG, "bindAccount", e);
        }
        callback.onBindAccountSuccess(account);
    }

    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
    }

    public void openServiceChat(String playerId) {
        Log.i(TAG, "openServiceChat " + playerId);
    }

    public void setPushTokenAndPlatform(String token, String platform) {
        Log.i(TAG, "setPushTokenAndPlatform " + token + " " + platform);
    }

    public void sendShareFile(String path) {
        Log.i(TAG, "sendShareFile " + path);
    }

    public void sendShareFile(String path, String[] packages) {
        Log.i(TAG, "sendShareFile " + path + " to " + Arrays.toString(packages));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
