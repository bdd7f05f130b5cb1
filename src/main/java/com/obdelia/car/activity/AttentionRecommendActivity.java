/*
 * Shows recommended items the user can follow, each opening its publisher page or toggling its
 * follow state. onCreate queues one load on TaskExecutor that reads recommendations from
 * DataStore. A non-empty list builds the list view on the UI thread, while a null or empty list
 * shows the error tip instead. The list, adapter and divider are built only when loading succeeds,
 * so those fields stay null otherwise. Toggling writes to DataStore without redrawing; the
 * followed-set observer registered after setup refreshes every row.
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
import com.obdelia.car.data.DataStore;
import com.obdelia.car.model.AttentionItem;
import com.obdelia.car.player.broadcast.NetworkStateReceiver;
import com.obdelia.car.view.NavigationComponentView;

import framework.list.RecyclerAdapter;
import core.resource.ResourceHelper;
import core.service.ServiceLocator;
import com.obdelia.letingsdk.executor.TaskExecutor;

import java.util.List;
import java.util.Set;

public class AttentionRecommendActivity extends AppCompatActivity {

    /**
     * Set only by setupList, so null until recommendations load.
     */
    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private Paint dividerPaint;
    /**
     * Read by the divider decoration to leave the last row without a divider.
     */
    private List<AttentionItem> recommendations;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attention_recommend);
        NavigationComponentView navigation = findViewById(R.id.activity_attention_recommend_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(ResourceHelper.getString(R.string.attention_recommend_title));
        navigation.bindPlayer(this);

        // This page loads once per creation, not on every resume.
        TaskExecutor.execute(() -> loadRecommendations());
    }

    private void loadRecommendations() {
        List<AttentionItem> recommendations = ServiceLocator.get(DataStore.class).getRecommendations();
        // An empty list counts as a failure here, so this page has no separate empty state.
        if (null != recommendations && !recommendations.isEmpty()) {
            runOnUiThread(() -> showRecommendations(recommendations));
        } else {
            runOnUiThread(() -> onLoadError());
        }
    }

    private void showRecommendations(List recommendations) {
        this.recommendations = recommendations;
        setupList();
        // The observer is tied to this activity's lifecycle and registered only after the adapter
        // exists, because onFollowChanged uses the adapter.
        ServiceLocator.get(DataStore.class).getFollowedData().observe(this, followed -> onFollowChanged(followed));
    }

    private void onFollowChanged(Set followed) {
        // The changed set is ignored; a full refresh makes each bound row read isFollowed from
        // DataStore again.
        adapter.notifyDataChanged();
    }

    private void onLoadError() {
        showNetworkError();
    }

    private void setupList() {
        // The title tip appears only together with a loaded list.
        findViewById(R.id.activity_attention_recommend_title_tip).setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.activity_attention_recommend_list);
        adapter = new RecyclerAdapter(recyclerView, R.layout.car_view_item_attention_recommend, itemView -> createViewHolder(itemView));
        adapter.setData(recommendations);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
        dividerPaint.setColor(0x1affffff);
        dividerPaint.setStyle(Paint.Style.FILL);

        // Adds a divider under every row except the last, plus a matching bottom offset; with four
        // items, rows 0 to 2 get one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(canvas, parent, state);

                final int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    int pos = adapter.getPosition(view);
                    if (recommendations.size() - 1 != pos) {
                        int bottom = view.getBottom();
                        canvas.drawRect(view.getLeft(), bottom, view.getRight(), bottom + ResourceHelper.getDimensionPixelSize(R.dimen.dp2), dividerPaint);
                    }
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = adapter.getPosition(view);
                if (recommendations.size() - 1 != pos) {
                    outRect.bottom = ResourceHelper.getDimensionPixelSize(R.dimen.dp2);
                }
            }
        });
    }

    private RecyclerAdapter.ViewHolder<AttentionItem> createViewHolder(View itemView) {
        return new AttentionItemViewHolder(itemView);
    }

    private void showNetworkError() {
        ImageView tipImage = findViewById(R.id.activity_attention_recommend_img_tip);
        TextView tipText = findViewById(R.id.activity_attention_recommend_text_tip);
        tipImage.setImageResource(R.drawable.setting_network_error);
        tipImage.setVisibility(View.VISIBLE);
        // When connected, the request itself failed; otherwise the tip points to the network.
        if (NetworkStateReceiver.getInstance().isNetworkConnected(getApplicationContext())) {
            tipText.setText(R.string.setting_attention_edit_data_error);
        } else {
            tipText.setText(R.string.setting_attention_edit_network_error);
        }
        tipText.setVisibility(View.VISIBLE);
    }

    private void openPublisher(AttentionItem attention) {
        Intent intent = new Intent(this, PublisherActivity.class);
        intent.putExtra("key_publisher_name", attention.name);
        startActivity(intent);
    }

    /**
     * Only updates DataStore; the followed-data observer set in showRecommendations refreshes the
     * rows.
     */
    private void toggleAttention(AttentionItem attention) {
        DataStore ds = ServiceLocator.get(DataStore.class);
        if (ds.isFollowed(attention.name)) {
            ds.unfollow(attention.name);
        } else {
            ds.follow(attention.iconUrl, attention.name);
        }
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
            // Listeners are set again on each bind so a recycled holder acts on its current item.
            itemView.findViewById(R.id.view_item_attention_recommend_jump).setOnClickListener(v -> jumpToPublisher(attentionItem, v));
            statusView.setOnClickListener(v -> toggleFollow(attentionItem, v));

            loadIcon(attentionItem.iconUrl);
            titleView.setText(attentionItem.name);
            describeView.setText(attentionItem.description);
            // The icon reflects DataStore's follow state at bind time, which notifyDataChanged
            // re-reads after a toggle.
            setFollowed(ServiceLocator.get(DataStore.class).isFollowed(attentionItem.name));
        }

        private void jumpToPublisher(AttentionItem attentionItem, View v) {
            openPublisher(attentionItem);
        }

        private void toggleFollow(AttentionItem attentionItem, View v) {
            toggleAttention(attentionItem);
        }

        /**
         * Loads the url into iconView with a circle crop, using the ThumbnailOptions from
         * ServiceLocator as the thumbnail request.
         */
        public void loadIcon(String url) {
            ((RequestBuilder) Glide.with(AttentionRecommendActivity.this).load(url).circleCrop())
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
