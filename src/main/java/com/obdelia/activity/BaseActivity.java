/*
 * Screens extend this class. While analyticsEnabled is true, onResume and onPause report page time
 * to MobclickAgent. requestPermissions asks only for the permissions still missing and keeps the
 * callback. onRequestPermissionsResult matches the request code and then hands the outcome to that
 * callback once.
 */
package com.obdelia.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: page statistics while analyticsEnabled is set, and runtime
 * permission requests answered through a PermissionCallback.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * This code tags requests made through this class, so results of other permission requests a
     * subclass makes are ignored here.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x7f01;

    /**
     * A subclass that turns this off should do so before onResume, so the onResume and onPause
     * reports stay paired.
     */
    protected boolean analyticsEnabled = true;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (analyticsEnabled) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (analyticsEnabled) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Asks for the permissions not granted yet; the callback hears at once when all are granted
     * already. One request is answered at a time: a new one replaces the waiting callback.
     */
    protected void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for another request code, or with no callback waiting, pass through untouched.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // The callback is cleared before it is called, so it fires only once, and a request
        // started from inside the callback is not wiped out.
        permissionCallback = null;
        // An empty grantResults counts as denied; otherwise every entry must be granted. For
        // example, [GRANTED, DENIED] gives false and onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
