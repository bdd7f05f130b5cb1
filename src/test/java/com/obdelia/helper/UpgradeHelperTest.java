/*
 * Runs UpgradeHelper's check against the NewsServerRule server, waits until the package is
 * downloaded and marked ready, and then verifies that ready means the file's MD5 matches the
 * advertised one. A second VersionInfo is then passed to prepare. It has a higher version and the
 * same URL but a made-up digest, and prepare must leave it not ready.
 */
package com.obdelia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obdelia.NewsServerRule;
import com.obdelia.letingsdk.business.Md5;
import com.obdelia.module.VersionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {
    @Rule
    public final NewsServerRule newsServer = new NewsServerRule();

    @Test
    public void aNewerPackageIsReadyOnlyWhenItsMd5Matches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // checkUpgrade takes an Activity; the unstarted one from buildActivity is all this test
        // gives it.
        UpgradeHelper.getInstance().checkUpgrade(Robolectric.buildActivity(Activity.class).get());
        // Polls getUpgradeInfo while the main looper runs, until the download is marked ready.
        NewsServerRule.await(UpgradeHelperTest::ready);
        VersionInfo info = UpgradeHelper.getInstance().getUpgradeInfo();
        assertTrue(info.localVersionReady);
        assertEquals(info.md5, Md5.md5File(new File(info.apkFilePath)));

        VersionInfo tampered = new VersionInfo();
        // One above the served version, so the package counts as newer and still goes through
        // prepare's checks.
        tampered.updateVersion = info.updateVersion + 1;
        tampered.downloadUrl = info.downloadUrl;
        // A 32-character digest that the downloaded file is expected not to have.
        tampered.md5 = "0123456789abcdef0123456789abcdef";
        UpgradeHelper.getInstance().prepare(app, tampered);
        assertFalse(tampered.localVersionReady);
    }

    /**
     * False while no upgrade info exists yet, so the poll can begin before the check has answered.
     */
    private static boolean ready() {
        VersionInfo info = UpgradeHelper.getInstance().getUpgradeInfo();
        return info != null && info.localVersionReady;
    }
}
