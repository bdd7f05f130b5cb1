/*
 * Parses a code-200 config response and stores data.auto_play and data.play_lock in
 * SdkPreferences, each defaulting to 1 when absent. Any other code, a missing data object or
 * malformed JSON returns false and leaves the stored values untouched.
 */
package com.obdelia.letingsdk.parser;

import com.obdelia.letingsdk.core.SdkPreferences;

import org.json.JSONObject;

public class ConfigParser extends BaseParser {
    @Override
    public boolean parse(String data) {
        boolean result = false;
        super.parse(data);
        try {
            JSONObject jObject = new JSONObject(data);
            int code = jObject.optInt("code", 0);
            if (200 != code)//200-成功
                return result;
            JSONObject job = jObject.optJSONObject("data");
            if (null == job)
                return result;
            int autoPlay = job.optInt("auto_play", 1);
            int lockScreen = job.optInt("play_lock", 1);
            SdkPreferences.getInstance().putInt2(SdkPreferences.autoPlayKey, autoPlay);
            SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, lockScreen);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
