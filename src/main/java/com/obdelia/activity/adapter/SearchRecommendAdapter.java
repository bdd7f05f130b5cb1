/*
 * Always shows exactly two rows: a recommendation layout at position 0 and a publisher section at
 * position 1. The form of the publisher row depends on how many publisher groups were given. More
 * than one group gets a view built by SearchPublisherViewFactory, while one or none gets the large
 * single-publisher layout. Only that large layout is filled in onBindViewHolder, and only when
 * exactly one group exists.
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
import com.obdelia.activity.viewholder.SimpleViewHolder;
import com.obdelia.helper.HelperConstants.ItemInfo;
import com.obdelia.widget.SearchPublisherViewFactory;

import java.util.List;

public class SearchRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ItemInfo> publisherGroups;

    public SearchRecommendAdapter(Context c, List<ItemInfo> ls) {
        context = c;
        publisherGroups = ls;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder h = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(context).
                    inflate(R.layout.item_view_search_recommend, viewGroup, false);
            h = new SimpleViewHolder(v);
        } else {
            // With zero groups the large layout is still created, but onBindViewHolder leaves it
            // unfilled because it requires exactly one group.
            if (1 < publisherGroups.size()) {
                SimpleViewHolder holder = new SimpleViewHolder(SearchPublisherViewFactory
                        .createPublisherView(context, viewGroup, publisherGroups));
                h = holder;
            } else {
                View root = LayoutInflater.from(context).
                        inflate(R.layout.item_view_search_publisher_larger, viewGroup, false);
                SearchLargePublisherViewHolder holder = new SearchLargePublisherViewHolder(root);
                h = holder;
            }
        }

        return h;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (1 == i && 1 == publisherGroups.size()) {
            SearchLargePublisherViewHolder publisherViewHolder = (SearchLargePublisherViewHolder)holder;
            publisherViewHolder.bind(publisherGroups.get(0));
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed; the number of groups changes only the form of the second row, not
        // how many rows there are.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position != 0 ? 1 : 0;
    }

}
