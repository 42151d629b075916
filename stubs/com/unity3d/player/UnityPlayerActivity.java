// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity): it shows a
// UnityPlayer view as its content and publishes itself as the current activity and context.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    public static Context _context;
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
        _context = this;
    }
}
