/*
 * Unity activity that bridges the game to native SDKs for login, payment, ads, analytics, sharing
 * and crash reporting, and reads device state such as disk space, memory, notch height and
 * brightness. Its public methods take and return strings or primitives and hand work to SDK
 * singletons such as QCSDKMethod. Results come back later through listeners set up in onCreate.
 * Those listeners turn each callback into a UnitySendMessage on the GameStart object, most of them
 * through HandleCallback, which adds a "success" field and sends JSON. Flags for SDK init, login
 * and Bugly init are set by these callbacks and read by the query methods. A broadcast receiver
 * lives from onCreate to onDestroy and relays Lua code to the game.
 */
package com.LandeRex.sakuraDemo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.LandeRex.ads.ironsrc.SAdListener;
import com.LandeRex.ads.ironsrc.SIronsrcAds;
import com.LandeRex.ads.ironsrc.SPlacement;
import com.LandeRex.sakura.Notch.NotchScreenManager;
import com.LandeRex.share.ShareQingCi;
import com.LandeRex.share.ShareQingCiListener;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.s.event.SLogEventHelper;
import com.s.track.shushu.SThinkingAnalyticsManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Broadcast action the Lua receiver listens for, and the only one it accepts.
     */
    static String luaAction = "sakura.doLua";

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call made from this class.
     */
    protected static final String UnityObjName = "GameStart";
    protected static final String TAG = "QCSDK";
    /**
     * Prefix that GetChannel puts before the channel metadata.
     */
    public static String _channel = "flavor_tw_";
    /**
     * Static, so its value stays for the life of the process; onCreate sets it from the
     * CHANNEL_VALUE metadata.
     */
    public static boolean isHuaweiMode = false;
    /**
     * Set only by OnInit, from the SDK's init success or failure callback.
     */
    private boolean isSDKInit = false; //sdk 是否初始化
    /**
     * Keeps PostLuaInit from starting Bugly twice, and lets PostException drop reports until Bugly
     * is ready.
     */
    private boolean isInitBugly = false;
    /**
     * Set true on the SDK's login success and false on its logout success.
     */
    private boolean isSDKLogined = false;
    private boolean inWhiteList = false;
    /**
     * Held in a field so that unregisterLuaReceiver can remove the same instance later.
     */
    BroadcastReceiver luaReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the permission requests and SDK setup, so the window already extends under
        // the cutout when the game starts drawing.
        SetupWindow();
        // Only the notification prompt is asked for here; the storage and phone request that
        // follows is sent again from onRequestPermissionsResult.
        RequestPermission(Manifest.permission.POST_NOTIFICATIONS);
        if (!CheckPermission()) {
            RequestPermission();
        }
        // GetMetadata returns "" when the package lookup fails, so that case counts as not Huawei.
        isHuaweiMode = GetMetadata("CHANNEL_VALUE").equals("huawei");

        // All listeners are installed before any SDK init call below, so callbacks fired during
        // init already have a handler.
        registerLuaReceiver();
        setQCSDKListener();
        setShareListener();
        setAdListener();
        try {
            // If any key is missing, the JSONException skips both the ad init and the analytics
            // init, and the code moves on to the SDK init.
            JSONObject sdkParams = SakuraUtils.getInstance().getSDKParams(this);
            // 初始化广告
            SIronsrcAds.getInstance().init(this, sdkParams.getString("iron_appkey"));
            SIronsrcAds.getInstance().setDebug(false);
            // 初始化埋点
            SThinkingAnalyticsManager.getInstance().init(this, sdkParams.getString("ta_appid"), sdkParams.getString("ta_server_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 初始化SDK
        QCSDKMethod.getInstance().init(this);
        // Reads the analytics distinct id, so it depends on the analytics init above having run
        // first.
        Map<String, Object> appFlyerAdditionalData = new HashMap<>();
        appFlyerAdditionalData.put("ta_distinct_id", SThinkingAnalyticsManager.getInstance().getDistinctID());
        SLogEventHelper.getInstance().setAFAdditionalData(appFlyerAdditionalData);
    }

    /**
     * From Android 9 up, lets content draw into the short-edge cutout and behind the status bar;
     * on older versions it does nothing.
     */
    private void SetupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * True only when both storage write and phone state are granted; either one missing gives
     * false.
     */
    public boolean CheckPermission() {
        int WriteExternalPermission = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PhoneStatePermission = getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        return PhoneStatePermission == PackageManager.PERMISSION_GRANTED && WriteExternalPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only if the permission is denied, with request code 1, the same code the two-permission
     * overload uses. onRequestPermissionsResult tells the requests apart by the first permission
     * name.
     */
    public void RequestPermission(String permission) {
        if (getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(permission);
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
        }
    }

    /**
     * Builds the request from just the permissions still denied; for example, with storage granted
     * and phone state denied it asks only for READ_PHONE_STATE.
     */
    public void RequestPermission() {
        int WriteExternalPermission = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PhoneStatePermission = getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (WriteExternalPermission != PackageManager.PERMISSION_GRANTED || PhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permissions = new ArrayList<>();
            if (WriteExternalPermission == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PhoneStatePermission == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            }
        }
    }

    /**
     * Reads an application meta-data entry by key and returns its string form; returns "" if the
     * package's own info cannot be found.
     */
    private String GetMetadata(String s) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return appInfo.metaData.get(s).toString();
    }

    /**
     * Joins the prefix, the channel and the version override with an underscore, for example
     * "flavor_tw_" + "google" + "_" + "3" gives "flavor_tw_google_3".
     */
    public String GetChannel() {
        String ans = _channel + GetMetadata("CHANNEL_VALUE");
        ans += ("_" + GetMetadata("VERSION_UP_OVERRIDE"));
        Log.i(TAG, "-----GetChannel = " + ans);
        return ans;
    }

    /**
     * Returns a JSON object holding the Firebase messaging token that QCSDKMethod keeps in a
     * static field.
     */
    public String GetSDKInfo() throws JSONException {
        JSONObject info = new JSONObject();
        String token = QCSDKMethod.fcmToken;
        info.put("FirebaseMessaging_registrationID", token);
        Log.i(TAG, "-----GetSDKInfo = " + info);
        return info.toString();
    }

    /**
     * An empty string is read as "{}", so nothing is initialized. Only the "bugly" section is
     * used: Bugly starts once with buglyAppId, and isDebug defaults to false. Bad JSON is logged
     * and ignored.
     */
    public void PostLuaInit(String jsonData) {
        if (jsonData.isEmpty()) {
            jsonData = "{}";
        }
        Log.d(TAG, "----------------------GameInit " + jsonData + " ---------------------------");
        try {
            JSONObject lua_init = new JSONObject(jsonData);
            if (lua_init.has("bugly")) {
                JSONObject bugly = lua_init.getJSONObject("bugly");
                if (!isInitBugly && bugly.has("buglyAppId")) {
                    String app_id = bugly.getString("buglyAppId");
                    boolean isDebug = bugly.optBoolean("isDebug", false);
                    CrashReport.initCrashReport(getApplicationContext(), app_id, isDebug);
                    isInitBugly = true; //避免多次初始化
                }
                Log.d(TAG, "----------------------Init Bugly---" + bugly);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports are dropped silently until PostLuaInit has started Bugly; the category argument 4 is
     * passed through unchanged.
     */
    public void PostException(String error, String screen_name, String stack) {
        if (isInitBugly) {
            CrashReport.postException(4, error, screen_name, stack, null);
        }
    }

    /**
     * Stays false until the SDK's init success callback arrives.
     */
    public boolean IsSDKInit() {
        return isSDKInit;
    }

    /**
     * Only logs the SDK version; the real init happens in onCreate through QCSDKMethod.
     */
    public void SDKInit(String initJson) {
        Log.d("SakuraSDK", "----------------------Init SDK " + QCSDKMethod.getInstance().getSDKVersion() + " ---------------------------");
    }

    public boolean IsSDKLogin() {
        return this.isSDKLogined;
    }

    /**
     * The outcome comes back later through onLoginSuccess or onLoginFailed as OnSDKLogin.
     */
    public void SDKLogin() { //调用SDK登录方法
        QCSDKMethod.getInstance().doLogin();
    }

    /**
     * Action is used as the intent action string; if no activity handles it, the exception is
     * logged and nothing opens.
     */
    public void GoToSystemSetting(String Action) {
        try {
            Intent intent = new Intent(Action);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PingUrls(String jsonUrls, String callback) {
    }

    public boolean IsWhiteList() {
        return this.inWhiteList;
    }

    /**
     * Same id that onCreate passes to the attribution helper as ta_distinct_id.
     */
    public String GetDistinctId() {
        return SThinkingAnalyticsManager.getInstance().getDistinctID();
    }

    public void SDKAntiAddiction() {
        Log.i("SakuraSDK", "SDKAntiAddiction");
    }

    /**
     * Expects at least nine fields, in the order given in the comment below. String.split drops
     * trailing empty fields, so an empty last field leaves fewer than nine entries and the
     * indexing throws. Field 0, the role id, is also passed to the ad and analytics SDKs.
     */
    public void SDKSetRoleInfo(String roleInfoString) {
        String[] roleInfo = roleInfoString.split(";");
        // roleId;roleName;zoneId;zoneName;partyName;roleLevel;roleVipLevel;balance;isNewRole
        Map<String, String> map = new HashMap<>();
        map.put("roleId", roleInfo[0]);
        map.put("roleName", roleInfo[1]);
        map.put("zoneId", roleInfo[2]);
        map.put("zoneName", roleInfo[3]);
        map.put("partyName", roleInfo[4]);
        map.put("roleLevel", roleInfo[5]);
        map.put("roleVipLevel", roleInfo[6]);
        map.put("balance", roleInfo[7]);
        map.put("isNewRole", roleInfo[8]);
        QCSDKMethod.getInstance().setRoleInfo(this, map);
        SIronsrcAds.getInstance().enterGame(roleInfo[0]);
        SThinkingAnalyticsManager.getInstance().enterGame(roleInfo[0]);
    }

    public void SDKRoleLevelUpgrade(int level) {

    }

    public void SDKChangeAccount() { //调用切换账户
        // The logout result comes back as OnSDKChangeAccount, and it clears isSDKLogined.
        QCSDKMethod.getInstance().doLogout();
    }
    public void EnterSdkPlatform() {
        QCSDKMethod.getInstance().doEnterPlatform();
    }

    /**
     * Copies camelCase keys to the snake_case names the SDK reads, but only where the snake_case
     * key is absent. For example, {"serverId":"7"} becomes {"serverId":"7","server_id":"7"}, while
     * an existing server_id is left as it is. Bad JSON is logged, and no payment starts.
     */
    public void SDKPay(String info) {
        Log.i(TAG, "SDKPay info=" + info);
        try {
            JSONObject json = new JSONObject(info);
            if(!json.has("server_id") && json.has("serverId")) {
                json.put("server_id", json.getString("serverId"));
            }
            if(!json.has("notify_url") && json.has("notifyUrl")) {
                json.put("notify_url", json.getString("notifyUrl"));
            }
            if(!json.has("extra") && json.has("orderInfo")) {
                json.put("extra", json.getString("orderInfo"));
            }
            if(!json.has("order_id") && json.has("orderNo")) {
                json.put("order_id", json.getString("orderNo"));
            }
            QCSDKMethod.getInstance().doPay(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a semicolon list, for example "gem_1;gem_2" into two SKUs; the result arrives as
     * OnSDKGetSkuDetails.
     */
    public void SDKGetSkuDetails(String sku) {
        Log.i(TAG, "SDKQueryDetails sku=" + sku);
        String[] sku_list = sku.split(";");
        QCSDKMethod.getInstance().queryDetails(sku_list);
    }
    /**
     * Maps the game's camelCase purchase fields onto the verify request. getInt requires
     * productPrice, cnyAmount and usdAmount to be numeric, and any missing key throws, so no
     * verify is sent.
     */
    private void SDKPayVerify(String param) {
        Log.i(TAG, "SDKPayVerify=" + param);

        try {
            JSONObject verify = new JSONObject();
            JSONObject paramJson = new JSONObject(param);
            verify.put("sku", paramJson.getString("sku"));
            verify.put("server_id", paramJson.getString("serverId"));
            verify.put("price", paramJson.getInt("productPrice"));
            verify.put("currency_code", paramJson.getString("currencyCode"));
            verify.put("cny_cent", paramJson.getInt("cnyAmount"));
            verify.put("usd_price", paramJson.getInt("usdAmount"));
            verify.put("notify_url", paramJson.getString("notifyUrl"));
            verify.put("extra", paramJson.getString("orderInfo"));
            verify.put("order_id", paramJson.getString("orderNo"));
            Log.i(TAG, "qc verify purchase data = " + verify);

            QCPlatform.getInstance().iabVerify(verify);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void SDKExit() {
        QCSDKMethod.getInstance().doExit();
    }

    //RenameRole
    public void SDKRoleRename(String newName) {
        Log.i("SakuraSDK", "SDKRoleRename, new name : " + newName);
    }

    //查询SDK版本号
    public String GetSDKVersion() {
        return QCSDKMethod.getInstance().getSDKVersion();
    }

    public String GetFringeHeight() {
        Log.d("SakuraSDK", "android.os.Build.MODEL:" + android.os.Build.MODEL);
        Log.d("SakuraSDK", "android.os.Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);
        // On Android 9 and up, reads the top safe inset of the display cutout in pixels. It
        // returns "0.0" when there is no cutout or the view is not yet attached. Below 9 it
        // returns the notch manager's string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            //获取root在窗体的不可见区域高度
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            float notchHeight = 0;
            if (rootWindowInsets != null && rootWindowInsets.getDisplayCutout() != null) {
                notchHeight = rootWindowInsets.getDisplayCutout().getSafeInsetTop();
            }
            // Logs the notch manager's value for comparison only; the inset value is what gets
            // returned.
            Log.d("SakuraSDK", NotchScreenManager.getInstance().getNotchHeight(this));
            return Float.toString(notchHeight);
        } else {
            return NotchScreenManager.getInstance().getNotchHeight(this);
        }
    }

    /**
     * 获取剩余磁盘空间大小（MB）
     */
    public long GetFreeDiskSpace() {
        // Fallback of 1024 MB, returned when reading the data partition fails.
        long freeDiskSpace = 1024; // if can't find the size
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // 剩余空间的大小，单位：MB
            freeDiskSpace = stat.getAvailableBytes() / (1024 * 1024);
        } catch (Throwable e) {
            Log.d("SakuraSDK", e.toString());
        }
        return freeDiskSpace;
    }

    /**
     * Debug.MemoryInfo reports in kilobytes; multiplying by 1024L gives bytes in long arithmetic,
     * for example 350000 KB gives 358400000.
     */
    public long getTotalPss() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        return memInfo.getTotalPss() * 1024L;
    }

    public long getTotalPrivateDirty() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        return memInfo.getTotalPrivateDirty() * 1024L;
    }

    private int getScreenBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * value is a window brightness from 0 to 1, or -1 to follow the system. It is also written to
     * the system setting when the app may write settings: -1 switches the system to automatic
     * mode. Any other value is scaled to 0 to 255 and truncated, for example 0.5 becomes 127.
     */
    public void SetAppBrightness(float value) {
        Window localWindow = this.getWindow();
        WindowManager.LayoutParams params = localWindow.getAttributes();
        if (value == -1) {
            params.screenBrightness = -1;
            localWindow.setAttributes(params);
            if (Settings.System.canWrite(this)) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        } else {
            params.screenBrightness = value;
            localWindow.setAttributes(params);
            value *= 255;
            if (Settings.System.canWrite(this)) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) value );
            }
        }
        Log.d("SakuraSDK", "SetAppBrightness " + params.screenBrightness);

    }

    /**
     * Returns the window override, which is -1 when no override is set.
     */
    public float GetAppBrightness() {
        return this.getWindow().getAttributes().screenBrightness;
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window; clearing it allows them
     * again.
     */
    public void EnableShot() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void DisableShot() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Sets a one-shot RTC alarm delay milliseconds from now to start the launch activity, then
     * ends the activity and kills the process. The alarm is the only thing that brings the app
     * back. FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
     */
    public void DoRestart(int delay) {
        Log.d("Unity", "========Restart " + delay);
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取预置属性的值
     */
    public String GetPresetProperty(String key) {
        String result = "";
        try {
            // getString throws when the key is absent, which leaves the result as "".
            result = SThinkingAnalyticsManager.getInstance().getPresetProperties().getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取所有预置属性
     */
    public String GetPresetProperties() {
        // Returns "" when the analytics manager gives no properties object.
        String result = "";
        JSONObject obj = SThinkingAnalyticsManager.getInstance().getPresetProperties();
        if (obj != null) {
            result = obj.toString();
        }
        return result;
    }

    /**
     * 客户端事件
     */
    public void ClientEventLog_ThinkingData(String eventName, String paramsJson) {
        JSONObject param = null;
        try {
            // Bad JSON throws before the log and track lines, so the event is not sent at all.
            param = new JSONObject(paramsJson);
            Log.d("SakuraSDK", "eventName:" + eventName + "\t paramsJson:" + paramsJson);
            SThinkingAnalyticsManager.getInstance().track(eventName, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level JSON value as it is, so nested objects stay JSON objects. On a parse
     * error the event is still sent, with whatever was copied, possibly an empty map.
     */
    public void ClientEventLog_AppsFlyer(String eventName, String paramsJson) {
        Map<String, Object> param = new HashMap<>();
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(paramsJson);
            Iterator<String> keys = jsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsObj.get(key);
                param.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SLogEventHelper.getInstance().customEvent(MainActivity.this, eventName, param);
    }

    /**
     * 开始看视频
     */
    public void ShowRewardedVideoAd(String placement) {
        // The reward comes back through onRewardedVideoAdRewarded as OnRewardedVideoAdRewarded.
        SIronsrcAds.getInstance().showRewardedVideoAd(placement);
    }

    /**
     * 联系客服
     * @param serviceName 客服名
     */
    public void ContactCustomerService(String serviceName) {
        Log.i(TAG, "ContactCustomerService serviceName=" + serviceName);
        QCSDKMethod.getInstance().contactCustomerService(serviceName);
    }

    /**
     * 分享
     * @param type 分享类型 image-图片 video-视频
     * @param pathOrUrl 图片或视频的本地存储路径
     * @param channel 分享平台
     */
    public void SDKShare(String type, String pathOrUrl, String channel) {
        Map<String, Object> shareData = new HashMap<String, Object>();
        // Any type other than image or video adds no path, and only the platform is passed on.
        switch(type) {
            case "image":
                shareData.put("imageLocalPath", pathOrUrl);
                break;
            case "video":
                shareData.put("videoLocalPath", pathOrUrl);
                break;
        }
        // The result comes back through the share listener as OnSDKShared.
        shareData.put("qc_share_platform", channel);
        ShareQingCi.getInstance().share(this, shareData);
    }

    /**
     * 跳转第三方app
     */
    public void SDKLJumpThirdPartApp(String appId) {
        // Only the value launchReviewFlow does anything; any other appId is ignored.
        if(appId.equals("launchReviewFlow")) {
            QCPlatform.getInstance().launchReviewFlow();
        }
    }

    /**
     * 打开浏览器
     */
    public void OpenBrowser(String url) {
        // Null or empty URLs are ignored; if no app handles the parsed URI, startActivity throws.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri postUrl = Uri.parse(url);
        intent.setData(postUrl);
        startActivity(intent);
    }

    private void setQCSDKListener() {
        // Turns each SDK callback into a Unity message: init, login, logout, pay and SKU results
        // go through HandleCallback. The purchase and exit callbacks send their own messages.
        QCSDKMethod.getInstance().setListener(new QCSDKListener() {
            @Override
            public void onInitSuccess() {
                OnInit(true, null);
            }

            @Override
            public void onInitFailed() {
                OnInit(false, null);
            }

            @Override
            public void onLoginSuccess(Map<String, String> map) {
                isSDKLogined = true;
                OnLogin(true, map);
            }

            @Override
            public void onLoginFailed(String s) {
                OnLogin(false, null);
            }

            @Override
            public void onLogoutSuccess() {
                isSDKLogined = false;
                OnChangeAccount(true, null);
            }

            @Override
            public void onExit() {
                OnExit();
            }

            @Override
            public void onPaySuccess() {
                // Sends an empty result string, so Unity gets {"result":"","success":"true"}.
                OnPay(true, "");
            }

            @Override
            public void onPurchase(String data) {
                // Passes the SDK's raw purchase data to the game, which is expected to verify it.
                OnNotifySDKPayVerify(data);
            }

            @Override
            public void onPayFailed(String msg) {
                OnPay(false, msg);
            }

            @Override
            public void onGetSkuDetails(JSONObject jsonObject) throws JSONException {
                Map<String, String> map = new HashMap<>();
                Iterator<String> it = jsonObject.keys();
                while(it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
                HandleCallback(true, map, "OnSDKGetSkuDetails");
            }
        });
    }

    private void setAdListener() {
        // 设置广告监听器
        SIronsrcAds.getInstance().setAdListener(new SAdListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("VideoAd", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdAvailable(boolean available) {
                Log.d("VideoAd", "onRewardedVideoAdAvailable:" + available);
            }

            @Override
            public void onRewardedVideoAdClicked(SPlacement placement) {
                Log.d("VideoAd", "onRewardedVideoAdClicked placement:" + placement);
            }

            @Override
            public void onRewardedVideoAdRewarded(String placement) {
                Log.d("VideoAd", "onRewardedVideoAdRewarded placement:" + placement);
                UnityPlayer.UnitySendMessage(UnityObjName, "OnRewardedVideoAdRewarded", placement);
            }


            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("VideoAd", "onRewardedVideoAdClosed");
            }
        });
    }

    private void setShareListener() {
        ShareQingCi.getInstance().setListener(new ShareQingCiListener() {
            @Override
            public void onShareSuccess() {
                Log.d(TAG, "分享成功");
                HandleCallback(true, null, "OnSDKShared");
            }

            @Override
            public void onShareFailed(String msg) {
                Log.e(TAG, "分享失败：" + msg);
                HandleCallback(false, null, "OnSDKShared");
            }
        });
    }


    /**
     * Fills in an empty map when none is given, and writes "success" into the map, overwriting any
     * key of that name in the caller's map. For example, OnPay(false, "cancel") sends
     * {"result":"cancel","success":"false"} to GameStart.OnSDKPay. The key order follows the
     * HashMap, not the insertion order.
     */
    private void HandleCallback(boolean success, Map<String, String> result, String methodName) {
        if(result == null) {
            result = new HashMap<>();
        }
        Log.i(TAG, "HandleCallback result=" + result);
        result.put("success", success ? "true" : "false");
        UnityPlayer.UnitySendMessage(UnityObjName, methodName, new JSONObject(result).toString());
    }

    /**
     * Records the result in isSDKInit before the analytics event and the Unity message, so
     * IsSDKInit already matches by the time the game hears of it.
     */
    private void OnInit(boolean isSuccess, Map<String, String> result) {
        isSDKInit = isSuccess;
        if (isSDKInit) {
            SThinkingAnalyticsManager.getInstance().track("Login_SDKInitSuccess");
        } else {
            SThinkingAnalyticsManager.getInstance().track("Login_SDKInitFail");
        }
        HandleCallback(isSuccess, result, "OnSDKInit");
    }

    private void OnLogin(boolean isSuccess, Map<String, String> result) {
        HandleCallback(isSuccess, result, "OnSDKLogin");
    }

    private void OnChangeAccount(boolean isSuccess, Map<String, String> result) {
        HandleCallback(isSuccess, result, "OnSDKChangeAccount");
    }

    private void OnPay(boolean isSuccess, Map<String, String> result) {
        HandleCallback(isSuccess, result, "OnSDKPay");
    }

    /**
     * Wraps a message string as {"result": msg} so that pay results always reach the game as a
     * map.
     */
    private void OnPay(boolean isSuccess, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        OnPay(isSuccess, map);
    }

    // 通知游戏进行支付验证
    private void OnNotifySDKPayVerify(String param) {
        Log.i(TAG, "OnNotifySDKPayVerify param=" + param);
        UnityPlayer.UnitySendMessage(UnityObjName, "OnNotifySDKPayVerify", param);
    }

    private void OnAntiAddiction(boolean isSuccess, Map<String, String> result) {
        HandleCallback(isSuccess, result, "OnSDKAntiAddiction");
    }

    private void OnExit() {
        UnityPlayer.UnitySendMessage(UnityObjName, "OnSDKExit", "");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The sharing library gets every permission result first, before the storage and phone
        // check below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ShareQingCi.getInstance().onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
        // onCreate's storage and phone request is refused while the notification one is open, so it is made here.
        if (permissions.length > 0 && Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0]) && !CheckPermission()) {
            RequestPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SIronsrcAds.getInstance().onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        SIronsrcAds.getInstance().onPause(this);

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy while the activity context is still valid; QCSDKMethod is
        // told after the activity itself has torn down.
        unregisterLuaReceiver();
        super.onDestroy();
        QCSDKMethod.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QCSDKMethod.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    void registerLuaReceiver() {
        // Passes the luaCode extra unchanged to GameStart.DoString; a missing or empty extra is
        // ignored.
        luaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String luaCode = intent.getStringExtra("luaCode");
                if (TextUtils.isEmpty(luaCode)){
                    return;
                }
                UnityPlayer.UnitySendMessage(UnityObjName, "DoString", luaCode);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(luaAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and up, the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            registerReceiver(luaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 only senders holding this signature permission, so this app alone, reach it.
            registerReceiver(luaReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Clears the field after removal so a second call does nothing instead of unregistering twice.
     */
    void unregisterLuaReceiver(){
        if (luaReceiver != null){
            unregisterReceiver(luaReceiver);
            luaReceiver = null;
        }
    }
}
