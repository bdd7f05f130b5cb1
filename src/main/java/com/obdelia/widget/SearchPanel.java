/*
 * Drives a search panel embedded in the home activity's layout. It binds the panel's views, keeps
 * a persisted history of at most 10 keywords, sends searches to ObdeliaSdk and swaps the
 * RecyclerView adapter to match the result. Opening the panel shows the history list and registers
 * a player listener. A keyword, whether typed or tapped from history, goes through performSearch;
 * its callback picks a no-, single- or multi-publisher adapter, or requests recommendations when
 * the search reports no hit. highlightIndex and hasSpecialItem are shared between the show methods
 * and the item decoration, which draws the highlighted row at full width.
 */
package com.obdelia.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.activity.HomeActivity;
import com.obdelia.activity.adapter.SearchHistoryAdapter;
import com.obdelia.activity.adapter.SearchMultiPublisherAdapter;
import com.obdelia.activity.adapter.SearchNoPublisherAdapter;
import com.obdelia.activity.adapter.SearchRecommendAdapter;
import com.obdelia.activity.adapter.SearchSinglePublisherAdapter;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionRecParser;
import com.obdelia.parser.SearchParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.view.PlayProgressView;
import com.obdelia.store.CommonUtils;

import core.resource.ResourceHelper;
import com.obdelia.letingsdk.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 */

public class SearchPanel {
    private Activity activity;
    private View rootView;
    private ImageView userButton;
    private EditText searchInput;
    private RecyclerView resultRecyclerView;

    private List<String> searchHistory = new ArrayList<>(); // 搜索历史数据
    private int highlightIndex; // 搜索结果中要重点显示的item在列表中的位置
    private boolean hasSpecialItem; // 重点显示的item范围比普通item要更宽，不留左右间隙
    private InputMethodManager inputMethodManager;
    private SearchHistoryAdapter searchHistoryAdapter; // 搜索历史列表adapter

    /**
     * All views are looked up on the activity, so the panel must be created after the activity's
     * content containing them is set. The activity must also be a HomeActivity, because the exit
     * button casts it to one.
     */
    public SearchPanel(Activity activity) {
        this.activity = activity;
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        rootView = activity.findViewById(R.id.view_search_root);
        userButton = activity.findViewById(R.id.view_search_user);
        searchInput = activity.findViewById(R.id.view_search_input);
        resultRecyclerView = activity.findViewById(R.id.view_search_recycler);

        userButton.setOnClickListener(new View.OnClickListener() { // 头像个人中心按钮被点击
            @Override
            public void onClick(View view) {
                // 打开侧滑
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                drawer.openDrawer(activity.findViewById(R.id.nav_view));
            }
        });
        activity.findViewById(R.id.view_search_exit).setOnClickListener(new View.OnClickListener() { // 取消搜索
            @Override
            public void onClick(View view) {
                // 先收起搜索面板
                close();
                // 再通知首页关闭搜索
                ((HomeActivity) activity).closeSearchView();
            }
        });
        activity.findViewById(R.id.bar_searchview).setOnClickListener(new View.OnClickListener() { // 聚焦输入框，历史搜索列表展开
            @Override
            public void onClick(View view) {
                open();
            }
        });

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // Every row gets dp15 side margins and a dp9 top gap. The row at highlightIndex loses its
        // side margins only while hasSpecialItem is set, and the last row also gets a dp9 bottom
        // gap. For example, with 5 items, position 4 satisfies getItemCount() == 4 + 1 and gets
        // the bottom gap.
        resultRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                outRect.left = ResourceHelper.getDimensionPixelSize(R.dimen.dp15);
                outRect.top = ResourceHelper.getDimensionPixelSize(R.dimen.dp9);
                outRect.right = ResourceHelper.getDimensionPixelSize(R.dimen.dp15);

                if (hasSpecialItem && highlightIndex == position) {
                    outRect.left = 0;
                    outRect.right = 0;
                }
                if (resultRecyclerView.getAdapter().getItemCount() == position + 1) { // 最后一个item，下方再加一点空隙
                    outRect.bottom = ResourceHelper.getDimensionPixelSize(R.dimen.dp9);
                }
            }
        });

        // 输入框的回车搜索事件处理
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The trimmed text is checked first, so an empty or whitespace-only query is never
                // searched, whatever action the keyboard sent.
                String keyword = v.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    return false;
                }
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Clearing the adapter removes the old list while the request is pending. The
                    // search callback installs the new adapter.
                    resultRecyclerView.setAdapter(null);
                    performSearch(keyword);
                    return true;
                }
                return false;
            }
        });

        // 从本地加载历史搜索数据
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread and replaces the list reference. The history adapter
                // is created lazily in showHistory and keeps whichever list it was given at that
                // time.
                searchHistory = SdkPreferences.getInstance().getStringList(SdkPreferences.searchHistoryKey);
            }
        });
    }

    // 加载用户图像
    public void loadUserAvatar(String userAvatar) {
        // Glide shows the default icon while the image loads and when the URL is null, and crops
        // the image to a circle.
        Glide.with(userButton)
                .load(userAvatar)
                .placeholder(R.drawable.commn_nav_icon_infor)
                .fallback(R.drawable.commn_nav_icon_infor)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(userButton);
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    // 搜索页已经显示，那么就收起来，并返回true。否则什么也不做，返回false
    public boolean dismissIfVisible() {
        // Returning true tells the caller that the panel was closed, so the caller can skip its
        // own handling.
        if (rootView.getVisibility() == View.VISIBLE) {
            close();
            return true;
        }
        return false;
    }

    // 开始键盘搜索输入
    private void open() {
        rootView.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        // toggleSoftInput brings the keyboard up when it is hidden, after focus has moved to the
        // input.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        showHistory();

        // The player listener and the SEARCH pending type are set on every open, and close does
        // not undo them.
        PlayerManager.getInstance().setListener(playerListener);
        PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.SEARCH);
    }

    // 取消搜索
    private void close() {
        // INVISIBLE, unlike GONE, keeps the panel's space in the layout. Clearing the text means
        // the next open starts with an empty input.
        searchInput.setText("");
        rootView.setVisibility(View.INVISIBLE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    // 展示搜索历史列表
    private void showHistory() {
        // The history list has no highlighted row, so the flag is cleared before the adapter is
        // set.
        hasSpecialItem = false;

        // The adapter is built on the first open only and reused afterwards. It shows the list
        // object that searchHistory referenced at that moment.
        if (null == searchHistoryAdapter) {
            searchHistoryAdapter = new SearchHistoryAdapter(activity, searchHistory, historyClickListener);
        }
        resultRecyclerView.setAdapter(searchHistoryAdapter);
    }

    // 历史搜索列表列点击事件处理
    private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The row position indexes searchHistory directly, so the adapter must list entries in
            // the same order as the list.
            String keyword = searchHistory.get(position);
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            resultRecyclerView.setAdapter(null);
            performSearch(keyword);
        }
    };

    // 执行搜索
    private void performSearch(String keyword) {
        // Removing the keyword first and then inserting it at index 0 moves a repeated keyword to
        // the front instead of duplicating it. For example, history [a, b, c] searched for b
        // becomes [b, a, c].
        searchHistory.remove(keyword);
        searchHistory.add(0, keyword);
        // 只允许存10条
        while (10 < searchHistory.size()) {
            // A new keyword added to a full list of 10 gives 11 entries, and this loop then drops
            // index 10, the oldest entry.
            searchHistory.remove(10);
        }
        // The same list object is written from a background thread after the in-memory update
        // above.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 存到本地
                SdkPreferences.getInstance().putStringList(SdkPreferences.searchHistoryKey, searchHistory);
            }
        });

        // 开始查询
        ObdeliaSdk.getInstance().requestSearch(keyword, new SearchParser(), searchCallback);
    }

    // 搜索回调处理
    private SdkTypes.OperationListener searchCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState resultState, int errorCountWhileOffline) {
            // On error a toast is shown and the panel keeps the null adapter set before the search
            // started.
            if (SdkTypes.ResultState.STATE_ERROR == resultState) {
                Toast.makeText(activity, "\u641c\u7d22\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                return;
            }

            // The result is read from MemoryStore under KEY_SEARCHDATA rather than from the
            // callback arguments, and hasMore serves as the hit flag.
            HelperConstants.CatalogPage pageData = (HelperConstants.CatalogPage) MemoryStore.get(HelperConstants.StorageKey.KEY_SEARCHDATA);
            if (pageData.hasMore) { // 搜索成功
                // The publisher count selects the layout. 0 shows only news items, 1 shows one
                // publisher header above the items, and 2 or more shows the multi-publisher list.
                int publisherCount = pageData.catalogs.size();
                if (0 == publisherCount) { // 没有对应号主
                    showNoPublisherResults(pageData.channels);
                } else if (1 == publisherCount) {
                    showSinglePublisherResult(pageData.catalogs.get(0), pageData.channels);
                } else {
                    showMultiPublisherResults(pageData.catalogs, pageData.channels);
                }
            } else { // 搜索失败，使用推荐
                // When there is no hit, recommendations are requested instead and shown by
                // attentionCallback.
                ObdeliaSdk.getInstance().requestLthaoRec(new AttentionRecParser(), attentionCallback);
            }
        }
    };
    private SdkTypes.OperationListener attentionCallback = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState resultState, int errorCountWhileOffline) {
            if (SdkTypes.ResultState.STATE_ERROR == resultState) {
                Toast.makeText(activity, "\u641c\u7d22\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                return;
            }

            // The recommendation list is likewise read from MemoryStore, under KEY_ATTENTION_REC.
            List<HelperConstants.ItemInfo> datas = (List<HelperConstants.ItemInfo>) MemoryStore.get(HelperConstants.StorageKey.KEY_ATTENTION_REC);
            showRecommendations(datas);
        }
    };

    // 展示多号主搜索结果
    private void showMultiPublisherResults(List<HelperConstants.ItemInfo> publishers, List<NewsItem> newsItems) {
        // The first row of the multi-publisher list is the one drawn without side margins.
        highlightIndex = 0;
        hasSpecialItem = true;

        resultRecyclerView.setAdapter(new SearchMultiPublisherAdapter(activity, publishers, newsItems));
    }

    // 展示单号主搜索结果
    private void showSinglePublisherResult(HelperConstants.ItemInfo publisher, List<NewsItem> newsItems) {
        hasSpecialItem = false;
        resultRecyclerView.setAdapter(new SearchSinglePublisherAdapter(activity, publisher, newsItems));
    }

    // 没有号主的搜索结果
    private void showNoPublisherResults(List<NewsItem> newsItems) {
        hasSpecialItem = false;
        resultRecyclerView.setAdapter(new SearchNoPublisherAdapter(activity, newsItems));
    }

    // 展示推荐结果
    private void showRecommendations(List<HelperConstants.ItemInfo> publishers) {
        // Position 1 is widened only when there is more than one publisher. For example, 3
        // publishers set hasSpecialItem to true, while 1 publisher leaves every row with the
        // standard margins.
        highlightIndex = 1;
        hasSpecialItem = 1 < publishers.size();
        resultRecyclerView.setAdapter(new SearchRecommendAdapter(activity, publishers));
    }

    private PlayerManager.ItemListener playerListener = new PlayerManager.ItemListener() {
        @Override
        public void onItemStateChanged(int position, int state) {
            List<NewsItem> cachedItems = AppStateManager.getInstance().cachedItems;
            // Positions are checked against AppStateManager's cached items. The matching entry
            // supplies the duration text that state 4 restores.
            if (cachedItems == null || position < 0 || position >= cachedItems.size()) {
                return;
            }
            NewsItem item = cachedItems.get(position);
            if (item == null) {
                return;
            }
            // +1处理是因为search recyclerView多了一个header
            position = resultRecyclerView.getAdapter() instanceof SearchSinglePublisherAdapter ||
                    resultRecyclerView.getAdapter() instanceof SearchMultiPublisherAdapter ? position + 1 : position;
            // Example: player position 2 maps to row 3 in a single- or multi-publisher list and
            // stays 2 otherwise.
            LinearLayoutManager lm = (LinearLayoutManager) resultRecyclerView.getLayoutManager();
            // findViewByPosition returns null for rows that are not currently laid out, so
            // off-screen items are not updated here.
            View child = lm.findViewByPosition(position);
            if (child == null) {
                return;
            }
            // Each child view is null-checked because the row at this position may use a layout
            // that lacks it.
            TextView title = child.findViewById(R.id.news_item_title);
            ImageView playButton = child.findViewById(R.id.news_item_play_btn);
            TextView playTotalTime = child.findViewById(R.id.news_item_play_total_time);
            TextView playTime = child.findViewById(R.id.news_item_play_time);
            PlayProgressView progress = child.findViewById(R.id.news_item_play_progress);
            // Only states 1, 2 and 4 change the row; any other value leaves it untouched. State 1
            // colors the title, shows the pause icon and enables dragging, and state 2 shows the
            // start icon and enables dragging. State 4 resets the title color, icon, both times
            // and the progress, and disables dragging.
            switch (state) {
                case 1:
                    if (title != null) {
                        title.setTextColor(Color.parseColor("#DE3131"));
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play_pause);
                    }
                    if (progress != null) {
                        progress.setCanDragFlag(true);
                    }
                    break;
                case 2:
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play_start);
                    }
                    if (progress != null) {
                        progress.setCanDragFlag(true);
                    }
                    break;
                case 4:
                    if (title != null) {
                        title.setTextColor(Color.parseColor("#9B9B9B"));
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.play_start);
                    }
                    if (playTotalTime != null) {
                        playTotalTime.setText(item.hms);
                    }
                    if (playTime != null) {
                        playTime.setText("00:00");
                    }
                    if (progress != null) {
                        progress.setCanDragFlag(false);
                        progress.setProgress(0);
                    }
                    break;
            }
        }

        // Unlike onItemStateChanged, progress updates skip the cached-items check and go straight
        // to the header-adjusted row.
        @Override
        public void onItemProgress(int position, int progress, int maxProgress) {
            // +1处理是因为search recyclerView多了一个header
            position = resultRecyclerView.getAdapter() instanceof SearchSinglePublisherAdapter ||
                    resultRecyclerView.getAdapter() instanceof SearchMultiPublisherAdapter ? position + 1 : position;
            LinearLayoutManager lm = (LinearLayoutManager) resultRecyclerView.getLayoutManager();
            View child = lm.findViewByPosition(position);
            if (child == null) {
                return;
            }
            TextView playTime = child.findViewById(R.id.news_item_play_time);
            PlayProgressView playProgress = child.findViewById(R.id.news_item_play_progress);

            if (playTime != null) {
                playTime.setText(CommonUtils.formatMilliseconds(progress));
            }
            if (playProgress == null) {
                return;
            }
            // Integer division gives a whole percentage: 45000 of 180000 gives 25. A non-positive
            // maximum yields 0 instead of dividing by zero.
            int percent = maxProgress > 0 ? (progress * 100 / maxProgress) : 0;
            playProgress.setProgress(percent);
        }
    };
}
