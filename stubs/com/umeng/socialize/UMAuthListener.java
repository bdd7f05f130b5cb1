package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the umeng share SDK's sign-in callback. action is one of the ACTION_ constants of
 * UMShareAPI.
 */
public interface UMAuthListener {
    /**
     * Unlike umeng's listener, this interface has no onStart or onCancel.
     */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);
}
