/*
 * Builds a fallback list of news items from a JSON file bundled in the app's assets.
 * loadDefaultNews opens the asset, readStream joins its lines into one string and closes the
 * stream, and parseNewsList turns the nested data array into NewsItem objects. Each failure is
 * logged and swallowed, so callers always get a list, possibly empty, and never an exception.
 */
package com.obdelia.hicar;

import android.content.Context;
import android.util.Log;

import com.obdelia.module.NewsItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultNewsList {
    private static final String TAG = "DefaultNewsList";

    /**
     * Catalog id given to any entry whose JSON has no catalogId field, so each parsed item carries
     * a catalog id.
     */
    static final String DEFAULT_CATALOG_ID = "com.obdelia.catalog.hicar_default";

    public static List<NewsItem> loadDefaultNews(Context context) {
        try {
            InputStream is = context.getAssets().open("hicar_default_news.json");

            String json = readStream(is);

            // If readStream fails it returns null, and the parse then fails inside parseNewsList's
            // own try, giving an empty list.
            return parseNewsList(json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get default news list error");
        }
        // Reached only when opening the asset throws, for example when the file is absent from the
        // assets.
        return new ArrayList<>();
    }

    /**
     * 将新闻列表json转为List
     */
    private static List<NewsItem> parseNewsList(String json) {
        List<NewsItem> lstNews = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(json);

            // Items are expected at data.data. If the outer data object or the inner array is
            // missing, opt returns null and the next call throws NullPointerException, which the
            // catch turns into an empty list.
            JSONArray jsonArrayList = jsonObject.optJSONObject("data").optJSONArray("data");

            for (int i = 0; i < jsonArrayList.length(); i++) {
                JSONObject jsonNews = jsonArrayList.getJSONObject(i);
                // Entries that have an ad_platform key are skipped, so the list can be shorter
                // than the array: a 12-entry array with 2 such entries yields 10 items.
                if (!jsonNews.has("ad_platform")) {
                    int attention = jsonNews.optInt("attention", 0);
                    int duration = jsonNews.optInt("duration", 0);
                    NewsItem newsBean = new NewsItem();
                    newsBean.sid = jsonNews.optString("sid", "");
                    newsBean.attention = attention;
                    newsBean.duration = duration;
                    newsBean.image = jsonNews.optString("image", "");
                    newsBean.source = jsonNews.optString("source", "");
                    newsBean.sourceIcon = jsonNews.optString("source_icon", "");
                    newsBean.title = jsonNews.optString("title", "");
                    // pub_time and hms use optString without a default, which gives an empty
                    // string when the field is missing.
                    newsBean.pubTime = jsonNews.optString("pub_time");
                    newsBean.humanTime = jsonNews.optString("human_time", "");
                    newsBean.hms = jsonNews.optString("hms");
                    newsBean.audio = jsonNews.optString("audio", "");
                    newsBean.catalogId = jsonNews.optString("catalogId", DEFAULT_CATALOG_ID);
                    lstNews.add(newsBean);
                }
            }
        } catch (Exception e) {
            // An exception part-way, such as an array element that is not an object, keeps the
            // items already added, and those are returned.
            e.printStackTrace();
            Log.e(TAG, "parse news list error");
        }

        return lstNews;
    }

    private static String readStream(InputStream inputStream) {
        try {
            // No charset is given, so bytes are decoded with the platform default charset.
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            // readLine drops line terminators, so the joined text has no newlines; JSON does not
            // need whitespace between tokens, so parsing still works.
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "read assets error");
        } finally {
            // The stream is closed here on both success and failure, so loadDefaultNews never has
            // to close it.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
