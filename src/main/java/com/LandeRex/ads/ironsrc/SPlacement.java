/*
 * Immutable value holding a placement's name, reward name and reward amount, with toString as its
 * only behaviour, which prints all three for logging.
 */
package com.LandeRex.ads.ironsrc;

/**
 * The ad placement handed to SAdListener, copied from the ad network's placement.
 */
public class SPlacement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public SPlacement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        // A null name prints as the text null, because string concatenation does not throw on it.
        return "SPlacement{placementName=" + placementName + ", rewardName=" + rewardName
                + ", rewardAmount=" + rewardAmount + "}";
    }
}
