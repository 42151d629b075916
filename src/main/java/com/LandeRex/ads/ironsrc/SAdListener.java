package com.LandeRex.ads.ironsrc;

/**
 * Callbacks relayed from the IronSource rewarded-video listener; each fires only while a listener
 * is set through setAdListener.
 */
public interface SAdListener {

    /**
     * The Rewarded Video ad view has opened.
     */
    void onRewardedVideoAdOpened();

    /**
     * The Rewarded Video ad view has closed.
     */
    void onRewardedVideoAdClosed();

    /**
     * @param reward parameters of the rewarded Rewarded Video ad
     */
    void onRewardedVideoAdRewarded(String reward);

    /**
     * @param isAvailable availability of Ad inventory
     */
    void onRewardedVideoAdAvailable(boolean isAvailable);

    /**
     * Invoked when the video ad was clicked.
     */
    void onRewardedVideoAdClicked(SPlacement placement);

}
