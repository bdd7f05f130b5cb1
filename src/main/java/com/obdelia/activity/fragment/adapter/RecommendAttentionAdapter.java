/*
 * RecyclerView adapter whose rows are RecommendAttentionItemView instances created in code, each
 * given one HelperConstants.ItemInfo from a list that is accepted only while the held list is
 * empty.
 */
package com.obdelia.activity.fragment.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.helper.HelperConstants;
import com.obdelia.widget.RecommendAttentionItemView;

import java.util.List;

public class RecommendAttentionAdapter extends RecyclerView.Adapter {
    private List<HelperConstants.ItemInfo> items;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecommendAttentionItemView attentionView;

        public ViewHolder(@NonNull RecommendAttentionItemView itemView) {
            super(itemView);
            attentionView = itemView;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates every holder through buildViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    public ViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecommendAttentionItemView attentionView = new RecommendAttentionItemView(parent.getContext());
        return new ViewHolder(attentionView);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        // A null list or out-of-range position skips setData, leaving the view with whatever it
        // was last given.
        if (items != null && position >= 0 && position < items.size()) {
            HelperConstants.ItemInfo item = items.get(position);
            holder.attentionView.setData(item);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // 仅在当前列表为空时设置数据
    public void setItems(List<HelperConstants.ItemInfo> items) {
        if (this.items == null || this.items.size() == 0) {
            // The caller's list is kept by reference, so later edits to it show only after a
            // notify call; once a non-empty list is held, every replacement is ignored.
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
