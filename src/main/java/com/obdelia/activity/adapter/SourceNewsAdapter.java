/*
 * Turns a list of news items into rows of three kinds: an ad view, a placeholder that requests its
 * own ad, or a playable news view. Each news view reads its play state, progress and time text
 * from PlaybackTracker through the shared callback, instead of holding them itself. A click sets
 * the tracker's current item, then posts a redraw of every visible news view 500 ms later on the
 * adapter's Handler. scheduleRefresh first posts a smooth scroll to the tracker's current item and
 * then the same delayed redraw.
 */
package com.obdelia.activity.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.module.NewsItem;
import com.obdelia.store.PlaybackTracker;
import com.obdelia.widget.NewsAdItemView;
import com.obdelia.widget.SourceNewsView;
import com.obdelia.widget.recycle.NewsTTAdItemView;

import java.util.List;

public class SourceNewsAdapter extends RecyclerView.Adapter {
    private List<NewsItem> items;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * These three type codes are shared by getItemViewType and createHolder, and both must use the
     * same values.
     */
    final static int TT_AD_VIEW_TYPE = 5;
    private final int NEWS_VIEW_TYPE = 0;
    private final int AD_VIEW_TYPE = 1;

    /**
     * Handed to every bound news view, so rows ask the tracker for their state instead of keeping
     * a copy of it.
     */
    private SourceNewsView.SourceNewsCallback sourceNewsCallback = new SourceNewsView.SourceNewsCallback() {
        @Override
        public int getPlayState(int position) {
            return PlaybackTracker.getItemStatus(position);
        }

        @Override
        public int getPlayProgress() {
            return PlaybackTracker.getProgressPercent();
        }

        @Override
        public String getCurrentPositionText() {
            return PlaybackTracker.formatPosition();
        }

        @Override
        public void onItemClicked(int position) {
            PlaybackTracker.setCurrentItem(position);
            // Removing before posting merges rapid clicks into one redraw, which runs 500 ms after
            // the last click.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 500);
        }
    };

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The tracker's current item id is used directly as an adapter position, so it has to
            // equal the item's index in items.
            recyclerView.smoothScrollToPosition(PlaybackTracker.getCurrentItemId()
            );
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshVisibleViews();
        }
    };

    public SourceNewsAdapter(List<NewsItem> items, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.items = items;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a SourceNewsHolder for every view type.
        SourceNewsHolder sourceNewsHolder = ((SourceNewsHolder)holder);
        bindHolder(sourceNewsHolder, position);
    }

    @NonNull
    public SourceNewsHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case AD_VIEW_TYPE:
                return new SourceNewsHolder(new NewsAdItemView(parent.getContext()));
            case TT_AD_VIEW_TYPE:
                return new SourceNewsHolder(new NewsTTAdItemView(parent.getContext()));
            case NEWS_VIEW_TYPE:
            // An unknown view type falls through to a plain news view.
            default:
                return new SourceNewsHolder(new SourceNewsView(parent.getContext()));
        }
    }

    public void bindHolder(@NonNull SourceNewsHolder holder, int position) {
        NewsItem item = items.get(position);
        // Each branch checks the real view class before casting. A holder whose view does not fit
        // the item kind is left unbound rather than throwing.
        if (item.isAd) {
            if (holder.itemView instanceof NewsAdItemView) {
                ((NewsAdItemView)holder.itemView).setData(item);
            }
        } else if (item.isPlaceholder) {
            SourceNewsHolder sourceNewsHolder = ((SourceNewsHolder)holder);
            if (sourceNewsHolder.itemView instanceof NewsTTAdItemView) {
                NewsTTAdItemView teAdItemView = ((NewsTTAdItemView)sourceNewsHolder.itemView);
                // The placeholder view loads its ad by itself and is given the adapter position.
                teAdItemView.requestAd(position);
            }
        } else {
            holder.bind(position);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // A null list reports the news type for every position.
        if (items != null) {
            NewsItem item = items.get(position);
            if (item.isAd) {
                return AD_VIEW_TYPE;
            } else if (item.isPlaceholder) {
                return TT_AD_VIEW_TYPE;
            }
        }
        return NEWS_VIEW_TYPE;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public void scheduleRefresh() {
        handler.post(scrollRunnable);
        // Same debounce as a click: a pending redraw is cancelled and posted again 500 ms later.
        // The scroll above is posted without delay.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500);
    }

    /**
     * Redraws one row only if it is currently attached; off-screen positions get a null holder and
     * are skipped.
     */
    public void refreshPosition(int position) {
        SourceNewsHolder holder = (SourceNewsHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // A true result means tintTitleByType has already styled the row, so updatePlayState
            // is not called.
            if (NewsAdItemView.tintTitleByType(holder.itemView, PlaybackTracker.getItemStatus(position))) {
                return;
            }
            holder.view.updatePlayState();
        }
    }

    private void refreshVisibleViews() {
        // Walks only the children that are laid out; rows scrolled away pick up their state again
        // when they are rebound.
        for(int i = 0, size = layoutManager.getChildCount(); i < size; i++){
            View child = layoutManager.getChildAt(i);
            if(child instanceof SourceNewsView){
                ((SourceNewsView) child).updatePlayState();
            }
        }
    }

    class SourceNewsHolder extends RecyclerView.ViewHolder {
        public SourceNewsView view;
        public int position;
        public NewsItem item;
        public SourceNewsHolder(View view) {
            super(view);
            // Ad and placeholder holders keep a null view field. Only news holders reach bind,
            // through the last branch of bindHolder.
            if (view instanceof NewsAdItemView) {
                return;
            }
            if (view instanceof NewsTTAdItemView) {
                return;
            }
            this.view = (SourceNewsView)view;
        }

        public void bind(int position) {
            item = items.get(position);
            // Keeps the bound item and position on the holder, so they stay available after
            // binding.
            this.position = position;
            view.bind(item, position, sourceNewsCallback, true);
        }
    }

}
