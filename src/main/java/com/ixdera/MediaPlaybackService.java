/*
 * Publishes a media session that other apps and controllers can drive, and does not play audio
 * itself. Each transport command it receives is sent back to connected controllers as a named
 * session event. onCreate builds the session, its first playback state and metadata, registers
 * PlaybackCallback and publishes the token. PlaybackCallback reads and replaces the shared
 * mediaSession, metadataBuilder and playbackStateBuilder fields, so it relies on onCreate having
 * run first. Browsing offers one root that has no children.
 */
package com.ixdera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import launcher.ArtworkLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat {

    /**
     * Created in onCreate and released in onDestroy; it stays null until onCreate runs.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Replaced by the "update_playbackstate" action. The first set of actions offers play,
     * play-pause and both skips, but not pause or stop.
     */
    public PlaybackStateCompat.Builder playbackStateBuilder;
    /**
     * Rebuilt from scratch on each "update_meta", so title, artist and art from earlier metadata
     * are not carried over.
     */
    public MediaMetadataCompat.Builder metadataBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a MediaSessionCompat
        mediaSession = new MediaSessionCompat(getBaseContext(), "MYAPP");

        // Enable callbacks from MediaButtons and TransportControls
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Set an initial PlaybackState with ACTION_PLAY, so media buttons can start the player
        playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        // Set Init MediaMetadata
        metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "我的应用")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,"我的应用");
        mediaSession.setMetadata(metadataBuilder.build());

        // PlaybackCallback handles callbacks from a media controller
        mediaSession.setCallback(new PlaybackCallback());

        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mediaSession.getSessionToken());

        // Deactivated by the "end_Session" custom action, which keeps the session object; only
        // onDestroy releases it.
        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so the session token is not left published after the
        // service is gone.
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Allow every client to browse
        return new BrowserRoot("media_root_id", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every parent ID, the root included, gets an empty list, so browsing clients see no
        // playable items. The result is sent at once rather than detached.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    public class PlaybackCallback extends MediaSessionCompat.Callback {

        /**
         * Commands reach listeners only through the event name; the bundle always holds the same
         * single fixed entry.
         */
        public final void dispatchEvent(String event) {
            if (mediaSession != null) {
                Bundle bundle = new Bundle();
                bundle.putString("d", "d");
                mediaSession.sendSessionEvent(event, bundle);
            }
        }

        @Override
        public void onPlay() {
            dispatchEvent("play");
        }

        @Override
        public void onPause() {
            dispatchEvent("pause");
        }

        @Override
        public void onSkipToPrevious() {
            // Skip-to-previous is reported under the event name "last", not "previous".
            dispatchEvent("last");
        }

        @Override
        public void onSkipToNext() {
            dispatchEvent("next");
        }

        @Override
        public void onStop() {
            dispatchEvent("stop");
        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
            // The "update_meta" and "update_playbackstate" branches read extras, so they are skipped
            // when the bundle is null. "end_Session" reads no extras, so it can be sent with null.
            if (action.equals("update_meta") && extras != null) {
                Bitmap lp = null;
                // The "album" flag takes priority over "art". If both are true, only source 0 is
                // loaded; if neither is true, lp stays null and the metadata has no art.
                if (Boolean.valueOf(extras.getBoolean("album"))){
                    lp = ArtworkLoader.load(getBaseContext(),0);
                }else {
                    if (Boolean.valueOf(extras.getBoolean("art"))){
                        lp = ArtworkLoader.load(getBaseContext(),1);
                    }
                }
                // Title and artist are read from extras; a missing key gives a null string.
                metadataBuilder = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, extras.getString("title"))
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,extras.getString("artist"))
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,lp);
                mediaSession.setMetadata(metadataBuilder.build());
            }
            if (action.equals("update_playbackstate") && extras != null) {
                // This action set adds STOP and PAUSE but drops PLAY_PAUSE, which the first state
                // in onCreate offered.
                playbackStateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY |
                                        PlaybackStateCompat.ACTION_STOP |
                                        PlaybackStateCompat.ACTION_PAUSE |
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                // Missing keys read as 0, 0L and 0f. For example, empty extras give state 0
                // (STATE_NONE) at position 0 with speed 0.
                playbackStateBuilder.setState(
                        extras.getInt("state"),
                        extras.getLong("position"),
                        extras.getFloat("speed")
                );
                mediaSession.setPlaybackState(playbackStateBuilder.build());
            }
            // MainActivity.onDestroy sends this action with null extras, which this branch accepts
            // because it reads nothing from them.
            if (action.equals("end_Session")) {
                if (mediaSession != null) {
                    mediaSession.setActive(false);
                }
            }
        }
    }

}
