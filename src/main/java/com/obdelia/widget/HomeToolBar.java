/*
 * Home screen toolbar with a round avatar, a playback indicator animation and a horizontal strip
 * of catalog tabs whose data lives in AppStateManager lists. The host inflates it, calls
 * setToolView to hand over the tab RecyclerView and catalog icon, sets a CatalogListener, then
 * calls refreshTabs. refreshTabs rebuilds from cached showingCatalogs or asks ObdeliaSdk for them,
 * and the request's callback also ends in rebuildTabs. rebuildTabs splits catalogs into tab
 * entries (historyItems) and the rest (searchResults), picks the selected one and reports it to
 * the listener. Selection lives both in each ChannelInfo.selected flag and in selectedIndex, and
 * selectTab and setSelectTab(String) also save its key through PreferenceUtils.
 */
package com.obdelia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes.OperationListener;
import com.obdelia.letingsdk.core.SdkTypes.ResultState;
import com.obdelia.module.ChannelInfo;
import com.obdelia.parser.CatalogParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;
import com.obdelia.store.PreferenceUtils;

public class HomeToolBar extends Toolbar {
    static final String TAG = "HomeToolBar";

    ImageView headView, catalogButton, playStatusView;
    RecyclerView tabRecycler;
    AnimationDrawable playIndicator;
    private CatalogListener catalogListener;
    private PlayController.QueueListener queueListener;
    TabAdapter tabAdapter;
    /**
     * Index into historyItems of the selected tab; written by rebuildTabs, selectTab and
     * setSelectTab(String), and passed to the listener when a selection is reported.
     */
    int selectedIndex;

    public HomeToolBar(Context context) {
        super(context);
    }

    public HomeToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headView = findViewById(R.id.bar_head);
        playStatusView = findViewById(R.id.bar_play_status);

        // The animation is started at once, so the indicator runs from inflation until the first
        // pause or stop event.
        playIndicator = (AnimationDrawable) getResources().getDrawable(R.drawable.setting_play_indicator);
        playStatusView.setImageDrawable(playIndicator);
        playIndicator.start();
        playStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonClick();
            }
        });

        // Kept in a field so onDetachedFromWindow can unregister it from the PlayController
        // singleton; only start, pause and stop events change the indicator.
        PlayController.getInstance().addListener(queueListener = new PlayController.QueueListener() {
            @Override
            public void onProgress(int position, int songPosition, int songDuration) {

            }

            @Override
            public void onTrackStarted(int position) {
                updateIndicator(true);
            }

            @Override
            public void onTrackCompleted(int position) {

            }

            @Override
            public void onTrackPaused(int position) {
                updateIndicator(false);
            }

            @Override
            public void onTrackStopped(int position) {
                updateIndicator(false);
            }

            private void updateIndicator(final boolean state){
                // View.postDelayed runs the toggle 20 ms later on the UI thread, where the
                // drawable can be started or stopped.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null != playIndicator){
                            if(state) {
                                playIndicator.start();
                            } else {
                                playIndicator.stop();
                            }
                        }
                    }
                }, 20);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the singleton would keep calling into, and referencing, a detached
        // toolbar.
        PlayController.getInstance().removeListener(queueListener);
        super.onDetachedFromWindow();
    }

    public void refreshTabs(){
        // Cached catalogs are reused; only an empty list triggers an SDK request, answered through
        // stateListener.
        if(AppStateManager.getInstance().showingCatalogs.size() > 0){
            rebuildTabs();
        } else {
            ObdeliaSdk.getInstance().requestCatalogsRegion(new CatalogParser(), stateListener);
        }
    }

    public void setToolView(RecyclerView rc, ImageView icon){
        this.tabRecycler = rc;
        this.catalogButton = icon;
        // setToolView must run before rebuildTabs, which sets the adapter on tabRecycler and would
        // otherwise hit a null field.
        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabRecycler.addItemDecoration(new SpacingItemDecoration());
        catalogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != catalogListener){
                    catalogListener.onCatalogClick();
                }
            }
        });
    }

    OperationListener stateListener = new OperationListener() {
        @Override
        public void onResult(ResultState state, int operationId) {
            // Runs whatever the ResultState is; when exactly one catalog exists it is forced
            // selected before the tabs are rebuilt.
            if(AppStateManager.getInstance().showingCatalogs.size() == 1){
                ObdeliaLog.logWithTag(TAG, "State:" + state);
                AppStateManager.getInstance().showingCatalogs.get(0).selected = true;
            }
            rebuildTabs();
        }
    };

    private void rebuildTabs(){
        // Both derived lists are cleared first so repeated rebuilds do not duplicate entries.
        AppStateManager.getInstance().historyItems.clear();
        AppStateManager.getInstance().searchResults.clear();
        ChannelInfo selectItem = null;
        for (ChannelInfo bean : AppStateManager.getInstance().showingCatalogs){
            // Status 1 marks a catalog shown as a tab; only those can become selectItem inside
            // this loop.
            if(bean.status == 1){
                AppStateManager.getInstance().historyItems.add(bean);
                if(bean.selected){
                    selectItem = bean;
                }
            } else {
                AppStateManager.getInstance().searchResults.add(bean);
            }
        }
        // Falls back to the first catalog overall, which may not be a tab; then no key matches
        // below and selectIndex stays 0. With no catalogs at all the method returns and the old
        // adapter stays.
        if(null == selectItem){
            if(AppStateManager.getInstance().showingCatalogs.size() > 0){
                selectItem = AppStateManager.getInstance().showingCatalogs.get(0);
            } else {
                return;
            }
        }
        // A new adapter per rebuild; it reads historyItems directly, so it shows the lists just
        // rebuilt.
        tabAdapter = new TabAdapter();
        tabRecycler.setAdapter(tabAdapter);
        int selectIndex = 0;
        for (int i = 0; i < AppStateManager.getInstance().historyItems.size(); i++){
            if(AppStateManager.getInstance().historyItems.get(i).key.equals(selectItem.key)){
                selectedIndex = i;
                selectIndex = i;
                break;
            }
        }
        // Only a tab past the third is scrolled to; for example selectIndex 5 scrolls to tab 5,
        // while indexes 0 to 2 leave the strip where it is.
        if(selectIndex > 2){
            tabRecycler.scrollToPosition(selectIndex);
        }
        if(null != catalogListener){
            catalogListener.onTabSelected(selectItem, selectIndex);
        }
    }

    public void setCatalogTooBarListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * The placeholder icon shows while loading and is also used when url is null (Glide fallback);
     * the loaded image is cropped to a circle.
     */
    public void loadHeadImage(String url){
        RequestBuilder<Drawable> error = Glide.with(this)
                .load(url)
                .placeholder(R.drawable.commn_nav_icon_infor)
                .fallback(R.drawable.commn_nav_icon_infor);
        error.apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headView);
    }

    class TabAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout_ attributes on the item root are ignored and
            // RecyclerView supplies default params.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tool_bar_item, null, false);
            return new TabViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            TabViewHolder realHolder = (TabViewHolder) holder;
            ChannelInfo bean = AppStateManager.getInstance().historyItems.get(position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the int overload, which updates flags, saved key, scroll and
                    // indicator; the listener then gets a null channel and must look the tab up by
                    // index, and it must be set before any tab is clicked.
                    setSelectTab(position);
                    catalogListener.onTabSelected(null, selectedIndex);
                }
            });
            realHolder.titleView.setText(bean.title);
            // The selected tab is drawn red with fake bold text; every other tab is reset to black
            // and normal weight, since holders are reused.
            if(bean.selected){
                realHolder.titleView.setTextColor(Color.RED);
                realHolder.titleView.getPaint().setFakeBoldText(true);
            } else {
                realHolder.titleView.setTextColor(Color.BLACK);
                realHolder.titleView.getPaint().setFakeBoldText(false);
            }
        }

        @Override
        public int getItemCount() {
            return AppStateManager.getInstance().historyItems.size();
        }

        class TabViewHolder extends RecyclerView.ViewHolder{
            TextView titleView;

            public TabViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.home_tool_bar_title);
            }
        }
    }

    /**
     * Clears every selected flag in historyItems, marks only the one at position, and saves its
     * key as the last selected catalog; position must be a valid index.
     */
    private void selectTab(int position){
        for (ChannelInfo info : AppStateManager.getInstance().historyItems){
            info.selected = false;
        }
        ChannelInfo newSelectd = AppStateManager.getInstance().historyItems.get(position);
        newSelectd.selected = true;
        selectedIndex = position;
        PreferenceUtils.setLastSelectedCatalog(App.context, newSelectd.key);
    }

    private void syncSelectedTab(){
        int index = -1;
        for (int i = 0; i < AppStateManager.getInstance().historyItems.size(); i++){
            // Matches the tab whose key equals PlayerManager's current categoryId; with no match
            // nothing changes.
            if(AppStateManager.getInstance().historyItems.get(i).key.equals(PlayerManager.getInstance().categoryId)){
                index = i;
                break;
            }
        }
        if(index != -1){
            selectTab(index);
            tabAdapter.notifyDataSetChanged();
            tabRecycler.smoothScrollToPosition(index);
        }
    }

    public void showPlayStatus(){
        showPlayIndicator();
    }

    /**
     * Does nothing without a listener; otherwise aligns the tabs with the playing category,
     * reports the selection, and 500 ms later tells the listener the catalog is dismissed.
     */
    public void onPlayButtonClick(){
        if(null != catalogListener){
            syncSelectedTab();
            catalogListener.onTabSelected(null, selectedIndex);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    catalogListener.onCatalogDismissed();
                }
            }, 500);
        }
    }

    private void showPlayIndicator(){
        // Posted so the visibility change runs on the UI thread.
        playStatusView.post(new Runnable() {
            @Override
            public void run() {
                playStatusView.setVisibility(VISIBLE);
            }
        });
    }

    public void setSelectTab(String catalogKey){
        // An empty key takes the second branch, which keeps or clamps the current index instead of
        // searching.
        boolean lastElement = TextUtils.isEmpty(catalogKey);
        if(!lastElement){
            ChannelInfo channel = null;
            int index = -1;
            for (int i = 0; i < AppStateManager.getInstance().historyItems.size(); i++){
                channel = AppStateManager.getInstance().historyItems.get(i);
                if(channel.key.equals(catalogKey)){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                setSelectTab(index);
                // After the break, channel holds the matched tab, so that is what gets reported.
                catalogListener.onTabSelected(channel, selectedIndex);
            }
        } else {
            // Clears all flags, then reselects by index, clamped to the last tab: with 3 tabs and
            // selectedIndex 4, tab 2 is selected and selectedIndex becomes 2. This branch needs at
            // least one tab.
            ChannelInfo channel = null;
            int size = AppStateManager.getInstance().historyItems.size();
            for (int i = 0; i < size; i++){
                channel = AppStateManager.getInstance().historyItems.get(i);
                channel.selected = false;
            }
            if(selectedIndex > size - 1){
                channel = AppStateManager.getInstance().historyItems.get(size - 1);
                channel.selected = true;
                selectedIndex = size - 1;
                catalogListener.onTabSelected(channel, selectedIndex);
                PreferenceUtils.setLastSelectedCatalog(App.context, channel.key);
            } else {
                channel = AppStateManager.getInstance().historyItems.get(selectedIndex);
                channel.selected = true;
                catalogListener.onTabSelected(channel, selectedIndex);
                PreferenceUtils.setLastSelectedCatalog(App.context, channel.key);
            }
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as selectTab, plus redraw, a smooth scroll to the tab and showing the play indicator.
     */
    public void setSelectTab(int index){
        selectTab(index);
        tabAdapter.notifyDataSetChanged();
        tabRecycler.smoothScrollToPosition(index);
        showPlayIndicator();
    }

    class SpacingItemDecoration extends RecyclerView.ItemDecoration{

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every tab gets dp11 on both sides except the first, whose left edge is set to 0
            // below.
            outRect.left = getResources().getDimensionPixelSize(R.dimen.dp11);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.dp11);
            outRect.bottom = 0;
            outRect.top = 0;

            if (parent.getChildLayoutPosition(view) == 0){
                outRect.left = 0;
            }else {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp11);
            }
        }
    }

    public interface CatalogListener{
        void onCatalogClick();
        void onTabSelected(ChannelInfo channel, int pos);
        void onCatalogDismissed();
    }
}
