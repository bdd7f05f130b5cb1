/*
 * Exercises MediaPlaybackService directly. Its session callback turns transport commands into
 * session events, which are recorded through the proxied binder. Custom actions fill the metadata
 * and playback-state builders and can end the session. onLoadChildren on the root id answers its
 * result before returning.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.ArtworkLoader;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    @Test
    public void commandsGoOutAsSessionEventsAndCustomActionsSetTheTrack() throws Exception {
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        List<String> calls = new ArrayList<>();
        // Replaces the framework session's binder inside the compat session, so events the service
        // sends are recorded instead of reaching the system.
        Fakes.recordBinderCalls(service.mediaSession.getMediaSession(), "mBinder", calls);
        MediaPlaybackService.PlaybackCallback callback = service.new PlaybackCallback();
        callback.onSkipToPrevious();
        callback.onPlay();
        // Skipping to the previous track goes out as the event "last", and play as "play", in call
        // order.
        assertEquals(Arrays.asList("event last", "event play"), calls);

        // The bitmap is saved before update_meta, whose "album" flag is expected to put it into
        // the album-art field.
        ArtworkLoader.save(service, ArtworkLoader.ALBUM, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Bundle meta = new Bundle();
        meta.putBoolean("album", true);
        meta.putString("title", "Song");
        callback.onCustomAction("update_meta", meta);
        MediaMetadataCompat metadata = service.metadataBuilder.build();
        assertEquals("Song", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        Bundle state = new Bundle();
        state.putInt("state", PlaybackStateCompat.STATE_PLAYING);
        state.putLong("position", 5000);
        callback.onCustomAction("update_playbackstate", state);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.playbackStateBuilder.build().getState());
        assertEquals(5000, service.playbackStateBuilder.build().getPosition());

        // end_Session is given null extras.
        callback.onCustomAction("end_Session", null);
        assertFalse(service.mediaSession.isActive());
    }

    @Test
    public void browsingTheRootGetsAnAnswer() throws Exception {
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        // Result's constructor is not public, so it is reached by reflection; it takes one Object,
        // here the root id.
        Constructor<MediaBrowserServiceCompat.Result> create =
                MediaBrowserServiceCompat.Result.class.getDeclaredConstructor(Object.class);
        create.setAccessible(true);
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result = create.newInstance("media_root_id");
        service.onLoadChildren("media_root_id", result);
        Method isDone = MediaBrowserServiceCompat.Result.class.getDeclaredMethod("isDone");
        isDone.setAccessible(true);
        // isDone is true only if onLoadChildren sent its answer before returning.
        assertTrue((Boolean) isDone.invoke(result));
    }
}
