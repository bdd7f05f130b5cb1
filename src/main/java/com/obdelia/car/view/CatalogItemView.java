/*
 * Catalog entry with a preview image, a title and a play or pause icon, reporting taps to a
 * PlayList.ChannelListener. A tap on the icon asks for the opposite of the state last set by
 * setIconState. A tap on the image or the title reports a plain click. Both carry the index from
 * setIndex, which is -1 until set.
 */
package com.obdelia.car.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.car.manager.PlayList;
import com.obdelia.letingsdk.core.ObdeliaLog;

public class CatalogItemView extends RelativeLayout {

    private ImageView bgView = null;

    private TextView titleView = null;

    private ImageView playIconView = null;

    /**
     * index stays -1 until setIndex. playing changes only in setIconState, so it reflects what the
     * caller last set.
     */
    private int index = -1;
    private boolean playing = false;

    private PlayList.ChannelListener eventCallback = null;

    public CatalogItemView(Context context) {
        super(context);
        initView();
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CatalogItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.car_view_catalogitem, this, true);

        bgView = (ImageView) findViewById(R.id.img_item_bg);
        titleView = (TextView) findViewById(R.id.text_item_title);
        playIconView = (ImageView) findViewById(R.id.img_item_playicon);

        playIconView.setOnClickListener(clickListener);
        bgView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == playIconView) {
                if (null != eventCallback) {
                    // Example: after setIconState(true) the icon shows pause, and a tap calls
                    // onChannelPlay(index, false). After setIconState(false), the next tap sends
                    // true.
                    ObdeliaLog.logInfo("list mCurPlayIndex view:" + index + " play:" + (!playing ? true : false));
                    eventCallback.onChannelPlay(index, !playing);
                }
            } else {
                // The background image and the title are the only other views using this listener,
                // and both report onChannelClick.
                if (null != eventCallback) {
                    eventCallback.onChannelClick(index);
                }
            }

        }
    };

    // set catalog preview image resource
    public void setBgData(Drawable drawable) {
        if (bgView != null) {
            bgView.setImageDrawable(drawable);
        }
    }

    // set catalog title
    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    // set playing or stop flag
    public void setIconState(boolean isplay) {
        if (playIconView != null) {
            // The flag is set only when the icon view exists, keeping it in step with the
            // drawable.
            playing = isplay;
            if (isplay) {
                playIconView.setBackgroundResource(R.drawable.icon_catalog_pause);
            } else {
                playIconView.setBackgroundResource(R.drawable.icon_catalog_play);
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // set event callback
    public void setEventCallBack(PlayList.ChannelListener callback) {
        // null is allowed; taps are then ignored.
        eventCallback = callback;
    }
}
