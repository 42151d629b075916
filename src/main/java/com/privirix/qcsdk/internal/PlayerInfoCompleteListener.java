/*
 * Receives the result of the Play Games player lookup. A player passes its id, its display name
 * and the server auth token to QCSdkCommonUtil.handleAccount, as a bind when the activity is
 * BindOhtersActivity and as a sign-in otherwise. A failed or empty result hides the progress bar.
 * It then reports a sign-in failure unless a player already arrived on this delegate or reporting
 * is turned off.
 */
package com.privirix.qcsdk.internal;

import android.app.Activity;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkCommonUtil;

/**
 * Hands the Play Games player and its server auth token on to the publisher's sign-in, or to the bind
 * when the sign-in started on the bind screen.
 */
public class PlayerInfoCompleteListener implements OnCompleteListener<Player> {
    private final GoogleGameDelegate delegate;
    private final String serverAuthToken;
    private final Activity activity;

    public PlayerInfoCompleteListener(GoogleGameDelegate delegate, String serverAuthToken, Activity activity) {
        this.delegate = delegate;
        this.serverAuthToken = serverAuthToken;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Player> task) {
        Player player = task.isSuccessful() ? task.getResult() : null;
        if (player != null) {
            // Set before handing on, so a later failed completion on the same delegate reports no
            // failure.
            delegate.loginSucceeded = true;
            QCSdkCommonUtil.handleAccount(activity, player.getPlayerId(), serverAuthToken, player.getDisplayName(), "",
                    "google", activity instanceof BindOhtersActivity, false);
            return;
        }
        // runOnUIThread runs the hide at once on the main thread and posts it there from any other
        // thread.
        ActivityUtil.runOnUIThread(() -> QCSdkCommonUtil.hideProgressBar(activity));
        // Both flags must allow it, e.g. a delegate with callbackEnabled false hides the progress
        // bar silently.
        if (!delegate.loginSucceeded && delegate.callbackEnabled) {
            BillingDispatcher.getInstance().onLoginFail();
        }
    }
}
