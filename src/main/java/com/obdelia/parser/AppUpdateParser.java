/*
 * Turns an update-check response into a VersionInfo and publishes it through UpgradeHelper's
 * static field. Only code "200" with a "data" object counts as success. Any other response, or
 * malformed JSON, returns false and leaves the published value unchanged.
 */
package com.obdelia.parser;

import android.text.TextUtils;

import com.obdelia.helper.UpgradeHelper;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.VersionInfo;

import org.json.JSONObject;

public class AppUpdateParser extends BaseParser {
    @Override
    public boolean parse(String data) {
        try {
            JSONObject json;
            JSONObject ota;
            json = new JSONObject(data);
            String code = json.optString("code");
            ota = json.optJSONObject("data");
            if ("200".equals(code) && ota != null) {
                VersionInfo upgradeInfo = new VersionInfo();

                // Every parsed update is marked forced, because the response carries no flag for
                // it.
                upgradeInfo.forceUpdate = true;
                upgradeInfo.downloadUrl = ota.optString("download_url");
                upgradeInfo.updateVersion = ota.optInt("version");
                upgradeInfo.md5 = ota.optString("md5_value");
                upgradeInfo.updateDesc = ota.optString("update_desc");
                // An empty or missing description falls back to the fixed welcome text.
                if (TextUtils.isEmpty(upgradeInfo.updateDesc)) {
                    upgradeInfo.updateDesc = "欢迎使用Acme!";
                }

                UpgradeHelper.upgradeInfo = upgradeInfo;

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
