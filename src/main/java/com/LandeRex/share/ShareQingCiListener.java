package com.LandeRex.share;

/**
 * Result of a share started through ShareQingCi.
 */
public interface ShareQingCiListener {
    void onShareSuccess();

    void onShareFailed(String msg);
}
