/*
 * Checks the server for a newer build and, when there is one, fetches and verifies the package in
 * the background. checkUpgrade() sends the request through ObdeliaSdk, and the parser it passes
 * fills the static upgradeInfo, which the callback then reads. prepare() runs on its own thread.
 * It reuses or downloads the file in the cache directory and checks its MD5. Only on a match does
 * it set the file path and localVersionReady on that same VersionInfo, which callers read through
 * getUpgradeInfo().
 */
package com.obdelia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obdelia.BuildConfig;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.Md5;
import com.obdelia.letingsdk.core.DeviceInfo;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.VersionInfo;
import com.obdelia.parser.AppUpdateParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest version and, when it is newer than this build, downloads the
 * package. Once the file's MD5 matches the reply, getUpgradeInfo() reports it ready to install.
 */
public class UpgradeHelper {
    private static final String TAG = "UpgradeHelper";
    private static UpgradeHelper instance;

    /**
     * Written by AppUpdateParser.
     */
    public static VersionInfo upgradeInfo;

    public static UpgradeHelper getInstance() {
        if (instance == null) {
            instance = new UpgradeHelper();
        }
        return instance;
    }

    public VersionInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void checkUpgrade(Activity activity) {
        final Context context = activity.getApplicationContext();
        ObdeliaSdk.getInstance().requestUpgrade(DeviceInfo.getChannel(context), String.valueOf(BuildConfig.VERSION_CODE),
                new AppUpdateParser(), new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState resultState, int code) {
                        // Copied to a local so the background thread prepares the version checked
                        // here, even if a later reply replaces upgradeInfo.
                        final VersionInfo info = upgradeInfo;
                        // A failed request, an empty reply or a version not above this build stops
                        // here: with VERSION_CODE 120, updateVersion 120 returns and 121 goes on.
                        if (resultState != SdkTypes.ResultState.STATE_SUCCESS || info == null
                                || info.updateVersion <= BuildConfig.VERSION_CODE) {
                            return;
                        }
                        // download() does blocking network and file I/O, so it runs on a new
                        // thread rather than inside the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                prepare(context, info);
                            }
                        }).start();
                    }
                });
    }

    /**
     * Reuses a package downloaded before when its MD5 still matches, else downloads it again.
     */
    void prepare(Context context, VersionInfo info) {
        // getExternalCacheDir() returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The name carries the version, e.g. obdelia_121.apk, so a verified file from an earlier
        // check of the same version is reused without downloading.
        File apk = new File(dir, "obdelia_" + info.updateVersion + ".apk");
        try {
            boolean ready = md5Matches(apk, info.md5);
            if (!ready) {
                download(info.downloadUrl, apk);
                ready = md5Matches(apk, info.md5);
            }
            if (ready) {
                info.apkFilePath = apk.getAbsolutePath();
                info.localVersionReady = true;
            } else {
                Log.w(TAG, "md5 mismatch, package dropped");
                // Removing the bad or partial file makes the next check download afresh instead of
                // testing it again.
                apk.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + e.getMessage());
            apk.delete();
        }
    }

    private static boolean md5Matches(File file, String md5) throws Exception {
        // False when the file is missing or the reply had no MD5; hex case is ignored, so upper
        // and lower case digests match.
        return file.isFile() && md5 != null && md5.equalsIgnoreCase(Md5.md5File(file));
    }

    private static void download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status but 200, redirects included, becomes an exception that prepare() catches.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            // FileOutputStream truncates an existing target, so a stale file is overwritten, not
            // appended to.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
