/*
 * Shows search-result news items as plain rows with no publisher header, binding item i with index
 * i. The constructor hands the same list to AppStateManager as cachedItems, so that shared field
 * and this adapter refer to one list.
 */
package com.obdelia.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.viewholder.SearchNewsViewHolder;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.NewsItem;

import java.util.List;

public class SearchNoPublisherAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NewsItem> items;

    public SearchNoPublisherAdapter(Context c, List<NewsItem> ls) {
        context = c;
        items = ls;
        // This replaces whatever list cachedItems held before, so the adapter constructed last
        // decides its contents.
        AppStateManager.getInstance().cachedItems = items;
    }

    @NonNull
    @Override
    public SearchNewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        SearchNewsViewHolder h = new SearchNewsViewHolder(LayoutInflater.from(context).
                inflate(R.layout.news_item_view_no_img, null, false));
        return h;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        final SearchNewsViewHolder holder = (SearchNewsViewHolder)viewHolder;
        holder.bind(items.get(i), i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
