// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine itself is
// not rebuilt: this view only holds the current activity and logs every message sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** Log tag of what the game hears: "gameObject.method: message". */
    public static final String TAG = "UnitySendMessage";
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
