/*
 * Feeds CatalogItemView tiles to an AdapterView from the channel list it holds, together with
 * three pieces of view state: which index is playing, whether playback is on, and which index has
 * the focus. Each setter stores its value and redraws all tiles, and getView derives the pause
 * icon and the selection from that state. The indices are positions in the current list, so after
 * setChannels changes the list they point at other channels.
 */
package com.obdelia.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdelia.car.manager.PlayList;
import com.obdelia.car.view.CatalogItemView;
import com.obdelia.module.ChannelInfo;

import java.util.List;

/**
 * The home grid's channel tiles: the playing channel shows the pause icon, the focused one is
 * selected.
 */
public class ChannelHomeAdapter extends BaseAdapter {
    private final Context context;
    private List<ChannelInfo> channels;
    private PlayList.ChannelListener channelListener;
    /**
     * -1 matches no position, so no tile shows the icon or the focus until one is set.
     */
    private int playIndex = -1;
    private boolean playing;
    private int focusIndex = -1;

    public ChannelHomeAdapter(Context context, List<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void setChannelListener(PlayList.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    /** Whether the grid shows a channel playing. */
    public boolean isPlaying() {
        return playing;
    }

    /** Marks the channel at index as playing or not; the playing channel takes the focus. */
    public void setPlayState(int index, boolean playing) {
        this.playIndex = index;
        this.playing = playing;
        // Example: setPlayState(2, true) moves the focus to tile 2 and shows its pause icon;
        // setPlayState(2, false) then clears the icon but leaves the focus on 2.
        if (playing) {
            focusIndex = index;
        }
        notifyDataSetChanged();
    }

    public void setFocusIndex(int index) {
        focusIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelInfo getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is already a CatalogItemView.
        CatalogItemView view = convertView instanceof CatalogItemView
                ? (CatalogItemView) convertView : new CatalogItemView(context);
        view.setIndex(position);
        view.setTitle(channels.get(position).title);
        // Both flags are needed: the playing index is kept after a pause, so the index alone does
        // not decide the icon.
        view.setIconState(playing && position == playIndex);
        view.setSelected(position == focusIndex);
        // Every tile gets the current listener, so a listener set later reaches each tile on its
        // next redraw.
        view.setEventCallBack(channelListener);
        return view;
    }
}
