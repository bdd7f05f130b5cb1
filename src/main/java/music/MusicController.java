/*
 * Relays between two links to playback. One is a MediaController on another app's active session,
 * picked by attachSession and watched through controllerCallback. The other is a
 * MediaBrowserCompat connection whose serviceController receives the shown track as custom
 * actions. Session events from that service arrive in serviceCallback and go through command to
 * the watched session's transport controls. initialize must run first to get sessionManager;
 * attachSession then pushes metadata and state through showMetadata and showState. Those forward
 * only once serviceController exists, which is why onConnected re-sends the current session.
 */
package music;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;

import com.ixdera.MediaPlaybackService;
import com.ixdera.NotificationListener;
import com.ixdera.activity.MainActivity;
import com.obdelia.R;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityMainBinding;
import databinding.MusicPlayerViewBinding;
import launcher.ArtworkLoader;

/**
 * The home screen's music card. It mirrors a media session playing on the device (seen through
 * the notification-listener grant): title, artist, artwork and source app, with previous /
 * play-pause / next buttons and a button that switches to the next playing session. When
 * "music_mirror" is on, the track is also handed to MediaPlaybackService, which re-publishes it as
 * this app's own session, and the commands that session gets come back here.
 */
public class MusicController {

    public final Context context;
    public final ActivityMainBinding binding;
    /**
     * Null until initialize finds the notification grant; while it is null, attachSession returns
     * at once.
     */
    public MediaSessionManager sessionManager;
    public MediaSessionManager.OnActiveSessionsChangedListener sessionListener;
    /** The session shown on the card; null while none is. */
    public MediaController activeSession;
    /** The session controllerCallback was registered on. */
    public MediaController mediaController;
    /** Connection to MediaPlaybackService, opened by MainActivity.onStart when mirroring is on. */
    public MediaBrowserCompat mediaBrowser;
    /** Controller of MediaPlaybackService's session, set once mediaBrowser is connected. */
    public MediaControllerCompat serviceController;
    /**
     * Grows by one per switch tap and is taken modulo the session count when used, so it wraps
     * round and copes with the list changing size.
     */
    private int sessionIndex;

    /**
     * Keeps the card in step with the watched session; attachSession registers it on one session
     * at a time.
     */
    public final MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            showMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            showState(state);
        }

        @Override
        public void onSessionDestroyed() {
            // Only activeSession is cleared; mediaController keeps the dead session so the next
            // attachSession can still unregister from it.
            activeSession = null;
            showMetadata(null);
            showState(null);
        }
    };

    /** Commands sent to MediaPlaybackService's session come back as session events. */
    private final MediaControllerCompat.Callback serviceCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // The event name is used directly as the command, so only the five names command knows
            // have any effect.
            command(event);
        }
    };

    public MusicController(MainActivity activity, ActivityMainBinding binding) {
        this.context = activity;
        this.binding = binding;
        // Built here but not connected; the null root hints mean no extras are sent with the
        // connection.
        mediaBrowser = new MediaBrowserCompat(activity, new ComponentName(activity, MediaPlaybackService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            // The session token exists only after connection, so the service
                            // controller cannot be made earlier.
                            serviceController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                        } catch (RemoteException e) {
                            Log.e("Music Service", "onConnected", e);
                            return;
                        }
                        serviceController.registerCallback(serviceCallback);
                        // A session attached before the connection had its track shown but not
                        // forwarded, so it is sent again now.
                        if (activeSession != null) {
                            showMetadata(activeSession.getMetadata());
                            showState(activeSession.getPlaybackState());
                        }
                    }
                }, null);
    }

    /**
     * Sets up the card's buttons and, once the user has granted notification access, the session
     * manager and its listener; without the grant both stay null and the card says so.
     */
    public void initialize() {
        MusicPlayerViewBinding player = binding.musicPlayer;
        player.PlayOrPauseMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no session, isPlaying(null) is false, so "play" is chosen and command drops
                // it.
                command(isPlaying(activeSession == null ? null : activeSession.getPlaybackState()) ? "pause" : "play");
            }
        });
        player.LastMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                command("last");
            }
        });
        player.NextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                command("next");
            }
        });
        player.SwitchSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with three playing sessions and the index at 2, a tap makes it 3, and 3
                // % 3 picks the first session again.
                sessionIndex++;
                attachSession();
            }
        });
        // The grant is checked only here, so granting it later takes effect only on a later call
        // to initialize.
        if (!NotificationListener.isNotificationListenerEnabled(context)) {
            player.MusicSessionName.setText(R.string.ixdera_need_notification_access);
            return;
        }
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        sessionListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
            @Override
            public void onActiveSessionsChanged(List<MediaController> controllers) {
                attachSession();
            }
        };
        // Registering this listener and listing sessions both need the grant tied to that
        // component, which is why the check above comes first.
        sessionManager.addOnActiveSessionsChangedListener(sessionListener, listenerComponent());
    }

    /**
     * Shows the playing session at the switch position (counting round); none when nothing plays.
     * This app's own session (MediaPlaybackService's re-publication) is not counted.
     */
    public void attachSession() {
        if (sessionManager == null) {
            return;
        }
        // Copied into a new list so removeIf does not touch the list the system returned.
        List<MediaController> sessions = new ArrayList<>(sessionManager.getActiveSessions(listenerComponent()));
        // Dropping this app's own session keeps the card from mirroring its own re-publication
        // back into the service.
        sessions.removeIf(session -> context.getPackageName().equals(session.getPackageName()));
        // The old registration is removed before the new choice, so at most one session drives the
        // card.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }
        // Example: sessions [A, B] with the index at 3 give 3 % 2 = 1, so B. An empty list gives
        // null instead of a division by zero.
        activeSession = sessions.isEmpty() ? null : sessions.get(sessionIndex % sessions.size());
        mediaController = activeSession;
        if (activeSession == null) {
            binding.musicPlayer.MusicSessionName.setText(R.string.ixdera_nothing_playing);
            showMetadata(null);
            showState(null);
            return;
        }
        activeSession.registerCallback(controllerCallback);
        // appLabel falls back to the package name when no label can be found.
        binding.musicPlayer.MusicSessionName.setText(appLabel(activeSession.getPackageName()));
        showMetadata(activeSession.getMetadata());
        showState(activeSession.getPlaybackState());
    }

    /** Passes "play", "pause", "last", "next" or "stop" to the session shown. */
    void command(String name) {
        // With no session shown, every command is dropped, including those coming back from the
        // service.
        if (activeSession == null) {
            return;
        }
        MediaController.TransportControls controls = activeSession.getTransportControls();
        // Unknown names match no case and do nothing.
        switch (name) {
            case "play":
                controls.play();
                break;
            case "pause":
                controls.pause();
                break;
            case "last":
                controls.skipToPrevious();
                break;
            case "next":
                controls.skipToNext();
                break;
            case "stop":
                controls.stop();
                break;
        }
    }

    private ComponentName listenerComponent() {
        return new ComponentName(context, NotificationListener.class);
    }

    private CharSequence appLabel(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A package the manager cannot find falls back to its package name.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private static boolean isPlaying(PlaybackState state) {
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    private void showMetadata(MediaMetadata metadata) {
        MusicPlayerViewBinding player = binding.musicPlayer;
        // A null metadata, as from a destroyed or cleared session, blanks the title, the artist
        // and the image.
        String title = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        Bitmap album = metadata == null ? null : metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        Bitmap art = metadata == null ? null : metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        player.MusicName.setText(title);
        player.MusicArtist.setText(artist);
        // Album art wins over track art for the card image.
        player.AlbumImage.setImageBitmap(album != null ? album : art);
        // Forwarding happens only while the service connection is up; earlier calls show the track
        // but send nothing.
        if (serviceController != null) {
            Bundle extras = new Bundle();
            extras.putString("title", title);
            extras.putString("artist", artist);
            // Only one artwork is saved, album before track art. Its key carries whether the file
            // was written, and with no artwork neither key is set.
            if (album != null) {
                extras.putBoolean("album", ArtworkLoader.save(context, ArtworkLoader.ALBUM, album));
            } else if (art != null) {
                extras.putBoolean("art", ArtworkLoader.save(context, ArtworkLoader.ART, art));
            }
            // update_meta and update_playbackstate are the custom action names this class sends;
            // the bundles built here are all the data they carry.
            serviceController.getTransportControls().sendCustomAction("update_meta", extras);
        }
    }

    private void showState(PlaybackState state) {
        // The button label shows the next action: pause while playing, play otherwise, including
        // when the state is null.
        binding.musicPlayer.PlayOrPauseMusic.setText(isPlaying(state) ? R.string.ixdera_pause : R.string.ixdera_play);
        // A null state updates the button but is not forwarded.
        if (serviceController != null && state != null) {
            Bundle extras = new Bundle();
            extras.putInt("state", state.getState());
            extras.putLong("position", state.getPosition());
            extras.putFloat("speed", state.getPlaybackSpeed());
            serviceController.getTransportControls().sendCustomAction("update_playbackstate", extras);
        }
    }
}
