/*
 * A singleton that links PlayController's queue callbacks to UI listeners and mirrors playback
 * state onto the NewsItem objects of whichever shared list is current: home catalog, history,
 * source or search. Callbacks are wrapped as PlayerEvent messages and posted to a main-looper
 * Handler. The handler updates the item's flags, notifies the ItemListener when pendingType equals
 * currentType, and on a start checks whether more items should be fetched. Each open method first
 * resets the row left behind in the previous list type, then switches currentType. selectItem then
 * either toggles the already active item or lets the caller load the list into PlayController and
 * play. State codes used throughout are 1 for playing, 2 for paused or stopped, and 4 for
 * completed.
 */
package com.obdelia.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.NewsParser;
import com.obdelia.player.control.PlayController;
import com.obdelia.store.PlaybackTracker;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Central singleton coordinator for playback services with queue management.
 * Bridges the service layer (PlayController) with the UI layer via callbacks.
 */
public class PlayerManager {

    public static final int TYPE_HOME = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_SOURCE = 3;
    public static final int TYPE_SEARCH = 4;

    /**
     * These are the what codes for uiHandler. MSG_STATE carries a state change, and MSG_PROGRESS
     * carries a position and a duration.
     */
    static final int MSG_STATE = 1;
    static final int MSG_PROGRESS = 2;

    static PlayerManager instance;

    /**
     * pendingType is set from outside through setPendingType, while currentType is set by the open
     * methods. Listener callbacks fire only when the two are equal, so the UI only hears about the
     * list it declared.
     */
    CategoryType pendingType;
    CategoryType currentType;

    ItemListener listener;
    /**
     * Content category identifier (for home feed).
     */
    public String categoryId = "";
    public boolean autoPlay = false;
    /**
     * The handler is bound to the main looper, so item flags and ItemListener calls run on the
     * main thread whatever thread PlayController reports from.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerEvent event = (PlayerEvent) msg.obj;
            // Messages without a PlayerEvent are ignored.
            if (event == null) return;

            switch (msg.what) {
                case MSG_STATE:
                    updateItemState(event.position, event.state);
                    if (listener != null && pendingType == currentType)
                        listener.onItemStateChanged(event.position, event.state);
                    // State 1 comes only from onTrackStarted, so paging is checked when a track
                    // starts, not when it ends.
                    if (1 == event.state) {
                        onPlaybackComplete(event.position);
                    }
                    break;
                case MSG_PROGRESS:
                    if (listener != null && pendingType == currentType)
                        listener.onItemProgress(event.position, event.current, event.duration);
                    break;
            }
        }
    };
    /**
     * Each callback posts a PlayerEvent instead of touching items directly. Started sends 1,
     * paused and stopped both send 2, completed sends 4, and progress sends 1 with the position
     * and duration.
     */
    private PlayController.QueueListener playerListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int index) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_STATE;
            msg.obj = new PlayerEvent(index, 1);
            uiHandler.sendMessage(msg);
            // Unlike the item listener, stateListener is called right here on PlayController's
            // calling thread, not through uiHandler.
            if (stateListener != null && pendingType == currentType)
                stateListener.onPlayingChanged(true);
        }

        @Override
        public void onTrackPaused(int index) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_STATE;
            msg.obj = new PlayerEvent(index, 2);
            uiHandler.sendMessage(msg);
            if (stateListener != null && pendingType == currentType)
                stateListener.onPlayingChanged(false);
        }

        @Override
        public void onTrackStopped(int index) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_STATE;
            msg.obj = new PlayerEvent(index, 2);
            uiHandler.sendMessage(msg);
            if (stateListener != null && pendingType == currentType)
                stateListener.onPlayingChanged(false);
        }

        @Override
        public void onTrackCompleted(int index) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_STATE;
            msg.obj = new PlayerEvent(index, 4);
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(int index, int pos, int dur) {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.obj = new PlayerEvent(index, 1, pos, dur);
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Only getInstance calls this constructor, so one QueueListener is registered for the life of
     * the singleton.
     */
    private PlayerManager() {
        PlayController.getInstance().addListener(playerListener);
    }

    /**
     * Creation is double-checked under the class lock, so concurrent first calls still build a
     * single instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) instance = new PlayerManager();
            }
        }
        return instance;
    }

    public void setPendingType(CategoryType newType) {
        pendingType = newType;
    }

    public CategoryType getPendingType() {
        return pendingType;
    }


    /**
     * Mirrors a playback state onto the item at index in the current queue. Only states 1, 2 and 4
     * change anything. A home list refreshed meanwhile may be shorter than the index: then nothing.
     */
    private void updateItemState(int index, int state) {
        NewsItem item = null;

        switch (currentType) {
            case HOME:
                if (AppStateManager.getInstance().catalogCache != null
                        && AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId) != null
                        && index < Objects.requireNonNull(AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId)).size()) {
                    item = AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId).get(index);
                }
                break;
            case HISTORY:
                item = AppStateManager.getInstance().newsItems.get(index);
                break;
            case SOURCE:
                item = PlaybackTracker.getLastSourceState().newsList.get(index);
                break;
            case SEARCH:
                item = AppStateManager.getInstance().cachedItems.get(index);
                break;
        }

        if (item == null) return;

        switch (state) {
            // Clears progress and the paused flag: a switch pauses the old track, and that pause
            // arrives once the index already points at the new item.
            case 1:
                item.active = true;
                item.progress = 0;
                item.paused = false;
                break;
            case 2:
                item.active = true;
                item.paused = true;
                break;
            // Completion deactivates the item, flags needsReset and zeroes progress, the same
            // reset the other methods apply to a row left behind.
            case 4:
                item.active = false;
                item.needsReset = true;
                item.progress = 0;
                item.paused = false;
                break;
        }
    }

    /**
     * Only HOME and SOURCE fetch more; HISTORY and SEARCH do nothing here.
     */
    private void onPlaybackComplete(int completedIndex) {
        if (currentType == CategoryType.HOME) {
            loadMoreHome(completedIndex);
        } else if (currentType == CategoryType.SOURCE) {
            PlaybackTracker.loadNextPage();
        }
    }


    /**
     * Fetches more only when newIndex is the last item. For example, with 20 items index 19 loads
     * and index 18 returns. size is captured before the request so the callback can compare: 20
     * growing to 40 sets hasNext to true, while 20 staying at 20 sets it to false.
     */
    private void loadMoreHome(int newIndex) {
        List<NewsItem> existingItems = AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId);
        int size = existingItems.size();
        if (newIndex != existingItems.size() - 1) {
            return;
        }
        // Stays empty unless the special channel matches, in which case it becomes a JSON object
        // with province taken from url and city taken from title.
        String cityCode = "";
        // Province/city parameters for the matching special channel.
        for (ChannelInfo info : AppStateManager.getInstance().historyItems) {
            // Both conditions must hold: the current category is that key, and a historyItems
            // entry carries it.
            if (info.key.equals(this.categoryId) && info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
                JSONObject extParams = new JSONObject();
                try {
                    extParams.put("province", info.url);
                    extParams.put("city", info.title);
                } catch (Exception e) {
                }
                cityCode = extParams.toString();
                break;
            }
        }
        AppStateManager.getInstance().loadCatalog(this.categoryId, cityCode, new NewsParser(this.categoryId, false), new SdkTypes.OperationListener() {
            @Override
            public void onResult(SdkTypes.ResultState resultState, int i) {
                if (resultState == SdkTypes.ResultState.STATE_SUCCESS) {
                    List<NewsItem> newItems = AppStateManager.getInstance().catalogCache.getCatalog(categoryId);
                    if (newItems != null) {
                        // The refreshed list replaces the queue, so PlayController keeps its index
                        // within the longer list.
                        PlayController.getInstance().setHasNext(newItems.size() != size);
                        PlayController.getInstance().updatePlaylist(newItems);
                    }
                }
            }
        });
    }

    public boolean isCurrentType(CategoryType type) {
        return currentType == type;
    }

    public int getCurrentPosition() {
        return PlayController.getInstance().getCurrentIndex();
    }


    /**
     * Returns without changes if the catalog is not cached. clearPreviousSelection must run while
     * categoryId still names the old category, because it compares against that category and reads
     * from it. categoryId and currentType must both be set before selectItem, which reads the list
     * through them.
     */
    public synchronized void openCategory(String catId, int sourceIndex) {
        List<NewsItem> sourceQueue = AppStateManager.getInstance().catalogCache.getCatalog(catId);
        if (sourceQueue == null)
            return;

        resetPreviousSelection(CategoryType.HOME);
        clearPreviousSelection(catId);

        this.categoryId = catId;
        CategoryType prevType = currentType;
        currentType = CategoryType.HOME;

        if (selectItem(sourceIndex, prevType)) {
            PlayController.getInstance().updatePlaylist(sourceQueue);
            PlayController.getInstance().playAt(sourceIndex);
        }
    }

    /**
     * Resets the row at PlayController's current index in the old category's list. Any exception,
     * such as a missing list or an out-of-range index, is printed and swallowed so opening
     * continues.
     */
    private void clearPreviousSelection(String id) {
        try {
            if (!TextUtils.isEmpty(this.categoryId) && !this.categoryId.equals(id)) {
                int pos = PlayController.getInstance().getCurrentIndex();
                NewsItem source = AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId).get(pos);
                if (source != null) {
                    source.active = false;
                    source.needsReset = true;
                    source.progress = 0;
                    source.paused = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as openCategory, using the history list from AppStateManager.
     */
    public void openHistory(int sourceIndex) {

        resetPreviousSelection(CategoryType.HISTORY);

        CategoryType prevType = currentType;
        currentType = CategoryType.HISTORY;

        if (selectItem(sourceIndex, prevType)) {
            List<NewsItem> sourceQueue = AppStateManager.getInstance().newsItems;
            PlayController.getInstance().updatePlaylist(sourceQueue);
            PlayController.getInstance().playAt(sourceIndex);
        }
    }

    /**
     * Follows the same order, except that playback starts through playTrack rather than playAt.
     */
    public void openSource(int sourceIndex) {

        resetPreviousSelection(CategoryType.SOURCE);

        CategoryType prevType = currentType;
        currentType = CategoryType.SOURCE;

        if (selectItem(sourceIndex, prevType)) {
            List<NewsItem> sourceQueue = PlaybackTracker.getLastSourceState().newsList;
            PlayController.getInstance().updatePlaylist(sourceQueue);
            PlayController.getInstance().playTrack(sourceIndex, false);
        }
    }
    public void openSearch(int sourceIndex) {

        resetPreviousSelection(CategoryType.SEARCH);

        CategoryType prevType = currentType;
        currentType = CategoryType.SEARCH;

        if (selectItem(sourceIndex, prevType)) {
            List<NewsItem> sourceQueue = AppStateManager.getInstance().cachedItems;
            PlayController.getInstance().updatePlaylist(sourceQueue);
            PlayController.getInstance().playAt(sourceIndex);
        }
    }


    /**
     * Acts only when the list type changes; changes within one type are handled by selectItem and,
     * for home categories, by clearPreviousSelection. The index is bounds-checked because the
     * previous list may have changed since it was loaded.
     */
    private void resetPreviousSelection(CategoryType type) {
        if (currentType == null)
            return;
        if (currentType != type) {
            int index = PlayController.getInstance().getCurrentIndex();
            List<NewsItem> prevQueue = null;
            switch (currentType) {
                case HOME:
                    prevQueue = AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId);
                    break;
                case HISTORY:
                    prevQueue = AppStateManager.getInstance().newsItems;
                    break;
                case SOURCE:
                    // PlaybackTracker.reset runs before the last source state is read.
                    PlaybackTracker.reset();
                    if (PlaybackTracker.getLastSourceState() != null)
                        prevQueue = PlaybackTracker.getLastSourceState().newsList;
                    break;
                case SEARCH:
                    prevQueue = AppStateManager.getInstance().cachedItems;
                    break;
            }
            if (prevQueue == null || index < 0 || index >= prevQueue.size())
                return;
            NewsItem item = prevQueue.get(index);
            if (item != null) {
                item.active = false;
                item.needsReset = true;
                item.progress = 0;
                item.paused = false;
            }
        }
    }

    /**
     * type is the previous list type, while the list read here is the one for the already switched
     * currentType. Example: item 3 is playing and 3 is tapped again, so togglePlayback pauses it,
     * state 2 is reported, paused becomes true, and false is returned so the caller does not
     * reload. If 5 is tapped instead, row 3 is reset, the listener gets 4, and true lets the
     * caller play 5.
     */
    private boolean selectItem(int index, CategoryType type) {
        int pos = PlayController.getInstance().getCurrentIndex();
        List<NewsItem> curQueue = null;
        switch (currentType) {
            case HOME:
                curQueue = AppStateManager.getInstance().catalogCache.getCatalog(this.categoryId);
                break;
            case HISTORY:
                curQueue = AppStateManager.getInstance().newsItems;
                break;
            case SOURCE:
                curQueue = PlaybackTracker.getLastSourceState().newsList;
                break;
            case SEARCH:
                curQueue = AppStateManager.getInstance().cachedItems;
                break;
        }

        // A pos of -1 is treated as no current item and skipped.
        if (pos != index && pos != -1 && pos <= curQueue.size() - 1) {
            // The old row is cleared here only within the same type, or on the first open;
            // resetPreviousSelection already handled a change of type.
            if (type == null || type == currentType) {
                curQueue.get(pos).active = false;
                curQueue.get(pos).needsReset = true;
                curQueue.get(pos).progress = 0;
                curQueue.get(pos).paused = false;
                if (listener != null)
                    listener.onItemStateChanged(pos, 4);
            }
        }

        if (index >= 0 && index < curQueue.size()) {
            NewsItem item = curQueue.get(index);
            if (item.active) {
                PlayController.getInstance().togglePlayback();
                if (this.pendingType == currentType) {
                    int state = PlayController.getInstance().isPlaying() ? 1 : 2;
                    item.paused = !(state == 1);
                    if (listener != null)
                        listener.onItemStateChanged(index, state);
                }
                return false;
            }
        }
        return true;
    }

    public void seekTo(int offset) {
        PlayController.getInstance().seekToPercent(offset);
    }

    /**
     * The outgoing listener is sent state 4 for the current index before it is replaced.
     */
    public void setListener(ItemListener l) {
        if (listener != null) {
            int index = PlayController.getInstance().getCurrentIndex();
            listener.onItemStateChanged(index, 4);
        }
        listener = l;
    }

    /**
     * This listener receives true on start and false on pause or stop, under the same pendingType
     * check; completion does not notify it.
     */
    StateListener stateListener;

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    /**
     * Returns the first historyItems entry marked selected, or null if none is.
     */
    public ChannelInfo getSelectedChannel() {
        for (ChannelInfo info : AppStateManager.getInstance().historyItems) {
            if (info.selected)
                return info;
        }
        return null;
    }

    /**
     * Only stops playback; the listeners, currentType and item flags are left as they are.
     */
    public void release() {
        PlayController.getInstance().stopPlayback();
    }

    public interface ItemListener {
        void onItemStateChanged(int index, int state);

        void onItemProgress(int index, int progress, int duration);
    }

    public interface StateListener {
        void onPlayingChanged(boolean playing);
    }

    /**
     * current and duration are set only by the four-argument constructor used for progress events,
     * and stay 0 for state events.
     */
    class PlayerEvent {
        public int position;
        public int current;
        public int duration;
        public int state;

        public PlayerEvent(int index, int st) {
            this.position = index;
            this.state = st;
        }

        public PlayerEvent(int index, int st, int cur, int dur) {
            this.position = index;
            this.state = st;
            this.current = cur;
            this.duration = dur;
        }
    }

    /**
     * Each value names the shared list that backs the queue: HOME uses catalogCache keyed by
     * categoryId, HISTORY uses newsItems, SOURCE uses PlaybackTracker's last source newsList, and
     * SEARCH uses cachedItems.
     */
    public enum CategoryType {
        HOME,
        HISTORY,
        SOURCE,
        SEARCH
    }
}
