package com.obdelia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.business.Md5;
import com.obdelia.module.VersionInfo;
import com.obdelia.stub.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    @Test
    public void aNewerPackageIsReadyOnlyWhenItsMd5Matches() throws Exception {
        NewsServer server = new NewsServer(0);
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(BusinessManager.apiPrefsName, Context.MODE_PRIVATE)
                    .edit().putString(BusinessManager.apiUrlKey, server.baseUrl()).commit();
            UpgradeHelper.getInstance().checkUpgrade(Robolectric.buildActivity(Activity.class).get());
            for (int i = 0; i < 500 && !ready(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            VersionInfo info = UpgradeHelper.getInstance().getUpgradeInfo();
            assertTrue(info.localVersionReady);
            assertEquals(info.md5, Md5.md5File(new File(info.apkFilePath)));

            VersionInfo tampered = new VersionInfo();
            tampered.updateVersion = info.updateVersion + 1;
            tampered.downloadUrl = info.downloadUrl;
            tampered.md5 = "0123456789abcdef0123456789abcdef";
            UpgradeHelper.getInstance().prepare(app, tampered);
            assertFalse(tampered.localVersionReady);
        } finally {
            server.stop();
        }
    }

    private static boolean ready() {
        VersionInfo info = UpgradeHelper.getInstance().getUpgradeInfo();
        return info != null && info.localVersionReady;
    }
}
