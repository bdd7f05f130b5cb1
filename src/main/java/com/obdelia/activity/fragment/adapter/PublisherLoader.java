/*
 * Starts catalog loads for a channel through AppStateManager.loadCatalog, attaching a JSON body
 * built from ThirdPartyHelper's current location and a NewsParser for the channel key. The three
 * entry points differ in whether they check catalogCache first, whether the followed list's paging
 * is reset, and the flag given to NewsParser.
 */
package com.obdelia.activity.fragment.adapter;

import android.text.TextUtils;

import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.CatalogParser;
import com.obdelia.parser.NewsParser;

import java.util.List;

import org.json.JSONObject;

/**
 * 按频道加载列表，请求中附带定位信息
 */
public class PublisherLoader {

    public static void fetchPublishersIfEmpty(ChannelInfo channel, SdkTypes.OperationListener listener) {
        List<NewsItem> cached = AppStateManager.getInstance().catalogCache.getCatalog(channel.key);
        // A null or empty cache triggers a load; when items are cached the method returns without
        // calling the listener at all.
        if (cached == null || cached.isEmpty()) {
            String json = buildLocationJson(channel);
            AppStateManager.getInstance().loadCatalog(channel.key, json, new NewsParser(channel.key, false), listener);
        }
    }

    /**
     * This differs from fetchPublishers in the true flag passed to NewsParser and in asking the
     * followed list from its first page again. Both ignore the cache.
     */
    public static void fetchPublishersForced(ChannelInfo channel, SdkTypes.OperationListener listener) {
        if (CatalogParser.CATALOG_ID_FOLLOW_KEY.equals(channel.key)) {
            AppStateManager.getInstance().resetGuanzhuPage();
        }
        String json = buildLocationJson(channel);
        AppStateManager.getInstance().loadCatalog(channel.key, json, new NewsParser(channel.key, true), listener);
    }

    public static void fetchPublishers(ChannelInfo channel, SdkTypes.OperationListener listener) {
        String json = buildLocationJson(channel);
        AppStateManager.getInstance().loadCatalog(channel.key, json, new NewsParser(channel.key, false), listener);
    }

    private static String buildLocationJson(ChannelInfo channel) {
        // Stays empty unless a location with a non-empty channelId exists.
        String json = "";
        ChannelGroup.Channel location = ThirdPartyHelper.getInstance().getLocation();
        if (location != null) {
            if (!TextUtils.isEmpty(location.channelId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // channelId is sent as province and channelName as city, so a location with
                    // channelId A and channelName B yields {"province":"A","city":"B"}.
                    jsonObject.put("province", location.channelId);
                    jsonObject.put("city", location.channelName);
                } catch (Exception e) {
                }
                json = jsonObject.toString();
            }
        }
        return json;
    }
}
