/*
 * A lazily created singleton that holds the set of followed catalog ids. On first use it is seeded
 * from a comma-joined string in SdkPreferences. parse replaces the set from the catalog_id values
 * in a code-200 response's data array and stores them back in the same comma-joined form. reset
 * empties the set and passes null to ObdeliaSdk.subscribeCatalog.
 */
package com.obdelia.letingsdk.parser;

import android.text.TextUtils;

import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogParser extends BaseParser {

    private static CatalogParser instance = null;

    public Set<String> catalogIds = new HashSet<>();//关注的频道catalogId集合

    /**
     * Only the first call reads preferences; later calls return the same object with its current
     * set.
     */
    public static CatalogParser getInstance() {
        if (instance == null) {
            instance = new CatalogParser();
            String cataStr = SdkPreferences.getInstance().getString(SdkPreferences.preferenceKey);
            if (!TextUtils.isEmpty(cataStr)) {
                //catalogId存在，则获取配置列表的catalogId，并存放在set列表中
                String[] strings = cataStr.split(",");
                // For example, a stored "7,9" yields {"7","9"}.
                for (String id : strings) {
                    instance.catalogIds.add(id);
                }
            }
        }
        return instance;
    }

    /**
     * Only the in-memory set is replaced; the stored string remains until the next successful
     * parse overwrites it.
     */
    public void reset() {
        instance.catalogIds = new HashSet<>();
        ObdeliaSdk.getInstance().subscribeCatalog(null);
    }

    private CatalogParser() {
    }

    @Override
    public boolean parse(String data) {
        boolean result = false;
        super.parse(data);
        try {
            JSONObject jObject = new JSONObject(data);
            // A missing code counts as 0 and is rejected like any status other than 200.
            int code = jObject.optInt("code",0);
            if (200 != code)//200-成功
                return result;
            JSONArray jArray = jObject.optJSONArray("data");
            if (null == jArray)
                return result;
            // Cleared only after the code and array checks pass, so a rejected response keeps the
            // previous ids. A missing catalog_id throws partway through the loop, leaving the set
            // partly filled and the stored string unchanged.
            catalogIds.clear();
            int len = jArray.length();
            JSONObject tempJObject = null;
            StringBuilder sb = new StringBuilder("");
            String catalogValue;
            for (int i = 0; i < len; i++) {
                tempJObject = jArray.getJSONObject(i);
                catalogValue = tempJObject.getString("catalog_id");
                sb.append(catalogValue).append(',');
                catalogIds.add(catalogValue);
            }
            String cataString = sb.toString();
            // Drops the trailing comma: ids 7 and 9 build "7,9," and are stored as "7,9". An empty
            // array stores "".
            if (!TextUtils.isEmpty(cataString))
                cataString = cataString.substring(0,cataString.length() - 1);
            SdkPreferences.getInstance().putString2(SdkPreferences.preferenceKey, cataString);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
