/*
 * A scrolling news list for one channel, backed by a LoadMoreAdapter whose footer triggers
 * loadMore. That asks PlayerManager for more items for the channelId recorded by the latest
 * setData. Each bound row asks DataStore whether it is playing for this channel and position, to
 * colour its title and take focus. focusedPosition remembers the last clicked row so rebinding
 * returns focus to it until the adapter's playing index reaches that row. Clicks are forwarded to
 * the listener by position.
 */
package com.obdelia.car.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.car.model.PlaybackStates;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.manager.PlayerManager;
import com.obdelia.car.data.DataStore;

import framework.list.LoadMoreAdapter;
import framework.list.RecyclerAdapter;
import core.resource.ResourceHelper;
import core.service.ServiceLocator;

import java.util.List;

public class PlayListView extends FrameLayout {
    private LoadMoreAdapter<PlayList.PlayListItem> adapter;
    /**
     * Package-private; while it is null, row clicks neither move focus nor record focusedPosition.
     */
    PlayListHost.ItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    /**
     * -1 means no row is remembered; set on click, cleared when the row at the adapter's playing
     * index is bound.
     */
    private int focusedPosition = -1;
    private PlayListHost newsAdapter;
    private PlayListController controller;

    private String channelId;

    public PlayListView(Context context) {
        super(context);
        initView();
    }

    public PlayListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * channelId is stored before the data is pushed, so the rebinds and later loadMore calls use
     * the new channel.
     */
    public void setData(String channelId, List<PlayList.PlayListItem> data) {
        this.channelId = channelId;
        adapter.setData(data);
        adapter.notifyDataChanged();
    }

    public void refresh() {
        adapter.notifyDataChanged();
    }

    public void setOnItemClickListener(PlayListHost.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The cast requires the recycler's layout manager to be a LinearLayoutManager; the target row
     * is placed dp72 from the list's start edge.
     */
    public void scrollToPosition(int position) {
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, ResourceHelper.getDimensionPixelSize(R.dimen.dp72));
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_play_list, this, true);

        recyclerView = this.findViewById(R.id.recycler_play_list);
        // Besides the row layout, the adapter gets a second layout resource and loadMore as its
        // load-more callback.
        adapter = new LoadMoreAdapter<>(recyclerView, R.layout.car_news_item_view, R.layout.view_item_attention_news_more, viewToInflate -> createViewHolder(viewToInflate), this::loadMore);
    }

    private RecyclerAdapter.ViewHolder createViewHolder(View viewToInflate) {
        return new NewsViewHolder(viewToInflate);
    }

    /**
     * Uses channelId from the latest setData, which is null if setData has not been called.
     */
    private void loadMore() {
        PlayerManager.getInstance().loadMore(channelId);
    }

    private class NewsViewHolder extends RecyclerAdapter.ViewHolder<PlayList.PlayListItem> {
        private ImageView iconView;
        private TextView titleView, sourceView, timeView;

        public NewsViewHolder(@NonNull View mItemView) {
            super(mItemView);
            iconView = mItemView.findViewById(R.id.img_news_icon);
            titleView = mItemView.findViewById(R.id.text_news_title);
            sourceView = mItemView.findViewById(R.id.text_news_source);
            timeView = mItemView.findViewById(R.id.text_news_update_time);
            mItemView.setFocusable(true);
        }

        @Override
        public void bind(PlayList.PlayListItem data, int position, int playingIndex) {
            // Playing state comes from DataStore for this channel and position, separately from
            // the playingIndex the adapter passes in.
            boolean isPlaying = ServiceLocator.get(DataStore.class).isPlaying(PlaybackStates.PlayerType.CHANNEL, channelId, position);
            // Restore focus on the last clicked item
            if (focusedPosition == position) {
                itemView.requestFocus();
            }
            // Example: clicking row 3 sets focusedPosition to 3; when row 3 is later bound with
            // playingIndex 3, it takes focus and focusedPosition resets to -1, so later rebinds
            // stop pulling focus to it.
            if (playingIndex == position) {
                itemView.requestFocus();
                focusedPosition = -1;
            }
            // Captures the position at bind time, so the listener receives the index this holder
            // was last bound to.
            itemView.setOnClickListener(view -> onItemClicked(position, view));
            Glide.with(PlayListView.this).load(data.iconUrl).circleCrop().into(iconView);
            titleView.setText(data.title);
            sourceView.setText(data.source);
            timeView.setText(data.updateTime);
            if (isPlaying) {
                titleView.setTextColor(ResourceHelper.getColor(R.color.news_playing_text));
                // The playing row also grabs focus, so when several conditions match in one pass,
                // the last requestFocus call wins.
                itemView.requestFocus();
            } else {
                titleView.setTextColor(ResourceHelper.getColor(android.R.color.white));
            }
        }

        /**
         * Focus and focusedPosition change only when a listener is set, keeping the remembered row
         * tied to a click that was actually delivered.
         */
        private void onItemClicked(int position, View view) {
            if (itemClickListener != null) {
                itemView.requestFocus();
                focusedPosition = position;
                itemClickListener.onItemClick(position);
            }
        }
    }
}
