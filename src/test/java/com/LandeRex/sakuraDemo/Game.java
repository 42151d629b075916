package com.LandeRex.sakuraDemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.privirix.qcsdk.internal.UrlBuilder;
import com.privirix.qcsdk.server.PublisherServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: starts the game's activity as the app does and reads what the game hears.
 */
public final class Game {
    private Game() {
    }

    /**
     * SakuraApp is already created by Robolectric; this creates, starts and resumes MainActivity. The
     * FileProvider's cached roots are dropped first, as each test has its own files folder.
     */
    public static MainActivity start() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Every message the game heard for that method, oldest first. */
    public static List<String> heard(String method) {
        String prefix = "GameStart." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** The last message the game heard for that method, or null. */
    public static String last(String method) {
        List<String> messages = heard(method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Whether a log line of that tag holds the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The last log line of that tag that starts with the prefix, or null. */
    public static String lastLogged(String tag, String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found = item.msg.startsWith(prefix) ? item.msg : found;
        }
        return found;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background answers post to it. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /** Starts the publisher's server stand-in on a free port and points the SDK at it. */
    public static PublisherServer startServer() throws IOException {
        PublisherServer server = new PublisherServer(0).start();
        System.setProperty(UrlBuilder.SERVER_PROPERTY, server.getUrl());
        return server;
    }
}
