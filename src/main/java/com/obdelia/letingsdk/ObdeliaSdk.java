package com.obdelia.letingsdk;

import android.content.Context;
import android.text.TextUtils;

import com.obdelia.letingsdk.business.BusinessManager;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.letingsdk.parser.CatalogParser;
import com.obdelia.letingsdk.parser.ConfigParser;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.letingsdk.player.PlayController;

import java.util.ArrayList;
import java.util.Set;

/**
 * ObdeliaSdk主类
 */
public class ObdeliaSdk {
    private Context context = null;
    private PlayController database = null;

    /**
     * Single shared instance, created on the first getInstance call; release does not reset it, so
     * later calls return the same object.
     */
    private static ObdeliaSdk instance;
    private ObdeliaSdk() {

    }

    /**
     * 获取LetingSdk实例
     *
     * @return ObdeliaSdk实例
     */
    public static ObdeliaSdk getInstance() {
        if(instance==null)
            instance = new ObdeliaSdk();

        return instance;
    }


    /**
     * leting初始化
     *
     * @param context Context
     * @param appKey  appKey
     * @param appSecret     appSecret
     */
    public void init(Context context, String appKey, String appSecret, SdkTypes.BooleanCallback callback) {
        // The context is kept here and also handed to BusinessManager together with the key,
        // secret and callback.
        this.context = context;
        BusinessManager.getInstance().init(context, appKey, appSecret, callback);
    }

    public void login(String email) {
        BusinessManager.getInstance().setDeviceId(email);
    }

    public void logout(String userId) {
        BusinessManager.getInstance().setUserId(userId);
    }

    /**
     * 播放器释放
     *
     */
    public void release()
    {
        // The business layer is released first; afterwards only this object's references are
        // dropped, and the singleton itself stays in place.
        BusinessManager.getInstance().release();
        context = null;
        database = null;
    }

    public boolean uploadUserInfo(BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestCatalogsRegion(userInfo, listener);
    }

    public boolean uploadUserInfoById(BaseParser catalogInfo, String catalogId) {
        return BusinessManager.getInstance().setCatalog(catalogInfo, catalogId);
    }

    /**
     * 编辑栏目列表
     *
     */
    public boolean updateUserInfo(BaseParser catalogInfo, boolean turn2Fastjson, String name) {
        return BusinessManager.getInstance().editCatalogSet(catalogInfo, turn2Fastjson, name);
    }

    public void fetchUserInfo(String url, BaseParser linkInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestRecUrls(url, linkInfo, listener);
    }

    public void fetchUserInfoPage(int id, int level, BaseParser userInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestAttentionUrls(id, level, userInfo, listener);
    }

    public void removeUserInfo(String id, BaseParser userInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestLocalUrls(id, userInfo, listener);
    }

    public void saveUserInfo(String id, BaseParser userInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestPlayUrl(id, userInfo, listener);
    }

    public boolean checkUserInfo(BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestUrlHistory(userInfo, listener);
    }

    public boolean verifyUserInfo(BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestRegionAlpha(userInfo, listener);
    }

    /**
     * 上报反馈
     *
     * @param listener          请求监听回调
     */
    public void reportEvent(int category, String reason, String content, int level, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().uploadPlayFeedback(category, reason, content, level, listener);
    }

    public boolean verifyUserInfoById(String id, BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().saveUserInfo(id, userInfo, listener);
    }

    public boolean syncUserInfo(String type, BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestSpeech(type, userInfo, listener);
    }

    public boolean refreshUserInfo(String type, BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestSms(type, userInfo, listener);
    }

    public boolean bindUserInfo(String type, String name, BaseParser userInfo, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().verifySms(type, name, userInfo, listener);
    }

    /**
     * This callback is a ResponseListener, unlike the OperationListener used elsewhere, so it
     * receives request parameters along with the result state.
     */
    public void submitRecord(int details, String stats, String extra, String extra2, SdkTypes.ResponseListener callback) {
        BusinessManager.getInstance().loginThirdParty(details, stats, extra, extra2, callback);
    }

    public void setDefaultRequestInfo() {
        // Passes the shared CatalogParser instance; nothing is returned to the caller.
        BusinessManager.getInstance().requestSubscribeList(CatalogParser.getInstance());
    }


    /**
     * 保存用户订阅的栏目
     *
     */
    public void setKeyPreference(String catalogName) {
        BusinessManager.getInstance().subscribeCatalog(catalogName);
        // The name is also written locally under preferenceKey; putString2 skips the write if
        // SdkPreferences has not been initialised.
        SdkPreferences.getInstance().putString2(SdkPreferences.preferenceKey, catalogName);
    }

    /**
     * 请求关注列表
     * @param listener callback for operation result
     */
    public void clearUserSession(SdkTypes.OperationListener listener) {
        // Fills the shared SourceListParser, whose sourceNames set is the one setAttention edits
        // and isAttention reads.
        BusinessManager.getInstance().requestAttentionList(SourceListParser.getInstance(), listener);
    }

    /**
     * 保存用户关注的主播
     *
     */
    public void setAttention(String name, boolean attention) {
        BusinessManager.getInstance().setAttention(name, attention);
        // The name is added to or removed from SourceListParser's sourceNames, the same set
        // isAttention checks.
        Set<String> attentionName = SourceListParser.getInstance().sourceNames;
        if (attention)
            attentionName.add(name);
        else
            attentionName.remove(name);
        // Joins the names with commas and trims the trailing one, e.g. {a, b} gives "a,b". Order
        // follows the set's iteration, and an empty set stores an empty string.
        StringBuilder names = new StringBuilder("");
        for(String anchorName : attentionName) {
            names.append(anchorName).append(",");
        }
        String nickName = names.toString();
        if (!TextUtils.isEmpty(nickName))
            nickName = nickName.substring(0, nickName.length()-1);
        SdkPreferences.getInstance().putString2(SdkPreferences.attentionKey, nickName);
    }

    /**
     * 判断主播是否被用户关注
     *
     */
    public boolean isAttention(String name) {
        // Checks only the in-memory set, not the value stored under attentionKey.
        return SourceListParser.getInstance().sourceNames.contains(name);
    }

    public void loadPage(String type, int level, BaseParser userInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestSourceUrls(type, level, userInfo, listener);
    }

    public void cancelAllRequests() {
        // A fresh ConfigParser is passed on every call.
        BusinessManager.getInstance().requestSettings(new ConfigParser());
    }

    /**
     * 保存用户设置的参数
     *
     * @param language     自动播放或者手动播放
     * @param position     锁屏设置
     */
    public void setPlaybackOptions(int language, int position) {
        // Values are sent first and then stored locally: language under autoPlayKey, position
        // under lockScreenKey.
        BusinessManager.getInstance().updateSettings(language, position);
        SdkPreferences.getInstance().putInt2(SdkPreferences.autoPlayKey, language);
        SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, position);
    }

    /**
     * 提交标签,忽略空项
     *
     * @param type type
     * @param tagTitle 标签
     */
    public void setTags(String type, String tagTitle, String[] tagContent) {
        // Null and empty entries are dropped before sending, e.g. {"a", "", null, "b"} becomes [a,
        // b]. A null array is not allowed, because the loop would throw.
        ArrayList<String> tags = new ArrayList<>();
        for (String tag : tagContent) {
            if (!TextUtils.isEmpty(tag))
                tags.add(tag);
        }

        BusinessManager.getInstance().submitSuggestion(type, tagTitle, tags);
    }

    public String getToken() {
        // Returns whatever generateLogId yields; this class caches no value.
        return BusinessManager.getInstance().generateLogId();
    }

    public void uploadUserDetail(SdkTypes.UserInfo userInfo, BaseParser userData, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().updateUserInfo(userInfo, userData, listener);
    }

    public void fetchUserSettings(String type, BaseParser userInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUserInfo(type, userInfo, listener);
    }

    public void setAndSendUserFlag(String sourceId, boolean isLike, BaseParser record, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().setLike(sourceId, isLike, record, listener);
    }


    public void updateUserInfoField(String type, String url, BaseParser responseData, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUpgrade(type, url, responseData, listener);
    }

    public void queryUserInfo(BaseParser anchorInfo, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestAnchorInfo(anchorInfo, listener);
    }

    public void checkUserStatus(String pageType, BaseParser record, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUserStatus(pageType, record, listener);
    }


    public void fetchUserPage(BaseParser responseData, int type, int operationType, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestStartScreenAd(responseData, type, operationType, listener);
    }

    public void fetchSettings(String deviceId, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestCommonUrl(deviceId, listener);
    }

    public void deleteUserData(BaseParser userData, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestLthaoRec(userData, listener);
    }

    public void trackEvent(String eventId, String action, String sid, int type) {
        BusinessManager.getInstance().authorizeQrLogin(eventId, action, sid, type);
    }

    public void registerListener(SdkTypes.OperationListener operationPreference) {
        BusinessManager.getInstance().cancelAccount(operationPreference);
    }






}
