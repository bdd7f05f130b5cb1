/*
 * Lists the entries of the shared AppStateManager search results as title rows and passes each
 * tap, with its item and index, to the listener given to setListener. The count and the bound item
 * are both read from that singleton list, so it has to hold the current results whenever the
 * RecyclerView binds.
 */
package com.obdelia.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.ChannelInfo;

public class CatalogAddAdapter extends RecyclerView.Adapter {

    private OnAddItemClickListener listener;

    public void setListener(OnAddItemClickListener l) {
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_add_item, null);
        RecyclerView.ViewHolder h = new AddViewHolder(v);
        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChannelInfo item = AppStateManager.getInstance().searchResults.get(position);
        // The item and position are captured at bind time, so a tap reports the index this row had
        // when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddItemClick(view, item, position);
            }
        });
        ((AddViewHolder)holder).setTitle(item.title);
    }

    @Override
    public int getItemCount() {
        return AppStateManager.getInstance().searchResults.size();
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        public AddViewHolder(View root) {
            super(root);
            // The title is looked up by the same view id that the catalog row layout uses.
            titleView = root.findViewById(R.id.catalog_my_name);
        }

        public void setTitle(String t) {
            titleView.setText(t);
        }
    }

    public interface OnAddItemClickListener {
        void onAddItemClick(View view, ChannelInfo item, int position);
    }
}
