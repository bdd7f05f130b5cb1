/*
 * Lists the items the user follows, each with a follow toggle and a link to its publisher page.
 * Each onResume starts a new thread that requests the list from CatalogRepository, stores it in
 * DataStore and posts it to the UI thread. The result picks one of three states: a null list shows
 * an error tip, an empty list shows an empty tip, and anything else shows the list. Toggling a row
 * updates DataStore by name and then redraws from DataStore's attentions value, so after a toggle
 * the screen shows the store's list rather than the last fetched one.
 */
package com.obdelia.car.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obdelia.R;
import com.obdelia.car.image.ThumbnailOptions;
import com.obdelia.car.data.CatalogRepository;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.model.AttentionItem;
import com.obdelia.car.player.broadcast.NetworkStateReceiver;
import com.obdelia.car.view.NavigationComponentView;

import framework.list.RecyclerAdapter;
import core.resource.ResourceHelper;
import core.service.ServiceLocator;

import java.util.List;

/**
 * 关注编辑页面
 */
public class AttentionEditActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerAdapter<AttentionItem> adapter;
    private Paint dividerPaint;
    /**
     * Last non-null list passed to showAttentions; the divider decoration reads its size to leave
     * the bottom row without a divider.
     */
    private List<AttentionItem> attentions;
    /**
     * The tip image and text share the screen with recyclerView; showEmptyState, showErrorState
     * and showContent each set all three visibilities, so only the tips or only the list are
     * shown.
     */
    private ImageView tipImage;
    private TextView tipText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attention_edit);
        NavigationComponentView navigation = findViewById(R.id.activity_attention_edit_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(getString(R.string.setting_attention_edit));
        navigation.bindPlayer(this);

        recyclerView = findViewById(R.id.activity_attention_edit_list);
        // Each row inflates the recommend item layout and is bound by AttentionItemViewHolder,
        // created through createViewHolder.
        adapter = new RecyclerAdapter<>(recyclerView, R.layout.car_view_item_attention_recommend, itemView -> createViewHolder(itemView));

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
        dividerPaint.setColor(0x1affffff);
        dividerPaint.setStyle(Paint.Style.FILL);

        // Draws a thin divider under every row except the last and reserves matching space below
        // it; with three items, rows 0 and 1 get a divider and row 2 does not.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(canvas, parent, state);

                final int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    int pos = adapter.getPosition(view);
                    // The position comes from the adapter, so the check compares against the data
                    // list and not against the index among visible children.
                    if (attentions.size() - 1 != pos) {
                        int bottom = view.getBottom();
                        canvas.drawRect(view.getLeft(), bottom, view.getRight(), bottom + ResourceHelper.getDimension(R.dimen.dp2), dividerPaint);
                    }
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = adapter.getPosition(view);
                if (attentions.size() - 1 != pos) {
                    // The bottom offset matches the divider height drawn in onDraw, so the divider
                    // fills the gap instead of covering the next row.
                    outRect.bottom = ResourceHelper.getDimensionPixelSize(R.dimen.dp2);
                }
            }
        });

        tipImage = findViewById(R.id.activity_attention_edit_img_tip);
        tipText = findViewById(R.id.activity_attention_edit_text_tip);
    }

    private RecyclerAdapter.ViewHolder<AttentionItem> createViewHolder(View itemView) {
        return new AttentionItemViewHolder(itemView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading runs off the main thread because it makes a CatalogRepository request; starting
        // it on every resume refetches the list when the user returns from a publisher page.
        new Thread(() -> loadAttentions()).start();
    }

    private void loadAttentions() {
        // The result may be null; it is stored in DataStore unchanged before the UI sees it.
        List<AttentionItem> attentions = ServiceLocator.get(CatalogRepository.class).requestAttentions();
        ServiceLocator.get(DataStore.class).setAttentions(attentions);
        // Views may only be touched on the UI thread, so the result is posted back there.
        runOnUiThread(() -> onAttentionsLoaded(attentions));
    }

    private void onAttentionsLoaded(List<AttentionItem> attentions) {
        showAttentions(attentions);
    }

    private void showAttentions(List<AttentionItem> attentions) {
        // Null means the request failed; the previous list and adapter data are then kept and only
        // the error tip is shown.
        if (null != attentions) {
            this.attentions = attentions;
            adapter.setData(attentions);
            if (attentions.isEmpty()) {
                showEmptyState();
            } else {
                showContent();
            }
        } else {
            showErrorState();
        }
    }

    private void showEmptyState() {
        tipImage.setImageResource(R.drawable.setting_attention_empty);
        tipImage.setVisibility(View.VISIBLE);
        tipText.setText(R.string.setting_attention_edit_empty);
        tipText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void showErrorState() {
        tipImage.setImageResource(R.drawable.setting_network_error);
        tipImage.setVisibility(View.VISIBLE);
        // The tip text tells a missing connection apart from a request that failed while
        // connected.
        if (NetworkStateReceiver.getInstance().isNetworkConnected(getApplicationContext())) {
            tipText.setText(R.string.setting_attention_edit_data_error);
        } else {
            tipText.setText(R.string.setting_attention_edit_network_error);
        }
        tipText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        tipImage.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void openPublisher(AttentionItem attention) {
        Intent intent = new Intent(this, PublisherActivity.class);
        // The publisher page is keyed by the item's name under this extra.
        intent.putExtra("key_publisher_name", attention.name);
        startActivity(intent);
    }

    private void toggleAttention(AttentionItem attention) {
        DataStore ds = ServiceLocator.get(DataStore.class);
        // Follow state is looked up by name, so two items with the same name share one state.
        if (ds.isFollowed(attention.name)) {
            ds.unfollow(attention.name);
        } else {
            ds.follow(attention.iconUrl, attention.name);
        }
        // Redraws from DataStore's attentions value, cast raw to a List of AttentionItem; if that
        // value is null the screen switches to the error state.
        showAttentions((List) ds.getAttentionsData().getValue());
    }

    private class AttentionItemViewHolder extends RecyclerAdapter.ViewHolder<AttentionItem> {
        ImageView iconView;
        TextView titleView;
        TextView describeView;
        ImageView statusView;

        public AttentionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.view_item_attention_recommend_icon);
            titleView = itemView.findViewById(R.id.view_item_attention_recommend_title);
            describeView = itemView.findViewById(R.id.view_item_attention_recommend_describe);
            statusView = itemView.findViewById(R.id.view_item_attention_recommend_status);
        }

        @Override
        public void bind(AttentionItem attentionItem, int viewType, int position) {
            // Listeners are set again on each bind so a recycled holder acts on the item it now
            // shows.
            itemView.findViewById(R.id.view_item_attention_recommend_jump).setOnClickListener(v -> jumpToPublisher(attentionItem, v));
            statusView.setOnClickListener(v -> toggleFollow(attentionItem, v));

            loadIcon(attentionItem.iconUrl);
            titleView.setText(attentionItem.name);
            describeView.setText(attentionItem.description);
            // Follow state is read from DataStore at bind time, so a row shows changes made by
            // toggleAttention once the adapter rebinds it.
            setFollowed(ServiceLocator.get(DataStore.class).isFollowed(attentionItem.name));
        }

        private void jumpToPublisher(AttentionItem attentionItem, View v) {
            openPublisher(attentionItem);
        }

        private void toggleFollow(AttentionItem attentionItem, View v) {
            toggleAttention(attentionItem);
        }

        /**
         * Loads the url into iconView with a circle crop, passing the ThumbnailOptions from
         * ServiceLocator as the thumbnail request.
         */
        public void loadIcon(String url) {
            ((RequestBuilder) Glide.with(AttentionEditActivity.this).load(url).circleCrop())
                    .thumbnail(ServiceLocator.get(ThumbnailOptions.class)).into(iconView);
        }

        /**
         * Switches the status icon between the followed and not-followed drawables.
         */
        public void setFollowed(boolean follow) {
            if (follow) {
                statusView.setImageResource(R.drawable.button_attention_has);
            } else {
                statusView.setImageResource(R.drawable.button_attention_not);
            }
        }
    }
}
