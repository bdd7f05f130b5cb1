/*
 * Exposes the SDK's public API as a lazily created singleton. Each instance method except
 * isAttention forwards its work to the BusinessManager singleton, usually passing the caller's
 * parser and listener through unchanged. init must come first, since it hands the context, app
 * key, secret and readiness callback to BusinessManager. A few calls also keep local state:
 * subscriptions, followed anchor names and play settings are written to SdkPreferences after the
 * remote call. The followed-name set lives in the shared SourceListParser, where setAttention
 * edits it and isAttention reads it.
 */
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
    /**
     * Set by init and cleared by release.
     */
    private Context context = null;
    private PlayController database = null;

    private static ObdeliaSdk instance;
    private ObdeliaSdk() {

    }

    /**
     * 获取LetingSdk实例
     *
     * @return ObdeliaSdk实例
     */
    public static ObdeliaSdk getInstance() {
        // Created on the first call; later calls return the same object, and release does not
        // reset it.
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
        // The context is kept here as well as handed on; the callback is not invoked here, so its
        // result comes from BusinessManager.
        this.context = context;
        BusinessManager.getInstance().init(context, appKey, appSecret, callback);
    }

    public void setDeviceId(String deviceId) {
        BusinessManager.getInstance().setDeviceId(deviceId);
    }

    public void setUserId(String userId) {
        BusinessManager.getInstance().setUserId(userId);
    }

    /**
     * 播放器释放
     *
     */
    public void release()
    {
        // BusinessManager is released first and the references are cleared after it; the singleton
        // itself stays, so getInstance still returns this same object afterwards.
        BusinessManager.getInstance().release();
        context = null;
        database = null;
    }

    /**
     * Boolean results in these methods come straight from BusinessManager, which decides what true
     * and false mean.
     */
    public boolean requestCatalogsRegion(BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestCatalogsRegion(parser, listener);
    }

    public boolean setCatalog(BaseParser parser, String catalogIds) {
        return BusinessManager.getInstance().setCatalog(parser, catalogIds);
    }

    /**
     * 编辑栏目列表
     *
     */
    public boolean editCatalogSet(BaseParser parser, boolean add, String catalogId) {
        return BusinessManager.getInstance().editCatalogSet(parser, add, catalogId);
    }

    /**
     * Void request methods report their outcome only through the listener they pass on.
     */
    public void requestRecUrls(String ext, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestRecUrls(ext, parser, listener);
    }

    public void requestAttentionUrls(int page, int size, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestAttentionUrls(page, size, parser, listener);
    }

    public void requestLocalUrls(String ext, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestLocalUrls(ext, parser, listener);
    }

    public void requestCatalogNews(String catalogId, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestCatalogNews(catalogId, parser, listener);
    }

    public boolean requestUrlHistory(BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestUrlHistory(parser, listener);
    }

    public boolean requestRegionAlpha(BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestRegionAlpha(parser, listener);
    }

    /**
     * 上报反馈
     *
     * @param listener          请求监听回调
     */
    public void uploadPlayFeedback(int type, String sid, String content, int position, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().uploadPlayFeedback(type, sid, content, position, listener);
    }

    public boolean requestPlayUrl(String sid, BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestPlayUrl(sid, parser, listener);
    }

    public boolean requestSearch(String keyword, BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestSearch(keyword, parser, listener);
    }

    public boolean requestSms(String phone, BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().requestSms(phone, parser, listener);
    }

    public boolean verifySms(String phone, String code, BaseParser parser, SdkTypes.OperationListener listener) {
        return BusinessManager.getInstance().verifySms(phone, code, parser, listener);
    }

    public void loginThirdParty(int platform, String openId, String userName, String userImage, SdkTypes.ResponseListener listener) {
        BusinessManager.getInstance().loginThirdParty(platform, openId, userName, userImage, listener);
    }

    /**
     * Uses the shared CatalogParser instance and passes no listener, so the caller gets no
     * callback from this method.
     */
    public void requestSubscribeList() {
        BusinessManager.getInstance().requestSubscribeList(CatalogParser.getInstance());
    }


    /**
     * 保存用户订阅的栏目
     *
     */
    public void subscribeCatalog(String catalogIds) {
        // The remote call is made first; the same catalogIds string is then stored unchanged under
        // preferenceKey, and putString2 skips that write if SdkPreferences was never initialized.
        BusinessManager.getInstance().subscribeCatalog(catalogIds);
        SdkPreferences.getInstance().putString2(SdkPreferences.preferenceKey, catalogIds);
    }

    /**
     * 请求关注列表
     * @param listener callback for operation result
     */
    public void requestAttentionList(SdkTypes.OperationListener listener) {
        // Passes the shared SourceListParser, the same object whose sourceNames set setAttention
        // edits and isAttention reads.
        BusinessManager.getInstance().requestAttentionList(SourceListParser.getInstance(), listener);
    }

    /**
     * 保存用户关注的主播
     *
     */
    public void setAttention(String sourceName, boolean attention) {
        BusinessManager.getInstance().setAttention(sourceName, attention);
        // The sourceName is added to or removed from SourceListParser's sourceNames, the same set
        // isAttention checks.
        Set<String> attentionName = SourceListParser.getInstance().sourceNames;
        // Because this is a Set, adding a name already present or removing one that is absent
        // leaves it unchanged.
        if (attention)
            attentionName.add(sourceName);
        else
            attentionName.remove(sourceName);
        // Names are joined in the set's iteration order, each followed by a comma, so {A, B} gives
        // "A,B,"; the last character is then cut to store "A,B".
        StringBuilder names = new StringBuilder("");
        for(String anchorName : attentionName) {
            names.append(anchorName).append(",");
        }
        String nickName = names.toString();
        // An empty set gives an empty string, and the check skips the cut, which would otherwise
        // call substring(0, -1) and throw; the empty string is then stored.
        if (!TextUtils.isEmpty(nickName))
            nickName = nickName.substring(0, nickName.length()-1);
        SdkPreferences.getInstance().putString2(SdkPreferences.attentionKey, nickName);
    }

    /**
     * 判断主播是否被用户关注
     *
     */
    public boolean isAttention(String name) {
        // Answers from the in-memory set only, with no network call and no read of attentionKey.
        return SourceListParser.getInstance().sourceNames.contains(name);
    }

    public void requestSourceUrls(String sourceName, int page, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestSourceUrls(sourceName, page, parser, listener);
    }

    public void requestSettings() {
        // A new ConfigParser is created on each call, and no listener is passed.
        BusinessManager.getInstance().requestSettings(new ConfigParser());
    }

    /**
     * 保存用户设置的参数
     *
     * @param autoPlay     自动播放或者手动播放
     * @param lockScreen   锁屏设置
     */
    public void updateSettings(int autoPlay, int lockScreen) {
        // Values are sent first and then stored locally: autoPlay under autoPlayKey, lockScreen
        // under lockScreenKey.
        BusinessManager.getInstance().updateSettings(autoPlay, lockScreen);
        // The raw ints are stored with no range check.
        SdkPreferences.getInstance().putInt2(SdkPreferences.autoPlayKey, autoPlay);
        SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, lockScreen);
    }

    /**
     * 提交标签,忽略空项
     *
     * @param type type
     * @param tagTitle 标签
     */
    public void submitSuggestion(String type, String tagTitle, String[] tagContent) {
        // Null and empty entries are dropped, so {"a", "", null, "b"} becomes ["a", "b"];
        // tagContent itself must not be null, or the loop throws.
        ArrayList<String> tags = new ArrayList<>();
        for (String tag : tagContent) {
            if (!TextUtils.isEmpty(tag))
                tags.add(tag);
        }

        // An array with only empty entries still leads to a call, with an empty list.
        BusinessManager.getInstance().submitSuggestion(type, tagTitle, tags);
    }

    public String generateLogId() {
        // The id comes from BusinessManager; nothing is stored here.
        return BusinessManager.getInstance().generateLogId();
    }

    public void updateUserInfo(SdkTypes.UserInfo userInfo, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().updateUserInfo(userInfo, parser, listener);
    }

    public void requestUserInfo(String openId, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUserInfo(openId, parser, listener);
    }

    public void setLike(String sid, boolean like, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().setLike(sid, like, parser, listener);
    }


    public void requestUpgrade(String channel, String version, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUpgrade(channel, version, parser, listener);
    }

    public void requestAnchorInfo(BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestAnchorInfo(parser, listener);
    }

    public void requestUserStatus(String pageType, BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestUserStatus(pageType, parser, listener);
    }


    public void requestStartScreenAd(BaseParser parser, int width, int height, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestStartScreenAd(parser, width, height, listener);
    }

    /**
     * Takes a raw URL and no parser.
     */
    public void requestCommonUrl(String url, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestCommonUrl(url, listener);
    }

    public void requestLthaoRec(BaseParser parser, SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().requestLthaoRec(parser, listener);
    }

    public void authorizeQrLogin(String qrCode, String nickName, String headerImage, int platform) {
        BusinessManager.getInstance().authorizeQrLogin(qrCode, nickName, headerImage, platform);
    }

    public void cancelAccount(SdkTypes.OperationListener listener) {
        BusinessManager.getInstance().cancelAccount(listener);
    }






}
