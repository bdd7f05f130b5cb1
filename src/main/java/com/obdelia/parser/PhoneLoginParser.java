/*
 * On code "200", copies the login profile from "data" into a HelperConstants.PlayItem tagged with
 * the phone platform, and stores it in MemoryStore under KEY_PHONELOGIN. Other codes and malformed
 * input return false.
 */
package com.obdelia.parser;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;

import org.json.JSONObject;

public class PhoneLoginParser extends BaseParser {
    @Override
    public boolean parse(String data) {

        try {
            JSONObject json = new JSONObject(data);
            String code = json.optString("code");
            // The full raw response is logged before the code is checked.
            ObdeliaLog.logWithTag("PhoneLoginParser", "login data:" + data);
            if ("200".equals(code)) {
                json = json.optJSONObject("data");
                HelperConstants.PlayItem item = new HelperConstants.PlayItem();
                // Profile fields are placed into PlayItem slots as they stand: sex in duration,
                // birth in path, openid in title, nickname in artist, and header_img in album.
                item.duration = json.optInt("sex");
                item.path = json.optString("birth", "");
                item.title = json.optString("openid");
                item.artist = json.optString("nickname", "");
                item.album = json.optString("header_img", "");
                item.state = SdkTypes.Platform.PLATFORM_PHONE;
                MemoryStore.put(HelperConstants.StorageKey.KEY_PHONELOGIN, item);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
