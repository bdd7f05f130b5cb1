/*
 * A singleton holding the sources from the last successful parse, each with a name, cover and
 * intro, plus a set of their names. Only the names are restored from the comma-joined string
 * stored under attentionKey on first getInstance. The sources list stays empty until parse runs.
 * parse rebuilds both collections from a code-200 data array and stores the names again.
 */
package com.obdelia.letingsdk.parser;

import android.text.TextUtils;

import com.obdelia.letingsdk.core.SdkPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceListParser extends BaseParser {

    private static SourceListParser instance = null;

    /**
     * Filled only by parse, so it is empty after a fresh start even when sourceNames has been
     * restored.
     */
    public List<SourceInfo> sources = new ArrayList<>();
    /**
     * A name that appears twice collapses to one entry here, while sources and the stored string
     * keep both.
     */
    public Set<String> sourceNames = new HashSet<>();

    private SourceListParser() {
    }

    public static SourceListParser getInstance() {
        if (instance == null) {
            instance = new SourceListParser();
            // Names are stored comma-joined, so "A,B" is restored as {"A","B"}.
            String srcStr = SdkPreferences.getInstance().getString(SdkPreferences.attentionKey);
            if (!TextUtils.isEmpty(srcStr)) {
                //已保存的来源名称存在，则取出并存放在set列表中
                String[] strings = srcStr.split(",");
                for (String id : strings) {
                    instance.sourceNames.add(id);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean parse(String data) {
        boolean result = false;
        super.parse(data);
        try {
            JSONObject jObject = new JSONObject(data);
            int code = jObject.optInt("code",0);
            if (200 != code)
                return result;
            JSONArray jArray = jObject.optJSONArray("data");
            if (null == jArray)
                return result;
            // Both collections are cleared only after the code and array checks pass, so a
            // rejected response keeps the previous contents.
            sources.clear();
            sourceNames.clear();
            int len = jArray.length();
            JSONObject tempJObject = null;
            StringBuilder sb = new StringBuilder("");
            SourceInfo sourceInfo;
            for (int i = 0; i < len; i++) {
                tempJObject = jArray.getJSONObject(i);
                // getString throws if any of the three keys is missing. The collections are then
                // left partly rebuilt, the stored string is unchanged, and parse returns false.
                sourceInfo = new SourceInfo(
                        tempJObject.getString("source_name"),
                        tempJObject.getString("source_cover"),
                        tempJObject.getString("intro"));
                sb.append(sourceInfo.name).append(',');
                sources.add(sourceInfo);
                sourceNames.add(sourceInfo.name);
            }
            String sourceString = sb.toString();
            // Drops the trailing comma, so "A,B," is stored as "A,B".
            if (!TextUtils.isEmpty(sourceString))
                sourceString = sourceString.substring(0,sourceString.length() - 1);
            SdkPreferences.getInstance().putString2(SdkPreferences.attentionKey, sourceString);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An immutable entry with a private constructor, so only parse creates instances.
     */
    public static class SourceInfo{
        public final String name;
        public final String cover;
        public final String intro;

        private SourceInfo(String name,
                           String cover, String intro) {
            this.name = name;
            this.cover = cover;
            this.intro = intro;
        }
    }
}
