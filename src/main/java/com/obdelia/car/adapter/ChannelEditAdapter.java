/*
 * Adapts a list of ChannelInfo to a draggable RecyclerView from the advrecyclerview library. It
 * keeps the list it is handed, not a copy, and onMoveItem reorders that list in place, so the
 * caller sees the new order in its own list once the drag ends. Stable ids taken from the channel
 * keys let the library follow a row while it moves. The whole list is redrawn when a drag starts
 * and when it ends.
 */
package com.obdelia.car.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.obdelia.car.view.ChannelEditItemView;
import com.obdelia.module.ChannelInfo;

import java.util.List;

/**
 * The channels being edited, one text cell each; dragging a cell moves its channel within the
 * list it was given.
 */
public class ChannelEditAdapter extends RecyclerView.Adapter<ChannelEditAdapter.ChannelViewHolder>
        implements DraggableItemAdapter<ChannelEditAdapter.ChannelViewHolder> {
    private final List<ChannelInfo> channels;

    public ChannelEditAdapter(List<ChannelInfo> channels) {
        this.channels = channels;
        // The drag library needs stable ids to track the moving row across position changes.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Derived from the key, so an id stays with its channel after a move instead of staying
        // with the position.
        return channels.get(position).key.hashCode();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(new ChannelEditItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        ((ChannelEditItemView) holder.itemView).setText(channels.get(position).title);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull ChannelViewHolder holder, int position, int x, int y) {
        // Any cell can start a drag from any touch point.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull ChannelViewHolder holder, int position) {
        // No range restricts where a row may be dropped.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Example: moving [A, B, C, D, E] from 1 to 3 first removes B to give [A, C, D, E], then
        // inserts it at 3 for [A, C, D, B, E]; B ends at the drop position.
        channels.add(toPosition, channels.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    public static class ChannelViewHolder extends AbstractDraggableItemViewHolder {
        ChannelViewHolder(ChannelEditItemView itemView) {
            super(itemView);
        }
    }
}
