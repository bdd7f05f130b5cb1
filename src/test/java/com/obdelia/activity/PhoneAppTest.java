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
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The phone app from its launcher to home and search, against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    /** Runs the main looper, its clock at about the pace of real time, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        NewsServerRule.await(Duration.ofMillis(10), condition);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app starts, running the main looper until it does. */
    private String awaitStarted() {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> started.get() != null || (started.compareAndSet(null, next()) && started.get() != null));
        return started.get().getComponent().getClassName();
    }

    private void laterLaunch() {
        PreferenceUtils.putValue(app, SdkPreferences.hasAgreementKey, 1);
        SdkPreferences.getInstance().putInt2(SdkPreferences.hasLaunchedKey, 1);
    }

    @Test
    public void firstLaunchGoesThroughAgreementPermissionAndChannelPicker() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView content = agreement.findViewById(R.id.dialog_agreement_content);
        UrlSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), UrlSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(WebViewActivity.class.getName(), next().getComponent().getClassName());

        agreement.findViewById(R.id.dialog_agreement_agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceUtils.getValue(app, SdkPreferences.hasAgreementKey, 0));
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());

        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SplashPreferenceActivity.class.getName(), awaitStarted());

        SplashPreferenceActivity picker = Robolectric.buildActivity(SplashPreferenceActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.activity_splash_preference_grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.activity_splash_preference_submit).performClick();
        assertEquals(1, CatalogParser.getInstance().catalogIds.size());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void cancellingThePermissionDialogLeavesTheAgreementUnsetAndCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agreement_agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(0, PreferenceUtils.getValue(app, SdkPreferences.hasAgreementKey, 0));
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void laterLaunchShowsTheServersAdWithASkipCountdown() throws Exception {
        laterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.btn_adskip);
        NewsServerRule.await(() -> skip.getVisibility() == View.VISIBLE); // the clock stands: no 2 s timeout meanwhile
        assertEquals(View.VISIBLE, splash.findViewById(R.id.image_adview).getVisibility());
        assertEquals("跳过广告 3", skip.getText().toString());
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheAdOpensItsPageWhoseBackGoesHome() throws Exception {
        laterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        NewsServerRule.await(() -> splash.findViewById(R.id.btn_adskip).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.image_adview).performClick();
        Intent page = next();
        // the page the server's ad reply names
        assertEquals(((HelperConstants.DetailInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_STARTSCRRENAD)).subtitle,
                page.getStringExtra(HelperConstants.urlKey));
        assertTrue(page.getStringExtra(HelperConstants.urlKey).startsWith(newsServer.server().baseUrl()));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withNoAdTheTwoSecondTimerOpensHome() throws Exception {
        laterLaunch();
        newsServer.server().stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), awaitStarted());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_adskip).getVisibility());
    }

    private HomeActivity home() throws Exception {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        ObdeliaSdk.getInstance().init(app, "key", "secret", valid::set);
        await(() -> valid.get() != null);
        AppStateManager.getInstance().init(app);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The news list of the page in view. */
    private static RecyclerView page(HomeActivity home) {
        RecyclerView pager = home.findViewById(R.id.home_news_recycle_root);
        View view = pager.getLayoutManager().findViewByPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        return view == null ? null : view.findViewById(R.id.home_news_view);
    }

    @Test
    public void homeShowsTheServersChannelsAndNewsAndItsDrawerOpensScreens() throws Exception {
        HomeActivity home = home();
        RecyclerView tabs = home.findViewById(R.id.bar_catalog);
        await(() -> tabs.getAdapter().getItemCount() > 1 && page(home) != null && page(home).getAdapter().getItemCount() > 0);
        assertEquals(AppStateManager.getInstance().historyItems.size(), tabs.getAdapter().getItemCount());
        TextView title = page(home).getChildAt(0).findViewById(R.id.news_item_title);
        assertEquals("今日要闻：多地迎来降温天气", title.getText().toString()); // the recommended channel's first news

        home.findViewById(R.id.nav_history).performClick();
        assertEquals(HistoryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchShowsTheSourceAndItsNewsAndKeepsTheKeyword() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.bar_searchview).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_search_root).getVisibility());
        EditText input = home.findViewById(R.id.view_search_input);
        input.setText("晨间");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = home.findViewById(R.id.view_search_recycler);
        await(() -> results.getAdapter() instanceof SearchSinglePublisherAdapter);
        assertTrue(results.getAdapter().getItemCount() > 1);
        assertEquals("晨间", SdkPreferences.getInstance().getStringList(SdkPreferences.searchHistoryKey).get(0));

        home.onBackPressed();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_search_root).getVisibility());
    }

    @Test
    public void aRefreshOfTheFollowedListShowsItsFirstPage() {
        ChannelInfo followed = new ChannelInfo();
        followed.key = com.obdelia.parser.CatalogParser.CATALOG_ID_FOLLOW_KEY;
        ObdeliaSdk.getInstance().setAttention("城市生活", true); // 11 news, n003 the newest
        assertTrue(PhoneScreensTest.followedOnServer(1));
        AtomicInteger loads = new AtomicInteger();
        PublisherLoader.fetchPublishers(followed, (state, code) -> loads.incrementAndGet());
        await(() -> loads.get() == 1);
        PublisherLoader.fetchPublishersForced(followed, (state, code) -> loads.incrementAndGet());
        await(() -> loads.get() == 2);
        assertEquals("n003", AppStateManager.getInstance().catalogCache.getCatalog(followed.key).get(0).sid);
    }

    @Test
    public void aFollowTapOnAnotherRowOfTheSameSourceTogglesBack() {
        NewsItem first = new NewsItem();
        NewsItem second = new NewsItem();
        first.source = second.source = "晨间快讯";
        boolean before = ObdeliaSdk.getInstance().isAttention("晨间快讯");
        NewsActions.toggleFavorite(first, 0);
        assertEquals(!before, ObdeliaSdk.getInstance().isAttention("晨间快讯"));
        NewsActions.toggleFavorite(second, 1);
        assertEquals(before, ObdeliaSdk.getInstance().isAttention("晨间快讯"));
    }
}
