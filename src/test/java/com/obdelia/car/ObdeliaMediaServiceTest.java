/*
 * Binds a MediaBrowserCompat to ObdeliaMediaService and then drives the service's session the way
 * a car host would, checking the playback state and track index that the DataStore's PlaybackInfo
 * holds. The service is created and its binder is registered before connect, because the browser
 * binds by component name. Once the browser is connected, commands are pushed straight into the
 * framework MediaSession by reflection. Every step awaits the DataStore value, because playback
 * changes arrive through the main looper rather than at once.
 */
package com.obdelia.car;

import static com.obdelia.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import com.obdelia.NewsServerRule;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates.PlaybackState;
import com.obdelia.car.player.ObdeliaMediaService;

import core.service.ServiceLocator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A media browser client (the car host) drives playback through the service's session. */
@RunWith(RobolectricTestRunner.class)
public class ObdeliaMediaServiceTest {
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    @Before
    public void setUp() {
        // Every data source reports a 60000 ms duration and a 0 ms preparation delay, so any
        // source the player is given is known to the shadow and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Null until the DataStore has any PlaybackInfo, so await conditions can poll it before
     * playback has ever started.
     */
    private static PlaybackState state() {
        PlaybackInfo info = ServiceLocator.get(DataStore.class).getPlayInfoData().getValue();
        return info == null ? null : info.state;
    }

    /**
     * Calls the framework session's dispatch method by name, for example dispatchPlay, passing a
     * RemoteUserInfo for the host's package as the sender; this is the entry a controller's
     * command takes into the session.
     */
    private static void command(MediaSession session, String dispatch) {
        ReflectionHelpers.callInstanceMethod(session, dispatch, ReflectionHelpers.ClassParameter.from(
                MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("com.huawei.hicar", 0, 0)));
    }

    /** A key press reaches the session as a key down, then a key up. */
    private static void press(MediaSession session, int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // dispatchMediaButton takes the sender and an ACTION_MEDIA_BUTTON intent carrying the
            // KeyEvent under EXTRA_KEY_EVENT, once for each half of the press.
            ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton", ReflectionHelpers.ClassParameter.from(
                    MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("com.huawei.hicar", 0, 0)),
                    ReflectionHelpers.ClassParameter.from(Intent.class,
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code))));
        }
    }

    /**
     * Assumes PlaybackInfo is already set; each caller's condition checks state() first, and the
     * && stops before this runs while the info is null.
     */
    private static int playIndex() {
        return ServiceLocator.get(DataStore.class).getPlayInfoData().getValue().playIndex;
    }

    @Test
    public void browserClientControlsPlaybackThroughTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs onCreate, so the session and its token exist before anything binds.
        ObdeliaMediaService service = Robolectric.setupService(ObdeliaMediaService.class);
        ComponentName component = new ComponentName(app, ObdeliaMediaService.class);
        // Maps the component to the binder the service returns for the browser interface, so the
        // bind made by MediaBrowserCompat reaches this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        await(browser::isConnected);
        // The browser must see the token the service published, or commands would go to some other
        // session.
        assertEquals(service.getSessionToken(), browser.getSessionToken());

        // Robolectric has no session service: commands enter the session where the host's do.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        MediaSession framework = (MediaSession) session.getMediaSession();
        // Nothing loaded yet: play starts the last channel.
        command(framework, "dispatchPlay");
        await(() -> state() == PlaybackState.PLAYING);
        command(framework, "dispatchPause");
        await(() -> state() == PlaybackState.PAUSED);
        // Index of the paused track; next must move it up by exactly one.
        int index = ServiceLocator.get(DataStore.class).getPlayInfoData().getValue().playIndex;
        command(framework, "dispatchNext");
        await(() -> state() == PlaybackState.PLAYING
                && ServiceLocator.get(DataStore.class).getPlayInfoData().getValue().playIndex == index + 1);

        // Each media key press moves one track.
        press(framework, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous must return to the paused track's index.
        await(() -> state() == PlaybackState.PLAYING && playIndex() == index);
        press(framework, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Only requires the index to have moved past the paused track; the exact value is checked
        // once things settle.
        await(() -> state() == PlaybackState.PLAYING && playIndex() > index);
        // Lets any further track change caused by the press happen before the final check, which
        // requires the index to be exactly one past the paused track.
        Thread.sleep(300);
        await(() -> state() == PlaybackState.PLAYING);
        assertEquals(index + 1, playIndex());
    }
}
