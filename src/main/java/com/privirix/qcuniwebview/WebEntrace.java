package com.privirix.qcuniwebview;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * The game's entry to the web view: EmptyActivity shows {@link #url}.
 */
public class WebEntrace {
    public static String url;

    public static void OpenUrl(String url) {
        WebEntrace.url = url;
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(new Intent(activity, EmptyActivity.class));
    }
}
