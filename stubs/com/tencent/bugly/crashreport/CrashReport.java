// Stand-in for the Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport). Bugly's servers
// can't be reached from here: each report is logged and nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    private static final String TAG = "Bugly";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "initCrashReport appId=" + appId + " isDebug=" + isDebug);
    }

    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        Log.i(TAG, "postException category=" + category + " " + errorType + ": " + errorMsg + "\n" + stack);
    }
}
