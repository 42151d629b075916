// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.ThinkingAnalyticsSDK). Its
// receiving server can't be reached from here: events are logged and nothing is sent. The distinct id
// is made once per install and kept in the app's preferences.
package cn.thinkingdata.android;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";
    private static final String KEY_DISTINCT_ID = "distinct_id";

    public enum AutoTrackEventType { APP_START, APP_INSTALL, APP_END, APP_CRASH }

    private final TDConfig config;
    private final SharedPreferences preferences;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.preferences = config.context.getSharedPreferences("thinkingdata_" + config.appId, 0);
        Log.i(TAG, "sharedInstance appId=" + config.appId + " serverUrl=" + config.serverUrl + " mode=" + config.mode);
    }

    /**
     * Makes a new instance on every call in this stub, unlike ThinkingData's SDK, which hands back
     * the same instance for the same app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    public void identify(String distinctId) {
        preferences.edit().putString(KEY_DISTINCT_ID, distinctId).apply();
    }

    public String getDistinctId() {
        String distinctId = preferences.getString(KEY_DISTINCT_ID, null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            identify(distinctId);
        }
        return distinctId;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "enableAutoTrack " + eventTypes);
    }

    public void track(TDFirstEvent event) {
        track(event.eventName, event.properties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        track(eventName, properties, new Date());
    }

    public void track(String eventName, JSONObject properties, Date time) {
        track(eventName, properties, time, TimeZone.getDefault());
    }

    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        Log.i(TAG, "track " + eventName + " " + properties + " at " + time.getTime() + " " + timeZone.getID());
    }

    public void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties);
    }

    public void login(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    /**
     * Only logs here; ThinkingData's timeEvent starts a timer so the next track of that event
     * carries its duration.
     */
    public void timeEvent(String eventName) {
        Log.i(TAG, "timeEvent " + eventName);
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(config.context);
    }
}
