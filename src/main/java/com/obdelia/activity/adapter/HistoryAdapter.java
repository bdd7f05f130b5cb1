/*
 * Renders a list of NewsItem entries in two forms: ads through NewsAdItemView and ordinary news
 * through HistoryNewsView. getItemViewType picks the form from each item's isAd flag, and
 * onCreateViewHolder builds the matching view. onBindViewHolder then either hands an ad item to
 * its view, or binds a news item and sets its play icon and title colour from the item's active,
 * paused and needsReset flags. Tapping a news title asks NewsActions to play the item at that
 * position. setItems has to be called before the list is shown, because the count comes from the
 * stored list.
 */
package com.obdelia.activity.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.module.NewsItem;
import com.obdelia.widget.HistoryNewsView;
import com.obdelia.widget.NewsAdItemView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private List<NewsItem> items;
    /**
     * Both constants are final with constant values, which lets the switch in onCreateViewHolder
     * use them as case labels.
     */
    private final int viewTypeNews = 0;
    private final int viewTypeAd = 1;

    public void setItems(List<NewsItem> ls) {
        items = ls;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case viewTypeNews: {
                HistoryNewsView news_root = new HistoryNewsView(parent.getContext());
                HistoryViewHolder h = new HistoryViewHolder(news_root);
                return h;
            }
            case viewTypeAd: {
                NewsAdItemView view = new NewsAdItemView(parent.getContext());
                HistoryViewHolder h = new HistoryViewHolder(view);
                return h;
            }
            default:
                break;
        }
        // Any other view type falls back to a news row.
        HistoryNewsView news_root = new HistoryNewsView(parent.getContext());
        HistoryViewHolder h = new HistoryViewHolder(news_root);
        return h;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final HistoryViewHolder viewHolder = (HistoryViewHolder)holder;
        NewsItem item = items.get(position);
        // Ad rows return before the news binding because their holder never looked up a title or
        // play button.
        if (item.isAd) {
            // 广告
            if (holder.itemView instanceof NewsAdItemView) {
                ((NewsAdItemView) holder.itemView).setData(item);
            }
            return;
        }
        viewHolder.bindItem(item, position);

        // Only an active item that is not paused shows the pause icon; an active paused item or an
        // inactive one shows the start icon.
        if (item.active) {
            if (item.paused) {
                viewHolder.playButton.setImageResource(R.drawable.play_start);
            } else {
                viewHolder.playButton.setImageResource(R.drawable.play_pause);
            }
        } else {
            viewHolder.playButton.setImageResource(R.drawable.play_start);
        }

        // needsReset takes precedence over active: an item with both flags is grey, an active one
        // without needsReset is red, and any other is dark.
        if (item.needsReset) {
            viewHolder.titleView.setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            if (item.active) {
                viewHolder.titleView.setTextColor(Color.parseColor("#DE3131"));
            } else {
                viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
            }
        }

        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at this bind.
                NewsActions.playItem(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            NewsItem item = items.get(position);
            if (item.isAd) {
                return viewTypeAd;
            }
        }
        return viewTypeNews;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView playButton;
        public TextView titleView;

        public HistoryViewHolder(View root) {
            super(root);
            // Ad views skip the lookups, so titleView and playButton stay null for them.
            if (root instanceof NewsAdItemView) {
                return;
            }
            titleView = (TextView)root.findViewById(R.id.view_news_item_title);
            playButton = (ImageView)root.findViewById(R.id.view_news_item_play_btn);
        }

        public void bindItem(NewsItem item, int idx) {
            HistoryNewsView historyNewsView = (HistoryNewsView)itemView;
            historyNewsView.bind(item, idx, null, false);
        }
    }
}
