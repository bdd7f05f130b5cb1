/*
 * Robolectric tests of the phone's secondary screens against the stub news server: channel
 * editing, regions, phone login, profile, follows, history, the settings actions, share sheet and
 * login code scanning. Many requests are sent without a callback, so the tests read the server's
 * state back through the SDK or the NewsServer log and retry up to 20 times (serverHas,
 * followedOnServer, the account and channel loops). tearDown undoes sign-in and catalog choices
 * because singletons survive from test to test in the sandbox. The static helpers call, tap,
 * channel, smsCode and followedOnServer also serve PhoneAppTest.
 */
package com.obdelia.activity;

import static com.obdelia.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.NewsServerRule;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.UpgradeHelper;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.letingsdk.parser.CatalogParser;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.widget.RecommendAttentionItemView;
import com.obdelia.widget.dialog.ShareDialog;
import com.obdelia.parser.PhoneLoginParser;
import com.obdelia.player.PlayerManager;
import com.obdelia.stub.server.NewsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The phone's secondary screens against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    /**
     * Every SDK request these tests make goes to this rule's server, whose log lines under
     * NewsServer.TAG some tests read.
     */
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    @After
    public void tearDown() {
        // leave no sign-in or catalog choice to the tests that run next in this sandbox
        ThirdPartyHelper.getInstance().setLogout(null, index -> { });
        // Catalog ids chosen in one test would otherwise change which channels the next test sees.
        CatalogParser.getInstance().catalogIds.clear();
        AppStateManager.getInstance().showingCatalogs.clear();
    }

    /**
     * The server logs each SMS code; the code is taken as the last four characters of the first
     * line for this phone, so a line "SMS code for <phone>: 1234" gives "1234".
     */
    static String smsCode(String phone) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NewsServer.TAG)) {
            if (item.msg.startsWith("SMS code for " + phone + ": ")) {
                return item.msg.substring(item.msg.length() - 4);
            }
        }
        // Null while the server has not logged a code yet; callers wait until it is non-null.
        return null;
    }

    /**
     * Only key and title are set; every other field keeps its default.
     */
    static ChannelInfo channel(String key, String title) {
        ChannelInfo info = new ChannelInfo();
        info.key = key;
        info.title = title;
        return info;
    }

    static void tap(RecyclerView list, int position) {
        // 100 ms of looper time lets the list lay out and bind, since
        // findViewHolderForAdapterPosition returns null for positions not yet bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Whether the server's catalog/list or catalog/subscribed comes to hold the text (requests run in parallel). */
    static boolean serverHas(boolean subscribed, String text) {
        // Each round is a full request and reply; up to 20 rounds give an earlier request that is
        // still in flight time to land.
        for (int i = 0; i < 20; i++) {
            if (ask(subscribed).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static String ask(boolean subscribed) {
        AtomicReference<String> reply = new AtomicReference<>();
        // The parser only keeps the raw reply and reports success, so the test can search it as
        // text.
        BaseParser parser = new BaseParser() {
            @Override
            public boolean parse(String data) {
                reply.set(data);
                return true;
            }
        };
        // true reads the subscribed catalog list, false the regional catalog list.
        if (subscribed) {
            BusinessManager.getInstance().requestSubscribeList(parser);
        } else {
            BusinessManager.getInstance().requestCatalogsRegion(parser, null);
        }
        // Waits until the parser has been called with a reply.
        await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void editChannelsKeepsFourAndSendsTheNewList() throws Exception {
        AppStateManager state = AppStateManager.getInstance();
        // Four own channels and one to add; both lists are cleared first so only these take part.
        state.historyItems.clear();
        state.searchResults.clear();
        state.historyItems.add(channel("f3f5a6d2-5557-4555-be8e-1da281f97c22", "热点"));
        state.historyItems.add(channel("fc583bff-e803-44b6-873a-50743ce7a1e9", "国内"));
        state.historyItems.add(channel("4905d954-5a85-494a-bd8c-7bc3e1563299", "国际"));
        state.historyItems.add(channel("d8e89746-1e66-47ad-8998-1a41ada3beee", "社会"));
        state.searchResults.add(channel("ba89c581-7b16-4d25-a7ce-847a04bc9d91", "军事"));
        Activity catalogs = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        RecyclerView mine = catalogs.findViewById(R.id.catalog_my);
        catalogs.findViewById(R.id.catalog_my_edit).performClick();

        // With four channels the removal is refused with a toast and the list stays at four.
        tap(mine, 3);
        assertEquals("至少保留四个频道", ShadowToast.getTextOfLatestToast());
        assertEquals(4, state.historyItems.size());
        // Adding the one spare channel gives five, so a removal is allowed now.
        tap(catalogs.findViewById(R.id.catalog_add), 0);
        // Removing the second channel leaves four, with the added one at index 3, and moves the
        // removed one to the head of the spare list.
        tap(mine, 1);
        assertEquals("军事", state.historyItems.get(3).title);
        assertEquals("国内", state.searchResults.get(0).title);

        // Closing the screen sends the own list; the server's subscribed list then holds the four
        // ids in the same order.
        catalogs.findViewById(R.id.catalog_my_back).performClick();
        assertTrue(serverHas(true, "[{\"catalog_id\":\"f3f5a6d2-5557-4555-be8e-1da281f97c22\"},"
                + "{\"catalog_id\":\"4905d954-5a85-494a-bd8c-7bc3e1563299\"},"
                + "{\"catalog_id\":\"d8e89746-1e66-47ad-8998-1a41ada3beee\"},"
                + "{\"catalog_id\":\"ba89c581-7b16-4d25-a7ce-847a04bc9d91\"}]"));
    }

    @Test
    public void channelsInTheOrderEditingLeftComeBackInThatOrder() throws Exception {
        AppStateManager state = AppStateManager.getInstance();
        state.historyItems.clear();
        // The followed and recommended channels lead the list, as the home tabs do.
        state.historyItems.add(channel(com.obdelia.parser.CatalogParser.CATALOG_ID_FOLLOW_KEY, "关注"));
        state.historyItems.add(channel(com.obdelia.parser.CatalogParser.CATALOG_ID_PARSER_KEY, "推荐"));
        state.historyItems.add(channel("d8e89746-1e66-47ad-8998-1a41ada3beee", "社会"));
        state.historyItems.add(channel("29d6168ed172c09fc81d2d71d4ec0686", "成都"));
        state.historyItems.add(channel("f3f5a6d2-5557-4555-be8e-1da281f97c22", "热点"));
        // The keys in order, joined by spaces, to compare with what the server returns.
        String sent = String.join(" ", state.historyItems.stream().map(c -> c.key).toArray(String[]::new));
        Robolectric.buildActivity(CatalogActivity.class).setup().get().findViewById(R.id.catalog_my_back).performClick();

        String listed = "";
        for (int i = 0; i < 20 && !listed.equals(sent); i++) { // the channel list is sent without a callback
            // Cleared each round so that the parse below refills it from the server's reply alone.
            state.showingCatalogs.clear();
            call(l -> ObdeliaSdk.getInstance().requestCatalogsRegion(new com.obdelia.parser.CatalogParser(), l));
            // Only entries with status 1 count as chosen; they must come back in the order they
            // were sent.
            listed = String.join(" ", state.showingCatalogs.stream().filter(c -> c.status == 1).map(c -> c.key).toArray(String[]::new));
        }
        assertEquals(sent, listed);
    }

    @Test
    public void aPickedRegionBecomesTheLocalChannel() throws Exception {
        AppStateManager state = AppStateManager.getInstance();
        state.historyItems.clear();
        state.playlist.clear();
        // A channel at the local channel's key with an empty title, which picking a region fills.
        state.historyItems.add(channel("29d6168ed172c09fc81d2d71d4ec0686", ""));
        state.historyItems.add(channel("f3f5a6d2-5557-4555-be8e-1da281f97c22", "热点"));
        Activity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
        RecyclerView list = regions.findViewById(R.id.activity_region_recycler);
        await(() -> list.getAdapter() != null);

        // Tapping a region finishes the screen with RESULT_OK, names the local channel after the
        // region and puts it into the server's region list.
        tap(list, 1); // the first region after "current": 北京 (section B)
        assertTrue(regions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        assertEquals("北京", ThirdPartyHelper.getInstance().getLocation().channelName);
        assertTrue(serverHas(false, "{\"catalog_id\":\"29d6168ed172c09fc81d2d71d4ec0686\",\"catalog_name\":\"北京\""));
    }

    @Test
    public void phoneLoginCountsDownRefusesAWrongCodeAndSignsInWithTheSentOne() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.text_login_getCode);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000000");
        // The radio button is clicked before asking for a code, as both logins in this test do.
        login.findViewById(R.id.login_radio).performClick();
        getCode.performClick();
        await(() -> smsCode("13800000000") != null);
        // One second after sending, the label shows the countdown, which started at 60 and now
        // reads 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后重试", getCode.getText().toString());
        getCode.performClick(); // ignored while counting down: no second code
        // Only one code is on the server's log, so the second tap sent nothing.
        assertEquals(1, ShadowLog.getLogsForTag(NewsServer.TAG).stream().filter(l -> l.msg.startsWith("SMS code")).count());

        String code = smsCode("13800000000");
        ((EditText) login.findViewById(R.id.edit_phoneCode)).setText(code.equals("0000") ? "0001" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> "登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ThirdPartyHelper.getInstance().isLoggedIn());

        ((EditText) login.findViewById(R.id.edit_phoneCode)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertTrue(ThirdPartyHelper.getInstance().isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // After another 60 seconds the countdown is over and the label is back to its first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());

        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_radio).performClick();
        // The app that button needs is not installed in the sandbox, so only a toast appears.
        again.findViewById(R.id.btn_login_weixin).performClick();
        assertEquals("未安装微信，请先下载安装", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the first result state, success or error alike; callers that care read the state
     * themselves.
     */
    static void call(java.util.function.Consumer<SdkTypes.OperationListener> request) {
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        request.accept((state, id) -> result.set(state));
        await(() -> result.get() != null);
    }

    /**
     * Requests a code, then verifies it with the code read from the log, and stores the parsed
     * login through saveUserInfo; the code is read only when verifySms is called, after the SMS
     * request has finished.
     */
    static void signIn(String phone) {
        call(l -> ObdeliaSdk.getInstance().requestSms(phone, null, l));
        call(l -> ObdeliaSdk.getInstance().verifySms(phone, smsCode(phone), new PhoneLoginParser(), l));
        ThirdPartyHelper.getInstance().saveUserInfo(MemoryStore.get(HelperConstants.StorageKey.KEY_PHONELOGIN), false);
    }

    @Test
    public void aSavedProfileIsOnTheServerAndShownBack() throws Exception {
        signIn("13900000000");
        // Removing the cached user data makes the profile screen load it from the server.
        MemoryStore.remove(HelperConstants.StorageKey.KEY_USERDATA);

        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextView name = user.findViewById(R.id.user_head_name);
        // The name shown at first is the masked phone number.
        await(() -> "139****0000".equals(name.getText().toString()));
        name.setText("新名字"); // what the nickname dialog writes
        user.findViewById(R.id.user_info_save).performClick();
        // Saving sends the name and ends with a success toast; the stored user name follows.
        await(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("新名字", ThirdPartyHelper.getInstance().getUserName());

        // With the cache removed again, the name shown can only have come from the server.
        MemoryStore.remove(HelperConstants.StorageKey.KEY_USERDATA);
        Activity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        await(() -> "新名字".equals(((TextView) again.findViewById(R.id.user_head_name)).getText().toString()));
    }

    /**
     * Exact count, not at least: 0 after an unfollow means the server list is empty.
     */
    static boolean followedOnServer(int count) {
        for (int i = 0; i < 20; i++) {
            // Each round reads the server's follow list into the SourceListParser singleton, whose
            // size is checked.
            call(l -> ObdeliaSdk.getInstance().requestAttentionList(l));
            if (SourceListParser.getInstance().sources.size() == count) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSourceFollowedOnItsPageIsListedWithFollowsAndUnfollowedThere() throws Exception {
        // The source screen takes the source's name as its "name" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSourceActivity.class).putExtra("name", "科技前沿");
        Activity source = Robolectric.buildActivity(SettingSourceActivity.class, intent).setup().get();
        TextView fans = source.findViewById(R.id.activity_setting_source_fans);
        // Waits until the follower count has loaded, so it can be parsed as a number.
        await(() -> fans.getText().length() > 0);
        int before = Integer.parseInt(fans.getText().toString());
        source.findViewById(R.id.activity_setting_source_state).performClick();
        // The count goes up by one on the screen as soon as the button is tapped, without waiting
        // for the server.
        assertEquals(String.valueOf(before + 1), fans.getText().toString());
        assertTrue(followedOnServer(1));

        Activity follows = Robolectric.buildActivity(SettingFellowActivity.class).setup().get();
        RecyclerView list = follows.findViewById(R.id.activity_setting_fellow_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The state button of the only row unfollows the source.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_fellow_normal_item_state).performClick();
        assertTrue(followedOnServer(0));
        follows.findViewById(R.id.activity_setting_fellow_back).performClick();
        // Back after a change returns RESULT_OK to the opener.
        assertEquals(Activity.RESULT_OK, shadowOf(follows).getResultCode());

        // A recommended row of a source followed elsewhere unfollows it.
        ObdeliaSdk.getInstance().setAttention("科技前沿", true);
        // The row is built alone, with the follows screen only as its context.
        RecommendAttentionItemView row = new RecommendAttentionItemView(follows);
        HelperConstants.ItemInfo item = new HelperConstants.ItemInfo();
        item.title = "科技前沿";
        row.setData(item);
        row.findViewById(R.id.view_recommend_attention_item_attention).performClick();
        assertFalse(ObdeliaSdk.getInstance().isAttention("科技前沿"));
    }

    @Test
    public void historyListsWhatWasPlayedAndPlaysIt() throws Exception {
        // The played news n001 is reported, so the history holds exactly that one entry.
        call(l -> BusinessManager.getInstance().uploadPlayFeedback(3, "n001", "", 0, l));
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_news_item_title);
        assertEquals("今日要闻：多地迎来降温天气", title.getText().toString());
        // Tapping the entry plays it with the player in the HISTORY category.
        title.performClick();
        assertTrue(PlayerManager.getInstance().isCurrentType(PlayerManager.CategoryType.HISTORY));
    }

    @Test
    public void settingsLogOut() throws Exception {
        signIn("13700000000");
        Activity settings = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_config_logout).performClick();
        // The confirm button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_config_logout_ensure).performClick();
        assertFalse(ThirdPartyHelper.getInstance().isLoggedIn());
        // After logout the logout button is hidden and the result intent tells the opener that the
        // login changed.
        assertEquals(View.GONE, settings.findViewById(R.id.activity_setting_config_logout).getVisibility());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("ACTIVITY_RESULT_LOGIN_SETTING", false));
    }

    @Test
    public void settingsDeleteTheSignedInAccountOnTheServer() throws Exception {
        PlayerManager.getInstance().setListener(null); // a closed screen's, told while its list is still there
        signIn("13600000000");
        Activity settings = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        // The account deletion goes through the same confirm dialog as the logout.
        settings.findViewById(R.id.activity_setting_config_cancel_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_config_logout_ensure).performClick();
        // user/cancel is sent without waiting for it; ask for the account until the server has dropped it
        boolean gone = false;
        // Each round asks for the account's user info; an error reply means the server no longer
        // has it.
        for (int i = 0; i < 20 && !gone; i++) {
            AtomicReference<SdkTypes.ResultState> info = new AtomicReference<>();
            ObdeliaSdk.getInstance().requestUserInfo("phone_13600000000", null, (state, id) -> info.set(state));
            await(() -> info.get() != null);
            gone = info.get() == SdkTypes.ResultState.STATE_ERROR;
        }
        assertTrue(gone);
    }

    @Test
    public void feedbackWithNothingTickedIsSentAsOtherAfterAsking() throws Exception {
        Activity feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.activity_setting_feedback_content)).setText("声音太小");
        feedback.findViewById(R.id.activity_setting_feedback_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_feedback_unselect_ensure).performClick();
        // The server logs the feedback with the catch-all tag and the typed text as its title.
        await(() -> ShadowLog.getLogsForTag(NewsServer.TAG).stream()
                .anyMatch(l -> l.msg.contains("tags=其他问题") && l.msg.contains("title=声音太小")));
        // The last dialog's confirm closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_feedback_ensure).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void savedPreferencesAreTheSubscribedCatalogs() throws Exception {
        AppStateManager.getInstance().showingCatalogs.clear(); // the fixed category list
        CatalogParser.getInstance().catalogIds.clear();
        Activity preferences = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        ViewGroup grid = preferences.findViewById(R.id.activity_setting_preference_grid);
        // Each tap toggles a category; 国际 is tapped twice and so ends unselected, leaving only
        // 国内's id to be saved.
        grid.getChildAt(1).performClick(); // 国内
        grid.getChildAt(2).performClick(); // 国际
        grid.getChildAt(2).performClick();
        preferences.findViewById(R.id.activity_setting_preference_save).performClick();
        assertTrue(preferences.isFinishing());
        assertTrue(serverHas(true, "[{\"catalog_id\":\"fc583bff-e803-44b6-873a-50743ce7a1e9\"}]"));
    }

    @Test
    public void settingsInstallTheDownloadedUpgradeThroughTheFileProvider() throws Exception {
        // The check runs against a plain activity; the install needs the package to be downloaded,
        // which localVersionReady marks.
        UpgradeHelper.getInstance().checkUpgrade(Robolectric.buildActivity(Activity.class).get());
        await(() -> UpgradeHelper.getInstance().getUpgradeInfo() != null
                && UpgradeHelper.getInstance().getUpgradeInfo().localVersionReady);
        Activity settings = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_config_update).performClick();
        // The update dialog's install button starts the package installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_config_update_install).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer gets the package MIME type and a content URI from the app's file provider
        // rather than a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.obdelia.file.provider/"));
    }

    @Test
    public void theShareSheetStaysOpenWhenNoShareAppAnswersAndCancelClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsItem item = new NewsItem();
        item.sid = "n001";
        item.title = "今日要闻：多地迎来降温天气";
        ShareDialog.show(activity, item);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // No app answers this share target, so the sheet stays open and no toast appears.
        sheet.findViewById(R.id.btn_share_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Cancel is what closes the sheet.
        sheet.findViewById(R.id.btn_share_cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aScannedLoginCodeConfirmsTheCarLoginAndAnotherLinkOpensInTheBrowser() throws Exception {
        // Home needs the state manager before it can be built.
        AppStateManager.getInstance().init(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_scan).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(home).getNextStartedActivity();
        while (scan.getComponent() == null) { // the permission requests home makes first
            scan = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // A link carrying a qr value is taken as a car login code; the server logs the
        // confirmation for car42.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://a.app.qq.com/o/simple.jsp?pkgname=com.obdelia&qr=car42"));
        await(() -> ShadowLog.getLogsForTag(NewsServer.TAG).stream().anyMatch(l -> l.msg.startsWith("qr login car42 confirmed")));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://news.example/page"));
        // A link that is not a login code opens in the browser through ACTION_VIEW with the link
        // as its data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/page", browser.getDataString());
    }
}
