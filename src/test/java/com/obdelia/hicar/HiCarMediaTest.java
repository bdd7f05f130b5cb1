/*
 * Tests drive the app's HiCar media through the stub host classes, with news from the stub server
 * that NewsServerRule runs. setUp connects a fresh host, and agreedMedia walks the start
 * handshake. The first start is answered 100, the agreement dialog is accepted, the host reads 0,
 * and the media service the app then started is built with its session wrapped in a CarMediaHost.
 * The tests page channel and album queues, play, skip, pause and favourite, and check the restart
 * and destroy answers. Singletons such as SourceListParser, AppStateManager and HiCarMediaHelper
 * keep state from test to test, so setUp and agreedMedia clear the parts a fresh start must not
 * see.
 */
package com.obdelia.hicar;

import static com.obdelia.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import com.huawei.hicar.stub.CarHostService;
import com.huawei.hicar.stub.CarMediaHost;
import com.huawei.hicarsdk.HostConnection;
import com.obdelia.NewsServerRule;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The car host's media side drives the app's HiCar media through its own code, news from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HiCarMediaTest {
    /**
     * Bundle key under which a page carries its list of QueueItems.
     */
    private static final String QUEUE = "hicar.media.bundle.QUEUE_RESULT";
    /**
     * Bundle key for the total item count a page reports to the host; the tests compare it with
     * the items actually sent.
     */
    private static final String TOTAL = "hicar.media.bundle.QUEUE_TOTAL_SIZE";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();
    private CarHostService host;

    @Before
    public void setUp() throws Exception {
        // Every media source reports 60000 ms with no preparation delay, so items are prepared at
        // once and none ends during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A fresh server follows no one; the SDK's follows may be left from earlier tests.
        SourceListParser.getInstance().sourceNames.clear();
        // The connected stub host records each reply bundle in its values map, keyed by event or
        // request code, which is what the assertions read.
        host = HostConnection.connect();
    }

    /**
     * The reply is read right after sending, with no wait, so this relies on the host storing the
     * "result" bundle during sendMediaEvent itself.
     */
    private int mediaResult(String action) {
        host.sendMediaEvent(app.getPackageName(), action);
        return host.values.get(CarHostService.EVENT_MEDIA_RESULT).getInt("result");
    }

    /** The agreement dialog the host opens in PermissionActivity, answered with one of its buttons. */
    private Activity answerAgreement(int button) {
        // setup() takes the activity through create, start and resume, so its dialog is showing
        // and getLatestDialog finds it.
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return activity;
    }

    private static String id(MediaSession.QueueItem item) {
        return item.getDescription().getMediaId();
    }

    /** The helper's loadQueue waits for the news; it runs off the main thread, as the service runs it, while the main looper parses. */
    private static Bundle loadQueue(String parentId, int page) {
        AtomicReference<Bundle> result = new AtomicReference<>();
        new Thread(() -> result.set(HiCarMediaHelper.getInstance().loadQueue(parentId, 10, page, null, null))).start();
        await(() -> result.get() != null);
        return result.get();
    }

    /** The user agrees when the host first starts the media; the host then drives the media service the app starts. */
    private CarMediaHost agreedMedia() throws Exception {
        // A new start: no channels loaded yet (an earlier test's may be left, in another order).
        AppStateManager.getInstance().showingCatalogs.clear();
        // Before the agreement, a start is answered 100 and PermissionActivity's dialog is shown.
        assertEquals(100, mediaResult("CallMediaStart"));
        assertTrue(answerAgreement(R.id.dialog_agreement_agree).isFinishing());
        // The agreement is reported to the host with errorCode 0 under the permission request
        // code.
        assertEquals(0, host.values.get(CategoryIcons.PERMISSION_REQUEST_CODE).getInt("errorCode"));
        // The host starts the media again and the app starts its media service.
        assertEquals(0, host.values.get(CarHostService.EVENT_MEDIA_RESULT).getInt("result"));
        // getNextStartedService returns the intent the app sent, so the service under test is the
        // one the host's start launched.
        HiCarMediaService service = Robolectric.buildService(HiCarMediaService.class,
                shadowOf(app).getNextStartedService()).create().get();
        // The private mediaSession field is read by reflection; renaming that field breaks every
        // test that uses this helper.
        CarMediaHost media = new CarMediaHost(app, ReflectionHelpers.getField(service, "mediaSession"));
        media.clickTab("tab:0", true, false);
        return media;
    }

    @Test
    public void theCarPlaysTheAppsNewsOnceTheUserAgrees() throws Exception {
        CarMediaHost media = agreedMedia();
        // The first page of tab:0 lists the channels; channel 1 is opened as an album with pages
        // of 10.
        await(() -> media.pages("tab:0").size() >= 2);
        List<MediaSession.QueueItem> channels = media.pages("tab:0").get(0).getParcelableArrayList(QUEUE);
        assertNotNull(media.loadIcon(channels.get(1).getDescription().getIconUri()));
        String album = id(channels.get(1));
        media.loadQueue(album, 10, 1);
        await(() -> media.pages(album).size() == 2);
        List<MediaSession.QueueItem> news = media.pages(album).get(0).getParcelableArrayList(QUEUE);

        media.playFromMediaId(id(news.get(3)), news.get(3).getDescription().getExtras());
        await(() -> media.queue != null && media.metadata != null && id(news.get(3)).equals(media.metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID)));
        // The session queue keeps the album's order, so the played item sits at the same index 3
        // in it.
        assertEquals(id(news.get(3)), id(media.queue.get(3)));
        media.skipToNext();
        await(() -> id(news.get(4)).equals(media.metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID)));
        media.pause();
        await(() -> media.state != null && media.state.getState() == PlaybackState.STATE_PAUSED);
        // Favourite state travels as the strings "0" and "1" in the metadata; changeFavorite on
        // the playing item flips it to "1".
        assertEquals("0", media.metadata.getString("hicar.media.metadata.FAVORITE_STATE"));
        media.changeFavorite(id(news.get(4)), news.get(4).getDescription().getExtras());
        await(() -> "1".equals(media.metadata.getString("hicar.media.metadata.FAVORITE_STATE")));
    }

    @Test
    public void theDefaultQueuePlaysTheServersNews() throws Exception {
        // Built without the host handshake, so it uses the default catalog already cached in
        // AppStateManager.
        HiCarMediaService service = Robolectric.buildService(HiCarMediaService.class).create().get();
        CarMediaHost media = new CarMediaHost(app, ReflectionHelpers.getField(service, "mediaSession"));
        List<NewsItem> queue = AppStateManager.getInstance().catalogCache.getCatalog(DefaultNewsList.DEFAULT_CATALOG_ID);
        Bundle extras = new Bundle();
        extras.putInt("hicar.media.metadata.OBDELIA_ITEM_INDEX", 1);
        // Media ids take the form tab:0:catalog:sid, and the OBDELIA_ITEM_INDEX extra gives the
        // item's position, here 1.
        media.playFromMediaId("tab:0:" + DefaultNewsList.DEFAULT_CATALOG_ID + ":" + queue.get(1).sid, extras);
        await(() -> media.state != null && media.state.getState() == PlaybackState.STATE_PLAYING);
        assertEquals(queue.get(1).sid, PlayController.getInstance().getCurrentTrack().sid);
        media.pause();
    }

    @Test
    public void afterTheAgreementTheCarTabListsEachChannelOnce() throws Exception {
        CarMediaHost media = agreedMedia();
        // The service's first update and the tab click each send the two pages; then the host asks again.
        await(() -> media.pages("tab:0").size() >= 2);
        // The page count so far is taken before asking again, so the wait knows when the two new
        // pages have arrived.
        int sent = media.pages("tab:0").size();
        media.loadQueue("tab:0", 10, 1);
        await(() -> media.pages("tab:0").size() >= sent + 2);
        Set<String> channels = new HashSet<>();
        Set<Integer> totals = new HashSet<>();
        for (Bundle page : media.pages("tab:0")) {
            totals.add(page.getInt(TOTAL));
            for (Object item : page.getParcelableArrayList(QUEUE)) {
                channels.add(id((MediaSession.QueueItem) item));
            }
        }
        // Every page must report a total equal to the number of distinct channel ids across all
        // pages. For example, 12 channels sent as pages of 10 and 2 give totals {12} and 12 ids; a
        // channel repeated on another page would leave fewer ids than the total.
        assertEquals(Collections.singleton(channels.size()), totals);

        // A restart stops the media service and starts it again.
        shadowOf(app).clearStartedServices();
        // Once the user has agreed, a restart is answered 0.
        assertEquals(0, mediaResult("CallMediaRestart"));
        assertEquals(HiCarMediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HiCarMediaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedAgreementKeepsTheMediaNotReadyWhileDestroyIsAlwaysAnswered() {
        answerAgreement(R.id.dialog_agreement_cancel);
        // A refusal is reported as errorCode -1, and the helper stays disabled, so a restart still
        // answers 100.
        assertEquals(-1, host.values.get(CategoryIcons.PERMISSION_REQUEST_CODE).getInt("errorCode"));
        assertFalse(HiCarMediaHelper.getInstance().isHiCarEnabled());
        assertEquals(100, mediaResult("CallMediaRestart"));
        assertEquals(0, mediaResult("CallMediaDestroy"));
        assertEquals(HiCarMediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void albumPagesOverstateTheTotalAndThePagePastTheNewsLoadsMore() {
        Bundle root = loadQueue("tab:0", 1);
        int channels = root.getInt(TOTAL);
        // A root page past the end starts the channel list again.
        Bundle wrapped = loadQueue("tab:0", channels / 10 + 2);
        assertEquals(0, ((MediaSession.QueueItem) wrapped.getParcelableArrayList(QUEUE).get(0)).getQueueId());

        String album = id((MediaSession.QueueItem) root.getParcelableArrayList(QUEUE).get(1));
        // An album's TOTAL is 10 more than the items loaded so far; for example, a total of 30
        // means 20 loaded.
        int loaded = loadQueue(album, 1).getInt(TOTAL) - 10;
        Bundle more = loadQueue(album, loaded / 10 + 2);
        assertTrue(more.getInt(TOTAL) - 10 > loaded);
        // With 20 loaded, page 4 is asked for, and its first queue id is 10 * (20 / 10 + 1) = 30,
        // the zero-based index where page 4 starts.
        assertEquals(10 * (loaded / 10 + 1), ((MediaSession.QueueItem) more.getParcelableArrayList(QUEUE).get(0)).getQueueId());
    }
}
