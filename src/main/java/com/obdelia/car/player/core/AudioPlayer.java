/*
 * A main-thread bridge between the car screens and the app's player. play decides whether a call
 * resumes the current channel or switches. It records the requested channel, then opens it at once
 * from the catalog cache, or after a worker-thread load; only the newest request is ever opened.
 * PlayController's queue events are posted to the main handler, published to DataStore through
 * publish, then passed to the listeners. The other controls call PlayController directly.
 */
package com.obdelia.car.player.core;

import android.os.Handler;
import android.os.Looper;

import com.obdelia.car.data.CatalogRepository;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.manager.PlayList;
import com.obdelia.car.manager.PlayerManager;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates.PlaybackState;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;

import core.service.ServiceLocator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The car's player: plays a channel's news through the app's player (PlayerManager and
 * PlayController), and reports what plays to its listeners and to DataStore's playback data,
 * always on the main thread.
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    /**
     * Queue events may arrive on any thread; posting here keeps publishing and listener calls on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners may add or remove themselves during a callback; each loop walks
     * a snapshot.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    /** The channel last asked for; it plays once its news is loaded. */
    private String requestedId;
    /**
     * The last published state; refresh publishes it again with fresh track data.
     */
    private PlaybackState state = PlaybackState.UNDEFINE;

    private final PlayController.QueueListener queueListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int index) {
            handler.post(() -> {
                // Published before the listeners run, so DataStore already holds the new state
                // when they react.
                publish(PlaybackState.PLAYING);
                for (PlayerListener listener : listeners) {
                    listener.onStart(index);
                    // Listeners get the ordinal: PLAYING sends 3, and the paused and stopped
                    // handlers below send 4 and 5.
                    listener.onPlayerStateChanged(PlaybackState.PLAYING.ordinal());
                }
            });
        }

        @Override
        public void onProgress(int index, int progress, int total) {
            handler.post(() -> {
                for (PlayerListener listener : listeners) {
                    listener.onProgress(index, progress, total);
                }
            });
        }

        @Override
        public void onTrackPaused(int index) {
            handler.post(() -> {
                publish(PlaybackState.PAUSED);
                for (PlayerListener listener : listeners) {
                    listener.onPause(index);
                    listener.onPlayerStateChanged(PlaybackState.PAUSED.ordinal());
                }
            });
        }

        @Override
        public void onTrackStopped(int index) {
            handler.post(() -> {
                publish(PlaybackState.STOPPED);
                for (PlayerListener listener : listeners) {
                    listener.onStop(index);
                    listener.onPlayerStateChanged(PlaybackState.STOPPED.ordinal());
                }
            });
        }

        @Override
        public void onTrackCompleted(int index) {
            handler.post(() -> {
                List<NewsItem> playlist = PlayController.getInstance().getPlaylist();
                // ALL_FINISHED is published only when the finished item was the last one: in a
                // list of 10, index 9. Other completions publish nothing and leave the state as it
                // was.
                if (playlist != null && index == playlist.size() - 1) {
                    publish(PlaybackState.ALL_FINISHED);
                }
                for (PlayerListener listener : listeners) {
                    listener.onComplete(index);
                }
            });
        }
    };

    private AudioPlayer() {
        // Registered once, since the constructor runs once for the singleton.
        PlayController.getInstance().addListener(queueListener);
    }

    /** The first call must be on the main thread. */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Plays the channel's item at index; -1 resumes the channel if it is the current one (playing,
     * its state is published again), else starts it from its first item. The channel's news is loaded first when not cached.
     */
    public void play(String sourceId, int index) {
        // Current means the same channel and a loaded playlist; a matching id with no playlist
        // goes the switch path. sourceId must not be null.
        boolean current = sourceId.equals(PlayerManager.getInstance().getCurrentCatalogId())
                && PlayController.getInstance().getPlaylist() != null;
        // Resuming leaves requestedId and the stored last channel untouched.
        if (index < 0 && current) {
            if (isPlaying()) {
                refresh();
            } else {
                PlayController.getInstance().togglePlayback();
            }
            return;
        }
        // Set before any loading, so a later call replaces it and earlier loads fail the check in
        // open.
        requestedId = sourceId;
        // Stored so the media session can restart this channel when nothing is loaded.
        PlayerManager.getInstance().setLastCatalogId(sourceId);
        // Only a different channel publishes SWITCH and tells listeners; onChannelChanged gets -1
        // for a channel missing from the list.
        if (!current) {
            publish(PlaybackState.SWITCH);
            for (PlayerListener listener : listeners) {
                listener.onChannelChanged(PlayerManager.getInstance().getCatalogIndex(sourceId));
            }
        }
        // -1 becomes 0, so a switch starts at the first item.
        final int position = Math.max(index, 0);
        List<NewsItem> cached = AppStateManager.getInstance().catalogCache.getCatalog(sourceId);
        // A non-empty cache opens on the calling thread; otherwise the load runs on a worker and
        // opens from the main handler.
        if (cached != null && !cached.isEmpty()) {
            open(sourceId, position);
            return;
        }
        new Thread(() -> {
            List<NewsItem> programs = ServiceLocator.get(CatalogRepository.class).requestPrograms(sourceId, false);
            handler.post(() -> {
                if (programs != null && !programs.isEmpty()) {
                    open(sourceId, position);
                } else if (sourceId.equals(requestedId)) {
                    publish(PlaybackState.STOPPED);
                }
            });
        }).start();
    }

    private void open(String sourceId, int position) {
        // A channel asked for later wins.
        if (sourceId.equals(requestedId)) {
            com.obdelia.player.PlayerManager.getInstance().openCategory(sourceId, position);
        }
    }

    public void stop() {
        PlayController.getInstance().stopPlayback();
    }

    public boolean isPlaying() {
        return PlayController.getInstance().isPlaying();
    }

    public void togglePlay() {
        PlayController.getInstance().togglePlayback();
    }

    public void playNext() {
        PlayController.getInstance().playNext();
    }

    public void playPrevious() {
        PlayController.getInstance().playPrevious();
    }

    /** Plays the item at position of the current channel. */
    public void playItem(int position) {
        // With index 3, the resume path is skipped and no SWITCH is published, so only the
        // position changes.
        play(PlayerManager.getInstance().getCurrentCatalogId(), position);
    }

    public void seekTo(int percent) {
        PlayController.getInstance().seekToPercent(percent);
    }

    public int getCurrentPosition() {
        return PlayController.getInstance().getCurrentPosition();
    }

    public int getDuration() {
        return PlayController.getInstance().getDuration();
    }

    /** The playing list's rows, null before anything played. */
    public List<PlayList.PlayListItem> getPlayList() {
        List<NewsItem> playlist = PlayController.getInstance().getPlaylist();
        if (playlist == null) {
            return null;
        }
        // Builds new rows on every call from the player's list.
        return PlayList.toItems(playlist);
    }

    /** Publishes the playback again, e.g. after the play list grew. */
    public void refresh() {
        // Re-reads the index and track, so DataStore gets the current ones under the unchanged
        // state.
        publish(state);
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void publish(PlaybackState state) {
        this.state = state;
        PlaybackInfo info = new PlaybackInfo();
        info.state = state;
        // During SWITCH, the requested channel is reported; every other state reports the app
        // player's current channel. Both ids always get the same value.
        info.sourceId = state == PlaybackState.SWITCH ? requestedId : PlayerManager.getInstance().getCurrentCatalogId();
        info.playListId = info.sourceId;
        // Index and track come from the controller at publish time; with no track, the title and
        // publisher stay null.
        info.playIndex = PlayController.getInstance().getCurrentIndex();
        NewsItem item = PlayController.getInstance().getCurrentTrack();
        if (item != null) {
            info.title = item.title;
            info.publisherName = item.source;
            info.publisherIconUrl = item.sourceIcon;
        }
        ServiceLocator.get(DataStore.class).setPlayInfo(info);
    }

    /**
     * Player events. The media service uses start/progress/pause/stop/complete, the player panel
     * progress and the state, channel, buffering and error reports; each overrides what it uses.
     * mode and id are the item's position in the list; positions and durations are in ms.
     */
    public interface PlayerListener {
        default void onStart(int mode) {
        }

        default void onProgress(int mode, int current, int total) {
        }

        default void onPause(int mode) {
        }

        default void onStop(int mode) {
        }

        default void onComplete(int mode) {
        }

        /** state: a PlaybackStates.PlaybackState's ordinal. */
        default void onPlayerStateChanged(int state) {
        }

        default void onBuffering(int percent) {
        }

        /** id: the new channel's position in the channel list. */
        default void onChannelChanged(int id) {
        }

        default void onError(int error) {
        }
    }
}
