/*
 * Drives an app-wide ad SDK through one shared instance. init hands the SDK an app id and the
 * privacy controller, and createAdNative then builds the loader. loadSplashAd needs both before it
 * requests an ad. Each load stores its AdCallback in a field that the SDK listener objects read
 * when results arrive, so a newer load replaces the callback an older one would have reported to.
 * Splash results go straight from splashAdListener to the callback, while an express ad is
 * rendered by mExpressAdListener and delivered by expressInteractionListener only while
 * splashTimer is still running. A null view passed to showSplashView means no ad: it is sent on
 * failure, when ads are disabled, or when timeoutCallback fires.
 */
package com.obdelia.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.obdelia.letingsdk.business.CountdownTimer;
import com.obdelia.letingsdk.core.ObdeliaLog;

import java.util.List;
import java.util.Map;

/**
 * 穿山甲广告相关
 */
public class AdHelper {

    /**
     * Created lazily by getInstance and then reused, so every caller shares the callbacks, timers
     * and loader held below.
     */
    private static AdHelper instance;

    private Context context;
    private TTAdNative adNative = null;
    private AdCallback splashCallback = null;
    private AdCallback expressCallback = null;

    private CountdownTimer splashTimer = new CountdownTimer();
    private CountdownTimer expressTimer = new CountdownTimer();

    private TTNativeExpressAd expressAd;
    /**
     * Set only by init, after TTAdSdk.init returns; both load methods refuse to request ads while
     * it is false.
     */
    private boolean initialized = false;

    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Must run before createAdNative, which asks TTAdSdk for its ad manager. The SDK receives the
     * application context, while this field keeps the context that was passed in.
     */
    public void init(Context context) {
        this.context = context;
        String appId = "YOUR_APP_ID";
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appId)
                .customController(buildCustomController())
                .build());
        initialized = true;
    }

    /**
     * Every override here defers to super, so device-data answers come from AdPrivacyController,
     * or from TTCustomController for getAndroidId and getMacAddress, which AdPrivacyController
     * does not override; only the mediation privacy config is built here.
     */
    private static AdPrivacyController buildCustomController() {
        return new AdPrivacyController() {

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                return buildPrivacyConfig();
            }


            // Both overrides defer to MediationPrivacyConfig, so personal-ad limiting and
            // programmatic recommendation keep that class's answers.
            public MediationPrivacyConfig buildPrivacyConfig() {
                return new MediationPrivacyConfig() {

                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

        };
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Required before either load method: loadSplashAd silently returns while adNative is null,
     * and loadExpressAd uses it without a null check.
     */
    public void createAdNative(Context context) {
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    // 创建一个SDK信息交互类
    TTAdNative.CSJSplashAdListener splashAdListener = new TTAdNative.CSJSplashAdListener() {

        // Splash results reach the caller only here or in the two failure callbacks below;
        // onSplashLoadSuccess does nothing, because the view is taken once rendering finishes. A
        // null ad reports a null view, but a non-null ad whose splash view is null reports nothing
        // at all.
        @Override
        public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
            ObdeliaLog.logInfo("TTAdHelper mSplashAdListener onSplashAdLoad: " + csjSplashAd);
            if (csjSplashAd == null) {
                if (splashCallback != null) {
                    splashCallback.showSplashView(null);
                }
                return;
            }

            csjSplashAd.setAdInteractionListener(new TTAdInteractionListener() {
                @Override
                public void onAdEvent(int i, Map map) {
                    ObdeliaLog.logInfo("TTAdHelper onAdEvent： " + i);
                }
            });
            // Only ads of interaction type 4 get the shared downloadListener; other types are
            // shown without one.
            if (csjSplashAd.getInteractionType() == 4) {// 下载类广告需要接入
                csjSplashAd.setDownloadListener(downloadListener);
            }
            View splashView = csjSplashAd.getSplashView();
            if (splashCallback != null && splashView != null) {
                splashCallback.showSplashView(splashView);
            }

        }

        @Override
        public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

        }

        // Load and render failures both send a null view, so the caller can move on without an ad.
        @Override
        public void onSplashLoadFail(CSJAdError csjAdError) {
            ObdeliaLog.logInfo("TTAdHelper mSplashAdListener onError:" + csjAdError.getCode());
            if (splashCallback != null) {
                splashCallback.showSplashView(null);
            }
        }

        @Override
        public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
            ObdeliaLog.logInfo("TTAdHelper mSplashAdListener onSplashRenderFail:" + csjAdError.getCode());
            if (splashCallback != null) {
                splashCallback.showSplashView(null);
            }

        }
    };


    /**
     * 加载开屏广告
     * @param widthPx 广告view的宽
     * @param heightPx 广告view的高
     * @param callback 广告加载回调
     */
    public void loadSplashAd(int widthPx, int heightPx, AdCallback callback) {
        // Returns without calling back, so the caller hears nothing unless createAdNative ran
        // after init.
        if (adNative == null || !initialized) {
            return;
        }
        // 设置广告请求参数
        AdSlot adSlot = buildAdSlot("YOUR_SPLASH_CODE_ID", widthPx, heightPx);
        // Stored before the request so splashAdListener finds it; a later call replaces it, and
        // only the latest callback hears the result.
        splashCallback = callback;
        // 请求广告，调用开屏广告异步请求接口，对请求回来的广告做渲染处理
        adNative.loadSplashAd(adSlot, splashAdListener, 3500);
    }

    /**
     * Shared splash slot settings: deep links allowed, accepted image size equal to the requested
     * view size, and PRELOAD load type.
     */
    private static AdSlot buildAdSlot(String codeId, int widthPx, int heightPx) {
        return new AdSlot.Builder()
                .setCodeId(codeId)// 广告位ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(widthPx, heightPx)
                .setAdLoadType(TTAdLoadType.PRELOAD)// 预加载
                .build();
    }

    /**
     * 加载信息流广告
     * @param widthPx 广告view的宽
     * @param heightPx 广告view的高
     * @param callback 广告加载回调
     */
    public void loadExpressAd(int widthPx, int heightPx, AdCallback callback) {
        // With the SDK uninitialised or the stored flag off, the callback gets null at once and no
        // request or timer starts; callback must be non-null here.
        if (!initialized || !isUseAdSdk()) {
            callback.showSplashView(null);
            return;
        }
        // The image size is fixed at 640x360 while the template view size follows the arguments,
        // e.g. loadExpressAd(1080, 600, cb) asks for a 1080x600 express view.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_EXPRESS_CODE_ID")// 广告位ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 360)
                .setExpressViewAcceptedSize(widthPx, heightPx) //期望模板广告view的size
                .setAdCount(1) // 请求1条广告
                .build();
        // 加载广告
        adNative.loadNativeExpressAd(adSlot, mExpressAdListener);
        // Set after the request is issued, so any result arriving later, even one from an earlier
        // pending load, goes to this callback.
        expressCallback = callback;
        // splashTimer doubles as the express-ad timeout: it is restarted on every call, and its
        // running state is what onRenderSuccess checks before delivering.
        if (splashTimer.isRunning()) {
            splashTimer.cancel();
        }
        // If no render callback cancels it first, timeoutCallback sends a null view to
        // expressCallback.
        splashTimer.start(10 * 1000, timeoutCallback);
    }

    /**
     * True only when MemoryStore holds a Boolean true under KEY_USEADSDK; a missing value or one
     * of another type counts as false, e.g. the String "true" gives false.
     */
    public boolean isUseAdSdk() {
        Object obj = MemoryStore.get(HelperConstants.StorageKey.KEY_USEADSDK);
        boolean useAdSdk = (obj != null && obj instanceof Boolean) && (boolean) obj;
        ObdeliaLog.logInfo("TTAdHelper getUseAdSDK:" + useAdSdk);
        return useAdSdk;
    }

    // 创建一个SDK信息交互类
    private TTAdNative.NativeExpressAdListener mExpressAdListener = new TTAdNative.NativeExpressAdListener() {
        // Only logs: no null view is sent here, so the caller learns of the failure only when
        // splashTimer fires.
        @Override
        public void onError(int code, String message) {
            ObdeliaLog.logInfo("TTAdHelper onNativeExpressAdLoad onError:" + message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            ObdeliaLog.logInfo("TTAdHelper onNativeExpressAdLoad enter");
            // A null or empty list also leaves the timer running to report the miss.
            if (ads == null || ads.size() <= 0) {
                return;
            }
            ObdeliaLog.logInfo("TTAdHelper onNativeExpressAdLoad size:" + ads.size());
            // Only the first ad is used even if more arrive; it is kept in expressAd so
            // onRenderSuccess can pass it to the callback.
            expressAd = ads.get(0);
            ads.get(0).setExpressInteractionListener(expressInteractionListener);
            handleExpressAd(ads.get(0), false);

            if (ads.get(0).getInteractionType() == 4) {// 下载类广告需要接入
                ads.get(0).setDownloadListener(downloadListener);
            }
            // render() is what later triggers onRenderSuccess or onRenderFail on the listener
            // attached above.
            ads.get(0).render();
            ObdeliaLog.logInfo("TTAdHelper mExprssAdListener render");
        }
    };

    private TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            ObdeliaLog.logInfo("TTAdHelper mExprssAdListener onAdClicked: " + type);
        }

        @Override
        public void onAdShow(View view, int type) {
            ObdeliaLog.logInfo("TTAdHelper mExprssAdListener onAdShow: " + type);
        }

        // While splashTimer still runs, a failure swaps it for expressTimer started with 10
        // instead of 10 * 1000, so timeoutCallback reports a null view after a much shorter count;
        // once the timer has stopped, the failure is only logged.
        @Override
        public void onRenderFail(View view, String message, int code) {
            ObdeliaLog.logInfo("TTAdHelper mExprssAdListener onRenderFail:" + message + " code:" + code);
            if (splashTimer.isRunning()) {
                splashTimer.cancel();
                expressTimer.start(10, timeoutCallback);
            }
        }

        // A rendered view is delivered only while splashTimer is still running, and cancelling it
        // keeps the timeout from also sending null; otherwise the view is dropped. The callback
        // then gets the view through showSplashView and the ad through showExpressAd, in that
        // order.
        @Override
        public void onRenderSuccess(View view, float width, float height) {
            ObdeliaLog.logInfo("TTAdHelper mExprssAdListener onRenderSuccess");
            //处理渲染成功回调
            if (splashTimer.isRunning()) {
                splashTimer.cancel();
            } else {
                return;
            }
            if (expressCallback != null) {
                expressCallback.showSplashView(view);
                expressCallback.showExpressAd(expressAd);
            }
        }
    };


    private void handleExpressAd(TTNativeExpressAd ad, boolean isInFeeds) {
    }

    private TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    };

    public void onActivity(Activity activity) {

    }

    /**
     * Shared by splashTimer and expressTimer; it always reports to expressCallback, never
     * splashCallback, since only the express path starts these timers.
     */
    private CountdownTimer.TickListener timeoutCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            ObdeliaLog.logInfo("TTAdHelper onNativeExpressAdLoad timeout");
            if (expressCallback != null) {
                expressCallback.showSplashView(null);
            }
        }
    };

    /**
     * showSplashView carries the view from either load method, with null meaning no ad;
     * showExpressAd is called only after a successful express render.
     */
    public interface AdCallback {
        void showSplashView(View splashView);

        void showExpressAd(TTNativeExpressAd expressAd);
    }
}
