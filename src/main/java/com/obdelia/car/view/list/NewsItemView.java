/*
 * A standalone news row view. It inflates its layout once and fills the icon, title, source and
 * update time from a PlayListItem, using the title colour to mark the playing item.
 */
package com.obdelia.car.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.car.manager.PlayList;

import core.resource.ResourceHelper;

public class NewsItemView extends FrameLayout {
    private ImageView icon;
    private TextView titleView, sourceView, timeView;

    public NewsItemView(Context context) {
        super(context);
        initViews();
    }

    public NewsItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Needs initViews to have run first, which every constructor does. Glide loads the icon
     * asynchronously and crops it to a circle.
     */
    public void setData(PlayList.PlayListItem data, boolean isPlaying) {
        Glide.with(this).load(data.iconUrl).circleCrop().into(icon);
        titleView.setText(data.title);
        sourceView.setText(data.source);
        timeView.setText(data.updateTime);
        // Sets the colour in both branches, so a view reused for another item does not keep the
        // playing colour.
        if (isPlaying) {
            titleView.setTextColor(ResourceHelper.getColor(R.color.news_playing_text));
        } else {
            titleView.setTextColor(ResourceHelper.getColor(android.R.color.white));
        }
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this view, so the
     * findViewById calls below find them.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.car_news_item_view, this, true);
        icon = this.findViewById(R.id.img_news_icon);
        titleView = this.findViewById(R.id.text_news_title);
        sourceView = this.findViewById(R.id.text_news_source);
        timeView = this.findViewById(R.id.text_news_update_time);
    }
}
