/*
 * A singleton over three stores: SDK preferences for the user, sign-in flag, region and location;
 * a memory store that fronts the location; and the share library for sign-in, sign-out and
 * sharing. The stored user is a JSON PlayItem that every getter parses anew, so isLoggedIn,
 * getPlatform and the name getters each read preferences. Sign-in writes the user and the flag and
 * gives the SDK the openid; sign-out clears them before revoking. Platforms reach the share
 * library only through toMedia.
 */
package com.obdelia.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelGroup;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * The signed-in user (kept in the SDK preferences), the user's location and region, sign-in and
 * sharing through the third-party platforms, and opening other apps by deep link.
 * The user travels in a PlayItem as PhoneLoginParser fills it: openid in title, nickname in
 * artist, head image in album, platform in state.
 */
public class ThirdPartyHelper {
    private static final String TAG = "ThirdPartyHelper";
    /**
     * Holds the user as JSON; an empty string means nobody.
     */
    private static final String KEY_USER_INFO = "key_user_info";
    /**
     * Followed by a user id, so each user gets a region entry of their own.
     */
    private static final String KEY_REGION_PREFIX = "key_region_";
    private static final String KEY_PROVINCE = "location_province";
    private static final String KEY_CITY = "location_city";

    private static ThirdPartyHelper instance;
    private final Gson gson = new Gson();
    /**
     * Only one share listener at a time; a new one replaces the old.
     */
    private HelperConstants.ValueListener shareListener;

    /**
     * Once the SDK holds a valid token, a user signed in before is announced to it again.
     */
    public SdkTypes.BooleanCallback sdkInitCallback = new SdkTypes.BooleanCallback() {
        @Override
        public void onBooleanResult(Boolean value) {
            Log.i(TAG, "sdk init:" + value);
            // Boolean.TRUE.equals treats a null result as false.
            if (Boolean.TRUE.equals(value) && isLoggedIn()) {
                // The id given to the SDK is the stored openid.
                ObdeliaSdk.getInstance().setUserId(getOpenId());
            }
        }
    };

    public static ThirdPartyHelper getInstance() {
        if (instance == null) {
            instance = new ThirdPartyHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Passes the application context, never the caller's own.
        UMShareAPI.get(context.getApplicationContext());
    }

    /**
     * Opens the app a deep link names; false when the link is empty or no app takes it.
     */
    public static boolean jumpToThirdApp(Context context, String deepLink) {
        // Null or empty links return false before any parsing.
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first, so a link that no installed app handles returns false instead of
        // startActivity throwing.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Province in channelId, city in channelName, as LocationParser stores them; never null.
     */
    public ChannelGroup.Channel getLocation() {
        // Memory is checked first; on a miss, the location is rebuilt from preferences on every
        // call and is not put back in memory.
        ChannelGroup.Channel location = MemoryStore.get(HelperConstants.StorageKey.KEY_LOCATIONINFO);
        if (location == null) {
            location = new ChannelGroup.Channel();
            location.channelId = SdkPreferences.getInstance().getString(KEY_PROVINCE);
            location.channelName = SdkPreferences.getInstance().getString(KEY_CITY);
        }
        return location;
    }

    public void setLocation(ChannelGroup.Channel location) {
        // Both stores are written, so the location outlasts the process; location must not be
        // null.
        MemoryStore.put(HelperConstants.StorageKey.KEY_LOCATIONINFO, location);
        SdkPreferences.getInstance().putString2(KEY_PROVINCE, location.channelId);
        SdkPreferences.getInstance().putString2(KEY_CITY, location.channelName);
    }

    public boolean isLoggedIn() {
        // Both the flag and a stored user are needed; sign-out clears both, so either one alone
        // reads as signed out.
        return SdkPreferences.getInstance().getInt(SdkPreferences.loginStateKey) == 1 && getUserInfo() != null;
    }

    /**
     * The stored user, or null when nobody has signed in.
     */
    public HelperConstants.PlayItem getUserInfo() {
        String json = SdkPreferences.getInstance().getString(KEY_USER_INFO);
        // An empty string, as setLogout writes, reads as nobody.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, HelperConstants.PlayItem.class);
    }

    /**
     * Stores the user. A new sign-in (update false) also marks the user signed in; an update of
     * the profile (true) keeps the sign-in state as it is.
     */
    public void saveUserInfo(HelperConstants.PlayItem item, boolean update) {
        // A null user is ignored, and storage stays unchanged.
        if (item == null) {
            return;
        }
        SdkPreferences.getInstance().putString2(KEY_USER_INFO, gson.toJson(item));
        // With update true, only the JSON changes: the flag and the SDK's user id stay as they
        // were.
        if (!update) {
            SdkPreferences.getInstance().putInt2(SdkPreferences.loginStateKey, 1);
            // The signed-in user's requests carry their id from now on.
            ObdeliaSdk.getInstance().setUserId(item.title);
        }
    }

    public SdkTypes.Platform getPlatform() {
        HelperConstants.PlayItem item = getUserInfo();
        // The platform rides in the state field; no user or no platform gives PLATFORM_NONE.
        return item == null || item.state == null ? SdkTypes.Platform.PLATFORM_NONE : item.state;
    }

    public int getPlatformCode() {
        // The code is the enum position, so reordering Platform changes every code.
        return getPlatform().ordinal();
    }

    public String getOpenId() {
        HelperConstants.PlayItem item = getUserInfo();
        // Gives an empty string rather than null when nobody is stored; the two getters below do
        // the same.
        return item == null ? "" : item.title;
    }

    public String getUserName() {
        HelperConstants.PlayItem item = getUserInfo();
        return item == null ? "" : item.artist;
    }

    public String getUserImage() {
        HelperConstants.PlayItem item = getUserInfo();
        return item == null ? "" : item.album;
    }

    public boolean isPlatformInstalled(Activity activity, SdkTypes.Platform platform) {
        SHARE_MEDIA media = toMedia(platform);
        // An unmapped platform reports false without asking the share library.
        return media != null && UMShareAPI.get(activity).isInstall(activity, media);
    }

    /**
     * Signs in through the platform's app; the callback hears 1 on success, 0 on failure.
     */
    public void login(Activity activity, final SdkTypes.Platform platform, final HelperConstants.IndexCallback callback) {
        SHARE_MEDIA media = toMedia(platform);
        // Unmapped platforms fail at once with 0, before any platform app is opened.
        if (media == null) {
            callback.onIndexChanged(0);
            return;
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // A key missing from the profile map leaves its field null.
                HelperConstants.PlayItem item = new HelperConstants.PlayItem();
                item.state = platform;
                item.title = data.get("uid");
                item.artist = data.get("name");
                item.album = data.get("iconurl");
                // false marks this as a new sign-in: the flag is set and the SDK gets the openid.
                saveUserInfo(item, false);
                callback.onIndexChanged(1);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                Log.w(TAG, "login failed: " + t.getMessage());
                callback.onIndexChanged(0);
            }
        });
    }

    /**
     * Forgets the user on the device, then revokes the platform's sign-in; the callback hears 1
     * when done.
     */
    public void setLogout(Activity activity, final HelperConstants.IndexCallback callback) {
        // Read before clearing, because getPlatform parses the stored user; after the next two
        // lines it would give PLATFORM_NONE, and the platform sign-in would not be revoked.
        SHARE_MEDIA media = toMedia(getPlatform());
        SdkPreferences.getInstance().putInt2(SdkPreferences.loginStateKey, 0);
        SdkPreferences.getInstance().putString2(KEY_USER_INFO, "");
        // With no mapped platform there is nothing to revoke, so sign-out completes at once with
        // 1.
        if (media == null) {
            callback.onIndexChanged(1);
            return;
        }
        UMShareAPI.get(activity).deleteOauth(activity, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                callback.onIndexChanged(1);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                // 0 means only the revoke failed; the device has already forgotten the user.
                callback.onIndexChanged(0);
            }
        });
    }

    public void saveRegion(HelperConstants.ChannelInfo region) {
        // Keyed by the region's own userId, so loadRegion must be given the same id; region must
        // not be null.
        SdkPreferences.getInstance().putString2(KEY_REGION_PREFIX + region.userId, gson.toJson(region));
    }

    /**
     * The region the user picked in the profile, or null.
     */
    public HelperConstants.ChannelInfo loadRegion(String userId) {
        String json = SdkPreferences.getInstance().getString(KEY_REGION_PREFIX + userId);
        // No entry for that user gives null.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, HelperConstants.ChannelInfo.class);
    }

    /**
     * Told 1 when a share has gone out; null for nobody.
     */
    public void setShareListener(HelperConstants.ValueListener listener) {
        shareListener = listener;
    }

    /**
     * Shares the article's page link (desc) with its title and content through the platform.
     */
    public void share(Activity activity, HelperConstants.ArticleInfo article, SdkTypes.Platform platform) {
        SHARE_MEDIA media = toMedia(platform);
        if (media == null) {
            return;
        }
        // desc is used as the shared link, with title and content as its heading and text.
        UMWeb web = new UMWeb(article.desc);
        web.setTitle(article.title);
        web.setDescription(article.content);
        new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                // The listener is read when the share ends, so whichever one is set at that moment
                // hears 1; failures never reach it and are only logged.
                if (shareListener != null) {
                    shareListener.onProgress(1);
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                Log.w(TAG, "share failed: " + t.getMessage());
            }
        }).share();
    }

    /**
     * Maps the app's platforms to the share library's media. Null, and any platform without a
     * case, including PLATFORM_NONE, give null, which each caller handles as no usable platform.
     */
    private static SHARE_MEDIA toMedia(SdkTypes.Platform platform) {
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case PLATFORM_WEIXIN:
                return SHARE_MEDIA.WEIXIN;
            case PLATFORM_MOMENTS:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case PLATFORM_WEIBO:
                return SHARE_MEDIA.SINA;
            case PLATFORM_QQ:
                return SHARE_MEDIA.QQ;
            case PLATFORM_QQZONE:
                return SHARE_MEDIA.QZONE;
            default:
                return null;
        }
    }
}
