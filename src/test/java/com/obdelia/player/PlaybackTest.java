/*
 * Tests drive the player end to end under Robolectric through the shared PlayController,
 * PlayerManager, MusicPlayerService's notification, media buttons, audio focus, the sleep timer
 * and the lock screen, against the stub news server. Time is moved by hand: run idles the main
 * looper in 100 ms steps with short real sleeps so the player's worker thread can progress, and
 * await moves the clock 20 ms per poll. The network is switched through the shadow
 * ConnectivityManager and reported to NetworkStateReceiver. Because the controller is a singleton,
 * tearDown brings the network back and stops playback before the next test.
 */
package com.obdelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obdelia.NewsServerRule;
import com.obdelia.MusicPlayerService;
import com.obdelia.R;
import com.obdelia.activity.NewsTimerActivity;
import com.obdelia.activity.fragment.adapter.PublisherLoader;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.CatalogParser;
import com.obdelia.parser.NewsParser;
import com.obdelia.player.broadcast.MediaButtonReceiver;
import com.obdelia.player.broadcast.NetworkStateReceiver;
import com.obdelia.player.broadcast.NotificationReceiver;
import com.obdelia.player.control.PlayController;
import com.obdelia.player.lockscreen.LockScreenActivity;
import com.obdelia.player.lockscreen.LockScreenReceiver;
import com.obdelia.player.view.PlayProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Playback through the player's own joins, against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Catalog id of the hot-news page that hotNews loads and that the notification test opens.
     */
    private static final String HOT = "f3f5a6d2-5557-4555-be8e-1da281f97c22";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayController controller = PlayController.getInstance();
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();
    /**
     * Holds the network info saved by network(false), so network(true) can put it back.
     */
    private NetworkInfo connected;

    @Before
    public void setUp() {
        // Media last 3000 ms, so run(3200) carries an item past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        network(true);
    }

    @After
    public void tearDown() {
        network(true);
        controller.stopPlayback();
        // Lets the stop be processed on the looper before the next test begins.
        run(200);
    }

    /** Lets the main looper's clock and the player's worker thread run for about ms. */
    private static void run(long ms) {
        // Each step moves 100 ms of looper time; for example, run(250) takes steps at t = 0, 100
        // and 200, so 300 ms of looper time and about 45 ms of real sleep.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(15);
        }
    }

    /** Waits for done, the main looper's clock moving 20 ms a step (timers and media run on). */
    private static void await(BooleanSupplier done) {
        NewsServerRule.await(Duration.ofMillis(20), done);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Restores only when no network is active, so calling network(true) when already up just
        // notifies the receiver again.
        if (up && cm.getActiveNetworkInfo() == null) {
            shadowOf(cm).setActiveNetworkInfo(connected);
        } else if (!up) {
            // The current info is saved before it is cleared, otherwise network(true) would have
            // nothing to restore.
            connected = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // The receiver is called directly, so the player hears of the change at once.
        NetworkStateReceiver.getInstance().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private List<NewsItem> hotNews() {
        AtomicReference<Object> done = new AtomicReference<>();
        // The wait ends on any reported state, success or failure, and the list is then read from
        // the catalog cache.
        AppStateManager.getInstance().loadCatalog(HOT, "", new NewsParser(HOT, true), (state, code) -> done.set(state));
        await(() -> done.get() != null);
        return AppStateManager.getInstance().catalogCache.getCatalog(HOT);
    }

    /** Items of the hot-news page first, then made-up ones. */
    private List<NewsItem> queue(int size, boolean withAudio) {
        List<NewsItem> news = hotNews();
        List<NewsItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            NewsItem item = new NewsItem();
            // Sids of real hot news come first so the server knows them; past the page's length,
            // made-up sids "extra" + i are used.
            item.sid = i < news.size() ? news.get(i).sid : "extra" + i;
            item.title = "item " + i;
            // With withAudio false the audio field is empty, the case that
            // anItemWithoutAudioPlaysTheServersUrl checks.
            item.audio = withAudio ? newsServer.server().baseUrl() + "media/" + item.sid + ".wav" : "";
            items.add(item);
        }
        return items;
    }

    /** Waits until the player has the item prepared and started. */
    private void awaitPlaying() {
        // A duration above 0 shows the item was prepared; run(300) then lets playback start
        // settle.
        await(() -> controller.isPlaying() && controller.getDuration() > 0);
        run(300);
    }

    private void startAt(List<NewsItem> items, int index) {
        controller.updatePlaylist(items);
        controller.playAt(index);
        awaitPlaying();
    }

    private String history() {
        AtomicReference<String> reply = new AtomicReference<>();
        ObdeliaSdk.getInstance().requestUrlHistory(new BaseParser() {
            @Override
            public boolean parse(String data) {
                // The raw reply text is kept, and the caller checks it for a finished item's sid.
                reply.set(data);
                return true;
            }
        }, null);
        await(() -> reply.get() != null);
        return reply.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact runtime class, so the field must be
        // declared there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aTappedRowPlaysShowsInTheNotificationAndIsReported() throws Exception {
        // Created and started with start id 1, the service then shows the foreground notification
        // that is checked below.
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1);
        List<NewsItem> list = hotNews();
        int[] progress = {0};
        PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.HOME);
        PlayerManager.getInstance().setListener(new PlayerManager.ItemListener() {
            @Override
            public void onItemStateChanged(int index, int state) {
            }

            @Override
            public void onItemProgress(int index, int position, int duration) {
                // Only the duration is kept; 3000 shows the first item has been prepared.
                progress[0] = duration;
            }
        });
        PlayerManager.getInstance().openCategory(HOT, 0);
        await(() -> list.get(0).active && progress[0] == 3000);
        run(1000);

        // The notification's RemoteViews are inflated to read the title the user would see.
        View mini = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals(list.get(0).title, ((TextView) mini.findViewById(R.id.notification_mini_title)).getText().toString());

        // The end of the item: reported as finished, the next one plays.
        await(() -> controller.getCurrentIndex() == 1);
        awaitPlaying();
        assertTrue(list.get(0).needsReset);
        // Polls the server's history until it lists the finished item's sid.
        await(() -> history().contains(list.get(0).sid));

        // Notification buttons: back to the first item, then pause.
        app.sendBroadcast(new Intent(NotificationReceiver.ACTION_PLAY_PREV));
        await(() -> controller.getCurrentIndex() == 0);
        awaitPlaying();
        assertFalse(list.get(0).paused);
        app.sendBroadcast(new Intent(NotificationReceiver.ACTION_PLAY_PAUSE));
        run(300);
        assertFalse(controller.isPlaying());

        // The home starts the service again: its notification still names the item once playback resumes.
        service.startCommand(0, 2);
        app.sendBroadcast(new Intent(NotificationReceiver.ACTION_PLAY_PAUSE));
        awaitPlaying();
        mini = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals(list.get(0).title, ((TextView) mini.findViewById(R.id.notification_mini_title)).getText().toString());
        PlayerManager.getInstance().setListener(null);
        // The last shown views are kept before destroy, so the check after playAt(1) can confirm
        // they still name item 0.
        RemoteViews shown = shadowOf(service.get()).getLastForegroundNotification().contentView;
        service.destroy();

        // A destroyed service no longer follows the player.
        controller.playAt(1);
        awaitPlaying();
        mini = shown.apply(app, null);
        assertEquals(list.get(0).title, ((TextView) mini.findViewById(R.id.notification_mini_title)).getText().toString());
    }

    @Test
    public void aDragReleasedPastTheEdgeSeeksToTheEnd() {
        PlayProgressView view = new PlayProgressView(app);
        // The view is 100 px wide; an ACTION_UP at x = 150, past the right edge, is expected to
        // seek to 100.
        view.layout(0, 0, 100, 10);
        view.setCanDragFlag(true);
        int[] seek = {-1};
        view.setOnSeekBarChangeListener(new PlayProgressView.SeekListener() {
            public void onDragStart() {
            }

            public void onSeek(int progress) {
                seek[0] = progress;
            }

            public void onDragEnd() {
            }
        });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 5, 0));
        assertEquals(100, seek[0]);
    }

    @Test
    public void aStateOfAnItemPastTheRefreshedListLeavesTheListAlone() {
        // Items last 600 s here, so none ends on its own during the refresh.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ChannelInfo recommended = new ChannelInfo();
        recommended.key = CatalogParser.CATALOG_ID_PARSER_KEY;
        AtomicInteger loads = new AtomicInteger();
        PublisherLoader.fetchPublishers(recommended, (state, code) -> loads.incrementAndGet());
        await(() -> loads.get() == 1);
        PublisherLoader.fetchPublishers(recommended, (state, code) -> loads.incrementAndGet()); // load more
        await(() -> loads.get() == 2);
        List<NewsItem> list = AppStateManager.getInstance().catalogCache.getCatalog(recommended.key);
        // After two loads the list holds two pages, so size - 2 picks an item from the second
        // page.
        int index = list.size() - 2; // an item of the second page
        PlayerManager.getInstance().openCategory(recommended.key, index);
        awaitPlaying();

        PublisherLoader.fetchPublishersForced(recommended, (state, code) -> loads.incrementAndGet()); // pull to refresh
        await(() -> loads.get() == 3);
        // The forced refresh cuts the list back, leaving the playing item's old index past its
        // end.
        assertTrue(list.size() <= index);
        // The track's stop arrives with that old index; the test expects playback to stop without
        // touching the shortened list.
        PlayerManager.getInstance().release(); // the track's stop comes with its old index
        run(300);
        assertFalse(controller.isPlaying());
    }

    @Test
    public void anItemWithoutAudioPlaysTheServersUrl() {
        startAt(queue(2, false), 0);
        assertEquals(3000, controller.getDuration());
    }

    @Test
    public void theEndOfAnItemMovesOnOnlyWithTheNetworkUp() {
        startAt(queue(3, true), 0);
        // Runs 3200 ms, just past the 3000 ms item, so the end is reached.
        run(3200);
        await(() -> controller.getCurrentIndex() == 1);
        awaitPlaying();

        network(false);
        // With the network down, the end of item 1 leaves the index at 1, stops playback and shows
        // the toast.
        run(3200);
        assertEquals(1, controller.getCurrentIndex());
        assertFalse(controller.isPlaying());
        assertEquals("网络已断开,请检查网络后重试!", ShadowToast.getTextOfLatestToast());
    }

    private static void press(int keyCode) {
        // Only an ACTION_UP key event is built, handed straight to a new receiver.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        new MediaButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void headsetClicksAreCountedInAWindow() {
        startAt(queue(4, true), 1);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // run(800) lets the click window close before the count is acted on: two clicks move from
        // 1 to 2, and three move back to 1.
        run(800);
        assertEquals(2, controller.getCurrentIndex());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        run(800);
        assertEquals(1, controller.getCurrentIndex());
        awaitPlaying();
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // A single click in the window pauses playback.
        run(800);
        assertFalse(controller.isPlaying());
        // A headset's combined play/pause key toggles playback too.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitPlaying();
    }

    @Test
    public void losingAudioFocusPauses() throws Exception {
        startAt(queue(2, true), 0);
        // Reflection follows controller.player.audioFocusHandler.audioManager; any of these fields
        // being renamed breaks the test.
        Object focus = field(field(controller, "player"), "audioFocusHandler");
        AudioManager manager = (AudioManager) field(focus, "audioManager");
        // The listener from the last focus request is called as if the system had taken focus
        // away; the index must stay 0.
        shadowOf(manager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        run(300);
        assertFalse(controller.isPlaying());
        assertEquals(0, controller.getCurrentIndex());
    }

    @Test
    public void theSleepTimerStopsPlayback() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        startAt(queue(2, true), 0);
        NewsTimerActivity timer = Robolectric.buildActivity(NewsTimerActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = timer.findViewById(R.id.recyclerview_timelist);
        // Row 1 is the five-minute timer; one second of looper time later, its label shows the
        // time left.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView five = rows.getChildAt(1).findViewById(R.id.newstime_maintime);
        assertEquals("5分钟(4分59秒)", five.getText().toString());
        assertTrue(controller.isPlaying());

        // 300 s of looper time reaches the five minutes, so playback stops and the sleep minutes
        // go back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        run(200);
        assertFalse(controller.isPlaying());
        assertEquals(0, AppStateManager.getInstance().getSleepMinutes());
    }

    @Test
    public void theScreenGoingOffShowsTheLockScreenPlayer() {
        startAt(queue(3, true), 0);
        // Lock-screen key 1 turns the lock-screen player on; with 0 a screen-off starts no
        // activity.
        SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, 1);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());

        // The activity is built from the started intent, so it shows the current track's title and
        // its next button moves to index 1.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
        TextView title = lock.findViewById(R.id.news_item_title);
        assertEquals(controller.getCurrentTrack().title, title.getText().toString());
        lock.findViewById(R.id.news_item_play_next).performClick();
        assertEquals(1, controller.getCurrentIndex());

        SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, 0);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // getNextStartedActivity took the earlier start, so only a start after the key was set to
        // 0 could appear here.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
