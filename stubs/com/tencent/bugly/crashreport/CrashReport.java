// Stand-in for the Bugly crash-report service (not rebuilt): keeps and logs the values it is
// given; nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private static final String TAG = "CrashReport";
    private static String appId;
    private static boolean debug;
    private static String userId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
        Log.i(TAG, "init, appId:" + appId + " ,debug:" + debug);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id:" + userId);
    }
}
