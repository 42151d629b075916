/*
 * Exercises MainActivity's platform-facing methods under Robolectric: SDK init timing, settings
 * and browser intents, the restart alarm, disk and memory figures, brightness, the secure-screen
 * flag and the Lua broadcast receiver. Most tests go through Game.start. Tests that need control
 * over the lifecycle or the API level build the activity controller themselves. MemShadow swaps in
 * fixed memory figures only for the test configured with it.
 */
package com.LandeRex.sakuraDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Debug.MemoryInfo figures are in kB. With dalvik 5 and native 7, the total PSS is 12 kB, and
     * the activity reports 12 * 1024, which is 1024 times that kB sum.
     */
    @Implements(Debug.class)
    public static class MemShadow {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo m) {
            m.dalvikPss = 5;
            m.nativePss = 7;
            m.otherPrivateDirty = 3;
        }
    }

    /**
     * The broadcast is limited to the app's own package. Idling afterwards lets the registered
     * receiver run before the test asserts.
     */
    private static void lua(Context c, String code) {
        c.sendBroadcast(new Intent("sakura.doLua").setPackage(c.getPackageName()).putExtra("luaCode", code));
        Game.idle();
    }

    /**
     * Before setup there is no init and no OnSDKInit. After setup plus an idle there is, so init
     * runs from the activity lifecycle via work posted to the main looper.
     */
    @Test
    public void startsAppThenActivityThenSdkInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SakuraApp);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        assertFalse(c.get().IsSDKInit());
        assertTrue(Game.heard("OnSDKInit").isEmpty());
        c.setup();
        Game.idle();
        assertTrue(c.get().IsSDKInit());
        assertEquals("true", new org.json.JSONObject(Game.last("OnSDKInit")).getString("success"));
    }

    @Test
    public void getChannel() {
        assertEquals("flavor_tw_google_1", Game.start().GetChannel());
    }

    @Test
    public void settingsAndBrowserIntents() {
        MainActivity a = Game.start();
        // Clearing drops any activities started during Game.start, so getNextStartedActivity sees
        // only what this test launches.
        shadowOf(a).clearNextStartedActivities();
        a.GoToSystemSetting(Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.OpenBrowser("https://example.com/x");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/x", i.getDataString());
        // An empty URL starts no activity at all.
        a.OpenBrowser("");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void doRestartSetsAlarmAndFinishes() {
        MainActivity a = Game.start();
        long now = System.currentTimeMillis();
        // The restart is an RTC alarm at least 3000 ms ahead. It wraps the package's launch intent
        // in an immutable PendingIntent, and the activity finishes itself.
        a.DoRestart(3000);
        ScheduledAlarm alarm = shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 3000);
        Intent launch = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        assertTrue(launch.filterEquals(shadowOf(alarm.operation).getSavedIntent()));
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = MemShadow.class)
    public void diskAndMemory() {
        // ShadowStatFs blocks are 4096 bytes. 2560 available blocks is 10485760 bytes, or 10 MiB,
        // which matches the expected 10, so free space comes from available blocks and not the
        // 5000 free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 2560);
        MainActivity a = Game.start();
        assertEquals(10, a.GetFreeDiskSpace());
        assertEquals(12 * 1024, a.getTotalPss());
        assertEquals(3 * 1024, a.getTotalPrivateDirty());
    }

    @Test
    public void brightnessReachesSystemOnlyWithWriteSettings() {
        MainActivity a = Game.start();
        // 0.5 of 255 is 127.5, which is stored as 127 in the system setting.
        a.SetAppBrightness(0.5f);
        assertEquals(0.5f, a.GetAppBrightness(), 0);
        assertEquals(127, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // With the WRITE_SETTINGS app op denied, later calls only change the window brightness.
        // The mode is left unset and the system value stays at 127 instead of 0.2 * 255.
        a.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                a.getPackageName(), AppOpsManager.MODE_ERRORED);
        a.SetAppBrightness(-1);
        assertEquals(-1f, a.GetAppBrightness(), 0);
        assertEquals(-1, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        a.SetAppBrightness(0.2f);
        assertEquals(0.2f, a.GetAppBrightness(), 0);
        assertEquals(127, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void shotFlag() {
        MainActivity a = Game.start();
        // DisableShot sets FLAG_SECURE on the window and EnableShot clears it.
        a.DisableShot();
        assertNotEquals(0, a.getWindow().getAttributes().flags & LayoutParams.FLAG_SECURE);
        a.EnableShot();
        assertEquals(0, a.getWindow().getAttributes().flags & LayoutParams.FLAG_SECURE);
    }

    @Test
    public void luaBroadcastUntilDestroy() {
        // After setup the receiver runs print(1). Empty code is not passed on, and after destroy
        // the receiver is gone, so only one DoString is heard.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        lua(c.get(), "print(1)");
        assertEquals("print(1)", Game.last("DoString"));
        lua(c.get(), "");
        c.destroy();
        lua(c.get(), "print(2)");
        assertEquals(1, Game.heard("DoString").size());
    }

    @Test
    public void luaReceiverBelowAndroid13NeedsTheAppsOwnPermission() {
        // Forcing API level 32 makes the activity register the receiver with the package's
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION. The app's own broadcast must still get
        // through.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String permission = a.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        for (ShadowApplication.Wrapper w : shadowOf(a.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("sakura.doLua")) {
                assertEquals(permission, w.broadcastPermission);
            }
        }
        lua(a, "print(3)");
        assertEquals("print(3)", Game.last("DoString"));
    }
}
