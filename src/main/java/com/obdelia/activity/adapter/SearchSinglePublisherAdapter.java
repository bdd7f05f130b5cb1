/*
 * Shows the search results for one publisher as a list whose first row is a large publisher header
 * and whose other rows are news items. Each news row sits one position later than its item in the
 * backing list. onCreateViewHolder, getItemViewType and onBindViewHolder all treat position 0 as
 * the header, so the three must agree. The constructor also puts the same list reference into
 * AppStateManager.cachedItems.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.viewholder.SearchLargePublisherViewHolder;
import com.obdelia.activity.viewholder.SearchNewsViewHolder;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.module.NewsItem;

import java.util.List;

public class SearchSinglePublisherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<NewsItem> publishers;
    private HelperConstants.ItemInfo listener;
    private Context context;
    public SearchSinglePublisherAdapter(Context context, HelperConstants.ItemInfo listener, List<NewsItem> publisherList) {
        this.context = context;
        this.listener = listener;
        this.publishers = publisherList;
        // Stores the reference itself, not a copy, so later changes to the list are seen through
        // cachedItems as well.
        AppStateManager.getInstance().cachedItems = publisherList;
    }
    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // View type 0 comes only from position 0 in getItemViewType, so exactly one header holder
        // is needed at a time.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_view_search_publisher_larger, parent, false);
            return new SearchLargePublisherViewHolder(view);
        }
        return new SearchNewsViewHolder(LayoutInflater.from(context).inflate(R.layout.news_item_view_no_img, null, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((SearchLargePublisherViewHolder)holder).bind(listener);
        } else {
            ((SearchNewsViewHolder)holder).bind(publishers.get(position-1), position-1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return publishers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

}
