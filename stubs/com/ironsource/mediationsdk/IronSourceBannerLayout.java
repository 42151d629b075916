// Stand-in for the IronSource banner view (com.ironsource.mediationsdk.IronSourceBannerLayout).
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    public IronSourceBannerLayout(Context context) {
        super(context);
    }
}
