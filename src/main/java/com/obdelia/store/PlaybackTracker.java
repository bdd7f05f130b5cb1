/*
 * Keeps the static playback state behind the source page. saveCatalog records the shown source,
 * and setCurrentItem makes that same object the player's source and registers queueListener.
 * Player events are posted to the main thread, where they move currentItem and notify the attached
 * page. The page is notified only when it is attached under the playing source's name.
 * getItemStatus and the progress getters compare the shown source with the playing one to paint
 * each row. loadNextPage appends further pages to the playing list and hands the grown list back
 * to the player.
 */
package com.obdelia.store;

import android.os.Handler;
import android.os.Looper;

import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.AttentionNewsParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the source page: the source shown on screen (current) and the source whose news list
 * is in the player (last). The play state of the rows is read from here, and the page that is
 * told about changes is the one attached under the playing source's name.
 */
public class PlaybackTracker {
    /**
     * Values returned by getItemStatus for one row of the shown source.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ENDED = 4;

    /**
     * One loaded source page. The same object can be currentState and lastState at once, so items
     * that loadNextPage appends also appear on the open page.
     */
    public static class CatalogState {
        public String name;
        public String coverUrl;
        public String intro;
        /** Next page to request. */
        public int page = 1;
        public List<NewsItem> newsList = new ArrayList<>();
        public int publishCount;
        public String publishText;
        public int fansCount;
        public String fansText;
        public int likeCount;
        public String likeText;
    }

    /**
     * Player events reach it on the main thread through handler. reset and the loadNextPage result
     * call onStateChanged on whatever thread runs them.
     */
    public interface PlaybackListener {
        void onStateChanged();

        /**
         * Receives the playing item's index, not a time; the page reads time through
         * getProgressPercent and formatPosition.
         */
        void onProgressChanged(int position);
    }

    private static CatalogState currentState;
    private static CatalogState lastState;
    /**
     * Only a listener attached under a name equal to lastState.name is ever called.
     */
    private static String listenerName;
    private static PlaybackListener listener;
    /** Position in lastState.newsList of the item in the player; -1 for none. */
    private static int currentItem = -1;
    /**
     * Set while a page request is in flight, so loadNextPage starts at most one request at a time.
     */
    private static boolean loading;
    /**
     * Player callbacks are posted here so that currentItem and the listener are only touched on
     * the main thread, in the order the events arrived.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered with the player in setCurrentItem; every event except progress goes through
     * onTrackChanged.
     */
    private static final PlayController.QueueListener queueListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int index) {
            onTrackChanged(index);
        }

        @Override
        public void onProgress(final int index, int progress, int total) {
            // The index check drops progress that was queued for an earlier track before
            // currentItem moved on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlaybackListener l = playingSourceListener();
                    if (l != null && index == currentItem) {
                        l.onProgressChanged(index);
                    }
                }
            });
        }

        @Override
        public void onTrackPaused(int index) {
            onTrackChanged(index);
        }

        @Override
        public void onTrackStopped(int index) {
            onTrackChanged(index);
        }

        @Override
        public void onTrackCompleted(int index) {
            onTrackChanged(index);
        }
    };

    /**
     * Follows the player's own index, so an auto-advance also moves the marked row: when track 3
     * ends and onTrackStarted(4) arrives, currentItem becomes 4 and the page repaints.
     */
    private static void onTrackChanged(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing after reset has set currentItem to -1, or while the player plays a
                // category other than SOURCE.
                if (currentItem < 0 || !PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.SOURCE)) {
                    return;
                }
                currentItem = index;
                notifyStateChanged();
            }
        });
    }

    /**
     * Example: with a page attached as "A" while source "B" plays, this returns null and the page
     * is not told about B's events.
     */
    private static PlaybackListener playingSourceListener() {
        if (lastState != null && currentItem >= 0 && lastState.name != null && lastState.name.equals(listenerName)) {
            return listener;
        }
        return null;
    }

    private static void notifyStateChanged() {
        PlaybackListener l = playingSourceListener();
        if (l != null) {
            l.onStateChanged();
        }
    }

    /**
     * Holds a single listener; attaching another page replaces the previous one, and passing null
     * detaches.
     */
    public static void attachListener(String name, PlaybackListener l) {
        listenerName = name;
        listener = l;
    }

    public static CatalogState getCurrentSourceState() {
        return currentState;
    }

    public static CatalogState getLastSourceState() {
        return lastState;
    }

    /**
     * Does not touch lastState, so the player keeps its old list until setCurrentItem is called.
     */
    public static void saveCatalog(CatalogState state) {
        currentState = state;
    }

    /**
     * The source page is closed: its state is dropped; the player keeps its list.
     */
    public static void clearSource() {
        currentState = null;
    }

    /**
     * The player leaves the source list.
     */
    public static void reset() {
        // The listener is fetched before currentItem is cleared, because playingSourceListener
        // returns null once currentItem is -1.
        PlaybackListener l = playingSourceListener();
        currentItem = -1;
        if (l != null) {
            l.onStateChanged();
        }
    }

    /**
     * Appends the items of src that dest does not hold yet.
     */
    public static void mergeNewsItems(List<NewsItem> dest, List<NewsItem> src) {
        if (dest == null || src == null) {
            return;
        }
        // Matching uses NewsItem.equals. An item that appears twice in src is added only once,
        // because dest holds it after the first add.
        for (NewsItem item : src) {
            if (!dest.contains(item)) {
                dest.add(item);
            }
        }
    }

    /**
     * Example: when the shown page is the playing object and currentItem is 2, row 2 is PLAYING or
     * PAUSED and the other rows are ENDED or IDLE according to needsReset.
     */
    public static int getItemStatus(int position) {
        CatalogState state = currentState;
        if (state == null || position < 0 || position >= state.newsList.size()) {
            return STATE_IDLE;
        }
        // Compares object identity rather than names, so a reloaded page with the same name shows
        // no playing row until setCurrentItem runs again.
        if (state == lastState && position == currentItem) {
            return PlayController.getInstance().isPlaying() ? STATE_PLAYING : STATE_PAUSED;
        }
        return state.newsList.get(position).needsReset ? STATE_ENDED : STATE_IDLE;
    }

    public static int getProgressPercent() {
        int duration = PlayController.getInstance().getDuration();
        // A duration of zero or less, which includes a player with nothing loaded, gives 0 instead
        // of a division by zero.
        if (duration <= 0) {
            return 0;
        }
        // The long arithmetic keeps position times 100 from overflowing int. Example: 45000 ms of
        // 180000 ms gives 4500000 / 180000 = 25.
        return (int) (Math.max(0, PlayController.getInstance().getCurrentPosition()) * 100L / duration);
    }

    public static String formatPosition() {
        // A negative position is shown as zero.
        return CommonUtils.formatMilliseconds(Math.max(0, PlayController.getInstance().getCurrentPosition()));
    }

    /**
     * Plays the item at position of the shown source, or toggles it when it is the one playing.
     */
    public static void setCurrentItem(int position) {
        if (currentState == null) {
            return;
        }
        // From here the shown source is also the playing one, and getItemStatus can mark its rows.
        lastState = currentState;
        currentItem = position;
        // Registered on every call, before the source is opened, so that events from this play
        // already update currentItem.
        PlayController.getInstance().addListener(queueListener);
        PlayerManager.getInstance().openSource(position);
    }

    /**
     * Returns the position in lastState.newsList, not an item id; -1 when nothing is playing.
     */
    public static int getCurrentItemId() {
        return currentItem;
    }

    /**
     * Fetches the next page of the playing source once its last item has started.
     */
    public static void loadNextPage() {
        // The state is captured so that a reply arriving after another source was opened still
        // extends the list it was requested for.
        final CatalogState state = lastState;
        // Example: with 20 items, a request is only sent while the player's index is 19.
        if (state == null || loading || PlayController.getInstance().getCurrentIndex() != state.newsList.size() - 1) {
            return;
        }
        loading = true;
        final AttentionNewsParser parser = new AttentionNewsParser();
        ObdeliaSdk.getInstance().requestSourceUrls(state.name, state.page, parser, new SdkTypes.OperationListener() {
            @Override
            public void onResult(SdkTypes.ResultState resultState, int code) {
                // Cleared on every result, so a failed request lets a later call try again.
                loading = false;
                // A failed or empty page leaves page unchanged and notifies nobody.
                if (resultState == SdkTypes.ResultState.STATE_SUCCESS && !parser.getTracks().isEmpty()) {
                    mergeNewsItems(state.newsList, parser.getTracks());
                    state.page++;
                    // The player is only given the grown list while that list is still the playing
                    // one.
                    if (state == lastState) {
                        PlayController.getInstance().updatePlaylist(state.newsList);
                    }
                    notifyStateChanged();
                }
            }
        });
    }
}
