/*
 * Connects the app's news catalog and player to an Android MediaSession driven by an external
 * controller. setUpUi stores the session, publishes extras describing one tab and its styling, and
 * then seeds a default queue. loadQueue answers paged browse requests: the root id "tab:0" lists
 * channels, and "tab:0:<album>" lists that album's news items. playFromMediaId, toggleFavorite and
 * findTrack parse those same colon-separated ids back into catalog and item ids, and
 * updateSessionState pushes metadata and playback state read from PlayController. The singleton
 * holds the session from setUpUi, which updateQueue, loadDefaultQueue and updatePlayQueue need,
 * plus a needsQueueLoad flag that handleSessionCommand sets so that the next updateSessionState
 * also sends the first two root pages.
 */
package com.obdelia.hicar;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.CatalogDataLoader;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;
import com.obdelia.player.broadcast.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.List;

import core.resource.ResourceHelper;

public class HiCarMediaHelper {

    /**
     * Tag passed to ObdeliaLog for every log line written by this class.
     */
    private static final String LOG_TAG = "HiCarHelper";
    /**
     * Created on the first getInstance call and then returned for every later call.
     */
    private static HiCarMediaHelper INSTANCE;

    /**
     * Session handed in by setUpUi; updateQueue, loadDefaultQueue and updatePlayQueue return early
     * until it is set, while updateSessionState and toggleFavorite use the session passed to them
     * instead.
     */
    private MediaSession session;

    public static HiCarMediaHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HiCarMediaHelper();
        }
        return INSTANCE;
    }

    /**
     * Set by handleSessionCommand and cleared by the next updateSessionState, which then sends
     * root pages 1 and 2 as LOAD_QUEUE events.
     */
    private boolean needsQueueLoad;

    public boolean getNeedsQueueLoad() {
        return needsQueueLoad;
    }

    public void setNeedsQueueLoad(boolean needsQueueLoad) {
        this.needsQueueLoad = needsQueueLoad;
    }

    /**
     * Starts HiCarMediaService through the application context; the return value is fixed at true
     * whatever startService does.
     */
    public boolean startMediaService() {
        App.context.startService(new Intent(App.context, HiCarMediaService.class));
        return true;
    }

    /**
     * Stops the media service; returns true whether or not it was running.
     */
    public boolean destroy() {
        App.context.stopService(new Intent(App.context, HiCarMediaService.class));
        return true;
    }

    /**
     * Stops the service and starts it again, returning the fixed true from startMediaService.
     */
    public boolean restart() {
        destroy();
        return startMediaService();
    }

    /**
     * Reads the agreement flag from SdkPreferences with a default of 0; only a stored 1 enables,
     * so a missing key, 0 or any other number gives false.
     */
    public boolean isHiCarEnabled() {
        int hasAgreement = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.hasAgreementKey, 0);
        if (1 == hasAgreement) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the session before anything else because loadDefaultQueue, called last, returns early
     * when the field is still null.
     */
    public void setUpUi(Context context, MediaSession session) {
        ObdeliaLog.logWithTag(LOG_TAG, "setUpUi");
        this.session = session;
        //每次进来的时候，刷新配置信息
        Bundle mediaBundle = new Bundle();
        mediaBundle.putBoolean("hicar.media.bundle.FOR_HICAR", true);

        // The nested UI bundle carries page size 10 (the same size updateSessionState requests),
        // the launcher icon for both icon keys, a highlight color, the single tab from buildTabs
        // and fixed style flags.
        Bundle uiBundle = new Bundle();
        mediaBundle.putBundle("hicar.media.bundle.UI_STYLE", uiBundle);
        uiBundle.putInt("hicar.media.bundle.PAGE_SIZE", 10);
        uiBundle.putParcelable("hicar.media.bundle.DEFAULT_ICON_BITMAP",
                BitmapFactory.decodeResource(App.context.getResources(), R.drawable.ic_launcher));
        uiBundle.putParcelable("hicar.media.bundle.APP_CIRCLE_ICON_BITMAP",
                BitmapFactory.decodeResource(App.context.getResources(), R.drawable.ic_launcher));
        uiBundle.putInt("hicar.media.bundle.logo_high_light_color",ResourceHelper.getColor(R.color.theme_bg_red));
        uiBundle.putParcelableArrayList("hicar.media.bundle.TABS_STYLE",buildTabs());
        uiBundle.putString("hicar.media.bundle.DETAIL_PAGE_STYLE", "1");
        uiBundle.putInt("hicar.media.bundle.ALBUM_IMAGE_STYLE", 0);
        uiBundle.putInt("hicar.media.bundle.SUB_TITLE_STYLE", 0);
        uiBundle.putInt("hicar.media.bundle.THIRD_TITLE_STYLE", 0);
        uiBundle.putInt("hicar.media.bundle.TITLE_LINKABLE", 0);
        // The extras reach the session before loadDefaultQueue sets the first queue, so the
        // controller has its configuration first.
        session.setExtras(mediaBundle);
        loadDefaultQueue(context);
    }

    /**
     * Builds the one-entry tab list; its media id "tab:0" is the root id that loadQueue,
     * handleSessionCommand and every buildMediaId caller use, so changing it here means changing
     * all of those. The nested pattern style marks the tab as non-music, with children, shown as a
     * grid.
     */
    private ArrayList<MediaSession.QueueItem> buildTabs(){
        ArrayList<MediaSession.QueueItem> queue = new ArrayList<MediaSession.QueueItem>(1);
        MediaDescription.Builder bulider = new MediaDescription.Builder()
                .setMediaId("tab:0")
                .setTitle("示例资讯")
                .setIconBitmap(BitmapFactory.decodeResource(App.context.getResources(), R.drawable.hicar_tabicon));
        Bundle description = new Bundle();
        Bundle pageStyle = new Bundle();
        description.putParcelable("hicar.media.bundle.PATTERN_STYLE", pageStyle);
        pageStyle.putInt("hicar.media.bundle.IS_MUSIC", 0);
        pageStyle.putInt("hicar.media.bundle.HAS_CHILD", 1);
        pageStyle.putInt("hicar.media.bundle.GRIDLIST_STYLE", 1);
        bulider.setExtras(description);
        queue.add(new MediaSession.QueueItem(bulider.build(), 0));
        return queue;
    }

    /**
     * Reply to a play-mode query: result 0 and play mode 0, fixed regardless of the player's
     * state.
     */
    public Bundle buildPlayModeBundle() {
        Bundle result = new Bundle();
        result.putInt("hicar.media.bundle.RESULT", 0);
        result.putInt("hicar.media.bundle.PLAY_MODE", 0);
        return result;
    }

    /**
     * Reply to a play-rate query: result 0 and rate 1, fixed regardless of the player's state.
     */
    public Bundle buildPlayRateBundle() {
        Bundle result = new Bundle();
        result.putInt("hicar.media.bundle.RESULT", 0);
        result.putInt("hicar.media.bundle.PLAY_RATE", 1);
        return result;
    }

    /**
     * MediaSession.Callback# onLoadQueue
     */
    public Bundle loadQueue(String parentId, int pageSize, int pageIndex, String query, Bundle extra) {
        ObdeliaLog.logWithTag(LOG_TAG, "onLoadQueue parentId=" + parentId + ", pageSize="
                + pageSize + ", pageIndex=" + pageIndex);
        Bundle result = null;
        // The exact root id lists channels. Any other id has every "tab:0" removed and a leading
        // ':' dropped, then is split on ':', so "tab:0:42" becomes ["42"] and is read as album 42.
        if ("tab:0".equals(parentId)){
            result = loadRootQueue(parentId,pageSize,pageIndex,query,extra,null);
        } else{
            String value = parentId.replace("tab:0","");
            if (value.startsWith(":")){
                value = value.substring(1);
            }
            String[] items = value.split(":");
            // Only one-part ids load anything; a two-part id such as "tab:0:42:99" matches no
            // branch and the method returns null.
            if (items.length == 1){//专辑页面
                result = loadAlbumQueue(parentId,pageSize,pageIndex,query,extra,items[0]);
            }
        }
        return result;
    }

    /**
     * @param parentId 主页
     * @param pageSize 每页的大小
     * @param pageNum 加载第几页的内容
     */
    private Bundle loadRootQueue(String parentId, int pageSize, int pageNum, String query, Bundle extra, String home) {
        // Channels are fetched with a 5000 timeout value only when the network reports connected;
        // offline the bundle gets result 200, total 0 and no queue list.
        Bundle result = new Bundle();
        boolean fromNetwork = true;
        boolean networkAvailable = NetworkStateReceiver.getInstance().isNetworkConnected(App.context);
        List<ChannelInfo> channelList = null;
        if (networkAvailable) {
            channelList = CatalogDataLoader.getInstance().getShowingCatalogList(5000);
        } else {
            fromNetwork = false;
        }
        // A null fetch while online becomes an empty list, so the reply is result 0 with an empty
        // queue and total 0 rather than an error.
        if (channelList == null) {
            channelList = new ArrayList<>();
        }

        int total = 0;
        if (fromNetwork) {
            total = channelList.size();
            // Page numbers are 1-based, and 0 or below become 1. A start past the end wraps back
            // to the first page: with 23 channels, size 10 and page 4 the start is 30, reset to 0,
            // so items 0 to 9 are sent.
            if (pageNum <= 0) {
                pageNum = 1;
            }
            int startIndex = (pageNum - 1) * pageSize;
            if (startIndex >= total) {
                startIndex = 0;
            }
            // The end is clamped to the list size, so page 3 of 23 channels covers indices 20 to
            // 22.
            int endIndex = startIndex + pageSize;
            if (endIndex > total) {
                endIndex = total;
            }
            result.putInt("hicar.media.bundle.RESULT", 0);

            ArrayList<MediaSession.QueueItem> queue = new ArrayList<>(channelList.size());
            ChannelInfo channelInfo;
            MediaDescription.Builder builder;
            // Each channel's media id is the parent id, ':' and its key, e.g. "tab:0:42", which
            // loadQueue later reads as an album; the queue id is the channel's absolute index in
            // the full list, and the icon URI is built from the channel title through
            // CategoryIcons.
            for (int i = startIndex; i < endIndex; i++) {
                channelInfo = channelList.get(i);
                builder = new MediaDescription.Builder()
                        .setMediaId(parentId + ":" + channelInfo.key)
                        .setTitle(channelInfo.title)
                        .setIconUri(Uri.parse("content://com.obdelia.catalog.provider/" + CategoryIcons.getCategoryIcon(channelInfo.title)));
                queue.add(new MediaSession.QueueItem(builder.build(), i));
            }
            result.putParcelableArrayList("hicar.media.bundle.QUEUE_RESULT", queue);
        } else {
            result.putInt("hicar.media.bundle.RESULT", 200);
        }
        // Parent id, total and page index are set on both the online and the offline path; online
        // the page index is the normalized one.
        result.putString("hicar.media.bundle.PARENT_ID", parentId);
        result.putInt("hicar.media.bundle.QUEUE_TOTAL_SIZE", total);
        result.putInt("hicar.media.bundle.QUEUE_PAGE_INDEX", pageNum);

        return result;
    }

    /**
     * Returns one page of the album named by home; the first fetch uses a 3000 timeout value with
     * the last argument false, and a page that starts past the end triggers a second fetch with it
     * true.
     */
    private Bundle loadAlbumQueue(String parentId, int pageSize, int pageNum, String query, Bundle extra, String home){
        // Only non-deleted items are counted, so the index stored under OBDELIA_ITEM_INDEX is a
        // position in this filtered list.
        Bundle result = new Bundle();
        List<NewsItem> totalList = new ArrayList<>();
        boolean requestSuccess = true;
        List<NewsItem> newsList = null;
        if (NetworkStateReceiver.getInstance().isNetworkConnected(App.context)) {
            newsList = CatalogDataLoader.getInstance().getNewsListByCatalogId(home, 3000, false);
        } else {
            requestSuccess = false;
        }
        // An empty or null fetch while online still counts as success, so the reply is result 0
        // with an empty queue.
        if (newsList != null && newsList.size() != 0) {
            for (int i = 0; i < newsList.size(); i++) {
                NewsItem item = newsList.get(i);
                if (!item.deleted) { // 过滤已删除的item
                    totalList.add(item);
                }
            }
        } else {
            ObdeliaLog.logWithTag(LOG_TAG, "getByAlbum no data");
        }
        int total = 0;
        if (requestSuccess) {
            total = totalList.size();
            if (pageNum <= 0) {
                pageNum = 1;
            }
            // Unlike loadRootQueue, a start past the end is not wrapped to page 1; the block below
            // handles it with a second fetch or by stepping back one page.
            int startIndex = (pageNum - 1) * pageSize;
            int endIndex = startIndex + pageSize;
            if (endIndex >= total) {
                endIndex = total;
            }

            // 加载更多栏目
            if (startIndex >= total && total > 0) {
                // Reached only when the page starts at or beyond the filtered items and at least
                // one item exists, so an empty album returns an empty page at the requested index.
                // A null reply from the second fetch falls back to the current filtered list.
                List<NewsItem> loadMoreList = CatalogDataLoader.getInstance().getNewsListByCatalogId(home, 5000, true);
                if (loadMoreList == null) {
                    loadMoreList = totalList;
                }
                ObdeliaLog.logWithTag(LOG_TAG, "getNewsListByCatalogId get next size = " + loadMoreList.size());
                // The new list is filtered again, so stored indices stay positions among
                // non-deleted items.
                totalList = new ArrayList<>();
                for (int i = 0; i < loadMoreList.size(); i++) {
                    NewsItem item = loadMoreList.get(i);
                    if (!item.deleted) {
                        totalList.add(item);
                    }
                }

                //重新计算最大下标
                total = totalList.size();
                endIndex = startIndex + pageSize;
                if (endIndex >= total) {
                    endIndex = total;
                }

                // If even the new list does not reach the start, the page steps back by one: 15
                // items, size 10 and page 3 give start 20, which becomes start 10 with the end
                // clamped to 15 and page index 2.
                if (startIndex >= totalList.size()) {
                    startIndex = (pageNum - 2) * pageSize;
                    endIndex = startIndex + pageSize;
                    if (endIndex >= total){
                        endIndex = total;
                        pageNum = pageNum - 1;
                    } else{
                        pageNum = pageNum - 1;
                    }
                }
            }
            result.putInt("hicar.media.bundle.RESULT", 0);
            ArrayList<MediaSession.QueueItem> resultNewsList = new ArrayList<>(total);
            ObdeliaLog.logWithTag(LOG_TAG, "getByAlbum albumId=" + home + "， pageIndex=" + pageNum + ", totalSize=" + total
                    + ", startIndex=" + startIndex + ", endIndex=" + endIndex);
            // Each item's absolute index goes into the extras and is also the queue id, and its
            // media id is parentId + ":" + sid, e.g. "tab:0:42:99"; findTrack and playFromMediaId
            // try that index first and fall back to a search by sid.
            for (int i = startIndex; i < endIndex; i++) {
                NewsItem newsItem = totalList.get(i);
                Bundle absBundle = new Bundle();
                absBundle.putInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", i);
                MediaDescription.Builder builder = new MediaDescription.Builder()
                        .setMediaId(parentId + ":" + newsItem.sid)
                        .setTitle(newsItem.title)
                        .setSubtitle(newsItem.source);
                Uri uri = Uri.parse(TextUtils.isEmpty(newsItem.sourceIcon) ? "" : newsItem.sourceIcon);
                builder.setIconUri(uri);
                builder.setExtras(absBundle);
                resultNewsList.add(new MediaSession.QueueItem(builder.build(), i));
            }
            result.putParcelableArrayList("hicar.media.bundle.QUEUE_RESULT", resultNewsList);
        } else {
            // Offline gives result 200 and no queue list; total is zeroed before the offset added
            // below.
            result.putInt("hicar.media.bundle.RESULT", 200);
            total = 0;
        }
        result.putString("hicar.media.bundle.PARENT_ID", parentId);
        // 上报的总数比实际多10
        total += 10;
        // With the offset, an offline reply reports total 10 and an online album of 23 items
        // reports 33.
        result.putInt("hicar.media.bundle.QUEUE_TOTAL_SIZE", total);
        result.putInt("hicar.media.bundle.QUEUE_PAGE_INDEX", pageNum);
        return result;
    }

    /**
     * Repeats loadAlbumQueue's fetch, filter and load-more steps without a network check, but
     * returns the whole filtered list rather than a bundle; the page bounds reach only the log
     * line. It returns null when the first fetch is null, empty or holds only deleted items, and
     * playFromMediaId checks exactly that.
     */
    private List<NewsItem> fetchAlbumItems(String parentId, int pageSize, int pageNum, String query, Bundle extra, String home){
        boolean requestSuccess = true;
        List<NewsItem> totalList = null;
        List<NewsItem> newsList = CatalogDataLoader.getInstance().getNewsListByCatalogId(home, 3000, false);
        List<NewsItem> filterList = new ArrayList<>();
        if (newsList == null || newsList.size() == 0) {
            requestSuccess = false;
        } else {
            for (int i = 0; i < newsList.size(); i++) {
                NewsItem item = newsList.get(i);
                if (!item.deleted) { // 过滤已删除的item
                    filterList.add(item);
                }
            }

            if (filterList.size() == 0) {
                requestSuccess = false;
            }
        }
        int total = 0;
        if (requestSuccess) {
            totalList = filterList;
            total = totalList.size();
            if (pageNum <= 0) {
                pageNum = 1;
            }
            int startIndex = (pageNum - 1) * pageSize;
            int endIndex = startIndex + pageSize;
            if (endIndex >= totalList.size()) {
                endIndex = totalList.size();
            }

            // 加载更多栏目
            if(startIndex >= totalList.size()){
                List<NewsItem> loadMoreList = CatalogDataLoader.getInstance().getNewsListByCatalogId(home, 5000, true);
                ObdeliaLog.logWithTag(LOG_TAG, "getNewsListByCatalogId get next size = " + loadMoreList.size());
                totalList = new ArrayList<>();
                for (int i = 0; i < loadMoreList.size(); i++) {
                    NewsItem item = loadMoreList.get(i);
                    if (!item.deleted) {
                        totalList.add(item);
                    }
                }

                //重新计算最大下标
                total = totalList.size();
                endIndex = startIndex + pageSize;
                if (endIndex >= totalList.size()) {
                    endIndex = totalList.size();
                }

                if (startIndex >= totalList.size()) {
                    startIndex = (pageNum - 2) * pageSize;
                    endIndex = startIndex + pageSize;
                    if (endIndex >= totalList.size()){
                        endIndex = totalList.size();
                        pageNum = pageNum - 1;
                    } else{
                        pageNum = pageNum - 1;
                    }
                }
            }
            ObdeliaLog.logWithTag(LOG_TAG, "getByAlbum albumId=" + home + "， pageIndex=" + pageNum + ", totalSize=" + total
                    + ", startIndex=" + startIndex + ", endIndex=" + endIndex);
        }
        return totalList;
    }

    /**
     * 通知队列更新
     */
    public void updateQueue(String newAlbum){
        // Sends UPDATE_QUEUE with parent id "tab:0:" plus the album id, the form loadQueue reads
        // as an album, telling the controller to reload that album; nothing is sent before setUpUi
        // has stored a session.
        if (session == null) {
            return;
        }
        ObdeliaLog.logWithTag(LOG_TAG, "onUpdateQueue categoryId=" + newAlbum);

        Bundle result = new Bundle();
        result.putInt("hicar.media.bundle.RESULT", 0);
        result.putString("hicar.media.bundle.PARENT_ID", "tab:0:" + newAlbum);
        session.sendSessionEvent("hicar.media.action.UPDATE_QUEUE", result);
    }

    /**
     * 更新状态信息：MetaData、PlaybackState
     */
    public void updateSessionState(MediaSession session) {
        // Works on the session passed in, not the stored field.
        if (session == null) {
            return;
        }
        // The flag is cleared before loading, so each handleSessionCommand triggers one load; two
        // LOAD_QUEUE events carry root pages 1 and 2 of size 10, covering up to 20 channels.
        if (getNeedsQueueLoad()) {
            setNeedsQueueLoad(false);
            Bundle firstPageData = loadQueue("tab:0", 10,
                    1, null, null);
            session.sendSessionEvent("hicar.media.action.LOAD_QUEUE", firstPageData);
            Bundle secondPageData = loadQueue("tab:0", 10,
                    2, null, null);
            session.sendSessionEvent("hicar.media.action.LOAD_QUEUE", secondPageData);
        }
        NewsItem curItem = PlayController.getInstance().getCurrentTrack();
        if (curItem == null) {
            return;
        }
        // The album name comes from the first history channel whose key equals the track's catalog
        // id and stays empty when none matches.
        String albumName = "";
        for (ChannelInfo item : AppStateManager.getInstance().historyItems) {
            if (TextUtils.equals(item.key, curItem.catalogId)) {
                albumName = item.title;
                break;
            }
        }

        // The media id is "tab:0:<catalogId>:<sid>", the two-part form findTrack and
        // playFromMediaId parse. Duration is the item value times 1000 (90 becomes 90000), and the
        // favorite state, index and prev/next flags are read from ObdeliaSdk and PlayController at
        // this moment, with booleans turned into "true" or "false" strings.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, buildMediaId("tab:0",
                        curItem.catalogId, curItem.sid))
                .putString(MediaMetadata.METADATA_KEY_TITLE, curItem.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, curItem.source)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, albumName)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, null)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, curItem.duration * 1000)
                .putString("hicar.media.metadata.ICON_URL", curItem.sourceIcon)
                .putString("hicar.media.metadata.VIP", "0")
                .putString("hicar.media.metadata.FAVORITE_STATE", ObdeliaSdk.getInstance().isAttention(curItem.source) ? "1" : "0")
                .putString("hicar.media.metadata.PARENT_ID", "tab:0:" + curItem.catalogId)
                .putString("hicar.media.metadata.LIKE_BUTTON_ENABLE", "true")
                .putString("hicar.media.metadata.PROGRESS_ENABLE","true")
                .putString("hicar.media.metadata.PLAY_FUNCTION_BUTTON_ENABLE","false")
                .putString("hicar.media.metadata.PLAY_FUNCTION","playRate")
                .putLong("hicar.media.metadata.OBDELIA_ITEM_INDEX", PlayController.getInstance().getCurrentIndex())
                .putString("hicar.media.metadata.PREV_BUTTON_ENABLE", ""+PlayController.getInstance().hasPrevious())
                .putString("hicar.media.metadata.NEXT_BUTTON_ENABLE", ""+PlayController.getInstance().hasNext())
                .build());
        // Only playing or paused is reported, at the player's current position and rate 1.0.
        session.setPlaybackState(new PlaybackState.Builder()
                .setState(((PlayController.getInstance().isPlaying()) ? PlaybackState.STATE_PLAYING
                        : PlaybackState.STATE_PAUSED), PlayController.getInstance().getCurrentPosition(), 1.0f)
                .build());
    }

    /**
     * Finds the item named by mediaId, trying the index in absBundle first, then toggles its
     * favorite through NewsActions and pushes fresh metadata; an empty id, missing session or
     * unknown item changes nothing.
     */
    public void toggleFavorite(String mediaId, MediaSession session, Bundle absBundle) {
        if (session == null || TextUtils.isEmpty(mediaId)) {
            return;
        }
        NewsItem newsItem = findTrack(mediaId, absBundle);
        if (newsItem != null) {
            NewsActions.toggleFavorite(newsItem, -1);
            updateSessionState(session);
        }
    }

    /**
     * A click on the tab, on first showing or again, sends the tab's channel pages. The pages
     * are fetched off the calling thread, since the fetch waits for the network.
     */
    public void handleSessionCommand(String event, boolean signInImmediately, boolean clearAllCmdStatus, final MediaSession session) {
        // Only the root tab id is handled; any other event returns at once.
        if (!"tab:0".equals(event)) {
            return;
        }
        setNeedsQueueLoad(true);
        // The flag is set before the thread starts, so the updateSessionState run on the new
        // thread sends the two root pages for the session passed here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateSessionState(session);
            }
        }).start();
    }

    private void onReserved(String mediaId) {
    }

    /**
     * Parses mediaId the same way loadQueue does. One part opens the album at position 0, and two
     * parts open it at the chosen item and republish the play queue; an empty id, a missing
     * session, or three or more parts do nothing.
     */
    public void playFromMediaId(String mediaId, MediaSession session, Bundle absBundle) {
        if (TextUtils.isEmpty(mediaId) || session == null ) {
            return;
        }
        String value = mediaId.replace("tab:0","");
        if (value.startsWith(":")){
            value = value.substring(1);
        }
        String[] items = value.split(":");
        if (items != null){
            switch (items.length){
                case 1:{ // 跳转到某个栏目，并执行加载操作
                    String albumId  = items[0];
                    // The album's items are fetched only to confirm at least one non-deleted item
                    // exists; the list itself is not used afterwards.
                    List<NewsItem> mediaItems = fetchAlbumItems(mediaId, 10, 1, null,
                            absBundle, items[0]);
                    if (mediaItems == null || mediaItems.size() == 0){
                        return;
                    }
                    PlayerManager.getInstance().openCategory(albumId, 0);
                    break;
                }
                case 2:{ // 播放栏目中的单集
                    // This branch reads absBundle directly, so it needs a non-null bundle. The
                    // stored index is kept only if the cached item there has the same sid;
                    // otherwise a linear search by sid supplies both the item and its index.
                    int index = absBundle.getInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", -1);
                    String newsId = items[1];
                    List<NewsItem> newsList = AppStateManager.getInstance().catalogCache.getCatalog(items[0]);
                    if (newsList == null) {
                        return;
                    }
                    NewsItem newsItem = null;
                    if (index >= 0 && index < newsList.size() && TextUtils.equals(newsId, newsList.get(index).sid)) {
                        newsItem = newsList.get(index);
                    } else {
                        for (int i = 0; i < newsList.size(); i++) {
                            if (TextUtils.equals(newsId, newsList.get(i).sid)) {
                                newsItem = newsList.get(i);
                                index = i;
                                break;
                            }
                        }
                    }
                    if (newsItem == null) {
                        return;
                    }
                    // openCategory gets the index in the cached list, then updatePlayQueue
                    // rebuilds the session queue from the player's playlist.
                    PlayerManager.getInstance().openCategory(items[0], index);
                    updatePlayQueue();
                    break;
                }
            }
        }

    }

    /**
     * Seeds the cache, the player and the queue only when the default pseudo-catalog is absent or
     * empty, so repeated setUpUi calls keep the first list; each item's list position serves as
     * both extras index and queue id.
     */
    private void loadDefaultQueue(Context context) {
        if (session == null) {
            return;
        }

        String pseudoId = "com.obdelia.catalog.hicar_default";
        AppStateManager.CatalogCache catalogCache = AppStateManager.getInstance().catalogCache;
        List<NewsItem> defaultList = catalogCache.getCatalog(pseudoId);
        if (defaultList != null && !defaultList.isEmpty()) {
            return;
        }else{
            defaultList = DefaultNewsList.loadDefaultNews(context);
            catalogCache.putCatalog(pseudoId,defaultList);
            PlayController.getInstance().updatePlaylist(defaultList);
            ArrayList<MediaSession.QueueItem> queue = new ArrayList<>(defaultList.size());
            MediaDescription.Builder builder;
            int index = 0;
            for (NewsItem newsItem : defaultList) {
                Bundle bundle = new Bundle();
                bundle.putInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", index);
                // Media ids use each item's own catalogId, so findTrack looks them up under that
                // catalog's cache entry rather than the pseudo-catalog.
                builder = new MediaDescription.Builder()
                        .setMediaId(buildMediaId("tab:0", newsItem.catalogId, newsItem.sid))
                        .setTitle(newsItem.title)
                        .setSubtitle(newsItem.source)
                        .setIconUri(Uri.parse(TextUtils.isEmpty(newsItem.sourceIcon) ? "" : newsItem.sourceIcon));
                builder.setExtras(bundle);
                queue.add(new MediaSession.QueueItem(builder.build(), index));
                index++;
            }
            session.setQueue(queue);
        }
    }

    /**
     * 更新播放列表
     */
    public void updatePlayQueue() {
        // Publishes the player's whole playlist, minus deleted items, as the session queue; it
        // returns without change when there is no session, no playlist, no current track or
        // nothing left after filtering.
        if (session == null) {
            return;
        }
        List<NewsItem> totalList = PlayController.getInstance().getPlaylist();
        ArrayList<MediaSession.QueueItem> queue = new ArrayList<>();
        NewsItem curNews = PlayController.getInstance().getCurrentTrack();
        int startIndex = 0;
        int currentIndex = 0;
        int endIndex = 0;
        if (totalList == null || totalList.size() == 0 || curNews == null) {
            return;
        } else {
            List<NewsItem> availableNews = new ArrayList<>();
            for (int i = 0; i < totalList.size(); i++) {
                NewsItem item = totalList.get(i);
                if (!item.deleted) { // 过滤已删除的item
                    // currentIndex is the current track's position in the filtered list, matched
                    // by sid; when several items share that sid, the last one wins.
                    if (TextUtils.equals(item.sid, curNews.sid)) {
                        currentIndex = availableNews.size();
                    }
                    availableNews.add(item);
                }
            }
            totalList = availableNews;
            if (totalList.size() == 0) {
                return;
            }
        }

        // pageIndex counts pages of ten from 0 (position 23 gives page 2) and reaches only the
        // log; the queue always spans the full filtered list from index 0.
        int pageIndex = currentIndex / 10;  //从0开始

        endIndex = totalList.size();
        ObdeliaLog.logWithTag(LOG_TAG, "updatePlayList pageIndex=" + pageIndex + ", startIndex=" + startIndex
                + ", endIndex=" + endIndex);
        MediaDescription.Builder builder;
        for (int i = startIndex; i < endIndex; i++) {
            NewsItem newsItem = totalList.get(i);
            Bundle bundle = new Bundle();
            // Extras index and queue id are positions in the filtered playlist, the same index
            // findTrack and playFromMediaId try before searching by sid.
            bundle.putInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", i);
            builder = new MediaDescription.Builder()
                    .setMediaId(buildMediaId("tab:0", newsItem.catalogId, newsItem.sid))
                    .setTitle(newsItem.title)
                    .setSubtitle(newsItem.source)
                    .setIconUri(Uri.parse(TextUtils.isEmpty(newsItem.sourceIcon) ? "" : newsItem.sourceIcon));
            builder.setExtras(bundle);
            queue.add(new MediaSession.QueueItem(builder.build(), i));
        }
        session.setQueue(queue);
    }

    /**
     * @param mediaId 包含专辑id和单集id
     * @param absBundle 带有单集在列表中的下标
     * @return 找到的单集，找不到时为null
     */
    private NewsItem findTrack(String mediaId, Bundle absBundle) {
        // Without absBundle the index defaults to 0, so the first cached item is tried before the
        // search; a bundle lacking the key gives -1, which goes straight to the search.
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }

        int index = 0;
        if (absBundle != null) {
            index = absBundle.getInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", -1);
        }

        String value = mediaId.replace("tab:0","");
        if (value.startsWith(":")){
            value = value.substring(1);
        }
        String[] items = value.split(":"); //专辑和单集的id
        // Only two-part ids are accepted once the root prefix is removed, e.g. "tab:0:42:99" gives
        // album 42 and item 99.
        if (items == null ||  items.length != 2) {
            return null;
        }

        String artId  = items[0];
        String newsId = items[1];

        // The lookup goes through the app's catalog cache, so an album that is not cached yields
        // null even when the id is well formed.
        List<NewsItem> totalList = AppStateManager.getInstance().catalogCache.getCatalog(artId);
        if (totalList == null) {
            return null;
        }

        if (index >= 0 && index < totalList.size() && TextUtils.equals(newsId, totalList.get(index).sid)) {
            return totalList.get(index);
        }

        // 下标对不上时按id查找
        for (NewsItem newsItem : totalList) {
            if (TextUtils.equals(newsId, newsItem.sid)) {
                return newsItem;
            }
        }
        return null;
    }

    /**
     * Joins the parts with ':' in the order findTrack and playFromMediaId split them: ("tab:0",
     * "42", "99") gives "tab:0:42:99". An id containing ':' would produce extra parts and no
     * longer parse as two.
     */
    public static final String buildMediaId(String prefix, String artId, String newsId) {
        return prefix + ":" + artId + ":" + newsId;
    }
}
