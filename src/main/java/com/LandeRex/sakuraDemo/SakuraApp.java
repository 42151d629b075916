/*
 * Process-level startup: hands the application context to QCPlatform, then starts SLogEventHelper
 * with the parsed asset parameters, which are null if the file is missing or invalid.
 */
package com.LandeRex.sakuraDemo;

import android.app.Application;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.s.event.SLogEventHelper;

public class SakuraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        QCPlatform.getInstance().onAppCreate(this);

        // 参数读取自 assets/SResources/sdkParams.json
        SLogEventHelper.getInstance().applicationInit(this, SakuraUtils.getInstance().getSDKParams(this), false);
    }
}
