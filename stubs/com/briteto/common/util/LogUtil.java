// Stand-in for the WhaleCloud SDK's LogUtil: writes to logcat under one tag while logging is on.
package com.briteto.common.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "JyEngine";
    // WhaleCloud.isShowLog switches it
    public static boolean isShow = true;

    public static void d(String msg) {
        if (isShow) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (isShow) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (isShow) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (isShow) Log.e(TAG, msg);
    }
}
