/*
 * Connects the app's playback to the system media framework. onCreate subscribes to play events
 * from both AudioPlayer and PlayController, creates an active MediaSessionCompat, and publishes
 * its token to browsing clients. The session's callback sends transport controls and media-button
 * presses to the MediaSessionHelper singleton. Player events flow back through that same helper to
 * update the session's playback state or playing info, so the helper is the state both directions
 * share. onDestroy undoes onCreate, which is why the listeners and session are kept in fields;
 * browsing exposes one root and no items.
 */
package com.obdelia.car.player;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media.MediaBrowserServiceCompat;

import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.player.control.PlayController;

import java.util.List;

public class ObdeliaMediaService extends MediaBrowserServiceCompat {
    private final static String TAG = "ObdeliaMediaService";

    private MediaSessionCompat mediaSession;
    /**
     * Kept so onDestroy can remove the exact instance added in onCreate; queueListener is held for
     * the same reason.
     */
    private AudioPlayer.PlayerListener playerListener;
    private PlayController.QueueListener queueListener;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate() {
        super.onCreate();

        ObdeliaLog.logWithTag(TAG, "onCreate");

        // Both sources are mapped the same way: a start refreshes the playing info, progress sets
        // PLAYING, pause and stop set PAUSED and STOPPED, and completion changes nothing.
        AudioPlayer.getInstance().addListener(playerListener = new AudioPlayer.PlayerListener() {

            @Override
            public void onStart(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onStart");
                MediaSessionHelper.getInstance().updatePlayingInfo();
            }

            @Override
            public void onProgress(int mode, int current, int total) {
                // Runs on every progress tick, so the session keeps reasserting STATE_PLAYING
                // while audio advances.
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onPause");
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onStop");
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onComplete(int mode) {
            }
        });

        PlayController.getInstance().addListener(queueListener = new PlayController.QueueListener() {
            @Override
            public void onProgress(int mode, int current, int total) {
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onTrackStarted(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onStart");
                MediaSessionHelper.getInstance().updatePlayingInfo();
            }

            @Override
            public void onTrackPaused(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onPause");
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onTrackStopped(int mode) {
                ObdeliaLog.logWithTag(TAG, "PlayController onStop");
                MediaSessionHelper.getInstance().setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onTrackCompleted(int mode) {
            }
        });

        // The session is built after both listeners are registered, but the helper only receives
        // it at the end of onCreate, after the callback and token are in place.
        mediaSession = new MediaSessionCompat(this, TAG);
        // 标识可以接收来自传输控制的命令和媒体按钮事件
        mediaSession.setActive(true);
        // Without these flags the session would not be offered transport-control commands or
        // media-button events, so the callback below would not be reached by them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                ObdeliaLog.logWithTag(TAG, "onMediaButtonEvent: mediaButtonIntent[" + mediaButtonIntent + "] EXTRA_KEY_EVENT["
                        + mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) + "]");

                // Only ACTION_MEDIA_BUTTON intents are handled here; any other intent, and any key
                // missing from the switch, falls through to the default
                // MediaSessionCompat.Callback handling.
                if (mediaSession != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    int code = event.getKeyCode();
                    // Only key-down is acted on, so one press triggers one action; the matching
                    // key-up goes to the default handler.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return super.onMediaButtonEvent(mediaButtonIntent);
                    }
                    // Each recognised key calls the matching callback method directly and returns
                    // true to mark it consumed. For example, KEYCODE_MEDIA_NEXT reaches
                    // onSkipToNext and then MediaSessionHelper.next(). FAST_FORWARD and REWIND go
                    // to onFastForward and onRewind, which this callback does not override.
                    switch (code) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            onPlay();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            onPause();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            onStop();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            onFastForward();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            onSkipToNext();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            onSkipToPrevious();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            onRewind();
                            return true;
                    }
                }

                return super.onMediaButtonEvent(mediaButtonIntent);
            }

            @Override
            public void onPlay() {
                // Each transport override calls super, logs, then delegates to MediaSessionHelper.
                super.onPlay();

                ObdeliaLog.logWithTag(TAG, "onPlay");

                MediaSessionHelper.getInstance().play();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                ObdeliaLog.logWithTag(TAG, "onPlayFromMediaId");
            }

            @Override
            public void onPause() {
                super.onPause();
                ObdeliaLog.logWithTag(TAG, "onPause");
                MediaSessionHelper.getInstance().pause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                ObdeliaLog.logWithTag(TAG, "onSkipToNext");
                MediaSessionHelper.getInstance().next();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                ObdeliaLog.logWithTag(TAG, "onSkipToPrevious");
                MediaSessionHelper.getInstance().previous();

                // Refreshes the playing info right after stepping back, not only when a later
                // start event arrives.
                MediaSessionHelper.getInstance().updatePlayingInfo();
            }

            @Override
            public void onStop() {
                super.onStop();
                ObdeliaLog.logWithTag(TAG, "onStop");
                MediaSessionHelper.getInstance().stop();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                ObdeliaLog.logWithTag(TAG, "onSeekTo");
            }
        });

        // Publishing the token lets MediaBrowserCompat clients connect to this session; the
        // getSessionToken call on the next line relies on it being set.
        setSessionToken(mediaSession.getSessionToken());

        ObdeliaLog.logWithTag(TAG, "getSessionToken " + getSessionToken().hashCode());

        // The helper applies setPlaybackState and updatePlayingInfo to this session, which is how
        // the listener events above reach it.
        MediaSessionHelper.getInstance().setMediaSession(mediaSession);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the session is released, so later player events are no
        // longer routed from this service into the helper.
        AudioPlayer.getInstance().removeListener(playerListener);
        PlayController.getInstance().removeListener(queueListener);
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, the TAG string, with no extras, whatever its package
        // or uid.
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sends null for every parentId, so browsing clients receive no items.
        result.sendResult(null);
    }
}
