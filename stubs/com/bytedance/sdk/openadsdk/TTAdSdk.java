// Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk). No ad service is
// reachable here: init has nothing to set up, and the ad manager's loaders answer every load with no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * The body is empty, so the config is ignored. The real init starts the SDK with the config's
     * app id.
     */
    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
