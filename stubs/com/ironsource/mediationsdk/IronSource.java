// Stand-in for the IronSource ad network SDK (com.ironsource.mediationsdk.IronSource). No ad server is
// reached: init makes one rewarded video available, and a show plays it through the listener at once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoAvailable;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init appKey=" + appKey + " adUnits=" + Arrays.toString(adUnits));
        if (adUnits.length == 0 || Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            setAvailable(true);
        }
    }

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        init(activity, appKey, adUnits);
        // The listener hears of completion on the calling thread before init returns, while
        // IronSource initializes asynchronously and calls it later.
        listener.onInitializationComplete();
    }

    private static void setAvailable(boolean available) {
        rewardedVideoAvailable = available;
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static boolean setDynamicUserId(String dynamicUserId) {
        Log.i(TAG, "setDynamicUserId " + dynamicUserId);
        return true;
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        Log.i(TAG, "setRewardedVideoServerParameters " + parameters);
    }

    /** Plays the available video: opened, started, ended, rewarded, closed; then the next one loads. */
    public static void showRewardedVideo() {
        Log.i(TAG, "showRewardedVideo available=" + rewardedVideoAvailable);
        RewardedVideoListener listener = rewardedVideoListener;
        // With no video available this returns without any callback, where IronSource reports the
        // failure through onRewardedVideoAdShowFailed.
        if (!rewardedVideoAvailable || listener == null) {
            return;
        }
        setAvailable(false);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        // The reward is always this fixed placement, whatever placements the app has set up with
        // IronSource.
        listener.onRewardedVideoAdRewarded(new Placement(0, "DefaultRewardedVideo", "Reward", 1));
        listener.onRewardedVideoAdClosed();
        setAvailable(true);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.i(TAG, "destroyBanner " + banner);
    }
}
