/*
 * Shows the play history as a vertical list filled from AppStateManager.newsItems. If the player's
 * current type is already HISTORY, that list is shown as it is; otherwise it is cleared and a
 * history request through ObdeliaSdk reports back to historyListener. While the screen is resumed,
 * it is PlayerManager's item listener, and the visible row at each reported position is updated in
 * title colour, play icon, time labels and progress bar. Going back unregisters that listener.
 */
package com.obdelia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.adapter.HistoryAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.NewsParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.view.PlayProgressView;
import com.obdelia.store.CommonUtils;
import com.obdelia.widget.HistoryNewsView;
import com.obdelia.widget.NewsAdItemView;

/**
 * 历史播放
 */
public class HistoryActivity extends BaseActivity {

    RecyclerView historyView;
    HistoryAdapter historyAdapter;
    View emptyView;
    /**
     * The adapter is attached only when items arrived, so an empty result shows emptyView and
     * leaves the list without an adapter.
     */
    SdkTypes.OperationListener historyListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(final SdkTypes.ResultState resultState, final int errorCode) {
            if (AppStateManager.getInstance().newsItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
                historyAdapter.setItems(AppStateManager.getInstance().newsItems);
                historyView.setAdapter(historyAdapter);
            }
        }
    };
    /**
     * Rows are looked up by adapter position, and a position whose row is not laid out gives null
     * and is skipped.
     */
    private PlayerManager.ItemListener playProgressListener = new PlayerManager.ItemListener() {
        @Override
        public void onItemStateChanged(int position, int state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) historyView.getLayoutManager();
            View itemView = layoutManager.findViewByPosition(position);
            if (itemView == null) {
                return;
            }

            // A true result means the row was handled as an ad row, so the news widgets below are
            // not looked up.
            if (NewsAdItemView.tintTitleByState(itemView, state)) {
                return;
            }

            TextView titleView = (TextView) itemView.findViewById(R.id.view_news_item_title);
            ImageView playBtn = (ImageView) itemView.findViewById(R.id.view_news_item_play_btn);
            TextView totalTimeText = (TextView)itemView.findViewById(R.id.view_news_item_play_duration);
            TextView currentPosText = (TextView)itemView.findViewById(R.id.view_news_item_current_position);
            PlayProgressView playProgress = (PlayProgressView) itemView.findViewById(R.id.view_news_item_play_progress);
            // For state 1 the list scrolls to the row, the title turns red and the pause icon
            // shows. State 2 shows the start icon. Both allow dragging. State 4 resets the row:
            // grey title, the item's own duration, 00:00, progress 0 and no dragging. Any other
            // state changes nothing.
            switch (state) {
                case 1:
                    historyView.smoothScrollToPosition(position);
                    titleView.setTextColor(Color.parseColor("#DE3131"));
                    playBtn.setImageResource(R.drawable.play_pause);
                    playProgress.setCanDragFlag(true);
                    break;
                case 2:
                    playBtn.setImageResource(R.drawable.play_start);
                    playProgress.setCanDragFlag(true);
                    break;
                case 4:
                    titleView.setTextColor(Color.parseColor("#9B9B9B"));
                    playBtn.setImageResource(R.drawable.play_start);
                    totalTimeText.setText(AppStateManager.getInstance().newsItems.get(position).hms);
                    currentPosText.setText("00:00");
                    playProgress.setCanDragFlag(false);
                    playProgress.setProgress(0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemProgress(int position, int currentProgress, int totalProgress) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) historyView.getLayoutManager();
            View itemView = layoutManager.findViewByPosition(position);
            // Only HistoryNewsView rows carry these progress widgets, so any other row is ignored.
            if (itemView == null || !(itemView instanceof HistoryNewsView)) {
                return;
            }

            HistoryNewsView historyNewsView = (HistoryNewsView)itemView;
            TextView currentPosText = (TextView) historyNewsView.findViewById(R.id.view_news_item_current_position);
            PlayProgressView playProgress = (PlayProgressView) historyNewsView.findViewById(R.id.view_news_item_play_progress);
            currentPosText.setText(CommonUtils.formatMilliseconds(currentProgress));
            // The bar takes a whole percentage: 30000 of 120000 gives 25. A total of 0 or less
            // shows 0 rather than dividing by zero.
            playProgress.setProgress(totalProgress > 0 ? (currentProgress * 100 / totalProgress) : 0);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        historyView = (RecyclerView) findViewById(R.id.history_view);
        emptyView = findViewById(R.id.empty_view);
        setupRecyclerView();
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set again on every resume, so the listener is back in place when the screen
        // returns to the front.
        PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.HISTORY);
        PlayerManager.getInstance().setListener(playProgressListener);
    }

    private void loadHistory() {
        // When the player is already on the history type, the list it holds is reused without a
        // new request.
        if (PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.HISTORY)) {
            emptyView.setVisibility(View.INVISIBLE);
            historyAdapter.setItems(AppStateManager.getInstance().newsItems);
            historyView.setAdapter(historyAdapter);
        } else {
            // The shared list is emptied first, so old entries do not show while the request is
            // pending.
            AppStateManager.getInstance().newsItems.clear();
            //请求历史列表
            ObdeliaSdk.getInstance().requestUrlHistory(new NewsParser("", false), historyListener);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyView.setLayoutManager(layoutManager);
        // The adapter is created here but attached only after items are known, in loadHistory or
        // historyListener.
        historyAdapter = new HistoryAdapter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unregisters the row listener so that player events stop updating this list after it
        // closes.
        PlayerManager.getInstance().setListener(null);
        historyListener = null;
    }

}
