/*
 * Drives one channel page of the home screen: a vertical list of the channel's cached news, an
 * empty view, a region picker and a recommendation panel. bind stores the channel in the catalog
 * field, which the scroll listener and dataListener read later, and refreshList then picks what to
 * show from AppStateManager's catalogCache. The first refresh wraps a new NewsAdapter in a
 * LoadMoreWrapper, and later binds of the same holder re-filter that wrapper. Reaching the list
 * end calls PublisherLoader.fetchPublishers, whose result comes back through dataListener into
 * refreshList(false).
 */
package com.obdelia.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.RegionActivity;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionRecParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;
import com.obdelia.widget.RecommendAttentionView;
import com.obdelia.widget.page.EndlessRecyclerOnScrollListener;
import com.obdelia.widget.page.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

public class HomePageHolder extends RecyclerView.ViewHolder {
    RecyclerView recyclerView;
    ChannelInfo catalog;
    Fragment fragment;
    LoadMoreWrapper loadMoreWrapper;
    View emptyView;
    RecommendAttentionView attentionView;

    private Handler handler = new Handler();

    public HomePageHolder(View view, Fragment fragment) {
        super(view);
        this.fragment = fragment;

        recyclerView = view.findViewById(R.id.home_news_view);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(fragment) {
            @Override
            public void onLoadMore() {
                // Loads more for whichever channel is bound when the end is reached; the outcome
                // arrives at dataListener, not here.
                PublisherLoader.fetchPublishers(catalog, dataListener);
            }

            @Override
            public void onScrolledDistance(int dis) {

            }

            @Override
            public void onScrollStateChanged(final RecyclerView recycler, int newState) {
                super.onScrollStateChanged(recycler, newState);
                // Any scroll state change drops a snap still waiting from an earlier idle, so a
                // new drag is not interrupted by a stale smoothScrollBy.
                handler.removeCallbacksAndMessages(null);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // snap to whichever item covers most of the top edge
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    View firstView = layoutManager.findViewByPosition(firstPosition);
                    View scrollView = null;
                    if (firstView != null) {
                        // Example: a 400 px item whose top is at -250 is more than half off screen
                        // (250 > 200), so the next item is the target; at -150 the first item
                        // itself is scrolled back into place.
                        if (Math.abs(firstView.getTop()) > (firstView.getHeight() / 2)) {
                            // findViewByPosition returns null if the next item is not laid out,
                            // and then no snap happens.
                            scrollView = layoutManager.findViewByPosition(firstPosition + 1);
                        } else {
                            scrollView = firstView;
                        }
                    }
                    if (scrollView != null) {
                        // The target's top relative to the list is the distance to scroll:
                        // positive moves the list forward, negative (the -150 case) scrolls back.
                        int scrollY = scrollView.getTop();
                        Log.d("HomePageHolder", "onScrollStateChanged scrollY:" +scrollY);
                        if (scrollY == 0) {
                            return;
                        }
                        // Runs after 500 ms rather than at once; a further scroll state change
                        // before then cancels it through removeCallbacksAndMessages.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recycler.smoothScrollBy(0, scrollY);
                            }
                        }, 500);
                    }
                }
            }
        });
        emptyView = view.findViewById(R.id.home_empty_view);
        ObdeliaLog.logInfo("emptyview init hide");

        regionView = view.findViewById(R.id.region_local);
        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 6 is what the hosting activity receives with the result; the cast
                // requires the view's context to be an Activity.
                Intent intent = new Intent(itemView.getContext(), RegionActivity.class);
                ((Activity)regionView.getContext()).startActivityForResult(intent, 6);
            }
        });

        // Assigned after the scroll listener is registered; the listener reads this field only
        // when a scroll state change arrives.
        layoutManager = new LinearLayoutManager(itemView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());

        attentionView = view.findViewById(R.id.home_recommend_attention_view);
    }

    /**
     * When needRefreshFrist is set, a load is expected, so an empty cache does not yet show the
     * empty view; dataListener later refreshes with false.
     */
    public void bind(ChannelInfo catalog, boolean needRefreshFrist) {
        this.catalog = catalog;

        updateRegionVisibility();
        refreshList(needRefreshFrist);
    }

    /**
     * Runs only for the key compared below. A successful attention-list request with no sources
     * leads to a recommendation request: a non-empty result shows attentionView, while an empty or
     * failed one shows emptyView. A failed attention-list request changes neither view.
     */
    private void loadAttentionRecommend() {
        if (catalog != null && "com.obdelia.parser.catalog_id_guanzhu".equals(catalog.key)) {
            ObdeliaSdk.getInstance().requestAttentionList(new SdkTypes.OperationListener() {
                @Override
                public void onResult(SdkTypes.ResultState state, int code) {
                    if (SdkTypes.ResultState.STATE_SUCCESS == state) {
                        List<Object> sourceItems = new ArrayList<>(SourceListParser.getInstance().sources);
                        if (sourceItems.size() == 0) {
                            ObdeliaSdk.getInstance().requestLthaoRec(new AttentionRecParser(), new SdkTypes.OperationListener() {
                                @Override
                                public void onResult(SdkTypes.ResultState state, int code) {
                                    if (SdkTypes.ResultState.STATE_SUCCESS == state) {
                                        // The callback carries only a state, so the
                                        // recommendations are read from MemoryStore under
                                        // KEY_ATTENTION_REC.
                                        List result = (List)
                                                MemoryStore.get(HelperConstants.StorageKey.KEY_ATTENTION_REC);
                                        if (result != null && result.size() > 0) {
                                            attentionView.setVisibility(View.VISIBLE);
                                            attentionView.setData(result);
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            attentionView.setVisibility(View.GONE);
                        }
                    }
                }
            });

        } else {
            attentionView.setVisibility(View.GONE);
        }
    }

    LinearLayoutManager layoutManager;

    View regionView;

    /**
     * Reads catalog.key without a null check, so bind needs a channel with a non-null key.
     */
    private void updateRegionVisibility() {
        // only this catalog offers the region picker
        if (catalog.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
            regionView.setVisibility(View.VISIBLE);

        } else {
            regionView.setVisibility(View.GONE);
        }
    }

    /**
     * Both the empty-view decision and the adapter setup read the cached list for catalog.key;
     * null and empty lists are treated alike.
     */
    private void refreshList(boolean needRefresh) {
        List<NewsItem> items = AppStateManager.getInstance().catalogCache.getCatalog(catalog.key);
        if (items == null || items.isEmpty()) {
            loadAttentionRecommend();

            if (!needRefresh) {
                ObdeliaLog.logInfo("emptyview show");
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            ObdeliaLog.logInfo("emptyview hide");
            // INVISIBLE rather than GONE keeps the empty view's space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
            attentionView.setVisibility(View.GONE);
        }
        // Null only on the first refresh of this holder; a recycled holder bound to another
        // channel keeps its wrapper and re-filters it for the new key.
        if (loadMoreWrapper == null) {
            ObdeliaLog.logInfo("emptyview mAdapter");
            NewsAdapter adapter = new NewsAdapter(catalog.key, recyclerView, fragment.getActivity());
            loadMoreWrapper = new LoadMoreWrapper(adapter);

            recyclerView.setAdapter(loadMoreWrapper);
            List<NewsItem> itemList = AppStateManager.getInstance().catalogCache.getCatalog(catalog.key);
            // PlayerManager.autoPlay is shared and set as soon as auto-play starts, so it fires
            // once until the flag is cleared elsewhere. The preference defaults to 1 (on), and
            // playback starts at item 0 only for the selected channel.
            if (!PlayerManager.getInstance().autoPlay && itemList != null && !itemList.isEmpty()) {
                int autoPlay = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.autoPlayKey, 1);
                ChannelInfo selected = PlayerManager.getInstance().getSelectedChannel();
                if (selected != null && catalog.key.equals(selected.key) && autoPlay == 1) {
                    PlayerManager.getInstance().autoPlay = true;
                    PlayerManager.getInstance().openCategory(catalog.key, 0);
                }
            }
        } else {
            ObdeliaLog.logInfo("emptyview mAdapter not null");
            loadMoreWrapper.filterNews(catalog.key);
            loadMoreWrapper.notifyDataSetChanged();

            String catalogId = PlayerManager.getInstance().categoryId;
            List<NewsItem> itemList = AppStateManager.getInstance().catalogCache.getCatalog(catalog.key);
            if (!PlayerManager.getInstance().autoPlay && itemList != null && !itemList.isEmpty()) {
                int autoPlay = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.autoPlayKey, 1);
                ChannelInfo selected = PlayerManager.getInstance().getSelectedChannel();
                if (selected != null && catalog.key.equals(selected.key) && autoPlay == 1) {
                    PlayerManager.getInstance().autoPlay = true;
                    PlayerManager.getInstance().openCategory(catalog.key, 0);
                }
            } else if (PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.HOME) && catalog.key.equals(catalogId)) {
                PlayController.getInstance().updatePlaylist(AppStateManager.getInstance().catalogCache.getCatalog(catalogId));
            }

        }

    }
    /**
     * Gives every row a dp7 inset left and right and only the first row (layout position 0) a dp7
     * gap on top; bottoms are always zero.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) == 0) {
                // getDimensionPixelSize rounds the top inset, while the side insets use
                // getDimensionPixelOffset, which truncates.
                outRect.top = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.bottom = 0;
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            outRect.left = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.dp7);
            outRect.right = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.dp7);

        }
    }


    /**
     * Ignores state and code: success and failure both re-run refreshList(false), so a load that
     * leaves the cache empty ends with the empty view shown.
     */
    SdkTypes.OperationListener dataListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState state, int code) {
            ObdeliaLog.logInfo("emptyview netdata setdata");
            refreshList(false);
        }
    };

}
