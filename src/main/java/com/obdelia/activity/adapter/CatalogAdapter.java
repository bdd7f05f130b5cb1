/*
 * Shows the channel entries held in the shared AppStateManager history list as text rows and
 * reports row taps to an optional listener. Both the row count and the row data are read from that
 * singleton list at call time, so the list has to be changed before the RecyclerView refreshes.
 * Each bind attaches a new click listener that carries its ChannelInfo. The first two rows are
 * drawn grey and never show a delete button, while later rows show it only when delete mode is on.
 */
package com.obdelia.activity.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.ChannelInfo;

public class CatalogAdapter extends RecyclerView.Adapter {

    /**
     * Delete mode flag, read only while binding, so a change reaches rows as they are rebound.
     */
    private boolean showDelete;
    private OnCatalogItemClickListener listener;

    public void setListener(OnCatalogItemClickListener listener) {
        this.listener = listener;
    }

    public void setShowDelete(boolean show) {
        showDelete = show;
    }

    @Override
    public int getItemCount() {
        return AppStateManager.getInstance().historyItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_my_item, null);
        CatalogViewHolder  holder = new CatalogViewHolder(v);
        return  holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CatalogViewHolder catalogViewHolder = (CatalogViewHolder)holder;
        ChannelInfo item = AppStateManager.getInstance().historyItems.get(position);
        // A new listener on each bind ties the tap to the item shown now, since a recycled holder
        // may have shown another item before.
        CatalogItemClickListener l = new CatalogItemClickListener();
        l.setItem(item);
        holder.itemView.setOnClickListener(l);
        catalogViewHolder.nameView.setText(item.title);
        // Rows 0 and 1 are grey and rows from index 2 on are dark: position 1 is grey, position 2
        // is dark.
        if (position < 2) {
            catalogViewHolder.nameView.setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            catalogViewHolder.nameView.setTextColor(Color.parseColor("#333333"));
        }
        catalogViewHolder.setDeleteVisible(showDelete, position);
    }

    class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View deleteButton;
        public CatalogViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.catalog_my_name);
            deleteButton = (View) rootView.findViewById(R.id.catalog_my_delete);
        }

        /**
         * The button shows only when the mode is on and the row index is at least 2, so with
         * delete mode on, position 1 stays hidden and position 5 shows it.
         */
        public void setDeleteVisible(boolean visible, int position) {
            if (visible) {
                if(position < 2) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    public class CatalogItemClickListener implements View.OnClickListener {
        protected ChannelInfo item;
        public CatalogItemClickListener(){

        }

        public void setItem(ChannelInfo item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (null != listener) {
                listener.onItemClick(view, this.item);
            }
        }
    }

    public interface OnCatalogItemClickListener {
        void onItemClick(View view, ChannelInfo item);
    }
}
