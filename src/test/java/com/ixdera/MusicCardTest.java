/*
 * Tests the home screen's music card against other apps' media sessions that Robolectric's
 * MediaSessionManager reports as active. Each test turns the card on and clears the
 * notification-listener grant; the tests that need access grant it through Fakes. playing()
 * registers a paused controller whose session binder records commands, so clicks on the card's
 * buttons can be checked by method name. The cases cover showing and controlling a track, cycling
 * between sources, skipping the card's own republished session while mirroring, and the prompt
 * shown without access.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.preference.PreferenceManager;

import com.ixdera.activity.MainActivity;
import com.obdelia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void showCard() {
        // commit() writes before any activity in the test reads the preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showcontroller", true).commit();
        // No grant yet; an empty value (not none) also drops the grant NotificationManagerCompat
        // keeps from an earlier test.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /** Another app's session, playing {@code title}, paused; its controller writes down the commands it gets. */
    private MediaController playing(String packageName, String title, List<String> commands) throws Exception {
        // A real session is created only to get a token; setPackageName then makes the controller
        // report the other app's package, which the card shows as the session name.
        MediaController controller = new MediaController(app, new MediaSession(app, packageName).getSessionToken());
        shadowOf(controller).setPackageName(packageName);
        shadowOf(controller).setMetadata(metadata(title));
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1f).build());
        // Swapped after the shadow setup, so the card's transport commands are recorded by name,
        // e.g. "play".
        Fakes.recordBinderCalls(controller, "mSessionBinder", commands);
        // The manager reports controllers in the order they were added, and the card starts on the
        // first.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        return controller;
    }

    private static MediaMetadata metadata(String title) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsThePlayingTrackAndItsButtonsControlIt() throws Exception {
        Fakes.grantNotificationAccess();
        List<String> commands = new ArrayList<>();
        MediaController player = playing("com.example.music", "Song", commands);

        // setup() runs create, start and resume, so the card has read the active sessions before
        // the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Song", text(activity, R.id.MusicName));
        assertEquals("Singer", text(activity, R.id.MusicArtist));
        assertEquals("com.example.music", text(activity, R.id.MusicSessionName));

        activity.findViewById(R.id.PlayOrPauseMusic).performClick();
        activity.findViewById(R.id.NextMusic).performClick();
        activity.findViewById(R.id.LastMusic).performClick();
        // The session is paused, so the play/pause button sends "play"; the three commands are
        // recorded in click order.
        assertEquals(Arrays.asList("play", "next", "previous"), commands);

        // The new metadata and playing state go through the controller's callbacks, and the looper
        // is idled so the card's posted updates run.
        shadowOf(player).executeOnMetadataChanged(metadata("Next song"));
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(player).executeOnPlaybackStateChanged(player.getPlaybackState());
        ShadowLooper.idleMainLooper();
        assertEquals("Next song", text(activity, R.id.MusicName));
        assertEquals(app.getString(R.string.ixdera_pause), text(activity, R.id.PlayOrPauseMusic));
        activity.findViewById(R.id.PlayOrPauseMusic).performClick();
        // Now that the session is playing, the same button sends "pause" as the fourth command.
        assertEquals("pause", commands.get(3));
    }

    @Test
    public void switchSourceGoesRoundThePlayingSessions() throws Exception {
        Fakes.grantNotificationAccess();
        List<String> first = new ArrayList<>();
        playing("com.example.music", "Song", first);
        playing("com.example.radio", "News", new ArrayList<String>());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With two sessions, a switch moves to News and a second switch wraps back to Song.
        activity.findViewById(R.id.SwitchSource).performClick();
        assertEquals("News", text(activity, R.id.MusicName));
        activity.findViewById(R.id.SwitchSource).performClick();
        assertEquals("Song", text(activity, R.id.MusicName));
        activity.findViewById(R.id.PlayOrPauseMusic).performClick();
        // Only the first controller gets the play command, so its list holds just "play".
        assertEquals(Arrays.asList("play"), first);
    }

    @Test
    public void mirroringCardSwitchesOnlyBetweenOtherAppsSessions() throws Exception {
        Fakes.grantNotificationAccess();
        // Mirroring makes the card republish through MediaPlaybackService.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("music_mirror", true).commit();
        playing("com.example.music", "Song", new ArrayList<String>());
        // The card's own re-publication becomes active on the device as well.
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(
                new MediaController(app, (MediaSession.Token) service.getSessionToken().getToken()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the MediaBrowser connection callbacks run.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.musicController.mediaBrowser.isConnected());
        // The card's own session is active too, yet one switch still lands on com.example.music,
        // so the own session is never offered as a source.
        activity.findViewById(R.id.SwitchSource).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.music", text(activity, R.id.MusicSessionName));
        assertEquals("Song", text(activity, R.id.MusicName));
    }

    @Test
    public void withoutNotificationAccessTheCardAsksForIt() throws Exception {
        playing("com.example.music", "Song", new ArrayList<String>());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the grant, sessionManager is never set, and the card shows the access prompt in
        // place of a session name.
        assertNull(activity.musicController.sessionManager);
        assertEquals(app.getString(R.string.ixdera_need_notification_access), text(activity, R.id.MusicSessionName));
        assertEquals("", text(activity, R.id.MusicName));
    }
}
