/*
 * Row view for the recommended list in the followed section, with a fixed size. It shows a
 * circular Glide-loaded icon, a title, a description line, and a followed or not-followed button.
 * Taps on the jump area and on the status button go to two caller-supplied listeners, and each
 * listener receives this whole row. Icon and title are stored so handlers can read them back; the
 * description and the follow state are not stored.
 */
package com.obdelia.car.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.car.image.ThumbnailOptions;

import core.service.ServiceLocator;
import core.resource.ResourceHelper;

/**
 * 我的关注-推荐列表ItemView
 */
public class AttentionRecommendItemView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView describeView;
    private ImageView statusView;

    /**
     * Remain null until setIcon and setTitle run, and getIcon and getTitle return them unchanged.
     */
    private String icon;
    private String title;

    /**
     * Either listener may be null; the matching click is then ignored.
     */
    private OnClickListener jumpListener;
    private OnClickListener statusListener;

    public AttentionRecommendItemView(Context context) {
        super(context);
        initView();
    }

    public AttentionRecommendItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AttentionRecommendItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AttentionRecommendItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The view and its children are measured at dp288 by dp30, whatever the parent
     * offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp288),
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp30),
                        MeasureSpec.EXACTLY));
    }

    /**
     * 设置跳转和状态监听
     */
    public void setClickListeners(OnClickListener jumpListener, OnClickListener statusListener) {
        // Each call replaces both listeners; pass null for one to stop forwarding that tap.
        this.jumpListener = jumpListener;
        this.statusListener = statusListener;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;

        // Glide ties the load to this view's lifecycle, crops the image to a circle, and uses the
        // ThumbnailOptions from ServiceLocator as the thumbnail.
        Glide.with(this)
                .load(icon)
                .circleCrop()
                .thumbnail(ServiceLocator.get(ThumbnailOptions.class))
                .into(iconView);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }


    /**
     * Only shown, never stored, so there is no getter for it.
     */
    public void setDescribe(String describe) {
        describeView.setText(describe);
    }

    /**
     * true shows the followed drawable and false the not-followed one. The row does not remember
     * the flag, so it must be set again on each bind.
     */
    public void setStatus(boolean attention) {
        if (attention) {
            statusView.setImageResource(R.drawable.button_attention_has);
        } else {
            statusView.setImageResource(R.drawable.button_attention_not);
        }
    }

    /*===========================Internal Methods===========================*/

    private void initView() {
        // attachToRoot true places the inflated children inside this FrameLayout, so the lookups
        // below succeed at once.
        LayoutInflater.from(getContext()).inflate(R.layout.car_view_item_attention_recommend, this, true);

        iconView = findViewById(R.id.view_item_attention_recommend_icon);
        titleView = findViewById(R.id.view_item_attention_recommend_title);
        describeView = findViewById(R.id.view_item_attention_recommend_describe);
        statusView = findViewById(R.id.view_item_attention_recommend_status);

        // One handler serves both targets and dispatches on view id.
        findViewById(R.id.view_item_attention_recommend_jump).setOnClickListener(clickHandler);
        statusView.setOnClickListener(clickHandler);
    }

    /**
     * Initialised before the constructor body runs, so it is non-null when initView registers it.
     */
    private OnClickListener clickHandler = view -> {
        switch (view.getId()) {
            case R.id.view_item_attention_recommend_jump:
                if (jumpListener != null) {
                    // The row itself is passed, letting the listener read getIcon or getTitle to
                    // identify the item.
                    jumpListener.onClick(this);
                }
                break;
            case R.id.view_item_attention_recommend_status:
                if (statusListener != null) {
                    statusListener.onClick(this);
                }
                break;
        }
    };
}
