/*
 * Reads the start-screen ad response into a HelperConstants.DetailInfo stored under
 * KEY_STARTSCRRENAD. It also records under KEY_USEADSDK whether "sdk_ad" equals "1". A blank
 * DetailInfo is stored when the code is not "200" or there is no "cover". Empty data or any
 * exception during parsing returns false, and then no DetailInfo is stored.
 */
package com.obdelia.parser;

import android.text.TextUtils;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartScreenAdParser extends BaseParser {

    @Override
    public boolean parse(String data) {

        try {

            ObdeliaLog.logWithTag("acme", "ad data:" + data);

            if (TextUtils.isEmpty(data)) {
                return false;
            }

            JSONObject json = new JSONObject(data);
            HelperConstants.DetailInfo adDetail = new HelperConstants.DetailInfo();
            JSONObject adJson;
            String code = json.optString("code");
            if (code.equals("200")) {
                adJson = json.optJSONObject("data");

                // Any value other than "1", including a missing key, stores false.
                if (adJson.optString("sdk_ad").equals("1")) {
                    MemoryStore.put(HelperConstants.StorageKey.KEY_USEADSDK, true);
                } else {
                    MemoryStore.put(HelperConstants.StorageKey.KEY_USEADSDK, false);
                }

                // The fields map as follows: cover goes to title, duration to count, out_url to
                // subtitle, app_url to url, and the cm and pm lists to tags and images.
                if (adJson.has("cover")) {
                    adDetail.title = adJson.optString("cover");
                    adDetail.count = adJson.optInt("duration");
                    adDetail.subtitle = adJson.optString("out_url"); // 跳转地址
                    adDetail.url = adJson.optString("app_url");

                    adDetail.tags = parseStringArray(adJson.optJSONArray("cm"));
                    adDetail.images = parseStringArray(adJson.optJSONArray("pm"));

                    // A missing or zero duration defaults to 3. For example, "duration": 0 stores
                    // a count of 3.
                    if (adDetail.count == 0) {
                        adDetail.count = 3;
                    }
                } else {
                    adDetail.title = "";
                    adDetail.count = 0;
                    adDetail.subtitle = "";
                }
            } else {
                adDetail.title = "";
                adDetail.count = 0;
                adDetail.subtitle = "";
            }

            MemoryStore.put(HelperConstants.StorageKey.KEY_STARTSCRRENAD, adDetail);
            ObdeliaLog.logInfo("StartScreenAdParser picPath:" + adDetail.title +
                    " jumpUrl:" + adDetail.subtitle +
                    " duration:" + adDetail.count);
            return true;
        } catch (Exception e) {
            ObdeliaLog.logInfo("StartScreenAdParser error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Copies a JSON array into strings. A null array throws inside the try and yields an empty
     * list, and an error midway keeps the strings already added.
     */
    private List<String> parseStringArray(JSONArray jsonArr) {
        List<String> list = new ArrayList<String>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                list.add(jsonArr.optString(i));
            }
        } catch (Exception e) {}
        return list;
    }
}
