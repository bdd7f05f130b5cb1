/*
 * Runs the launch screen: it gets privacy consent and the phone-state permission, then starts the
 * app's SDKs and, on launches after the first, races a server-driven image ad against an ad SDK
 * view before moving on. Control runs onCreate → checkAgreement → (AgreementDialog →
 * showPermissionDialog → onRequestPermissionsResult) → initSdks → loadSplashAd. The two ad
 * callbacks meet through adStateFlag, and either ad that gets shown cancels the 2-second adHelper
 * timeout and hands off to a skip countdown. Every exit goes through goToNext or openAdWebPage,
 * each of which finishes this activity.
 */
package com.obdelia.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.helper.AdHelper;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.SpeechHelper;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.helper.UpgradeHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.CountdownTimer;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.StartScreenAdParser;
import com.obdelia.player.control.PlayController;
import com.obdelia.store.PreferenceUtils;
import com.obdelia.widget.dialog.AgreementDialog;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends BaseActivity {

    /**
     * Two-second one-shot timeout started at the end of initSdks. While it is running an ad may
     * still take over the screen; once it fires or is cancelled, late ad results are ignored.
     */
    private CountdownTimer adHelper = new CountdownTimer();//广告逻辑计时器

    private AgreementDialog agreementDialog;
    private CountdownTimer skipTimer = null;
    private ImageView adImageView = null;
    /**
     * Seconds left before the shown ad auto-advances; it is also the number on the skip button
     * label.
     */
    private int adShowDuration = 0;
    private Button skipButton = null;
    private RelativeLayout adLayout = null;
    private FrameLayout adContainer;
    private Intent splashIntent;
    private View adView = null;
    /**
     * Ad race state: 0 = no result yet, 1 = server image is loading, 2 = server ad gave nothing
     * usable, 3 = SDK view has arrived.
     */
    private int adStateFlag = 0;
    private int ttAdViewState = 0;
    private boolean permissionChecked;

    //http广告回调
    SdkTypes.OperationListener adHttpCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int id) {
            ObdeliaLog.logInfo("SplashActivity  mAdHttpCb:" + state);
            // Once the timeout has fired or been cancelled, the screen is already leaving or
            // showing an ad, so a late server reply is dropped.
            if (!adHelper.isRunning())
                return;

            ObdeliaLog.logInfo("SplashActivity  mAdHttpCb enter:" + adImageView);
            // A usable server ad is one whose title holds the image address; loading it claims the
            // screen (state 1), so a later SDK view is not kept.
            if (state == SdkTypes.ResultState.STATE_SUCCESS) {
                HelperConstants.DetailInfo detailInfo = (HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD);
                if (null != detailInfo && !TextUtils.isEmpty(detailInfo.title)) {
                    adStateFlag = 1;
                    Glide.with(App.appContext).load(detailInfo.title)
                            .addListener(glideListener)
                            .into(adImageView);
                    return;
                }
            }

            // The server ad failed. If the SDK view already came (state 3), show it now; otherwise
            // state 2 tells showSplashView to show it on arrival. Example: SDK view first → state
            // 0→3, server fails → showSdkAd, then state 2.
            if (adStateFlag == 3)
                showSdkAd();

            adStateFlag = 2;
        }
    };

    /**
     * Fires when the 2-second timeout runs out with no ad shown, sending the user to the next
     * screen.
     */
    private CountdownTimer.TickListener splashTimeoutCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            goToNext();
        }
    };

    /**
     * Receives the ad SDK's splash view and decides whether it is kept or shown, based on how far
     * the server ad has got.
     */
    private AdHelper.AdCallback ttAdCallback = new AdHelper.AdCallback() {
        @Override
        public void showExpressAd(TTNativeExpressAd ad) {
        }

        @Override
        public void showSplashView(View view) {
            ObdeliaLog.logInfo("mTTAdEventCb view:" + view);
            // A null view leaves adStateFlag untouched, so a server failure arriving later still
            // falls through to plain timeout handling.
            ttAdViewState = 0;
            if (view == null)
                return;

            ttAdViewState = 1;
            // State 0 only stores the view for adHttpCallback to show if the server ad fails;
            // state 2 means that failure already happened, so it shows at once. In state 1 the
            // view is dropped because the server image has the screen.
            switch (adStateFlag) {
                case 0:
                    adView = view;
                    break;
                case 2:
                    adView = view;
                    showSdkAd();
                    break;
            }
            adStateFlag = 3;
        }
    };

    /**
     * Ticks once a second while an ad is on screen and counts the label down. Example: a duration
     * of 5 shows 5, 4, 3, 2, 1, and the fifth tick reaches 0 and leaves. The duration must be
     * positive for this to end the screen by itself.
     */
    private CountdownTimer.TickListener skipCountdownCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            --adShowDuration;
            ObdeliaLog.logInfo("SplashActivity  mAdShowDuration:" + adShowDuration);
            skipButton.setText("跳过广告 " + adShowDuration);
            if (adShowDuration == 0) {
                skipTimer.cancel();
                goToNext();
                ObdeliaLog.logInfo("SplashActivity  ad end");
            }
        }
    };

    /**
     * Watches the server ad image load. A failed load only logs, which leaves the timeout as the
     * way forward.
     */
    private RequestListener glideListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            ObdeliaLog.logInfo("SplashActivity  onLoadFailed");
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            ObdeliaLog.logInfo("SplashActivity  onResourceReady");
            // Reaching this point after the timeout means the screen is already moving on, so no
            // countdown or impression report is started.
            if (!adHelper.isRunning())
                return false;

            adHelper.cancel();
            adImageView.setVisibility(View.VISIBLE);

            HelperConstants.DetailInfo detailInfo = (HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD);
            // The image becomes clickable only if it has a web page (subtitle) or an app target
            // (url).
            if (!TextUtils.isEmpty(detailInfo.subtitle) || !TextUtils.isEmpty(detailInfo.url))
                adImageView.setOnClickListener(adClickListener);

            startSkipCountdown(detailInfo.count);
            //展示事件
            for (int i = 0; i < detailInfo.images.size(); ++i)
                ObdeliaSdk.getInstance().requestCommonUrl(detailInfo.images.get(i), httpCallback);

            // Returning false lets Glide still put the loaded image into adImageView itself.
            return false;
        }
    };

    /**
     * Handles both the ad image and the skip button. Both can only be reached after
     * startSkipCountdown has created skipTimer.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == adImageView) {
                HelperConstants.DetailInfo detailInfo = (HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD);
                boolean mClickEvent = ThirdPartyHelper.jumpToThirdApp(getApplicationContext(), detailInfo.url);
                // Click URLs are reported only when the click leads somewhere: either the app jump
                // succeeded or there is a web page to open.
                if (mClickEvent || !TextUtils.isEmpty(detailInfo.subtitle)) {
                    ObdeliaLog.logInfo("SplashActivity  mClickEvent:" + mClickEvent);
                    //点击事件上报
                    for (int i = 0; i < detailInfo.tags.size(); ++i)
                        ObdeliaSdk.getInstance().requestCommonUrl(detailInfo.tags.get(i), httpCallback);
                }

                // A successful app jump leaves for the next screen. Otherwise openAdWebPage opens
                // the web page, or does nothing when there is no subtitle, which leaves the
                // countdown running.
                if (mClickEvent) {
                    goToNext();
                    skipTimer.cancel();
                } else {
                    openAdWebPage();
                }
            } else if (v == skipButton) {
                skipTimer.cancel();
                goToNext();
            }
        }
    };

    /**
     * Result sink for the fire-and-forget impression and click report requests; it only logs.
     */
    private SdkTypes.OperationListener httpCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int id) {
            ObdeliaLog.logInfo("SplashActivity  OnHttpCallback state:" + state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned off before super.onCreate and switched back on only in initSdks, that is, after
        // consent.
        analyticsEnabled = false;
        ObdeliaLog.logInfo("SplashActivity  onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Drops values cached by an earlier run, such as a stale start-screen ad detail, before
        // this launch's requests fill them again.
        MemoryStore.clear();
        AppStateManager.getInstance().init(App.appContext);
        PlayController.getInstance().stopPlayback();

        checkAgreement();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ObdeliaLog.logInfo("SplashActivity  onRequestPermissionsResult:" + requestCode + " grantResults:" + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ObdeliaLog.logInfo("SplashActivity  onRequestPermissionsResult000: " + new com.google.gson.Gson().toJson(permissions));
        ObdeliaLog.logInfo("SplashActivity  onRequestPermissionsResult111: " + new com.google.gson.Gson().toJson(grantResults));
        // Only request code 1, sent by requestPhonePermission, is handled. An empty grantResults
        // array leaves allPermissionGranted true, so it also leads to initSdks.
        switch (requestCode) {
            case 1:
                boolean allPermissionGranted = true;
                for (int grantResult : grantResults) {
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        allPermissionGranted = false;
                        break;
                    }
                }
                ObdeliaLog.logInfo("SplashActivity  onRequestPermissionsResult --> allPermissionGranted: " + allPermissionGranted);
                if (allPermissionGranted){
                    initSdks();
                } else {
                    finish();
                }
                break;
        }
    }

    private void requestPhonePermission() {
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
    }

    private void checkAgreement() {
        ObdeliaLog.logInfo("SplashActivity  handlePermissionsResult");
        //首次隐私协议
        int hasAgreement = (Integer) PreferenceUtils.getValue(this, SdkPreferences.hasAgreementKey, 0);
        if (1 != hasAgreement) {
            agreementDialog = new AgreementDialog(this, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree() {
                    showPermissionDialog();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else
            initSdks();
    }

    /**
     * Starts the SDKs and then decides where the launch goes. It runs only after consent and the
     * phone-state permission are granted, or directly when consent was stored earlier.
     */
    private void initSdks() {
        ObdeliaLog.logInfo("SplashActivity  handleAgreementResult");
        MemoryStore.put(HelperConstants.StorageKey.KEY_USEADSDK, true);
        MemoryStore.put(HelperConstants.StorageKey.KEY_RECFLAG, true);
        // The recommendation flag defaults to on; it is turned off only when a stored value other
        // than 1 exists.
        if (1 != SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.recFlagKey, 1))
            MemoryStore.put(HelperConstants.StorageKey.KEY_RECFLAG, false);

        SpeechHelper.getInstance().init(App.appContext);
        analyticsEnabled = true;
        //原始sdk初始化
        ObdeliaSdk.getInstance().init(App.appContext, "YOUR_OBDELIA_APP_ID", "YOUR_OBDELIA_APP_SECRET", ThirdPartyHelper.getInstance().sdkInitCallback);
        ObdeliaLog.logInfo("SplashActivity  handleAgreementResult");

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        UMConfigure.setLogEnabled(true);

        AdHelper.getInstance().init(getApplicationContext());
        AdHelper.getInstance().onActivity(this);
        SdkPreferences.getInstance().init(getApplicationContext());

        //友盟预初始化sdk
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "huawei");

        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        //第三方sdk初始化
        ThirdPartyHelper.getInstance().init(getApplicationContext());

        // When the app is already running and this screen was launched again on top of it, the
        // activity closes instead of showing a second launch flow. The SDK setup above has already
        // run by then.
        if (!isTaskRoot() || 0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
            return;
        }

        // The first launch goes to the preference picker with no ad, and is marked as done right
        // away. Later launches go to HomeActivity and try an ad. In the first-launch case the ad
        // views stay null, and the 2-second timeout alone advances the screen.
        if (1 != SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.hasLaunchedKey, 0)) {
            splashIntent = new Intent(this, SplashPreferenceActivity.class);
            SdkPreferences.getInstance().putInt2(SdkPreferences.hasLaunchedKey, 1);
        } else {
            splashIntent = new Intent(this, HomeActivity.class);
            //广告逻辑
            adImageView = (ImageView) findViewById(R.id.image_adview);
            adLayout = (RelativeLayout) findViewById(R.id.layout_adView);
            adContainer = (FrameLayout) findViewById(R.id.tencent_splash_ad_container);
            skipButton = (Button) findViewById(R.id.btn_adskip);
            skipButton.setOnClickListener(adClickListener);
            loadSplashAd();
        }

        UpgradeHelper.getInstance().checkUpgrade(this);
        // Started last, so splashIntent is already set when the timeout calls goToNext.
        adHelper.startOnce(2000, splashTimeoutCallback);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Consent is saved only on confirm. Cancelling stores the lock-screen choice as 0 and
        // closes the app, so the agreement flow runs again on the next launch.
        builder.setTitle("为方便用户使用，会涉及隐私信息权限申请！")
                .setMessage("1、允许锁屏时显示播放内容 \n2、允许获取网络和电话状态等设备信息,便于给用户精准提供内容")
                .setCancelable(true)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //执行给出需要的权限申请
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PreferenceUtils.putValue(SplashActivity.this, SdkPreferences.hasAgreementKey, 1);
                                SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, 1);
                                requestPhonePermission();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, 0);
                        dialog.cancel();
                        SplashActivity.this.finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fires both ad requests at once and leaves adStateFlag, reset to 0 here, to settle which one
     * is shown.
     */
    private void loadSplashAd() {
        adStateFlag = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int viewWidth = displayMetrics.widthPixels;
        int viewHeight = displayMetrics.heightPixels;
        // The server ad is sized to the real screen pixels, while the SDK ad request below uses a
        // fixed 1080×1920.
        ObdeliaSdk.getInstance().requestStartScreenAd(new StartScreenAdParser(), viewWidth, viewHeight, adHttpCallback);

        AdHelper.getInstance().createAdNative(this);
        AdHelper.getInstance().loadSplashAd(1080, 1920, ttAdCallback);
    }

    /**
     * Every normal exit ends here. The activity finishes so Back does not return to the launch
     * screen.
     */
    private void goToNext() {
        startActivity(splashIntent);
        finish();
    }

    private void openAdWebPage() {
        HelperConstants.DetailInfo detailInfo = (HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD);
        // Without a web address nothing happens, and the ad countdown keeps running.
        if (TextUtils.isEmpty(detailInfo.subtitle))
            return;

        // The countdown is stopped before the web page opens, so it cannot later start the home
        // screen on its own.
        skipTimer.cancel();
        Intent webIntent = new Intent(this, WebViewActivity.class);
        webIntent.putExtra(HelperConstants.urlKey, detailInfo.subtitle);
        webIntent.putExtra(HelperConstants.webUrlAdModeKey, true);
        startActivity(webIntent);
        finish();
    }

    /**
     * Reuses one timer across calls. The duration comes from the server ad's count, or is 5 for
     * the SDK ad.
     */
    private void startSkipCountdown(int duration) {
        if (skipTimer == null)
            skipTimer = new CountdownTimer();

        adShowDuration = duration;
        // Repeats every 1000 ms, so adShowDuration counts whole seconds.
        skipTimer.startRepeating(1000, skipCountdownCallback);
        skipButton.setText("跳过广告 " + adShowDuration);
        skipButton.setVisibility(View.VISIBLE);
    }

    private void showSdkAd() {
        // Shows the stored SDK view only when AdHelper still allows ad-SDK use. It then cancels
        // the timeout and gives the ad 5 seconds.
        if (null != adView && AdHelper.getInstance().isUseAdSdk()) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(adView);
            adHelper.cancel();
            startSkipCountdown(5);
            ObdeliaLog.logInfo("SplashActivity showSDKAd mAdStateFlag:" + adStateFlag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        // Both timers are cancelled so that no callback starts another activity after this one is
        // gone.
        adHelper.cancel();
        if (skipTimer != null) {
            skipTimer.cancel();
        }
    }
}
