/*
 * Routes SDK messages to Android's log under the E2WSDK tag. Each one-argument method passes the
 * current isDebug as its show flag.
 */
package com.mellevex.east2westsdk;

import android.util.Log;

/**
 * SDK日志: 不带参数的只在调试时输出, 第二个参数为true时总是输出
 */
public class Logger {

    private static final String TAG = "E2WSDK";
    /**
     * Read on every call, so setting it at runtime takes effect at once; SdkTest sets it to true.
     */
    public static boolean isDebug = false;

    public static void LOGE(String msg) {
        LOGE(msg, isDebug);
    }

    public static void LOGE(String msg, boolean show) {
        if (show) Log.e(TAG, msg);
    }

    public static void LOGI(String msg) {
        LOGI(msg, isDebug);
    }

    public static void LOGI(String msg, boolean show) {
        if (show) Log.i(TAG, msg);
    }

    public static void LOGD(String msg) {
        LOGD(msg, isDebug);
    }

    public static void LOGD(String msg, boolean show) {
        if (show) Log.d(TAG, msg);
    }
}
