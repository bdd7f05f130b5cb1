/*
 * Shows search results as one publisher section followed by news rows. Position 0 is a header view
 * that SearchPublisherViewFactory builds from the publisher groups, and each later position p
 * shows the news item at p-1. The constructor also stores the news list in AppStateManager as
 * cachedItems, so other code reads the same list this adapter shows.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.viewholder.SearchNewsViewHolder;
import com.obdelia.activity.viewholder.SimpleViewHolder;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants.ItemInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.widget.SearchPublisherViewFactory;

import java.util.List;

public class SearchMultiPublisherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ItemInfo> publisherGroups;
    private List<NewsItem> newsItems;

    public SearchMultiPublisherAdapter(Context context, List<ItemInfo> publisherGroups,
                                       List<NewsItem> newsItems) {
        this.context = context;
        this.publisherGroups = publisherGroups;
        this.newsItems = newsItems;
        AppStateManager.getInstance().cachedItems = newsItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = SearchPublisherViewFactory.createPublisherView(context, parent,
                    publisherGroups);
            return new SimpleViewHolder(view);
        } else {
            return new SearchNewsViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.news_item_view_no_img, null, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header is filled when it is created and is not rebound; news rows are shifted by
        // one, so position 3 binds newsItems.get(2) with index 2.
        if (position != 0) {
            final SearchNewsViewHolder newsHolder = (SearchNewsViewHolder) holder;
            newsHolder.bind(newsItems.get(position-1), position-1);
        }
    }

    @Override
    public int getItemCount() {
        // The added one is the header, so an empty news list still gives one row.
        return 1 + newsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position != 0 ? 1 : 0;
    }
}
