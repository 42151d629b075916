/*
 * Checks, through Robolectric's captured log, that starting MainActivity brings up the ad,
 * attribution, analytics, crash and push integrations, and that the activity's bridge methods
 * forward to them. Each test reads ShadowLog by tag with Game.logged, Game.last and the local
 * count helper. The game's callbacks are read back as log lines under UnityPlayer.TAG. Game.start
 * builds a fresh activity and drains the main looper, so each check after it also sees work that
 * the start posted.
 */
package com.LandeRex.sakuraDemo;

import static com.LandeRex.sakuraDemo.Game.logged;
import static org.junit.Assert.*;

import android.os.Build;

import com.LandeRex.ads.ironsrc.SIronsrcAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.s.event.SLogEventHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
    /**
     * Counts matching lines instead of answering yes or no like Game.logged. This lets a test
     * prove that something happened exactly once.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.contains(text)).count();
    }

    @Test
    public void startInitialisesAdsAndAnalytics() {
        // These two lines are asserted before Game.start, so they must come from the application's
        // creation, which Robolectric runs before the test body.
        assertTrue(logged("AppsFlyer", "init devKey=placeholder-af-dev-key"));
        assertTrue(logged("AppsFlyer", "start com.LandeRex.sakuraDemo"));
        MainActivity a = Game.start();
        assertTrue(logged("IronSource", "init appKey=placeholder-iron-appkey"));
        assertTrue(logged("ThinkingAnalytics", "appId=placeholder-ta-appid serverUrl=https://ta.example/sync"));
        // The attribution side is given the analytics distinct id, so the activity must already
        // have created or loaded that id by the time this is logged.
        assertTrue(logged("AppsFlyer", "ta_distinct_id=" + a.GetDistinctId()));
    }

    @Test
    public void rewardedVideoRewardsWithShowParameters() {
        MainActivity a = Game.start();
        // The argument is comma separated as time,type,index. With "30,gold" the index defaults to
        // 0, "30,gold,2" gives index 2, and "30" alone leaves type empty.
        a.ShowRewardedVideoAd("30,gold");
        assertEquals("{index=0, time=30, type=gold}", Game.last("OnRewardedVideoAdRewarded"));
        a.ShowRewardedVideoAd("30,gold,2");
        assertEquals("{index=2, time=30, type=gold}", Game.last("OnRewardedVideoAdRewarded"));
        a.ShowRewardedVideoAd("30");
        assertEquals("{index=0, time=30, type=}", Game.last("OnRewardedVideoAdRewarded"));
        // Three shows give exactly three rewards, one per call.
        assertEquals(3, Game.heard("OnRewardedVideoAdRewarded").size());
        // Calling the singleton directly with a second argument shows that value reaching the
        // server parameters as ext=r1.
        SIronsrcAds.getInstance().showRewardedVideoAd("30,gold", "r1");
        assertEquals("setRewardedVideoServerParameters {ext=r1}",
                Game.lastLogged("IronSource", "setRewardedVideoServerParameters"));
    }

    @Test
    public void distinctIdIsKept() {
        // The id must be non-empty, unchanged on a second start, and stored under distinct_id in a
        // preferences file named after the analytics app id. That stored value is what a later
        // start reads back.
        String id = Game.start().GetDistinctId();
        assertFalse(id.isEmpty());
        assertEquals(id, Game.start().GetDistinctId());
        assertEquals(id, UnityPlayer.currentActivity
                .getSharedPreferences("thinkingdata_placeholder-ta-appid", 0).getString("distinct_id", null));
    }

    @Test
    public void presetProperties() throws Exception {
        MainActivity a = Game.start();
        assertEquals("Android", a.GetPresetProperty("#os"));
        // An unknown key yields an empty string, not null.
        assertEquals("", a.GetPresetProperty("#none"));
        JSONObject all = new JSONObject(a.GetPresetProperties());
        assertEquals(Build.MODEL, all.getString("#device_model"));
        assertEquals("1.0", all.getString("#app_version"));
    }

    @Test
    public void clientEventLogs() {
        MainActivity a = Game.start();
        // The analytics track keeps the JSON text as given. The attribution event logs it as a map
        // and also reaches Firebase as a Bundle.
        a.ClientEventLog_ThinkingData("td_evt", "{\"lv\":3}");
        assertTrue(logged("ThinkingAnalytics", "track td_evt {\"lv\":3}"));
        a.ClientEventLog_AppsFlyer("af_evt", "{\"lv\":3}");
        assertTrue(logged("AppsFlyer", "logEvent af_evt {lv=3}"));
        assertTrue(logged("FirebaseAnalytics", "logEvent af_evt Bundle[{lv=3}]"));
        // Text that is not JSON still logs the event, with an empty map, instead of failing.
        a.ClientEventLog_AppsFlyer("af_bad", "not json");
        assertTrue(logged("AppsFlyer", "logEvent af_bad {}"));
        // A null map value is passed through into the Bundle as null.
        SLogEventHelper.getInstance().customEvent(a, "af_null", Collections.singletonMap("lv", null));
        assertTrue(logged("FirebaseAnalytics", "logEvent af_null Bundle[{lv=null}]"));
    }

    @Test
    public void crashReportingOnceThenExceptions() {
        MainActivity a = Game.start();
        // Only one postException is counted, so e0, posted before PostLuaInit, is not reported.
        // Calling PostLuaInit twice initialises crash reporting only once.
        a.PostException("e0", "scr", "st");
        String init = "{\"bugly\":{\"buglyAppId\":\"b1\"}}";
        a.PostLuaInit(init);
        a.PostLuaInit(init);
        a.PostException("e1", "scr", "st");
        assertEquals(1, count("Bugly", "initCrashReport appId=b1 isDebug=false"));
        assertEquals(1, count("Bugly", "postException"));
        assertTrue(logged("Bugly", "e1: scr"));
    }

    @Test
    public void sdkInfoHasPushToken() throws Exception {
        // The static token is cleared so that GetSDKInfo has to report the token that
        // FirebaseMessaging returns.
        QCSDKMethod.fcmToken = "";
        MainActivity a = Game.start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, new JSONObject(a.GetSDKInfo()).getString("FirebaseMessaging_registrationID"));
    }

    @Test
    public void roleInfoSetsUserIds() {
        // The role string is semicolon separated. Its first field, r42, becomes both ad user ids
        // and the analytics login.
        Game.start().SDKSetRoleInfo("r42;Name;z1;Zone;Party;10;2;100;0");
        assertTrue(logged("IronSource", "setDynamicUserId r42"));
        assertTrue(logged("IronSource", "setUserId r42"));
        assertTrue(logged("ThinkingAnalytics", "login r42"));
    }
}
