// Stand-in for the ad SDK's ad manager (com.bytedance.sdk.openadsdk.TTAdManager): hands out loaders
// that report "no ad" through the same failure callbacks a real no-fill uses, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /** Error code reported for a load that found no ad to serve. */
    public static final int CODE_NO_AD = 20001;
    private static final String MESSAGE_NO_AD = "no ad";

    public TTAdNative createAdNative(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot and timeout are ignored, so every splash load fails with no ad.
                        // The real loader asks its service for an ad and waits up to the timeout.
                        listener.onSplashLoadFail(new CSJAdError(CODE_NO_AD));
                    }
                });
            }

            @Override
            public void loadNativeExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is ignored, so every express load fails with no ad. The real
                        // loader requests ads that match the slot's code id, sizes and count.
                        listener.onError(CODE_NO_AD, MESSAGE_NO_AD);
                    }
                });
            }
        };
    }
}
