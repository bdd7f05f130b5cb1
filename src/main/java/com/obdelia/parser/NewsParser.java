/*
 * Parses news-list responses into NewsItem objects in one of two modes, chosen by the
 * constructor's catalogId. With no catalog, the items are appended to AppStateManager's newsItems.
 * With a catalog, they go into the in-memory catalogCache and into NewsDatabase, which is trimmed
 * per catalog to MAX_CACHE_SIZE rows. Before a catalog response is parsed, the stop-after-end
 * state causes the database rows to be restored into the cache, grouped by catalog. Ad entries are
 * recognized by an "ad_platform" key and keep their tracking URL lists.
 */
package com.obdelia.parser;

import android.text.TextUtils;
import android.util.Log;

import com.obdelia.App;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.NewsItem;
import com.obdelia.store.NewsDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser extends BaseParser {
    final static String TAG = "NewsParser";

    /**
     * Upper bound on stored database rows per catalog; this class does not trim the in-memory
     * cache.
     */
    final static int MAX_CACHE_SIZE = 30;

    String catalogId;
    /**
     * When true, a catalog response that carries items replaces the cached list for that catalog
     * instead of extending it.
     */
    boolean clearExisting = false;

    public NewsParser(String catalogId, boolean clearExisting) {
        this.catalogId = catalogId;
        this.clearExisting = clearExisting;
    }

    @Override
    public boolean parse(String data) {
        super.parse(data);

        // An empty catalogId selects plain list mode. Only that mode rejects empty data, so
        // catalog mode returns true even for empty or failed responses.
        if (TextUtils.isEmpty(catalogId)) {
            if (TextUtils.isEmpty(data)) {
                return false;
            }

            parseNewsList(data);
        } else {
            parseAndCacheNews(data);
        }

        return true;
    }

    /**
     * Appends parsed items to the shared newsItems list, and each item keeps the "catalogId" from
     * its own JSON entry. A non-200 code or an empty array adds nothing. A parse error is logged
     * and also adds nothing, because items are collected in a local list before the single addAll.
     */
    private void parseNewsList(String data) {
        try {
            JSONObject datas;
            String orgCode;
            JSONArray itemArray = null;
            List<NewsItem> result = new ArrayList<NewsItem>();

            datas = new JSONObject(data);
            orgCode = datas.optString("code");
            if (!orgCode.equals("200")) {
                return;
            }

            if ("200".equals(datas.optString("code"))) {
                itemArray = datas.optJSONObject("data").optJSONArray("data");
            }

            if (itemArray != null && itemArray.length() > 0) {
                Log.v(TAG, "NewsItem size: " + itemArray.length());

                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject obj = itemArray.getJSONObject(i);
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

                    if (obj.has("ad_platform")) {
                        ni.isAd = true;
                        ni.outUrl = obj.optString("out_url");
                        // A missing "cm" or "pm" array yields an empty list.
                        ni.cmList = parseStringArray(obj.optJSONArray("cm"));
                        ni.pmList = parseStringArray(obj.optJSONArray("pm"));
                        ni.appUrl = obj.optString("app_url");
                    } else {
                        ni.isAd = false;
                        // Non-ad items get null tracking lists, while ads always get a list,
                        // possibly an empty one.
                        ni.cmList = null;
                        ni.pmList = null;
                        ni.outUrl = "";
                        ni.appUrl = "";
                    }

                    result.add(ni);
                }
            }

            AppStateManager.getInstance().newsItems.addAll(result);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Restores cached catalogs when needed, then parses the response into a list for this catalog,
     * adds placeholder slots, and writes the result to both the cache and the database.
     */
    private void parseAndCacheNews(String data) {
        List<NewsItem> newsList = new ArrayList<NewsItem>();
        // 此处拿出缓存数据
        if (AppStateManager.getInstance().isStopAfterEnd()) {
            // Reads every stored row once and collects the distinct catalog ids in first-seen
            // order. It fills the cache only for catalogs it does not already hold, so lists
            // already in memory are kept as they are.
            List<NewsItem> list = NewsDatabase.getInstance(App.context).queryNewsItems();
            List<String> catalogIds = new ArrayList<String>();
            for (NewsItem item : list) {
                if (!catalogIds.contains(item.catalogId)) {
                    catalogIds.add(item.catalogId);
                }
            }

            for (String cId : catalogIds) {
                if (AppStateManager.getInstance().catalogCache.getCatalog(cId) == null) {
                    List<NewsItem> tmpList = new ArrayList<NewsItem>();
                    for (NewsItem item : list) {
                        if (cId.equals(item.catalogId)) {
                            tmpList.add(item);
                        }
                    }
                    AppStateManager.getInstance().catalogCache.putCatalog(cId, tmpList);
                }
            }
        }

        try {
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject datas = new JSONObject(data);
            String orgCode = datas.optString("code");
            if (!orgCode.equals("200")) {
                return;
            }

            JSONArray itemArray = null;
            if ("200".equals(datas.optString("code"))) {
                // A 200 response clears the stop-after-end flag, so the database restore above
                // runs again only after the flag is set again.
                AppStateManager.getInstance().setStopAfterEnd(false);
                itemArray = datas.optJSONObject("data").optJSONArray("data");
            }

            if (itemArray != null && itemArray.length() > 0) {
                Log.i(TAG, "NewsItem size: " + itemArray.length());

                boolean hasAd = false;
                // The clear happens only after the response is shown to be non-empty, so an empty
                // page leaves the old items in place.
                List<NewsItem> catalogList = AppStateManager.getInstance().catalogCache.getCatalog(catalogId);
                if (catalogList != null && clearExisting) {
                    catalogList.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject obj = itemArray.getJSONObject(i);
                    NewsItem ni = new NewsItem();
                    ni.sid = obj.optString("sid", "");
                    // Unlike plain list mode, the catalog comes from the constructor rather than
                    // from each JSON entry, so every item lands in the requested catalog.
                    ni.catalogId = catalogId;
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

                    if (obj.has("ad_platform")) {
                        hasAd = true;
                        ni.isAd = true;
                        ni.outUrl = obj.optString("out_url");
                        ni.cmList = parseStringArray(obj.optJSONArray("cm"));
                        ni.pmList = parseStringArray(obj.optJSONArray("pm"));
                        ni.appUrl = obj.optString("app_url");
                    } else {
                        ni.isAd = false;
                        ni.cmList = null;
                        ni.pmList = null;
                        ni.outUrl = "";
                        ni.appUrl = "";
                    }

                    newsList.add(ni);
                }

                // When the page has no ad, placeholder entries are inserted at positions 2 and 7.
                // Example: 8 parsed items become 9 after the first insert, and since 9 is at least
                // 7, they become 10 after the second. 4 items get only the slot at index 2.
                // Placeholders are part of newsList, so they are cached and stored too.
                if (!hasAd && newsList.size() >= 2) {
                    NewsItem item = new NewsItem();
                    item.isPlaceholder = true;
                    item.sid = "";
                    item.audio = "";
                    newsList.add(2, item);

                    if (newsList.size() >= 7) {
                        item = new NewsItem();
                        item.isPlaceholder = true;
                        item.sid = "";
                        item.audio = "";
                        newsList.add(7, item);
                    }
                }

                // cache
                if (AppStateManager.getInstance().catalogCache.getCatalog(catalogId) == null) {
                    // When the catalog is not cached yet, newsList is stored under it. Otherwise
                    // its items are appended to the cached list, which was emptied above when
                    // clearExisting is set.
                    AppStateManager.getInstance().catalogCache.putCatalog(catalogId, newsList);
                } else {
                    AppStateManager.getInstance().catalogCache.getCatalog(catalogId).addAll(newsList);
                }

                if (newsList.size() > 0) {
                    NewsDatabase.getInstance(App.context).insertNewsItems(newsList);

                    // Trims this catalog's stored rows down to MAX_CACHE_SIZE by deleting the
                    // first total - 30 ids, in the order the query returns them. Example: 42
                    // stored rows lead to 12 deleted ids, leaving 30.
                    int total = NewsDatabase.getInstance(App.context).countNewsByCatalog(catalogId);
                    if (total > MAX_CACHE_SIZE) {
                        List<Integer> ids = NewsDatabase.getInstance(App.context).queryNewsIdsByCatalog(catalogId);
                        ids = ids.subList(0, total - MAX_CACHE_SIZE);
                        NewsDatabase.getInstance(App.context).deleteNewsItems(ids);
                    }
                }
            } else {
                Log.i(TAG, "NewsItem size: 0");
            }
        } catch (Exception e) {
            Log.i("NewsParser", e.getMessage());
        }

    }

    /**
     * Copies a JSON array into a list of strings; a null array gives an empty list.
     */
    private List<String> parseStringArray(JSONArray jsonArr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
            list.add(jsonArr.optString(i));
        }
        return list;
    }
}
