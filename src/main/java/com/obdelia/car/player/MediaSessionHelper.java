/*
 * A singleton between the media session and the car player. Its command methods call AudioPlayer.
 * Its two synchronized publishers read the current track and position and set them on the session.
 * setMediaSession must come first; until then, publishing does nothing.
 */
package com.obdelia.car.player;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obdelia.car.manager.PlayerManager;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;

/**
 * Carries the media session's commands to the car player, and publishes what plays (metadata and
 * playback state) on the session. The service publishes from the player's worker thread and from
 * the main thread, and the session's setters are not safe to enter from two threads at once.
 */
public class MediaSessionHelper {
    /**
     * Every published state offers the same six actions, whatever the state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private static MediaSessionHelper instance;
    private MediaSessionCompat mediaSession;

    public static synchronized MediaSessionHelper getInstance() {
        if (instance == null) {
            instance = new MediaSessionHelper();
        }
        return instance;
    }

    public void setMediaSession(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** Publishes the current item and whether it plays. */
    public synchronized void updatePlayingInfo() {
        if (mediaSession == null) {
            return;
        }
        NewsItem item = PlayController.getInstance().getCurrentTrack();
        if (item != null) {
            // The duration is multiplied by 1000 as a long, so 95 becomes 95000 ms without int
            // overflow; with no current track, the old metadata stays.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.sid)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.source)
                    .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, item.image)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration * 1000L)
                    .build());
        }
        // Only playing or paused is derived here; other states come through direct
        // setPlaybackState calls.
        setPlaybackState(AudioPlayer.getInstance().isPlaying()
                ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
    }

    /** state: one of PlaybackStateCompat's STATE_ values. */
    public synchronized void setPlaybackState(int state) {
        if (mediaSession == null) {
            return;
        }
        // The position is read from the player at publish time, with speed 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, AudioPlayer.getInstance().getCurrentPosition(), 1f)
                .build());
    }

    /** Resumes; with nothing loaded yet, plays the channel played last. */
    public void play() {
        // A null playlist means nothing was opened; -1 with a channel that is not current starts
        // that channel at item 0.
        if (PlayController.getInstance().getPlaylist() == null) {
            AudioPlayer.getInstance().play(PlayerManager.getInstance().getLastCatalogId(), -1);
        } else if (!AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().togglePlay();
        }
    }

    public void pause() {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().togglePlay();
        }
    }

    public void next() {
        AudioPlayer.getInstance().playNext();
    }

    public void previous() {
        AudioPlayer.getInstance().playPrevious();
    }

    public void stop() {
        AudioPlayer.getInstance().stop();
    }
}
