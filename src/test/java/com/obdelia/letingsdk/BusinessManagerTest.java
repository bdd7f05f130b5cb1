/*
 * Exercises ObdeliaSdk and AppStateManager requests against the NewsServerRule server on loopback:
 * token init, follows, third-party login with profile upload, channel lists, paged news loads,
 * search and SMS sign-in. Each request reports through a listener that fills an AtomicReference,
 * and await runs the main looper until the reference is set, because results are posted there.
 * Parsers write into shared stores, namely MemoryStore, SourceListParser, AppStateManager's
 * showing catalogs and catalog cache, and NewsDatabase, and the assertions read those stores back.
 */
package com.obdelia.letingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdelia.NewsServerRule;
import com.obdelia.App;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.CatalogParser;
import com.obdelia.parser.NewsParser;
import com.obdelia.parser.PhoneLoginParser;
import com.obdelia.parser.SearchParser;
import com.obdelia.parser.UserProfileUpdateParser;
import com.obdelia.store.NewsDatabase;
import com.obdelia.stub.server.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's requests against the stub news server on loopback, through ObdeliaSdk. */
@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();
    private final ObdeliaSdk sdk = ObdeliaSdk.getInstance();

    /** Runs the main looper until the value is set (results are posted there). */
    static <T> T await(AtomicReference<T> value) {
        NewsServerRule.await(() -> value.get() != null);
        return value.get();
    }

    /**
     * Keeps only the result state and drops the id; each request needs its own fresh reference,
     * because await stops at the first non-null value.
     */
    static SdkTypes.OperationListener into(AtomicReference<SdkTypes.ResultState> result) {
        return (state, id) -> result.set(state);
    }

    @Test
    public void initFetchesAValidTokenAndLogId() throws Exception {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        // valid::set receives whether the token fetched during init is valid.
        sdk.init(RuntimeEnvironment.getApplication(), "key", "secret", valid::set);
        assertEquals(Boolean.TRUE, await(valid));
        // The log id is stored with 32 characters, and generateLogId must return that stored
        // value.
        assertEquals(32, SdkPreferences.getInstance().getString(SdkPreferences.logIdKey).length());
        assertEquals(SdkPreferences.getInstance().getString(SdkPreferences.logIdKey), sdk.generateLogId());
    }

    @Test
    public void aFollowedSourceIsInTheFollowedList() throws Exception {
        sdk.setAttention("科技前沿", true);
        // The follow is sent without a callback; ask for the list until the server has it.
        boolean listed = false;
        // Up to 20 list requests, each one awaited, ending as soon as the one followed source with
        // the expected intro is listed.
        for (int i = 0; i < 20 && !listed; i++) {
            AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
            sdk.requestAttentionList(into(result));
            assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
            listed = SourceListParser.getInstance().sources.size() == 1
                    && "新技术与新产品".equals(SourceListParser.getInstance().sources.get(0).intro);
        }
        assertTrue(listed);
        // The followed name is also kept in SdkPreferences under attentionKey.
        assertEquals("科技前沿", SdkPreferences.getInstance().getString(SdkPreferences.attentionKey));
    }

    @Test
    public void aProfileUpdateUploadsFieldsAndTheAvatar() throws Exception {
        AtomicReference<String> login = new AtomicReference<>();
        // Logs in with platform 1 and open id open-1; the token that is returned must contain that
        // open id.
        sdk.loginThirdParty(1, "open-1", "old", "", (params, state) -> login.set(params.token));
        assertTrue(await(login).contains("open-1"));

        // An empty UserInfo in MemoryStore, which the update's reply fills in.
        MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, new SdkTypes.UserInfo());
        File avatar = File.createTempFile("avatar", ".png");
        // Eight bytes of avatar content; the copy served back below must have the same length.
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 0, 13, 10, 45, 45});
        SdkTypes.UserInfo info = new SdkTypes.UserInfo();
        info.openId = "open-1";
        info.nickName = "%E6%96%B0%E5%90%8D"; // UserActivity URL-encodes it
        info.sex = 2;
        info.headerImage = avatar.getPath();
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        sdk.updateUserInfo(info, new UserProfileUpdateParser(), into(result));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));

        SdkTypes.UserInfo stored = MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
        // The stored nickname is the decoded form of the encoded one that was sent.
        assertEquals("新名", stored.nickName);
        assertEquals(2, stored.sex);
        // headerImage now holds a URL to the uploaded file, and reading it back shows all eight
        // bytes were kept.
        try (java.io.InputStream in = new java.net.URL(stored.headerImage).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
    }

    @Test
    public void theChannelListLandsInTheShowingCatalogs() throws Exception {
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        sdk.requestCatalogsRegion(new CatalogParser(), into(result));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
        List<String> tabs = new ArrayList<>();
        // Each entry becomes title followed by status, where 1 is subscribed and 0 is not.
        for (ChannelInfo info : AppStateManager.getInstance().showingCatalogs)
            tabs.add(info.title + info.status);
        // 关注 and 推荐 first, then the server's catalogs, the user's first; 军事 is not subscribed by default. The local
        // channel has its catalog's name while no region is set.
        assertEquals("关注1 推荐1 本地1 热点1 军事0", String.join(" ", tabs.get(0), tabs.get(1), tabs.get(2), tabs.get(3), tabs.get(10)));
    }

    @Test
    public void aFurtherLoadOfAListBringsTheNewsThatFollow() throws Exception {
        // One key serves as the catalog id for the request, the parser and the cache.
        String rec = CatalogParser.CATALOG_ID_PARSER_KEY;
        // A refresh first, then a further load, both into the same cached list.
        for (boolean refresh : new boolean[]{true, false}) {
            AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
            AppStateManager.getInstance().loadCatalog(rec, "", new NewsParser(rec, refresh), into(result));
            assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
        }
        Set<String> sids = new HashSet<>();
        for (NewsItem item : AppStateManager.getInstance().catalogCache.getCatalog(rec))
            assertTrue(item.isPlaceholder || sids.add(item.sid));
        // Twenty distinct news across the two loads.
        assertEquals(20, sids.size());
    }

    @Test
    public void aReplyChangesTheShownListOnTheMainThreadOnly() throws Exception {
        String rec = CatalogParser.CATALOG_ID_PARSER_KEY;
        AtomicReference<SdkTypes.ResultState> first = new AtomicReference<>();
        AppStateManager.getInstance().loadCatalog(rec, "", new NewsParser(rec, true), into(first));
        await(first);
        // shown is the cache's live list, so later changes show through it, while before is a
        // snapshot.
        List<NewsItem> shown = AppStateManager.getInstance().catalogCache.getCatalog(rec);
        List<NewsItem> before = new ArrayList<>(shown);

        // A pull-to-refresh's reply arrives while the main looper is held: the list home shows stays as it is.
        AtomicReference<SdkTypes.ResultState> refresh = new AtomicReference<>();
        AppStateManager.getInstance().loadCatalog(rec, "", new NewsParser(rec, true), into(refresh));
        // Polls real time for up to 500 × 10 ms = 5 s until the reply is posted to the main
        // looper, which nothing runs in the meantime.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) // until the reply is posted
            Thread.sleep(10);
        // A further 200 ms for any change made off the main thread to land before the list is
        // checked as unchanged.
        Thread.sleep(200);
        assertEquals(before, shown);
        // Only running the main looper delivers the reply, and only then does the list's first
        // item change.
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(refresh));
        assertNotEquals(before.get(0).sid, shown.get(0).sid);
    }

    @Test
    public void aChannelPageLandsInTheCacheAndTheDatabase() throws Exception {
        // A fixed catalog id that the server serves; one page of it is expected to bring two news.
        String sports = "c7467c00-463d-4c93-b999-7bbfc86ec2d4";
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        AppStateManager.getInstance().loadCatalog(sports, "", new NewsParser(sports, true), into(result));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
        assertEquals("联赛第十五轮战罢，榜首易主", AppStateManager.getInstance().catalogCache.getCatalog(sports).get(0).title);
        // Exactly two rows for this catalog in the database after the one page.
        assertEquals(2, NewsDatabase.getInstance(App.context).countNewsByCatalog(sports));
    }

    @Test
    public void aSearchFindsSourcesAndNewsByName() throws Exception {
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        // Search results land in MemoryStore under KEY_SEARCHDATA as a CatalogPage.
        sdk.requestSearch("财经", new SearchParser(), into(result));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
        HelperConstants.CatalogPage page = MemoryStore.get(HelperConstants.StorageKey.KEY_SEARCHDATA);
        assertEquals("财经观察", page.catalogs.get(0).title);
        // The page carries the matched catalogs and, separately, two channels.
        assertEquals(2, page.channels.size());
    }

    @Test
    public void smsLoginTakesTheSentCodeOnly() throws Exception {
        AtomicReference<SdkTypes.ResultState> sent = new AtomicReference<>();
        // The server logs each code it sends under NewsServer.TAG, and the test reads the code
        // from ShadowLog.
        sdk.requestSms("13800138000", null, into(sent));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(sent));
        String code = "";
        // The prefix is 26 characters, so substring(26) is the code; the last matching line wins,
        // and code stays empty if none matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NewsServer.TAG))
            if (item.msg.startsWith("SMS code for 13800138000: "))
                code = item.msg.substring(26);

        AtomicReference<SdkTypes.ResultState> wrong = new AtomicReference<>();
        // A wrong code that is sure to differ: 1111 if the real code is 0000, and 0000 otherwise.
        sdk.verifySms("13800138000", code.equals("0000") ? "1111" : "0000", new PhoneLoginParser(), into(wrong));
        assertEquals(SdkTypes.ResultState.STATE_ERROR, await(wrong));
        AtomicReference<SdkTypes.ResultState> right = new AtomicReference<>();
        sdk.verifySms("13800138000", code, new PhoneLoginParser(), into(right));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(right));
        // A successful verification stores the user under KEY_PHONELOGIN, titled phone_ followed
        // by the number.
        HelperConstants.PlayItem user = MemoryStore.get(HelperConstants.StorageKey.KEY_PHONELOGIN);
        assertEquals("phone_13800138000", user.title);
    }
}
