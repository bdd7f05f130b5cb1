/*
 * Robolectric tests that drive the phone app's activities end to end against the stub news server
 * held by NewsServerRule. They cover the first launch (agreement, permission, channel picker),
 * later launches with the splash ad or its timeout, the home channels and news pages, drag and
 * pull-to-refresh gestures, search, refreshing the followed list and follow toggling. Robolectric
 * does not launch the activities the app starts, so each test reads the recorded intent and builds
 * the next activity itself. The helpers run the main looper while waiting (await, awaitStarted),
 * prepare the SDK before home (home), find the visible page's news list (page) and synthesize
 * touch gestures (drag). Singletons such as AppStateManager outlive a test, so some tests reset
 * showingCatalogs when they end.
 */
package com.obdelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdelia.NewsServerRule;
import com.obdelia.R;
import com.obdelia.activity.adapter.SearchSinglePublisherAdapter;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.activity.fragment.adapter.PublisherLoader;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.parser.CatalogParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.store.PreferenceUtils;
import com.obdelia.widget.dialog.UrlSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The phone app from its launcher to home and search, against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    /**
     * The Robolectric application; its shadow records every activity the app starts, which next()
     * reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every request the app makes goes to this rule's server; server() gives the base URL the ad
     * test checks and the stop() the no-ad test uses.
     */
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    /** Runs the main looper, its clock at about the pace of real time, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        NewsServerRule.await(Duration.ofMillis(10), condition);
    }

    /**
     * Each call removes one recorded intent and returns it, or returns null when none is left, so
     * an intent read here is not seen by a later call.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app starts, running the main looper until it does. */
    private String awaitStarted() {
        // Holds the first non-null intent, so intents popped on earlier polls are not lost.
        AtomicReference<Intent> started = new AtomicReference<>();
        // While nothing is held, compareAndSet(null, next()) pops one intent; if that intent is
        // null the swap still succeeds but the second check fails and polling goes on, and once
        // one is held the first check keeps the condition true.
        await(() -> started.get() != null || (started.compareAndSet(null, next()) && started.get() != null));
        // The awaited intent has to name a component, as the activity starts checked in these
        // tests do.
        return started.get().getComponent().getClassName();
    }

    /**
     * Marks the agreement as accepted and the app as launched before, in both stores, so
     * SplashActivity skips the first-launch flow and goes to the ad path.
     */
    private void laterLaunch() {
        PreferenceUtils.putValue(app, SdkPreferences.hasAgreementKey, 1);
        SdkPreferences.getInstance().putInt2(SdkPreferences.hasLaunchedKey, 1);
    }

    @Test
    public void firstLaunchGoesThroughAgreementPermissionAndChannelPicker() throws Exception {
        // setup() runs create, start and resume, so the agreement dialog is already showing and
        // getLatestDialog returns it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView content = agreement.findViewById(R.id.dialog_agreement_content);
        // Collects the UrlSpan links of the agreement text; the text holds exactly two, and the
        // first one opens WebViewActivity.
        UrlSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), UrlSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(WebViewActivity.class.getName(), next().getComponent().getClassName());

        // Agreeing shows a second dialog, whose positive button leads on to the permission
        // request; idle() then runs the work the clicks posted.
        agreement.findViewById(R.id.dialog_agreement_agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceUtils.getValue(app, SdkPreferences.hasAgreementKey, 0));
        // Request code 1 is the same code passed back through onRequestPermissionsResult below.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started intent with this action, so it
        // has to be popped before the picker's intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());

        // Simulates the user granting the permission; the picker starts later on the looper, so
        // awaitStarted runs it until the intent appears.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SplashPreferenceActivity.class.getName(), awaitStarted());

        // The picker is built by hand because the intent above is only recorded.
        SplashPreferenceActivity picker = Robolectric.buildActivity(SplashPreferenceActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.activity_splash_preference_grid);
        // Tapping the first grid cell and then submitting leaves exactly one catalog id in the
        // SDK's CatalogParser singleton and opens home.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.activity_splash_preference_submit).performClick();
        assertEquals(1, CatalogParser.getInstance().catalogIds.size());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void cancellingThePermissionDialogLeavesTheAgreementUnsetAndCloses() {
        // Same start as the first-launch test up to the agreement, but the following dialog is
        // cancelled instead of confirmed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agreement_agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancel finishes the splash without storing the agreement and without asking for any
        // permission.
        assertTrue(splash.isFinishing());
        assertEquals(0, PreferenceUtils.getValue(app, SdkPreferences.hasAgreementKey, 0));
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void backOnTheAgreementClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back on the agreement dialog, instead of a button, also finishes the splash.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheServersAdWithASkipCountdown() throws Exception {
        // Without this the first-launch agreement would show instead of the ad.
        laterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.btn_adskip);
        NewsServerRule.await(() -> skip.getVisibility() == View.VISIBLE); // the clock stands: no 2 s timeout meanwhile
        assertEquals(View.VISIBLE, splash.findViewById(R.id.image_adview).getVisibility());
        // The skip label ends with the countdown, which starts at 3.
        assertEquals("跳过广告 3", skip.getText().toString());
        // Skipping goes straight to HomeActivity instead of waiting for the countdown.
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheAdOpensItsPageWhoseBackGoesHome() throws Exception {
        laterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the ad the same way as the skip test, so the image is in place before it is
        // tapped.
        NewsServerRule.await(() -> splash.findViewById(R.id.btn_adskip).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.image_adview).performClick();
        // The tap starts the ad's page, whose URL extra is the subtitle of the DetailInfo the app
        // keeps in MemoryStore and lies on the stub server.
        Intent page = next();
        // the page the server's ad reply names
        assertEquals(((HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD)).subtitle,
                page.getStringExtra(HelperConstants.urlKey));
        assertTrue(page.getStringExtra(HelperConstants.urlKey).startsWith(newsServer.server().baseUrl()));
        // The page is built from that intent; its back button opens HomeActivity rather than
        // returning to the splash.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withNoAdTheTwoSecondTimerOpensHome() throws Exception {
        laterLaunch();
        // With the server stopped no ad arrives, so only the splash timer can move on;
        // awaitStarted advances the clock until home starts, and the skip button is never shown.
        newsServer.server().stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), awaitStarted());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_adskip).getVisibility());
    }

    /**
     * The SDK must finish init, whichever validity its callback reports, before AppStateManager is
     * initialised and home is built; home reads both.
     */
    private HomeActivity home() throws Exception {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        ObdeliaSdk.getInstance().init(app, "key", "secret", valid::set);
        await(() -> valid.get() != null);
        AppStateManager.getInstance().init(app);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The news list of the page in view. */
    private static RecyclerView page(HomeActivity home) {
        // The home pager is a RecyclerView whose items are whole channel pages.
        RecyclerView pager = home.findViewById(R.id.home_news_recycle_root);
        // findFirstVisibleItemPosition gives NO_POSITION before the pager has laid out any page,
        // so findViewByPosition yields null.
        View view = pager.getLayoutManager().findViewByPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        // Null here means no page is laid out yet; callers keep waiting until a non-null list
        // appears.
        return view == null ? null : view.findViewById(R.id.home_news_view);
    }

    @Test
    public void homeShowsTheServersChannelsAndNewsAndItsDrawerOpensScreens() throws Exception {
        HomeActivity home = home();
        RecyclerView tabs = home.findViewById(R.id.bar_catalog);
        // Waits until the server's channels have replaced the initial tab list and the visible
        // page has news.
        await(() -> tabs.getAdapter().getItemCount() > 1 && page(home) != null && page(home).getAdapter().getItemCount() > 0);
        // The tab bar shows one tab for each entry of AppStateManager.historyItems.
        assertEquals(AppStateManager.getInstance().historyItems.size(), tabs.getAdapter().getItemCount());
        TextView title = page(home).getChildAt(0).findViewById(R.id.news_item_title);
        assertEquals("今日要闻：多地迎来降温天气", title.getText().toString()); // the recommended channel's first news

        // The history item of the drawer opens HistoryActivity.
        home.findViewById(R.id.nav_history).performClick();
        assertEquals(HistoryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void channelsEditedDownToFourAreTheHomePagesWithTheSelectedTabInView() throws Exception {
        HomeActivity home = home();
        RecyclerView tabs = home.findViewById(R.id.bar_catalog);
        // More than four tabs are needed so that removing channels down to four is possible.
        await(() -> tabs.getAdapter().getItemCount() > 4 && page(home) != null);
        int last = tabs.getAdapter().getItemCount() - 1;
        tabs.scrollToPosition(last);
        // Selects the last tab, whose page the editing below deletes.
        PhoneScreensTest.tap(tabs, last); // a page that the editing below removes is in view
        home.findViewById(R.id.bar_add).performClick();
        Intent edit = next();
        // Intents without a component are the permission requests; they are skipped until the
        // CatalogActivity intent comes.
        while (edit.getComponent() == null) { // the permission requests home makes first
            edit = next();
        }
        // Built from that intent so that its result can be handed back to home below.
        CatalogActivity catalogs = Robolectric.buildActivity(CatalogActivity.class, edit).setup().get();
        catalogs.findViewById(R.id.catalog_my_edit).performClick();
        // In edit mode a tap on a channel of the own list removes it; the last one is removed each
        // round until four remain, the fewest the screen keeps.
        while (AppStateManager.getInstance().historyItems.size() > 4) {
            PhoneScreensTest.tap(catalogs.findViewById(R.id.catalog_my), AppStateManager.getInstance().historyItems.size() - 1);
        }
        catalogs.findViewById(R.id.catalog_my_back).performClick();
        // Delivers the catalog screen's result to home as if it had closed.
        shadowOf(home).receiveResult(edit, shadowOf(catalogs).getResultCode(), shadowOf(catalogs).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> page(home) != null && page(home).getChildCount() > 0);
        RecyclerView pages = home.findViewById(R.id.home_news_recycle_root);
        // The tab bar and the pager both shrink to the four kept channels.
        assertEquals(4, tabs.getAdapter().getItemCount());
        assertEquals(4, pages.getAdapter().getItemCount());
        // The selected channel was removed, and the fourth, last kept channel ends up selected and
        // its page in view.
        assertTrue(AppStateManager.getInstance().historyItems.get(3).selected);
        assertEquals(3, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
        AppStateManager.getInstance().showingCatalogs.clear(); // later tests load the server's channels afresh
    }

    /** A finger drawn on home from (x, y) straight down by dy (up when dy is negative), then the list let settle. */
    private static void drag(HomeActivity home, float x, float y, float dy) {
        // Events go to the decor view so that they pass through the whole view tree as a real
        // touch would.
        View window = home.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth of dy further; with dy = 380 the finger passes y +
        // 38, y + 76 and so on to y + 380 at t + 160.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts at the final point 16 ms after the last move.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of looper time let the fling and the refresh spinner settle before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void afterAPullToRefreshADragOnACardScrollsTheNews() throws Exception {
        HomeActivity home = home();
        await(() -> page(home) != null && page(home).getChildCount() > 0);
        RecyclerView news = page(home);
        int[] at = new int[2];
        news.getLocationInWindow(at);
        drag(home, at[0] + news.getWidth() / 2f, at[1] + 20, 380); // pulled down from the first card's top edge
        // A pull of 380 pixels from the top card starts a refresh.
        assertTrue(((SwipeRefreshLayout) home.findViewById(R.id.home_news_swipe)).isRefreshing());

        // The second drag starts on the picture of the first card, to show that the picture does
        // not swallow the drag.
        View picture = news.getChildAt(0).findViewById(R.id.news_item_img);
        picture.getLocationInWindow(at);
        // Offset before the drag, compared after it; dragging up by 300 must scroll the list down
        // into the news.
        int scrolled = news.computeVerticalScrollOffset();
        drag(home, at[0] + picture.getWidth() / 2f, at[1] + picture.getHeight() / 2f, -300);
        assertTrue(news.computeVerticalScrollOffset() > scrolled);
    }

    @Test
    public void scrollingTheFollowedListWhileItsPullToRefreshIsOutShowsItsFirstPage() throws Exception {
        HomeActivity home = home();
        // Two followed sources give the followed list enough entries to scroll.
        ObdeliaSdk.getInstance().setAttention("晨间快讯", true);
        ObdeliaSdk.getInstance().setAttention("城市生活", true);
        // Follow requests are sent without waiting, so the server is polled until it lists both.
        assertTrue(PhoneScreensTest.followedOnServer(2));
        PhoneScreensTest.tap(home.findViewById(R.id.bar_catalog), 0); // 关注
        RecyclerView pager = home.findViewById(R.id.home_news_recycle_root);
        // Waits until the followed page is in view and holds more than two rows.
        await(() -> ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition() == 0
                && page(home) != null && page(home).getAdapter().getItemCount() > 2);
        RecyclerView news = page(home);
        int[] at = new int[2];
        news.getLocationInWindow(at);
        // Same pull-down as the refresh test, starting 20 pixels inside the list.
        drag(home, at[0] + news.getWidth() / 2f, at[1] + 20, 380);
        // The spinner's animation has ended; Robolectric's animation runner does not tell the view, so the test does.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(home.findViewById(R.id.home_news_swipe), "mCircleView"), "onAnimationEnd");
        drag(home, at[0] + news.getWidth() / 2f, at[1] + 350, -300); // while the refresh is out
        await(() -> news.getAdapter().getItemCount() > 0);
        // The followed channel's cache starts with the first page again, its first news being the
        // newest of the followed sources.
        assertEquals("今日要闻：多地迎来降温天气", AppStateManager.getInstance().catalogCache
                .getCatalog(com.obdelia.parser.CatalogParser.CATALOG_ID_FOLLOW_KEY).get(0).title);
        AppStateManager.getInstance().showingCatalogs.clear(); // later tests start on 推荐 again
    }

    @Test
    public void searchShowsTheSourceAndItsNewsAndKeepsTheKeyword() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.bar_searchview).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_search_root).getVisibility());
        EditText input = home.findViewById(R.id.view_search_input);
        // Typing the keyword and sending the IME search action starts the search, as the
        // keyboard's search key would.
        input.setText("晨间");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = home.findViewById(R.id.view_search_recycler);
        // The results list swaps to the single-source adapter once the reply arrives, holding more
        // than one row.
        await(() -> results.getAdapter() instanceof SearchSinglePublisherAdapter);
        assertTrue(results.getAdapter().getItemCount() > 1);
        // The keyword is stored at the head of the SDK's search history.
        assertEquals("晨间", SdkPreferences.getInstance().getStringList(SdkPreferences.searchHistoryKey).get(0));

        // Back closes the search view, which becomes INVISIBLE rather than GONE.
        home.onBackPressed();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_search_root).getVisibility());
    }

    @Test
    public void aRefreshOfTheFollowedListShowsItsFirstPage() {
        // Only the key is set; it names the followed channel.
        ChannelInfo followed = new ChannelInfo();
        followed.key = com.obdelia.parser.CatalogParser.CATALOG_ID_FOLLOW_KEY;
        ObdeliaSdk.getInstance().setAttention("城市生活", true); // 11 news, n003 the newest
        assertTrue(PhoneScreensTest.followedOnServer(1));
        AtomicInteger loads = new AtomicInteger();
        // The first, normal load; each load calls back once, counted in loads.
        PublisherLoader.fetchPublishers(followed, (state, code) -> loads.incrementAndGet());
        await(() -> loads.get() == 1);
        // The forced load runs after the first has finished; after it the cache's first entry is
        // the newest news again rather than a later page.
        PublisherLoader.fetchPublishersForced(followed, (state, code) -> loads.incrementAndGet());
        await(() -> loads.get() == 2);
        assertEquals("n003", AppStateManager.getInstance().catalogCache.getCatalog(followed.key).get(0).sid);
    }

    @Test
    public void aFollowTapOnAnotherRowOfTheSameSourceTogglesBack() {
        // Two different rows that only share the source name.
        NewsItem first = new NewsItem();
        NewsItem second = new NewsItem();
        first.source = second.source = "晨间快讯";
        boolean before = ObdeliaSdk.getInstance().isAttention("晨间快讯");
        // The row positions differ, yet follow state is kept per source, so the second tap on the
        // other row undoes the first.
        NewsActions.toggleFavorite(first, 0);
        assertEquals(!before, ObdeliaSdk.getInstance().isAttention("晨间快讯"));
        NewsActions.toggleFavorite(second, 1);
        assertEquals(before, ObdeliaSdk.getInstance().isAttention("晨间快讯"));
    }
}
