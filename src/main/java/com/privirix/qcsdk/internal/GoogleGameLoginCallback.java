/*
 * Handles the result of a Play Games request that yields a server auth token string. On success,
 * it fetches the current player and hands the token and activity to PlayerInfoCompleteListener. On
 * failure, it hides loading, shows a localized toast, and may report the failure to
 * BillingDispatcher.
 */
package com.privirix.qcsdk.internal;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

// 登录点击回调，不管成功还是失败都会回调
//        这个回调时serverAuthToken
public class GoogleGameLoginCallback implements OnCompleteListener<String> {
    /**
     * Supplies the activity and the loginSucceeded and callbackEnabled flags, which are read when
     * the task completes rather than when this callback is built.
     */
    public final GoogleGameDelegate delegate;

    public GoogleGameLoginCallback(GoogleGameDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            final String serverAuthToken = task.getResult();
            Log.d("GoogleGameDelegate", "serverAuthToken2 received");

            // 授权成功 拉取用户信息
            final Activity activity = delegate.activity;
            // Below KitKat a successful token goes unused, and no failure is reported either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PlayGames.getPlayersClient(activity)
                        .getCurrentPlayer()
                        .addOnCompleteListener(new PlayerInfoCompleteListener(delegate, serverAuthToken, activity));
            }
        } else {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = delegate.activity;
                    // Only QCBaseActivity has a loading view to hide; other activities are
                    // skipped.
                    if (activity instanceof QCBaseActivity) {
                        QCBaseActivity qcActivity = (QCBaseActivity) activity;
                        qcActivity.hideLoading();
                    }
                }
            });
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game"), true);
            // 授权失败

            if (!delegate.loginSucceeded && delegate.callbackEnabled) {
                BillingDispatcher.getInstance().onLoginFail();
            }
        }
    }
}
