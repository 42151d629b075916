package com.LandeRex.sakura.Notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Height of the screen's notch, in pixels.
 */
public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * From Android 9 the top safe inset of the window's display cutout ("0" without one); below it
     * the status bar height.
     */
    public String getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return String.valueOf(cutout == null ? 0 : cutout.getSafeInsetTop());
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return String.valueOf(id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id));
    }
}
