/*
 * A RelativeLayout that inflates the share layout and turns taps on its six buttons into a
 * Platform value for a caller-supplied ResultListener. Every constructor runs init, which finds
 * each button and attaches one shared click listener. That listener matches the clicked view by
 * identity against the stored button fields, and the cancel button maps to PLATFORM_NONE. Nothing
 * is reported until setClickEventCb has supplied a callback.
 */
package com.obdelia.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.letingsdk.core.SdkTypes.Platform;

public class ThirdShareView extends RelativeLayout {
    private Button weixinButton = null;
    private Button momentsButton = null;
    private Button weiboButton = null;
    private Button qqButton = null;
    private Button qqZoneButton = null;
    private Button cancelButton = null;
    private HelperConstants.ResultListener clickCallback = null;
    private Context context = null;

    /**
     * One listener serves all six buttons, and the == checks only match after init has stored the
     * button references.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Platform platform;
            if (v == weixinButton) {
                platform = Platform.PLATFORM_WEIXIN;
            } else if (v == momentsButton) {
                platform = Platform.PLATFORM_MOMENTS;
            } else if (v == weiboButton) {
                platform = Platform.PLATFORM_WEIBO;
            } else if (v == qqButton) {
                platform = Platform.PLATFORM_QQ;
            } else if (v == qqZoneButton) {
                platform = Platform.PLATFORM_QQZONE;
            } else if (v == cancelButton) {
                platform = Platform.PLATFORM_NONE;
            } else {
                // A view that is none of the six buttons gets null, which the check below turns
                // into no callback at all.
                platform = null;
            }

            // Taps made before setClickEventCb, or after it was given null, are dropped rather
            // than queued.
            if (clickCallback != null && platform != null) {
                clickCallback.onItemSelected(platform);
            }
        }
    };

    /**
     * Each of the three constructors calls init after super, so the buttons are wired however the
     * view is created, from code or from XML.
     */
    public ThirdShareView(Context context) {
        super(context);
        init(context);

    }

    public ThirdShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThirdShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setClickEventCb(HelperConstants.ResultListener clickCallbackCb) {
        clickCallback = clickCallbackCb;
    }


    /**
     * The layout is inflated into this view as its parent, so findViewById searches this view's
     * own children. Each of the six ids must exist in thirdshare_view, because setOnClickListener
     * is called on the lookup result without a null check.
     */
    private void init(Context ctx) {
        this.context = ctx;
        View view = LayoutInflater.from(ctx).inflate(R.layout.thirdshare_view, this);
        weixinButton = view.findViewById(R.id.btn_share_weixin);
        weixinButton.setOnClickListener(clickListener);
        momentsButton = view.findViewById(R.id.btn_share_moments);
        momentsButton.setOnClickListener(clickListener);
        weiboButton = view.findViewById(R.id.btn_share_weibo);
        weiboButton.setOnClickListener(clickListener);
        qqButton = view.findViewById(R.id.btn_share_qq);
        qqButton.setOnClickListener(clickListener);
        qqZoneButton = view.findViewById(R.id.btn_share_qqzone);
        qqZoneButton.setOnClickListener(clickListener);
        cancelButton = view.findViewById(R.id.btn_share_cancel);
        cancelButton.setOnClickListener(clickListener);
    }
}
