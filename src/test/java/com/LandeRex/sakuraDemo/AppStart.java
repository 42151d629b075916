package com.LandeRex.sakuraDemo;

import com.privirix.qcsdk.server.PublisherServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (kept out of the default test run): the publisher's server
 * stand-in on this machine, SakuraApp, then MainActivity created, started and resumed. Prints the
 * app's log and, at the end, every message the game heard.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        PublisherServer server = Game.startServer();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        try {
            Game.start();
        } finally {
            server.stop();
            ShadowLog.stream = null;
        }
        System.out.println("---- what the game heard ----");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
    }
}
