package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the umeng analytics page statistics: the page starts and ends are only logged.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * The real umeng SDK counts a page session here, whereas this stub does not.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "page start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page end " + context.getClass().getSimpleName());
    }
}
