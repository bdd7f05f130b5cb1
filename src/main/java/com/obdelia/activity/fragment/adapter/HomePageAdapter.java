/*
 * Supplies one page per entry of the shared AppStateManager history list. Each page is inflated
 * from home_news_fragment_item into a HomePageHolder that keeps the hosting fragment, and binding
 * casts the entry at that position to ChannelInfo and hands it over with the refresh-first flag
 * set.
 */
package com.obdelia.activity.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.module.ChannelInfo;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageHolder> {
    private Fragment fragment;

    public HomePageAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public HomePageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_news_fragment_item, parent, false);
        return new HomePageHolder(itemView, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull HomePageHolder holder, int position) {
        ChannelInfo channelInfo = (ChannelInfo)AppStateManager.getInstance().historyItems.get(position);
        ObdeliaLog.logInfo("emptyview onBindViewHolder");
        // Passing true keeps the holder from showing its empty view while the page's cache is
        // still empty.
        holder.bind(channelInfo, true);
    }

    @Override
    public int getItemCount() {
        return AppStateManager.getInstance().historyItems.size();
    }
}
