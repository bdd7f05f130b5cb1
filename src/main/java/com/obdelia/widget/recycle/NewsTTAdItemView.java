/*
 * Shows one express ad inside a card in the news list, or hides itself when ads are off. requestAd
 * guards against repeated and overlapping requests, clears the container and asks AdHelper for an
 * ad sized to the screen width. The AdHelper callback delivers the view to handleAd, which clears
 * the busy flag and either adds the view with card padding or sets this view to GONE. The activity
 * handed to the dislike callback comes from setActivityEvent.
 */
package com.obdelia.widget.recycle;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obdelia.R;
import com.obdelia.helper.AdHelper;
import com.obdelia.letingsdk.core.ObdeliaLog;

/**
 * 新闻列表中的模板广告条目
 */
public class NewsTTAdItemView extends FrameLayout {

    private static final String TAG = "NewsTTAdItemView";
    private RelativeLayout adContainer;
    private CardView cardView;
    private int adWidth;
    /**
     * List position of the last accepted request; -1 so the first requestAd call for any position
     * other than -1 goes through.
     */
    private int position = -1;
    /**
     * Set when a request starts and cleared only in handleAd; while it is set, further requestAd
     * calls are dropped.
     */
    private boolean requesting = false;

    private Activity activity;
    private static final String AD_SLOT_ID = "YOUR_AD_SLOT_ID";


    private NewsTTAdItemView rootView;

    public NewsTTAdItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NewsTTAdItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsTTAdItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = this;
        LayoutInflater.from(getContext()).inflate(R.layout.view_news_tt_ad_item, this, true);
        adContainer = findViewById(R.id.layout_tt_ad_item);
        cardView = findViewById(R.id.card_view_tt_ad);
    }


    public void setActivityEvent(Activity activity){
        this.activity = activity;
    }

    public void requestAd(int position) {
        // Repeating the same position is dropped, so rebinding one list row doesn't reload its ad;
        // a new position is dropped too while an earlier request is still busy.
        if (position == this.position){
            Log.d(TAG, "requestAd break for position is the same");
            return;
        }

        if (requesting){
            Log.d(TAG, "requestAd break for ad is requesting");
            return;
        }

        this.position = position;
        requesting = true;
        // The old ad is removed first because handleAd refuses to add a view while the container
        // already has a child.
        adContainer.removeAllViews();
        cardView.setUseCompatPadding(false);
        Log.d(TAG, "requestNativeExpressAd");

        boolean useSdkAd = AdHelper.getInstance().isUseAdSdk();
        Log.d(TAG, "requestNativeExpressAd useSdkAd:" + useSdkAd);
        if (useSdkAd) {
            // Width is 289 scaled to the screen's dp width. The view arriving through
            // showSplashView goes to handleAd, while showExpressAd only wires the dislike
            // callbacks, which empty the container when the user picks a dislike option or
            // cancels.
            AdHelper.getInstance().loadExpressAd(scaleByScreenWidth(289), 0, new AdHelper.AdCallback() {
                @Override
                public void showSplashView(View view) {
                    Log.d(TAG, "TTAdHelper onAd back:" + view);
                    handleAd(view);
                }

                @Override
                public void showExpressAd(TTNativeExpressAd ad) {
                    ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            adContainer.removeAllViews();
                            Log.i(TAG, "setDislikeCallback --> onSelected: " + position + " -- value: " + value + " --enforce: " + enforce);
                        }

                        @Override
                        public void onCancel() {
                            adContainer.removeAllViews();
                            Log.i(TAG, "onCancel --> 点击取消了 ");
                        }

                        @Override
                        public void onShow() {

                        }
                    });
                }
            });
        }else{
            handleAd(null);
        }
    }


    private boolean handleAd(View adView) {
        ObdeliaLog.logWithTag(TAG, "handleAd adView:" + adView);
        requesting = false;

        // Returns false without touching visibility if a view is already present, for example when
        // an ad arrives after one was already added.
        if (adContainer.getChildCount() > 0){
            ObdeliaLog.logWithTag(TAG, "handleAd break for already added ad");
            return false;
        }

        if (adView != null) {
            rootView.setVisibility(VISIBLE);
            cardView.setUseCompatPadding(true);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }else{
            rootView.setVisibility(GONE);
        }

        return true;

    }

    private int getScreenDp() {
        // Pixel width divided by density, rounded by adding 0.5 before the cast: 1080 px at
        // density 3.0 gives 360.5, which casts to 360.
        return (int) (getContext().getResources().getDisplayMetrics().widthPixels / getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按照基准(320)进行适配屏宽，结果只在第一次计算后缓存
     *
     * @param without 基准宽度
     * @return 适配后的宽度
     */
    private int scaleByScreenWidth(int without) {
        // Computed once and cached, since adWidth starts at 0: on a 360 dp screen 289 * 360 / 320
        // = 104040 / 320, which integer division truncates to 325. Later calls return 325 whatever
        // argument is passed.
        if (adWidth == 0){
            adWidth = without * getScreenDp() / 320;
        }
        return adWidth;
    }
}
