package com.obdelia.letingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.parser.UserProfileUpdateParser;
import com.obdelia.stub.server.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's requests against the stub news server on loopback, through ObdeliaSdk. */
@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {
    private NewsServer server;
    private final ObdeliaSdk sdk = ObdeliaSdk.getInstance();

    @Before
    public void startServer() throws Exception {
        server = new NewsServer(0);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(BusinessManager.apiPrefsName, Context.MODE_PRIVATE)
                .edit().putString(BusinessManager.apiUrlKey, server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the value is set (results are posted there). */
    static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    static SdkTypes.OperationListener into(AtomicReference<SdkTypes.ResultState> result) {
        return (state, id) -> result.set(state);
    }

    @Test
    public void initFetchesAValidTokenAndLogId() throws Exception {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        sdk.init(RuntimeEnvironment.getApplication(), "key", "secret", valid::set);
        assertEquals(Boolean.TRUE, await(valid));
        assertEquals(32, SdkPreferences.getInstance().getString(SdkPreferences.logIdKey).length());
        assertEquals(SdkPreferences.getInstance().getString(SdkPreferences.logIdKey), sdk.getToken());
    }

    @Test
    public void aFollowedSourceIsInTheFollowedList() throws Exception {
        sdk.setAttention("科技前沿", true);
        // The follow is sent without a callback; ask for the list until the server has it.
        boolean listed = false;
        for (int i = 0; i < 20 && !listed; i++) {
            AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
            sdk.clearUserSession(into(result));
            assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));
            listed = SourceListParser.getInstance().sources.size() == 1
                    && "新技术与新产品".equals(SourceListParser.getInstance().sources.get(0).intro);
        }
        assertTrue(listed);
        assertEquals("科技前沿", SdkPreferences.getInstance().getString(SdkPreferences.attentionKey));
    }

    @Test
    public void aProfileUpdateUploadsFieldsAndTheAvatar() throws Exception {
        AtomicReference<String> login = new AtomicReference<>();
        sdk.submitRecord(1, "open-1", "old", "", (params, state) -> login.set(params.token));
        assertTrue(await(login).contains("open-1"));

        MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, new SdkTypes.UserInfo());
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 0, 13, 10, 45, 45});
        SdkTypes.UserInfo info = new SdkTypes.UserInfo();
        info.openId = "open-1";
        info.nickName = "%E6%96%B0%E5%90%8D"; // UserActivity URL-encodes it
        info.sex = 2;
        info.headerImage = avatar.getPath();
        AtomicReference<SdkTypes.ResultState> result = new AtomicReference<>();
        sdk.uploadUserDetail(info, new UserProfileUpdateParser(), into(result));
        assertEquals(SdkTypes.ResultState.STATE_SUCCESS, await(result));

        SdkTypes.UserInfo stored = MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
        assertEquals("新名", stored.nickName);
        assertEquals(2, stored.sex);
        try (java.io.InputStream in = new java.net.URL(stored.headerImage).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
    }
}
