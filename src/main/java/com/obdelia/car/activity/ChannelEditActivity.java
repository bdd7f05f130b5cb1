/*
 * Lets the user reorder every channel except the first two by long-press dragging in a
 * horizontally scrolling two-row grid. It observes DataStore's channel list and, on each update,
 * builds a new drag manager and adapter over a copy of the editable part. Submit sets a flag so
 * that later updates are ignored, saves the edited list through DataStore and closes the screen.
 */
package com.obdelia.car.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.obdelia.R;
import com.obdelia.car.adapter.ChannelEditAdapter;
import com.obdelia.car.data.DataStore;
import com.obdelia.module.ChannelInfo;
import com.obdelia.car.view.NavigationComponentView;
import com.obdelia.letingsdk.core.ObdeliaLog;

import core.resource.ResourceHelper;
import core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑页面
 */
public class ChannelEditActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Drag manager that wraps ChannelEditAdapter; a new one replaces it on every channel update.
     */
    private RecyclerViewDragDropManager adapter;
    /**
     * Editable copy of the channels after the first two; this is the list that gets saved.
     */
    private List<ChannelInfo> channels;
    /**
     * Set by submit so channel updates arriving afterwards do not rebuild the grid.
     */
    private boolean submitted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_edit);
        NavigationComponentView navigation = findViewById(R.id.activity_channel_edit_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(getString(R.string.setting_channel_edit));
        navigation.bindPlayer(this);

        recyclerView = findViewById(R.id.activity_channel_edit_grid);
        // A span count of 2 in horizontal orientation gives two rows, and columns are added as the
        // grid scrolls sideways.
        GridLayoutManager layout = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets 8dp of space below it and to its right.
                outRect.bottom = ResourceHelper.getDimensionPixelSize(R.dimen.dp8);
                outRect.right = ResourceHelper.getDimensionPixelSize(R.dimen.dp8);
            }
        });

        ServiceLocator.get(DataStore.class).getChannelsData().observe(this, channels -> {
            showChannels(channels);
        });

        findViewById(R.id.activity_channel_edit_submit).setOnClickListener(v -> submitChannels(v));
    }

    private void showChannels(List channels) {
        if (submitted) return;

        if (null != adapter) {
            // The old manager is released before a new one is attached to the same RecyclerView.
            adapter.release();
        }
        adapter = new RecyclerViewDragDropManager();
        adapter.setInitiateOnLongPress(true);
        // A drag starts after a 250 ms long press, and the dragged item is drawn at 1.3 times its
        // size.
        adapter.setLongPressTimeout(250);
        adapter.setDraggingItemScale(1.3f);
        recyclerView.setItemAnimator(new DraggableItemAnimator());

        // the first two channels are fixed and not editable
        List<ChannelInfo> dynamicChannels = channels.subList(2, channels.size());
        // The copy is needed because subList is a view of the observed list, so dragging changes
        // only this copy until submit; fewer than two channels makes subList throw, and exactly
        // two leaves the grid empty.
        this.channels = new ArrayList<>(dynamicChannels);

        recyclerView.setAdapter(adapter.createWrappedAdapter(new ChannelEditAdapter(this.channels)));
        adapter.attachRecyclerView(recyclerView);
    }

    private void submitChannels(View v) {
        submitted = true;

        ObdeliaLog.logInfo("ChannelEditActivity submit");

        DataStore ds = ServiceLocator.get(DataStore.class);
        // Saves only the editable channels, in their dragged order.
        ds.saveChannels(channels);

        finish();
    }
}
