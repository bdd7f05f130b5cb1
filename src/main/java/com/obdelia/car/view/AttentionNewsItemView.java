/*
 * Fixed-size row for the list of latest items from followed stations, showing a title and a time
 * string. setStatus marks the row that is playing by switching only the title colour between a
 * highlight and white; the time view is never restyled. Neither setter stores its value; the text
 * lives only in the TextViews.
 */
package com.obdelia.car.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obdelia.R;

import core.resource.ResourceHelper;

/**
 * 我的关注-最新列表电台ItemView
 */
public class AttentionNewsItemView extends FrameLayout {

    private TextView titleView;
    private TextView timeView;

    public AttentionNewsItemView(Context context) {
        super(context);
        initView();
    }

    public AttentionNewsItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AttentionNewsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AttentionNewsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The view and its children are measured at dp184 by dp23, whatever the parent
     * offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp184),
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp23),
                        MeasureSpec.EXACTLY));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * true paints the title with news_playing_text and false with the platform white. Callers must
     * set it on each bind, since the row keeps no flag.
     */
    public void setStatus(boolean play) {
        if (play) {
            titleView.setTextColor(ResourceHelper.getColor(R.color.news_playing_text));
        } else {
            titleView.setTextColor(ResourceHelper.getColor(android.R.color.white));
        }
    }

    /*===========================Internal Methods===========================*/

    private void initView() {
        // Inflated with attachToRoot true, so both TextViews are children of this FrameLayout and
        // can be found right after.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_attention_news, this, true);

        titleView = findViewById(R.id.view_item_attention_news_title);
        timeView = findViewById(R.id.view_item_attention_news_time);
    }
}
