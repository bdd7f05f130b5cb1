package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

/**
 * Stand-in for the umeng share SDK's sign-in entry. No sign-in app is installed here: isInstall
 * answers false and a sign-in attempt ends in onError.
 */
public class UMShareAPI {
    public static final int ACTION_INFO = 2;
    public static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // umeng checks the device for the platform's app, whereas this stub never looks.
        return false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // The error arrives before getPlatformInfo returns, whereas umeng answers later, after the
        // sign-in app reports back.
        listener.onError(platform, ACTION_INFO, new IllegalStateException(platform + " is not installed"));
    }

    /**
     * Nothing is authorised here, so there is nothing to revoke.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    /**
     * A sign-in app would answer through here; none is installed, so no result is for this SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
