/*
 * A horizontal pager of channel pages, each holding its own vertical news list; page i shows
 * AppStateManager.historyItems entry i. When a swipe settles, the fragment records the page,
 * redraws its nested list, loads the channel's publishers if none are cached, and reports the page
 * index. Pull-to-refresh forces a reload. If that channel is the one the player has open, playback
 * is released first and reopened at item 0 once the data returns. On resume it registers a
 * PlayerManager.ItemListener that paints progress, times and button state directly onto rows of
 * the visible page.
 */
package com.obdelia.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.HomePageAdapter;
import com.obdelia.activity.fragment.adapter.HomePageHolder;
import com.obdelia.activity.fragment.adapter.PublisherLoader;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;
import com.obdelia.player.view.PlayProgressView;
import com.obdelia.widget.NewsAdItemView;
import com.obdelia.widget.recycle.HomeSwipeRefreshLayout;

import java.util.List;

public class HomeNewsPageFragment extends Fragment {
    /**
     * Receives a page index after a swipe settles, and also from scrollToHighlightedItem.
     */
    public interface PageSelectListener {
        public void onPageSelected(int position);
    }
    /**
     * Bundle key for the page shown first; setupPager reads it with a default of 0.
     */
    public static final String POSITION_ARG_KEY = "DEFAULT_SELECTED_POSITION";
    LinearLayoutManager layoutManager;
    HomePageAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Index into historyItems of the chosen page. It is set from the arguments, a settled swipe or
     * selectPosition, and both refresh paths read it.
     */
    int selectedPosition;
    PageSelectListener pageSelectListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_news_fragment, null);
        HomeSwipeRefreshLayout swipeLayout = view.findViewById(R.id.home_news_swipe);
        setupSwipeRefresh(swipeLayout);

        recyclerView = view.findViewById(R.id.home_news_recycle_root);
        setupPager(container);

        return view;
    }

    /**
     * 配置 SwipeRefreshLayout
     */
    private void setupSwipeRefresh(HomeSwipeRefreshLayout swipeLayout) {
        swipeLayout.setColorSchemeResources(R.color.colorAccent);
        // The pull has to travel 300 pixels before a refresh fires.
        swipeLayout.setDistanceToTriggerSync(300);
        swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCurrentPage();
                // The spinner stops at once; the reload finishes later in holderRefreshListener.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 刷新当前页面
     */
    private void refreshCurrentPage() {
        // An index outside historyItems makes the pull a no-op.
        if (selectedPosition < 0 || selectedPosition >= AppStateManager.getInstance().historyItems.size()) {
            return;
        }
        ChannelInfo item = AppStateManager.getInstance().historyItems.get(selectedPosition);
        String categoryId = PlayerManager.getInstance().categoryId;
        // Playback is released only when the refreshed channel is the one open in the player, and
        // holderRefreshListener reopens it after the reload.
        if (!TextUtils.isEmpty(categoryId) && categoryId.equals(item.key)) {
            PlayerManager.getInstance().release();
        }
        PublisherLoader.fetchPublishersForced(item, holderRefreshListener);
        // A first page empties the followed list as it is asked, so the list is told at once.
        refreshChildAdapter(selectedPosition);
    }

    private void setupPager(@Nullable ViewGroup container) {
        // A horizontal layout together with PagerSnapHelper makes each channel page snap fully
        // into view.
        layoutManager = new LinearLayoutManager(container.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once a drag or fling has settled, so the pages passed on the way are
                // never loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After snapping, the first visible item is the single page on screen.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    selectedPosition = position;
                    refreshChildAdapter(selectedPosition);
                    ChannelInfo item = AppStateManager.getInstance().historyItems.get(position);

                    // Loads publishers only for a channel that has none yet; pageRefreshListener
                    // then rebinds the visible page.
                    PublisherLoader.fetchPublishersIfEmpty(item, pageRefreshListener);
                    if (pageSelectListener != null) {
                        pageSelectListener.onPageSelected(position);
                    }
                }
            }
        });

        adapter = new HomePageAdapter( this);
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        // The fragment relies on arguments being set; when the key is missing the first page is 0.
        int position = args.getInt(POSITION_ARG_KEY, 0);
        selectedPosition = position;
        recyclerView.scrollToPosition(position);

        // The bounds check keeps a bad argument from reaching historyItems.get.
        if (position >= 0 && position < AppStateManager.getInstance().historyItems.size()) {
            ChannelInfo item = AppStateManager.getInstance().historyItems.get(position);
            PublisherLoader.fetchPublishersIfEmpty(item, pageRefreshListener);
        }
    }



    /**
     * Runs after an if-empty load and rebinds the whole visible page holder.
     */
    SdkTypes.OperationListener pageRefreshListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int resultCode) {
            refreshCurrentHolder();
        }
    };

    /**
     * Runs after a forced reload. It redraws the visible page's nested list and, if that channel
     * is the one playing, opens it again from item 0 to pair with the release in
     * refreshCurrentPage.
     */
    SdkTypes.OperationListener holderRefreshListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int resultCode) {
            int position = layoutManager.findFirstVisibleItemPosition();
            refreshChildAdapter(position);
            // Reads selectedPosition, not the visible page, so a page chosen during the load is
            // the one compared with the player's category.
            ChannelInfo item = AppStateManager.getInstance().historyItems.get(selectedPosition);
            String categoryId = PlayerManager.getInstance().categoryId;
            if (!TextUtils.isEmpty(categoryId) && categoryId.equals(item.key)) {
                PlayerManager.getInstance().openCategory(item.key, 0);
            }
        }
    };

    /**
     * Fetches the holder of the page on screen and binds it to its channel again.
     */
    private void refreshCurrentHolder() {
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            HomePageHolder holder = (HomePageHolder) recyclerView.findContainingViewHolder(view);
            ObdeliaLog.logInfo("emptyview handleRefreshPageHolder");
            holder.bind(AppStateManager.getInstance().historyItems.get(position), false);
        }
    }

    /**
     * Every page layout holds a nested RecyclerView with id home_news_view, and all its rows are
     * redrawn. A page that is not laid out is skipped.
     */
    private void refreshChildAdapter(int position) {
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView rootView = view.findViewById(R.id.home_news_view);
            rootView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Never returns null: a negative visible index is treated as 0, and an index past the list
     * gives a new ChannelInfo.
     */
    private ChannelInfo currentItem() {
        int selectedPosition = layoutManager.findFirstVisibleItemPosition();
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }

        if (selectedPosition < AppStateManager.getInstance().historyItems.size()) {
            final ChannelInfo item = AppStateManager.getInstance().historyItems.get(selectedPosition);
            return item;
        } else {
            return new ChannelInfo();
        }
    }


    /// 数据变化回调[更新进度等]
    private PlayerManager.ItemListener playerListener = new PlayerManager.ItemListener() {
        @Override
        /// 进度回调
        public void onItemProgress(final int itemPosition, final int position, int duration) {
            // Paints rows only when the visible page is the channel being played, so another
            // channel's rows are left alone.
            ChannelInfo item = currentItem();
            if (!PlayerManager.getInstance().categoryId.equals(item.key)) {
                return;
            }

            // itemPosition counts rows inside the nested list of the visible page, not pages.
            int outPos = layoutManager.findFirstVisibleItemPosition();
            LinearLayoutManager manager = (LinearLayoutManager) ((RecyclerView) layoutManager.findViewByPosition(outPos).
                    findViewById(R.id.home_news_view)).getLayoutManager();
            final View view = manager.findViewByPosition(itemPosition);
            if (view == null) {
                return;
            }

            List<NewsItem> items = AppStateManager.getInstance().catalogCache.getCatalog(item.key);
            // Checks itemPosition against this channel's cached catalog: with 5 items, position 5
            // is rejected because the last index is 4.
            if (items == null || items.isEmpty() || itemPosition > items.size() - 1) {
                return;
            }

            NewsItem newsItem = items.get(itemPosition);
            if (newsItem.isAd) {
                return;
            }

            if (view == null) {
                return;
            }

            final PlayProgressView progressView = (PlayProgressView) view.findViewById(R.id.news_item_play_progress);
            TextView playtimeView = view.findViewById(R.id.news_item_play_time);
            TextView totaltimeView = view.findViewById(R.id.news_item_play_total_time);


            if (progressView == null || playtimeView == null || totaltimeView == null) {
                return;
            }

            // position is in milliseconds: 125000 ms is 125 s, which is 2 min 5 s and shows as
            // "02:05".
            int minute = position / 1000 / 60;
            int second = position / 1000 % 60;
            playtimeView.setText(String.format("%02d:%02d", minute, second));

            // The total time comes from PlayController's duration, not the duration argument; a
            // negative value shows as 00:00.
            int totalDuration = PlayController.getInstance().getDuration();
            if (totalDuration < 0) {
                totalDuration = 0;
            }
            totaltimeView.setText(String.format("%02d:%02d", totalDuration / 1000 / 60, totalDuration / 1000 % 60));

            // Integer percent: 30000 of 120000 ms gives 25. A zero duration leaves the bar alone.
            // Multiplying first works while position stays under about 21.4 million ms; past that,
            // 100 * position overflows int.
            if (duration > 0) {
                int tempPro = 100 * position / duration;
                progressView.setProgress(tempPro);
                // The percent is also written to the item in the shared catalog.
                newsItem.progress = tempPro;
            }

            TextView contentTitle = view.findViewById(R.id.news_item_title);
            ImageView playBtn = view.findViewById(R.id.news_item_play_btn);
            // Every progress tick gives the row its playing look: highlight title color and pause
            // icon.
            contentTitle.setTextColor(Color.parseColor("#DE3131"));
            playBtn.setImageResource(R.drawable.play_pause);

        }

        @Override
        /// 更新播放按钮状态回调
        public void onItemStateChanged(final int itemPosition, final int playState) {
            // Runs 50 ms later, so every lookup uses the page and rows visible at that moment, not
            // at the time of the call.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChannelInfo item = currentItem();
                    if (!PlayerManager.getInstance().categoryId.equals(item.key)) {
                        return;
                    }

                    int outPos = layoutManager.findFirstVisibleItemPosition();
                    LinearLayoutManager manager = (LinearLayoutManager) ((RecyclerView) layoutManager.findViewByPosition(outPos).findViewById(R.id.home_news_view)).getLayoutManager();
                    final View view = manager.findViewByPosition(itemPosition);
                    if (view == null) {
                        return;
                    }

                    // When NewsAdItemView.tintTitleByState returns true, the row has been styled
                    // there and gets nothing further.
                    if (NewsAdItemView.tintTitleByState(view, playState)) {
                        return;
                    }

                    List<NewsItem> items = AppStateManager.getInstance().catalogCache.getCatalog(item.key);
                    if (items == null || items.isEmpty() || itemPosition > items.size() - 1) {
                        return;
                    }

                    NewsItem newsItem = items.get(itemPosition);
                    TextView contentTitle = view.findViewById(R.id.news_item_title);
                    ImageView playBtn = view.findViewById(R.id.news_item_play_btn);

                    PlayProgressView progressView = (PlayProgressView) view.findViewById(R.id.news_item_play_progress);
                    if (progressView == null) {
                        return;
                    }
                    // Only states 4, 1 and 2 change the row. State 4 resets the bar, times, drag
                    // and colors; 1 turns on dragging with the playing look; 2 only switches the
                    // icon to play_start. Any other state leaves the row as it is.
                    switch (playState) {
                        case 4:
                            contentTitle.setTextColor(Color.parseColor("#9B9B9B"));
                            playBtn.setImageResource(R.drawable.play_start);
                            TextView playtimeView = view.findViewById(R.id.news_item_play_time);
                            TextView totaltimeView = view.findViewById(R.id.news_item_play_total_time);

                            progressView.setProgress(0);
                            progressView.setCanDragFlag(false);
                            playtimeView.setText("00:00");
                            // After a reset, the total time is the item's stored hms text rather
                            // than the player's duration.
                            totaltimeView.setText(newsItem.hms);
                            break;
                        case 1:
                            progressView.setCanDragFlag(true);
                            contentTitle.setTextColor(Color.parseColor("#DE3131"));
                            playBtn.setImageResource(R.drawable.play_pause);
                            break;
                        case 2:
                            playBtn.setImageResource(R.drawable.play_start);
                            break;
                        default:
                            break;
                    }
                }
            }, 50);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registration is skipped while the player's pending type is SEARCH.
        if (PlayerManager.CategoryType.SEARCH != PlayerManager.getInstance().getPendingType()) {
            PlayerManager.getInstance().setListener(playerListener);
        }
        // The flag is set by onPause, so every return to the foreground redraws each attached
        // nested list once.
        if (pendingSwipeRefresh) {
            pendingSwipeRefresh = false;
            refreshAllChildAdapters();
        }
    }
    boolean pendingSwipeRefresh = false;
    @Override
    public void onPause() {
        super.onPause();
        pendingSwipeRefresh = true;
    }

    public void selectPosition(int position) {
        this.selectedPosition = position;
        // Animated scroll; when it settles, the scroll listener loads the page and reports it.
        recyclerView.smoothScrollToPosition(position);
    }

    public void scrollToPlayingItem() {
        try {
            if (layoutManager == null) {
                return;
            }
            // Works on the nested list of the page now on screen. Any failure in these lookups is
            // caught and printed.
            int position = layoutManager.findFirstVisibleItemPosition();
            RecyclerView rootView = (RecyclerView) layoutManager.findViewByPosition(position).findViewById(R.id.home_news_view);
            int currentItem = PlayerManager.getInstance().getCurrentPosition();
            rootView.scrollToPosition(currentItem);
            LinearLayoutManager liner = (LinearLayoutManager) rootView.getLayoutManager();
            // An offset of 0 puts the current item's top at the list's top, which plain
            // scrollToPosition does not promise.
            liner.scrollToPositionWithOffset(currentItem, 0);
            liner.setStackFromEnd(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the first channel whose key equals the fixed key and forces a reload of its
     * publishers. The listener gets the visible page index, raised to 0 if negative, not that
     * channel's index.
     */
    public void scrollToHighlightedItem() {
        for (int i = 0; i < AppStateManager.getInstance().historyItems.size(); i++) {
            ChannelInfo item = AppStateManager.getInstance().historyItems.get(i);
            if (item.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position < 0) {
                    position = 0;
                }
                PublisherLoader.fetchPublishersForced(item, pageRefreshListener);
                if (null != pageSelectListener) {
                    pageSelectListener.onPageSelected(position);
                }
                break;
            }
        }
    }

    public void refreshAllChildAdapters() {
        // Counts only the pages now attached to the pager; pages not laid out are not redrawn
        // here.
        int height = recyclerView.getChildCount();
        for (int i = 0; i < height; i++) {
            View item = recyclerView.getChildAt(i);
            RecyclerView rootView = item.findViewById(R.id.home_news_view);
            // Pages whose layout has no nested list, or whose list has no adapter yet, are
            // skipped.
            if (rootView != null) {
                RecyclerView.Adapter adapter = rootView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops the reports.
     */
    public void setPageSelectListener(PageSelectListener listener) {
        this.pageSelectListener = listener;
    }

}
