/*
 * Starts Play Games sign-in by asking for server-side access for the app's web client id, and
 * GoogleGameLoginCallback receives the answer. The two flags are shared state that
 * PlayerInfoCompleteListener reads and sets.
 */
package com.privirix.qcsdk.internal;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Google Play Games sign-in: asks for server-side access and hands the answer to
 * GoogleGameLoginCallback.
 */
public class GoogleGameDelegate {
    public final Activity activity;
    /**
     * Set by PlayerInfoCompleteListener once a player arrives; together with callbackEnabled it
     * decides whether a failure is reported to the game.
     */
    public boolean loginSucceeded = false;
    public boolean callbackEnabled = true;

    public GoogleGameDelegate(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        // Looked up by resource name, and ActivityUtil.getString returns null when the app has no
        // such string.
        String serverClientId = ActivityUtil.getString(activity, "default_web_client_id");
        PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(serverClientId, false)
                .addOnCompleteListener(new GoogleGameLoginCallback(this));
    }
}
