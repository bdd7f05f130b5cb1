/*
 * Builds every request the app sends to the news service and turns the replies into listener
 * callbacks. Each public method encodes its arguments with form(). get() or post() then builds
 * RequestParams on the configured base address, and execute() wraps them in an HTTP or HTTPS task
 * that carries the shared headers map. That map is registered once with RequestExecutor. It holds
 * uid, device_id and, after the init() reply, token, so init() must finish before calls that need
 * the token. Replies come back through responseListener, which parses them on the main thread and
 * reports success or error along with the request id.
 */
package com.obdelia.letingsdk.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obdelia.App;
import com.obdelia.R;
import com.obdelia.letingsdk.core.DeviceInfo;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.RequestExecutor;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.net.HttpRequestTask;
import com.obdelia.letingsdk.net.HttpsRequestTask;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.letingsdk.parser.TokenParser;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务请求管理类：拼装请求、发送到新闻服务，在主线程解析并回调
 * <p>
 * The server address is a setting: key {@link #apiUrlKey} in the preferences file
 * {@link #apiPrefsName}, default the string resource obdelia_api_url. It lives outside
 * "obdeliaData" so that clearing the user data keeps it.
 */
public class BusinessManager {
    private static final String TAG = "BusinessManager";

    public static final String apiPrefsName = "obdeliaApi";
    public static final String apiUrlKey = "api_url";

    private static BusinessManager instance;

    /** 公共请求头：uid、device_id、token */
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    /**
     * Kept as a field so the init() callback reads the token from the same parser the auth reply
     * was parsed into.
     */
    private final TokenParser tokenParser = new TokenParser();

    public static BusinessManager getInstance() {
        if (instance == null)
            instance = new BusinessManager();
        return instance;
    }

    /**
     * uid starts empty so the header exists before setUserId() runs; the same map object is
     * shared, so later puts reach every request without registering again.
     */
    private BusinessManager() {
        headers.put("uid", "");
        RequestExecutor.getInstance().setCommonHeaders(headers);
    }

    /**
     * 初始化：打开preferences，获取token，回调token是否有效
     */
    public void init(Context context, String appKey, String appSecret, final SdkTypes.BooleanCallback callback) {
        SdkPreferences.getInstance().init(context);
        setDeviceId(DeviceInfo.getDeviceId(context));
        // Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000"; the sign is the MD5
        // of appKey, appSecret and this timestamp joined with no separator.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        post("auth", form("app_key", appKey, "timestamp", timestamp,
                "sign", Md5.md5(appKey + appSecret + timestamp)), tokenParser, new SdkTypes.OperationListener() {
            @Override
            public void onResult(SdkTypes.ResultState resultState, int code) {
                // Runs for failed requests too; the token is stored whatever its validity, and the
                // callback reports only isTokenValid().
                boolean valid = tokenParser.isTokenValid();
                headers.put("token", tokenParser.getToken());
                ObdeliaLog.logWithTag(TAG, "init token valid:" + valid);
                if (callback != null)
                    callback.onBooleanResult(valid);
            }
        });
    }

    public void setDeviceId(String deviceId) {
        // ConcurrentHashMap rejects null values, so a null id is stored as an empty string.
        headers.put("device_id", deviceId == null ? "" : deviceId);
    }

    public void setUserId(String userId) {
        headers.put("uid", userId == null ? "" : userId);
    }

    public void release() {
        // Only the token is dropped; uid and device_id stay for later requests.
        headers.remove("token");
    }

    public boolean requestCatalogsRegion(BaseParser parser, SdkTypes.OperationListener listener) {
        // The boolean request methods return true when RequestExecutor hands back a positive
        // request id.
        return get("catalog/list", "", parser, listener) > 0;
    }

    public boolean setCatalog(BaseParser parser, String catalogIds) {
        return post("catalog/set", form("catalog_ids", catalogIds), parser, null) > 0;
    }

    public boolean editCatalogSet(BaseParser parser, boolean add, String catalogId) {
        return post("catalog/edit", form("catalog_id", catalogId, "add", add ? "1" : "0"), parser, null) > 0;
    }

    public void requestRecUrls(String ext, BaseParser parser, SdkTypes.OperationListener listener) {
        get("news/rec", form("ext", ext), parser, listener);
    }

    public void requestAttentionUrls(int page, int size, BaseParser parser, SdkTypes.OperationListener listener) {
        get("news/attention", form("page", String.valueOf(page), "size", String.valueOf(size)), parser, listener);
    }

    /** ext已经由调用方URL编码 */
    public void requestLocalUrls(String ext, BaseParser parser, SdkTypes.OperationListener listener) {
        get("news/local", "ext=" + ext, parser, listener);
    }

    /** 栏目的新闻列表 */
    public void requestCatalogNews(String catalogId, BaseParser parser, SdkTypes.OperationListener listener) {
        get("news/list", form("catalog_id", catalogId), parser, listener);
    }

    public boolean requestUrlHistory(BaseParser parser, SdkTypes.OperationListener listener) {
        return get("news/history", "", parser, listener) > 0;
    }

    public boolean requestRegionAlpha(BaseParser parser, SdkTypes.OperationListener listener) {
        return get("region/list", "", parser, listener) > 0;
    }

    /** 播放上报：type 3播放完成，4切走；position为毫秒 */
    public void uploadPlayFeedback(int type, String sid, String content, int position, SdkTypes.OperationListener listener) {
        // No parser is given, so success rests on the reply's JSON code being 200 (see parse()).
        post("play/report", form("type", String.valueOf(type), "sid", sid, "content", content,
                "position", String.valueOf(position)), null, listener);
    }

    /** 按新闻id获取播放地址 */
    public boolean requestPlayUrl(String sid, BaseParser parser, SdkTypes.OperationListener listener) {
        return get("play/url", form("sid", sid), parser, listener) > 0;
    }

    public boolean requestSearch(String keyword, BaseParser parser, SdkTypes.OperationListener listener) {
        return get("search", form("keyword", keyword), parser, listener) > 0;
    }

    public boolean requestSms(String phone, BaseParser parser, SdkTypes.OperationListener listener) {
        return post("sms/send", form("phone", phone), parser, listener) > 0;
    }

    public boolean verifySms(String phone, String code, BaseParser parser, SdkTypes.OperationListener listener) {
        return post("sms/login", form("phone", phone, "code", code), parser, listener) > 0;
    }

    /** 三方登录：调用方自己解析params.token，回调在工作线程 */
    public void loginThirdParty(int platform, String openId, String userName, String userImage, SdkTypes.ResponseListener listener) {
        // Built by hand rather than through post(), so the caller's ResponseListener gets the raw
        // params; useCache makes it a POST and tag carries the form body.
        SdkTypes.RequestParams params = request("user/login", "");
        params.useCache = true;
        params.tag = form("platform", String.valueOf(platform), "openid", openId,
                "nickname", userName, "header_img", userImage);
        execute(params, listener);
    }

    public void requestSubscribeList(BaseParser parser) {
        get("catalog/subscribed", "", parser, null);
    }

    public void subscribeCatalog(String catalogIds) {
        post("catalog/subscribe", form("catalog_ids", catalogIds), null, null);
    }

    public void requestAttentionList(BaseParser parser, SdkTypes.OperationListener listener) {
        get("source/attention", "", parser, listener);
    }

    public void setAttention(String sourceName, boolean attention) {
        post("source/attention", form("source_name", sourceName, "attention", attention ? "1" : "0"), null, null);
    }

    public void requestSourceUrls(String sourceName, int page, BaseParser parser, SdkTypes.OperationListener listener) {
        get("source/news", form("source_name", sourceName, "page", String.valueOf(page)), parser, listener);
    }

    public void requestSettings(BaseParser parser) {
        get("user/settings", "", parser, null);
    }

    public void updateSettings(int autoPlay, int lockScreen) {
        post("user/settings", form("auto_play", String.valueOf(autoPlay), "play_lock", String.valueOf(lockScreen)), null, null);
    }

    public void submitSuggestion(String type, String title, ArrayList<String> tags) {
        // Tags go as one comma-joined value, e.g. ["a", "b c"] becomes tags=a%2Cb+c after form()
        // encodes it.
        post("suggestion", form("type", type, "title", title, "tags", TextUtils.join(",", tags)), null, null);
    }

    public String generateLogId() {
        // Reads the value stored under logIdKey; no id is created here.
        return SdkPreferences.getInstance().getString(SdkPreferences.logIdKey);
    }

    /** 用户资料修改：表单上传，头像文件作为pic部分 */
    public void updateUserInfo(SdkTypes.UserInfo userInfo, BaseParser parser, SdkTypes.OperationListener listener) {
        SdkTypes.RequestParams params = request("user/update", "");
        params.localOnly = true;
        params.userInfo = parser;
        params.listener = listener;
        params.headers = new HashMap<>();
        // Alternating name/value pairs. A null value skips its field, so unset profile fields are
        // left out rather than sent empty.
        String[] fields = {"openid", userInfo.openId, "platform", String.valueOf(userInfo.platform),
                "nickname", userInfo.nickName, "sex", String.valueOf(userInfo.sex), "birth", userInfo.birthday,
                "profession_first", userInfo.professionFirst, "profession_second", userInfo.professionSecond};
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null)
                params.headers.put(fields[i], fields[i + 1]);
        }
        // The header image path, when set, is the only entry in tags; an empty or null path adds
        // nothing.
        params.tags = new ArrayList<>();
        if (!TextUtils.isEmpty(userInfo.headerImage))
            params.tags.add(userInfo.headerImage);
        // Sent through RequestExecutor.requestGet instead of execute(), so this class attaches no
        // task headers; replies still reach responseListener.
        RequestExecutor.getInstance().requestGet(params, responseListener, true);
    }

    public void requestUserInfo(String openId, BaseParser parser, SdkTypes.OperationListener listener) {
        get("user/info", form("openid", openId), parser, listener);
    }

    public void setLike(String sid, boolean like, BaseParser parser, SdkTypes.OperationListener listener) {
        post("news/like", form("sid", sid, "like", like ? "1" : "0"), parser, listener);
    }

    public void requestUpgrade(String channel, String version, BaseParser parser, SdkTypes.OperationListener listener) {
        get("app/upgrade", form("channel", channel, "version", version), parser, listener);
    }

    public void requestAnchorInfo(BaseParser parser, SdkTypes.OperationListener listener) {
        get("source/list", "", parser, listener);
    }

    public void requestUserStatus(String pageType, BaseParser parser, SdkTypes.OperationListener listener) {
        get("user/status", form("page_type", pageType), parser, listener);
    }

    public void requestStartScreenAd(BaseParser parser, int width, int height, SdkTypes.OperationListener listener) {
        get("ad/start", form("width", String.valueOf(width), "height", String.valueOf(height)), parser, listener);
    }

    /** 请求给定的完整地址（广告监测链接），不带公共请求头 */
    public void requestCommonUrl(String url, SdkTypes.OperationListener listener) {
        // Built without request(), so the given address is used as it is and not appended to the
        // configured base.
        SdkTypes.RequestParams params = new SdkTypes.RequestParams();
        params.url = url;
        // A plain BaseParser means parse() calls it rather than demanding a JSON code of 200.
        params.userInfo = new BaseParser();
        params.listener = listener;
        RequestExecutor.getInstance().sendRequestWithoutHeaders(params, responseListener);
    }

    public void requestLthaoRec(BaseParser parser, SdkTypes.OperationListener listener) {
        get("source/rec", "", parser, listener);
    }

    public void authorizeQrLogin(String qrCode, String nickName, String headerImage, int platform) {
        post("qr/confirm", form("qr_code", qrCode, "nickname", nickName, "header_img", headerImage,
                "platform", String.valueOf(platform)), null, null);
    }

    public void cancelAccount(SdkTypes.OperationListener listener) {
        post("user/cancel", "", null, listener);
    }

    /**
     * 主线程：解析响应（无解析器时看code是否为200）并回调；解析器会改动界面正在显示的列表
     */
    private final SdkTypes.ResponseListener responseListener = new SdkTypes.ResponseListener() {
        @Override
        public void onResponse(final SdkTypes.RequestParams params, final SdkTypes.ResultState resultState) {
            // Parsers change lists the UI is showing, so parsing and the callback are moved onto
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A transport success still becomes STATE_ERROR when parsing fails, and
                    // parse() is skipped for a failed response.
                    SdkTypes.ResultState state = resultState == SdkTypes.ResultState.STATE_SUCCESS && parse(params)
                            ? SdkTypes.ResultState.STATE_SUCCESS : SdkTypes.ResultState.STATE_ERROR;
                    if (params.listener != null)
                        params.listener.onResult(state, params.requestId);
                }
            });
        }
    };

    private static boolean parse(SdkTypes.RequestParams params) {
        if (params.userInfo != null)
            return params.userInfo.parse(params.token);
        try {
            // optInt gives 0 when "code" is missing, so {"code":200} succeeds while {} or a
            // non-JSON body fails.
            return new JSONObject(params.token).optInt("code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private int get(String path, String query, BaseParser parser, SdkTypes.OperationListener listener) {
        SdkTypes.RequestParams params = request(path, query);
        params.userInfo = parser;
        params.listener = listener;
        return execute(params, responseListener);
    }

    private int post(String path, String body, BaseParser parser, SdkTypes.OperationListener listener) {
        SdkTypes.RequestParams params = request(path, "");
        // execute() passes useCache as the POST switch; the encoded body travels in tag and the
        // address gets no query.
        params.useCache = true;
        params.tag = body;
        params.userInfo = parser;
        params.listener = listener;
        return execute(params, responseListener);
    }

    private static SdkTypes.RequestParams request(String path, String query) {
        Context context = App.context;
        // Read on every request, so a changed address in obdeliaApi applies to the next call
        // without a restart.
        String base = context.getSharedPreferences(apiPrefsName, Context.MODE_PRIVATE)
                .getString(apiUrlKey, context.getString(R.string.obdelia_api_url));
        SdkTypes.RequestParams params = new SdkTypes.RequestParams();
        // The path is appended straight to the base: "<base>" with "news/list" and query
        // "catalog_id=3" gives "<base>news/list?catalog_id=3"; an empty query adds no "?".
        params.url = base + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        return params;
    }

    /**
     * 带公共请求头发送；按地址选择http或https任务
     */
    private int execute(SdkTypes.RequestParams params, SdkTypes.ResponseListener listener) {
        ObdeliaLog.logWithTag(TAG, "request:" + params.url);
        Runnable task;
        // The prefix test is case-sensitive; any address not starting with lowercase "https" gets
        // the plain HTTP task.
        if (params.url.startsWith("https")) {
            HttpsRequestTask httpsTask = new HttpsRequestTask();
            httpsTask.setHeaders(headers);
            httpsTask.setUsePost(params.useCache);
            httpsTask.configure(params, listener);
            task = httpsTask;
        } else {
            HttpRequestTask httpTask = new HttpRequestTask();
            httpTask.setHeaders(headers);
            httpTask.setPostMode(params.useCache);
            httpTask.configure(params, listener);
            task = httpTask;
        }
        // Stored on params so responseListener can pass it to the listener as the code.
        params.requestId = RequestExecutor.getInstance().execute(task);
        return params.requestId;
    }

    /** 拼成 k1=v1&k2=v2，值做URL编码，null为空 */
    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            // Arguments are name/value pairs: form("page", "2", "size", "20") gives
            // "page=2&size=20"; a null value gives "name=" and a space becomes "+".
            for (int i = 0; i < pairs.length; i += 2) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(pairs[i]).append('=')
                        .append(pairs[i + 1] == null ? "" : URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (Exception e) {
            // An odd argument count overruns the array and ends here, and the pairs built so far
            // are returned.
            ObdeliaLog.logWithTag(TAG, "form exception:" + e.getMessage());
        }
        return sb.toString();
    }
}
