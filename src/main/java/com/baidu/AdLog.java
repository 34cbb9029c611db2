package com.baidu;

import android.util.Log;

/**
 * Logs of the ad fetcher, all under one tag; the first argument says where.
 */
class AdLog {

    private static final String TAG = "BaiduAd";

    private AdLog() {
    }

    static void log(String where, String msg) {
        Log.d(TAG, where + ": " + msg);
    }

    static void logError(String where, Exception e) {
        // The exception goes as the throwable argument, so its stack trace is logged too.
        Log.e(TAG, where, e);
    }
}
