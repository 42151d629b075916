/*
 * Wraps the IronSource SDK's rewarded video in a lazily created singleton. `init` turns the
 * wrapper on only for a non-empty app key when the IronSource class can be loaded, and every other
 * method returns early until it has. `init` registers one SDK listener that forwards opened,
 * closed, availability, reward and click events to the current `SAdListener`.
 * `showRewardedVideoAd` splits its argument into `preParamsMap`, which the reward callback reports
 * as a string. The reserve overloads set the server parameters first and raise `reserveSet`, so
 * the inner call keeps them instead of sending the raw placement string.
 */
package com.LandeRex.ads.ironsrc;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * IronSource视频广告管理器
 */
public class SIronsrcAds {

    public static String TAG = "IronsrcAds";
    /**
     * Marked volatile so the double-checked locking in `getInstance` never hands another thread a
     * partly built instance.
     */
    private static volatile SIronsrcAds ironsrcAds;

    /**
     * Read only inside `init`, so `setDebug(true)` must be called before `init` for the
     * integration check to run.
     */
    private boolean isDebug = false;


    private SAdListener mAdListener;
    /**
     * Starts false and becomes true only in `init` with a non-empty key and a loadable SDK class;
     * it gates every SDK call below.
     */
    private boolean isIronEnabled;



    private IronSourceBannerLayout mIronSourceBannerLayout;
    private FrameLayout mBannerParentLayout;

    /**
     * Holds the time, type and index of the most recent show; the reward callback sends its string
     * form, so a reward reports whatever the last successful show call stored.
     */
    Map<String, Object> preParamsMap =new HashMap<>();

    /**
     * True while a reserve overload shows an ad, so its server parameters are not replaced.
     */
    private boolean reserveSet;

    /**
     * The first null check skips locking once the instance exists; the second stops two threads
     * that both saw null from each creating one.
     */
    public static SIronsrcAds getInstance() {
        if (ironsrcAds == null) {
            synchronized (SIronsrcAds.class) {
                if (ironsrcAds == null) {
                    ironsrcAds = new SIronsrcAds();
                }
            }
        }
        return ironsrcAds;
    }


    public void setAdListener(SAdListener mAdListener) {
        this.mAdListener = mAdListener;
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    /**
     * 初始化
     */
    public void init(final Activity activity,String appKey) {
        // A null or empty key skips everything and leaves the wrapper's state as it was.
        if(!TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "iron_appkey=" + appKey);
            isIronEnabled = true;

            try {
                // Probes for the SDK class so a build without IronSource logs a message and stays
                // disabled.
                Class.forName("com.ironsource.mediationsdk.IronSource");
            } catch (Exception e) {
                Log.i(TAG, "IronSourceSDK未添加");
                isIronEnabled = false;
            }
            if (isIronEnabled) {
                Log.d(TAG, "IronSourceSDK初始化");

                // Each callback reads `mAdListener` when it fires, so a listener set after `init`
                // still receives events, and a null listener means events are only logged.
                IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                    /**
                     * Invoked when the RewardedVideo ad view has opened.
                     */
                    @Override
                    public void onRewardedVideoAdOpened() {
                        Log.d(TAG, "onRewardedVideoAdOpened");
                        if (mAdListener != null){
                            mAdListener.onRewardedVideoAdOpened();
                        }
                    }

                    /** Invoked when the RewardedVideo ad view is closed.
                     */
                    @Override
                    public void onRewardedVideoAdClosed() {
                        Log.d(TAG,"onRewardedVideoAdClosed");
                        if (mAdListener != null){
                            mAdListener.onRewardedVideoAdClosed();
                        }
                    }

                    /**
                     * Invoked when there is a change in the ad availability status.
                     *
                     * @param available - true when rewarded videos are available.
                     */
                    @Override
                    public void onRewardedVideoAvailabilityChanged(boolean available) {
                        Log.d(TAG,"onRewardedVideoAvailabilityChanged:" + available );
                        if (mAdListener != null){
                            mAdListener.onRewardedVideoAdAvailable(available);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdStarted() {
                        Log.d(TAG, "onRewardedVideoAdStarted");
                    }

                    @Override
                    public void onRewardedVideoAdEnded() {
                        Log.d(TAG, "onRewardedVideoAdEnded");
                    }

                    /**
                     * Invoked when the user completed the video and should be rewarded.
                     *
                     * @param placement - the Placement the user completed a video from.
                     */
                    @Override
                    public void onRewardedVideoAdRewarded(Placement placement) {

                        Log.d(TAG, "onRewardedVideoAdRewarded placement=" + placement.toString());
                        if (mAdListener != null) {
                            // Reports the stored show parameters rather than the SDK placement,
                            // e.g. time=30, type=gold, index=0 after a show with "30,gold".
                            mAdListener.onRewardedVideoAdRewarded(preParamsMap.toString());
                        }
                    }

                    @Override
                    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                        // Show failures are only logged; `SAdListener` receives no callback for
                        // them.
                        Log.d(TAG, "onRewardedVideoAdShowFailed ironSourceError=" + ironSourceError.toString());
                    }

                    @Override
                    public void onRewardedVideoAdClicked(Placement placement) {
                        Log.d(TAG, "onRewardedVideoAdClicked placement=" + placement.toString());
                        if (mAdListener != null) {
                            // Copies placement name, reward name and amount into an `SPlacement`,
                            // so listeners don't depend on the SDK's `Placement` type.
                            SPlacement sPlacement = new SPlacement(placement.getPlacementName(),
                                    placement.getRewardName(),
                                    placement.getRewardAmount());
                            mAdListener.onRewardedVideoAdClicked(sPlacement);
                        }
                    }

                });

                //初始化激励视频
                IronSource.init(activity,appKey, IronSource.AD_UNIT.REWARDED_VIDEO);

                // The listener passed here only logs completion; no state changes when it fires.
                IronSource.init(activity,appKey, new InitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        Log.d(TAG, "IronSource onInitializationComplete");
                    }
                });

                IronSource.setMetaData("AdMob_TFCD", "true");
                IronSource.setMetaData("AdMob_TFUA", "false");
                IronSource.setMetaData("META_Mixed_Audience", "true");
                IronSource.setMetaData("UnityAds_coppa", "true");



                // Runs the SDK integration check only in debug mode.
                if (isDebug)
                    IntegrationHelper.validateIntegration(activity);

            }

        }
    }


    /**
     * 页面回调 Resume
     */
    public void onResume(final Activity activity) {
        // Does nothing if the wrapper is disabled or no activity is given.
        if (!isIronEnabled || activity == null) return;
        IronSource.onResume(activity);
    }

    /**
     * 页面回调 Pause
     */
    public void onPause(final Activity activity) {
        if (!isIronEnabled || activity == null) return;
        IronSource.onPause(activity);
    }




    /**
     * 进入游戏，用户登录
     */
    public void enterGame(String uid){
        // The same uid is passed as both the dynamic and the regular user id.
        if (!isIronEnabled) return;
        IronSource.setDynamicUserId(uid);
        IronSource.setUserId(uid);
    }

    /**
     * 展示视频广告
     */
    public void showRewardedVideoAd(final String placementId) {
        if (!isIronEnabled) return;
        // When no video is available nothing is shown, no callback fires and `preParamsMap` keeps
        // the previous show's values.
        if (IronSource.isRewardedVideoAvailable()){

            Log.i(TAG, "showAd placementId = " + placementId  );
            // For example, "30,gold" gives time=30, type=gold, index=0, "30,gold,2" gives index=2,
            // and "30" gives an empty type.
            String[] args = placementId.split(",");
            String time = args[0];
            String type = args.length > 1 ? args[1] : "";
            String index = "0";
            if (args.length > 2) {
                index = args[2];
            }
            // A new map per show keeps values from an earlier, longer placement string, such as
            // its index, out of this show's reward string.
            preParamsMap = new HashMap<>();
            preParamsMap.put("time", time);
            preParamsMap.put("type", type);
            preParamsMap.put("index", index);
            // Sends the whole placementId string as "ext", unless a reserve overload has set the
            // parameters for this show.
            if (!reserveSet) {
                setServerParameter(placementId);
            }
            IronSource.showRewardedVideo();
        }

    }

    /**
     * 展示视频广告
     */
    public void showRewardedVideoAd(final String placementId,final String reserve) {
        // Parameters from reserve are set first and kept for the show; a null reserve leaves
        // showRewardedVideoAd to set them from placementId.
        setServerParameter(reserve);
        // Only a non-null reserve has set parameters, so only then should the inner call keep
        // them.
        reserveSet = reserve != null;
        showRewardedVideoAd(placementId);
        // Cleared afterwards so later single-argument calls again send their placement string as
        // "ext".
        reserveSet = false;
    }

    /**
     * 展示视频广告
     */
    public void showRewardedVideoAd(final String placementId,final Map<String,String> reserve) {
        setServerParameters(reserve);
        // Same flag handling as the string overload: a null map sets nothing, so the inner call
        // falls back to "ext".
        reserveSet = reserve != null;
        showRewardedVideoAd(placementId);
        reserveSet = false;
    }

    /**
     * 设置奖励回调参数
     */
    public void  setServerParameter(String ext){
        // Disabled wrapper or null ext leaves earlier server parameters untouched.
        if (!isIronEnabled) return;
        if (ext != null){
            Map<String, String> parameters = new HashMap<>();
            parameters.put("ext", ext);
            IronSource.setRewardedVideoServerParameters(parameters);
        }
    }

    /**
     * 设置奖励回调参数
     */
    public void setServerParameters(Map<String, String> reserve){
        if (!isIronEnabled) return;
        // The caller's map goes to the SDK as is, with no "ext" key added.
        if (reserve != null)
            IronSource.setRewardedVideoServerParameters(reserve);
    }

    /**
     * 销毁banner广告
     */
    public void destroyBannerAd() {
        if (!isIronEnabled) return;
        // The view is removed from its parent only when a parent layout is known.
        IronSource.destroyBanner(mIronSourceBannerLayout);

        // remove the banner from its parent layout
        if (mBannerParentLayout != null)
            mBannerParentLayout.removeView(mIronSourceBannerLayout);

    }


}
