/*
 * Row view for the followed-items edit list, with a fixed size. It inflates its own layout and
 * shows a circular icon loaded by Glide, a title, and a followed or not-followed button. Clicks on
 * the jump area and on the status button go to two caller-supplied listeners. Both listeners
 * receive this row rather than the child that was tapped, so a handler can read the row's icon and
 * title back through the getters.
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
 * 我的关注-编辑列表ItemView
 */
public class AttentionEditItemView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView statusView;

    /**
     * Kept so getIcon and getTitle return the last values set; both stay null until their setters
     * run.
     */
    private String icon;
    private String title;

    /**
     * Either may be null, in which case clickHandler ignores that click.
     */
    private OnClickListener jumpListener;
    private OnClickListener statusListener;

    public AttentionEditItemView(Context context) {
        super(context);
        initView();
    }

    public AttentionEditItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AttentionEditItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AttentionEditItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The view and its children are measured at dp288 by dp22, whatever the parent
     * offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp288),
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp22),
                        MeasureSpec.EXACTLY));
    }

    /**
     * 设置跳转和状态监听
     */
    public void setClickListeners(OnClickListener jumpListener, OnClickListener statusListener) {
        // Replaces both listeners on every call; passing null turns one off.
        this.jumpListener = jumpListener;
        this.statusListener = statusListener;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;

        // Glide ties the request to this view's lifecycle, crops the image to a circle, and uses
        // the ThumbnailOptions from ServiceLocator as the thumbnail.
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
     * true shows the followed drawable and false the not-followed one. The view keeps no copy of
     * the flag, so callers must reapply it whenever the row is rebound.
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
        // attachToRoot true places the layout's views inside this FrameLayout, which is why
        // findViewById on this finds them immediately.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_attention_edit, this, true);

        iconView = findViewById(R.id.view_item_attention_edit_icon);
        titleView = findViewById(R.id.view_item_attention_edit_title);
        statusView = findViewById(R.id.view_item_attention_edit_status);

        // The jump area and the status button share one handler, which tells them apart by view
        // id.
        findViewById(R.id.view_item_attention_edit_jump).setOnClickListener(clickHandler);
        statusView.setOnClickListener(clickHandler);
    }

    /**
     * Field initialisers run before the constructor body, so this handler is already assigned when
     * initView attaches it, even though it is declared later.
     */
    private OnClickListener clickHandler = view -> {
        switch (view.getId()) {
            case R.id.view_item_attention_edit_jump:
                if (jumpListener != null) {
                    // Passes this row, not the tapped child, so the listener can identify the
                    // item.
                    jumpListener.onClick(this);
                }
                break;
            case R.id.view_item_attention_edit_status:
                if (statusListener != null) {
                    statusListener.onClick(this);
                }
                break;
        }
    };
}
