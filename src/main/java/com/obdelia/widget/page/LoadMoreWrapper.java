/*
 * Wraps another adapter and adds one footer view after its rows. Positions below the inner count
 * go to the inner adapter unchanged, and the position equal to that count is the footer. An empty
 * inner adapter gives an empty list with no footer.
 */
package com.obdelia.widget.page;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.activity.fragment.adapter.NewsAdapter;
import com.obdelia.widget.NoMoreTipView;

/**
 * Shows the inner adapter's rows followed by one footer row (NoMoreTipView) once there are rows.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter's view types must never be -1, or its rows would be taken for the footer.
     */
    private static final int TYPE_FOOTER = -1;
    private RecyclerView.Adapter inner;

    public LoadMoreWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    /**
     * Points the inner news list at another catalog.
     */
    public void filterNews(String catalogId) {
        ((NewsAdapter) inner).setCatalogId(catalogId);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 inner rows, positions 0 to 4 are inner rows and position 5 is the
        // footer.
        if (position == inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            NoMoreTipView footer = new NoMoreTipView(parent.getContext());
            // Full-width layout parameters let the footer span the list instead of wrapping its
            // content.
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; every other position goes to the inner adapter at the
        // same index.
        if (getItemViewType(position) != TYPE_FOOTER) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = inner.getItemCount();
        // Keeps the footer off an empty list: 0 inner rows give 0, and 5 give 6.
        return count == 0 ? 0 : count + 1;
    }
}
