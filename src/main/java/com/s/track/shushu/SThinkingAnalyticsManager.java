/*
 * Wraps the ThinkingAnalytics SDK behind a lazily created singleton. setDebug and setDistinctId
 * only store values, which init reads, so they must be called before init to take effect. init
 * builds the SDK instance in debug or normal mode, applies the stored distinct id, turns on
 * automatic start/install/end/crash events and records a one-time device activation event. Every
 * other method checks taInstance first and does nothing, or returns null or "", when init was
 * skipped because appId or serverUrl was empty or the SDK class could not be loaded.
 */
package com.s.track.shushu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SThinkingAnalyticsManager {

    private static final String TAG = "SThinkingAnalyticsManager";
    private static SThinkingAnalyticsManager manager;

    public static SThinkingAnalyticsManager getInstance(){
        if(manager == null){
            manager = new SThinkingAnalyticsManager();
        }
        return manager;
    }

    /**
     * Read only inside init, when the SDK mode is chosen; changing it afterwards has no effect on
     * an existing instance.
     */
    private boolean isDebug;
    public void setDebug(boolean isDebug){
        this.isDebug = isDebug;
    }

    private Context mContext;
    /**
     * Null until init succeeds, and reset to null when init finds it cannot initialize; this is
     * the flag all other methods test.
     */
    public ThinkingAnalyticsSDK taInstance;

    /**
     * @param context Context
     * @param appId  APP ID
     * @param serverUrl 接收数据的URL地址
     */
    public void init(Context context,String appId, String serverUrl) {
        this.mContext = context;

        boolean isCanInit = true;
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)){
            isCanInit = false;
        }

        try {
            // Reflection probe: if the SDK config class cannot be loaded, init sets taInstance to
            // null instead of calling into the SDK.
            Class.forName("cn.thinkingdata.android.TDConfig");
        } catch (Exception e) {
            Log.i(TAG,"ThinkingAnalyticsSDK未添加");
            isCanInit = false;
        }

        if(isCanInit){
            Log.d(TAG,"ThinkingAnalyticsSDK初始化");
            TDConfig config = TDConfig.getInstance(context, appId, serverUrl);
            config.setMode(isDebug ? TDConfig.ModeEnum.DEBUG : TDConfig.ModeEnum.NORMAL);
            taInstance = ThinkingAnalyticsSDK.sharedInstance(config);

            // Only a non-empty stored id is passed to identify; otherwise the SDK keeps its own
            // distinct id.
            if(distinctId != null && !TextUtils.isEmpty(distinctId)){
                taInstance.identify(distinctId);
            }

            // Auto-tracking and the activation event run only here, right after the instance
            // exists, because both methods return early while taInstance is null.
            enableAutoTrack();
            deviceActiviate();
        }else{
            this.taInstance = null;
            return;
        }
    }

    private String distinctId;
    public void setDistinctId(String distinctId){
        this.distinctId = distinctId;
    }

    //自动埋点：开启启动、安装、关闭、崩溃预置事件
    public void enableAutoTrack(){
        if(taInstance == null) return;
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        taInstance.enableAutoTrack(eventList);
    }

    //即装（APP安装）激活
    public void deviceActiviate(){
        if(taInstance == null) return;

        // 添加自定义的激活时间属性
        JSONObject properties = new JSONObject();

        try {
            // The activation time is formatted in the device's default time zone as year-month-day
            // hour:minute:second.
            String activateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            properties.put("device_activate_time", activateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 首次事件，仅第一次有效，后继会忽略
        taInstance.track(new TDFirstEvent("device_activate", properties));
    }

    /**
     * 玩家登录时完成sdk_login埋点事件
     * @param username 用户ID
     */
    public void login(String username){
        if(taInstance==null)return;
        JSONObject properties = new JSONObject();
        try {
            // With a null username, org.json's put removes the key instead of storing null, so the
            // sdk_login event is sent without a "uid" property.
            properties.put("uid", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        taInstance.track("sdk_login", properties);
    }

    /**
     * 用户属性：
     * 上传或更新当前用户的属性名和属性值
     * @param properties 需要指定的属性
     */
    public void userSet(JSONObject properties){
        if(taInstance == null) return;

        if(properties != null){
            taInstance.user_set(properties);
        }
    }

    /**
     * 进入游戏埋点事件
     * @param accountId 角色ID
     */
    public void enterGame(String accountId){
        if(taInstance == null) return;
        // Sets the SDK account id to the role id; logout later clears it.
        taInstance.login(accountId);
    }

    //用户登出：注销
    public void logout(){
        if(taInstance == null) return;
        // The sdk_logout event is tracked before the SDK logout call, so it is sent while the
        // account id is still set.
        track("sdk_logout");
        taInstance.logout();
    }

    public void track(String eventName) {
        if(taInstance == null) return;
        taInstance.track(eventName);
    }

    public void track(String eventName, JSONObject properties) {
        if(taInstance == null) return;
        taInstance.track(eventName, properties);
    }

    public void track(String eventName, JSONObject properties, Date time) {
        if(taInstance == null) return;
        taInstance.track(eventName, properties , time);
    }

    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        if(taInstance == null) return;
        taInstance.track(eventName, properties, time, timeZone);
    }

    public void timeEvent(String eventName){
        if(taInstance == null) return;
        taInstance.timeEvent(eventName);
    }

    /**
     * 获取预置属性
     */
    public TDPresetProperties getProperties(){
        // Returns null before a successful init, whereas getDistinctID returns an empty string in
        // the same state.
        return taInstance!=null ?  taInstance.getPresetProperties() : null;
    }

    /**
     * 获取预置属性
     */
    public JSONObject getPresetProperties(){
        TDPresetProperties presetProperties = getProperties();
        if(taInstance == null || presetProperties == null) return null;

        JSONObject jsonProperties = presetProperties.toEventPresetProperties();
        try {
            // mContext is non-null here because init stores it before creating taInstance. If the
            // package lookup throws, the catch skips the remaining puts, so "#lib" and
            // "#lib_version" are then missing from the returned object.
            jsonProperties.put("#app_version",mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(),0).versionName);
            jsonProperties.put("#lib", "Android");
            jsonProperties.put("#lib_version", "2.8.1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonProperties;
    }

    public String getDistinctID(){
        if(taInstance == null){
            return "";
        }
        return taInstance.getDistinctId();
    }
}
