/*
 * Forwards analytics to three SDKs. applicationInit configures and starts AppsFlyer from a JSON
 * config, and the AppsFlyer setters pass the user id and extra data straight through. customEvent
 * sends one named event to AppsFlyer, Facebook app events and Firebase Analytics; AppsFlyer takes
 * the parameter map as is, while the other two receive a Bundle built by mapToBundle. The single
 * shared instance is created lazily by getInstance.
 */
package com.s.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SLogEventHelper {
    private final static String TAG="SLogEvent";

    private static SLogEventHelper helper;
    private AppsFlyerLib appsFlyerLib;
    private AppEventsLogger appEventsLogger;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Lazily creates the shared instance on the first call, with no synchronization around the
     * null check.
     */
    public static SLogEventHelper getInstance(){
        if(helper == null){
            helper = new SLogEventHelper();
        }
        return helper;
    }

    public void applicationInit(Context context,JSONObject jsonObject,boolean debugLog){
        Log.i(TAG,"applicationInit jsonObject="+jsonObject);

        try {
            // A missing "af_dev_key" makes getString throw before init runs, so the catch below
            // leaves AppsFlyer not initialized, not started and not in debug-log mode.
            AppsFlyerLib.getInstance().init(jsonObject.getString("af_dev_key"), null, context);//conversionDataListener：用于向客户端返回转换数据，此处不使用
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setDebugLog(debugLog);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setAFCustomerUserId(String userId){
        Log.i(TAG,"setAFCustomerUserId customerUserId="+userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public void setAFAdditionalData(Map<String, Object> map){
        Log.i(TAG,"setAFAdditionalData map="+map);
        AppsFlyerLib.getInstance().setAdditionalData(map);
    }

    public void login(Context context, Map<String, Object> map) {
    }

    public void createRole( Context context,Map<String, Object> map) {
    }

    public void completeRegister(Context context,Map<String, Object> map) {
    }

    public void checkOut(Context context,Map<String, Object> map) {
    }

    public void completeTutorial(Context context,Map<String, Object> map) {
    }

    public void customEvent(Context context, String event,Map<String, Object> map) {
        Log.i(TAG,"customEvent eventName="+event+", map="+map);
        // The raw map goes to AppsFlyer, and the same event name and parameters, as strings, go to
        // the other two SDKs; a null map becomes a null Bundle, which is passed on to both
        // loggers.
        AppsFlyerLib.getInstance().logEvent(context, event,map);

        Bundle bundle = mapToBundle(map);
        AppEventsLogger.newLogger(context).logEvent(event,bundle);
        FirebaseAnalytics.getInstance(context).logEvent(event,bundle);
    }

    //内购支付
    public void purchaseWithPrice(Context context,double price, String currency,String productName,String productId) {
    }

    /**
     * Every value is stored as its toString(), e.g. Integer 3 becomes "3"; a null value becomes
     * "null", as a JSON null does.
     */
    public Bundle mapToBundle(Map<String, Object> map) {
        // A null map yields null rather than an empty Bundle, so customEvent hands null to the
        // Facebook and Firebase loggers.
        if(map == null) return null;
        Bundle params = new Bundle();
        for ( Map.Entry<String, Object> entry : map.entrySet()) {
            params.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }
}
