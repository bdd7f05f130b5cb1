/*
 * Parses a search response into the shared HelperConstants.CatalogPage held in MemoryStore under
 * KEY_SEARCHDATA. Its catalogs are refilled from the "source" results and its channels from the
 * "news" results. An existing page object is reused and its lists are cleared in place, so each
 * successful search replaces the previous results. Only code "200" returns true; empty input,
 * other codes and malformed JSON return false.
 */
package com.obdelia.parser;

import android.text.TextUtils;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchParser extends BaseParser {

    final static String TAG = "SearchParser";

    @Override
    public boolean parse(String result) {
        super.parse(result);

        if (TextUtils.isEmpty(result)) {
            return false;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(result);
            String errMsg = json.optString("code");
            if (errMsg.equals("200")) {
                JSONObject dataObj = json.optJSONObject("data");
                // Both "source" and "news" objects must be present. If either is missing, the
                // resulting exception is caught and the stored page is left untouched, because
                // nothing has been changed yet.
                JSONArray sources = dataObj.optJSONObject("source").optJSONArray("data");
                JSONArray news = dataObj.optJSONObject("news").optJSONArray("data");

                // 解析数据
                HelperConstants.CatalogPage searchData = (HelperConstants.CatalogPage) MemoryStore.get(HelperConstants.StorageKey.KEY_SEARCHDATA);
                // An absent page or absent lists are created, so the clears below always have a
                // list to act on.
                if (searchData == null) {
                    searchData = new HelperConstants.CatalogPage();
                }
                if (searchData.channels == null) {
                    searchData.channels = new ArrayList<NewsItem>();
                }
                if (searchData.catalogs == null) {
                    searchData.catalogs = new ArrayList<HelperConstants.ItemInfo>();
                }
                searchData.channels.clear();
                searchData.catalogs.clear();

                // hasMore becomes false only when both arrays are empty; a result of either kind
                // sets it true.
                if (sources.length() == 0 && news.length() == 0) {
                    searchData.hasMore = false;
                } else {
                    searchData.hasMore = true;
                    searchData.catalogs.addAll(parseSources(sources));
                    searchData.channels.addAll(parseNews(news));
                }

                // The page is stored back even when it was already held, which also registers a
                // newly created one.
                MemoryStore.put(HelperConstants.StorageKey.KEY_SEARCHDATA, searchData);

                return true;
            }
        } catch (Exception e) {
            ObdeliaLog.logWithTag(TAG, TAG + " error:" + e.getMessage());
        }

        return false;
    }

    /**
     * Maps each source entry to an ItemInfo: source_name to title, source_cover to summary, intro
     * to imageUrl and fans to position. An error stops the loop but keeps the entries already
     * built.
     */
    private List<HelperConstants.ItemInfo> parseSources(JSONArray sourceArr) {
        final List<HelperConstants.ItemInfo> result = new ArrayList<HelperConstants.ItemInfo>();
        try {
            for (int i = 0; i < sourceArr.length(); i++) {
                JSONObject item = sourceArr.optJSONObject(i);
                HelperConstants.ItemInfo info = new HelperConstants.ItemInfo();
                info.title = item.optString("source_name");
                info.summary = item.optString("source_cover");
                info.imageUrl = item.optString("intro");
                info.position = item.optInt("fans");
                result.add(info);
            }
        } catch (Exception e) {
            ObdeliaLog.logWithTag(TAG, TAG + " parseAcmeHao error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Builds NewsItems with the same field mapping as the news parsers, and each item keeps its
     * entry's own catalogId. Search results are never treated as ads. As in parseSources, an error
     * returns the items parsed so far.
     */
    private List<NewsItem> parseNews(JSONArray newsArr) {
        List<NewsItem> newsList = new ArrayList<NewsItem>();
        try {
            for (int i = 0; i < newsArr.length(); i++) {
                JSONObject obj = newsArr.optJSONObject(i);
                NewsItem ni = new NewsItem();
                ni.sid = obj.optString("sid", "");
                ni.attention = obj.optInt("attention", 0);
                ni.duration = obj.optInt("duration", 0);
                ni.image = obj.optString("image", "");
                ni.source = obj.optString("source", "");
                ni.sourceIcon = obj.optString("source_icon", "");
                ni.title = obj.optString("title", "");
                ni.pubTime = obj.optString("pub_time");
                ni.humanTime = obj.optString("human_time", "");
                ni.hms = obj.optString("hms");
                ni.audio = obj.optString("audio", "");
                ni.catalogId = obj.optString("catalogId", "");

                ni.isAd = false;
                ni.cmList = null;
                ni.pmList = null;
                ni.outUrl = "";

                newsList.add(ni);
            }
        } catch (Exception e) {
            ObdeliaLog.logWithTag(TAG, TAG + " parseCommonNewsItem error:" + e.getMessage());
        }
        ObdeliaLog.logWithTag(TAG, TAG + " parseAcmeHao newsList:" + newsList.size());
        return newsList;
    }
}
