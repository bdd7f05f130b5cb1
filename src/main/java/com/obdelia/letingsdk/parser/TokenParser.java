/*
 * Turns an auth response into logId, token and expiredAt and stores all three in SdkPreferences.
 * isTokenValid reloads them from preferences and compares expiredAt, in seconds, with the current
 * time. A response whose code is not "200" stores empty strings and 0, which makes later validity
 * checks fail.
 */
package com.obdelia.letingsdk.parser;

import android.text.TextUtils;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;

import org.json.JSONObject;

public class TokenParser extends BaseParser {

    public String logId = "";
    public String token = "";
    public long expiredAt = 0;

    @Override
    public boolean parse(String data) {
        // super.parse is not called, so the raw response is not logged.
        try {
            ObdeliaLog.logWithTag("obdelia", "auth");
            JSONObject jObject = new JSONObject(data);
            // Reset only after the JSON parses, so malformed input keeps the old fields and stored
            // values and returns false.
            logId = "";
            token = "";
            expiredAt = 0;
            if (jObject.optString("code").equals("200")) {
                logId = jObject.optString("log_id");
                JSONObject dataJob = jObject.optJSONObject("data");
                // A missing data object throws here after logId is set. The catch then returns
                // false without writing preferences.
                token = dataJob.optString("token");
                expiredAt = dataJob.optLong("expired_at");
            }
            // Written even for a non-200 code, so a rejected response replaces a stored token with
            // empty values.
            SdkPreferences.getInstance().putString2(SdkPreferences.logIdKey, logId);
            SdkPreferences.getInstance().putString2(SdkPreferences.tokenKey, token);
            SdkPreferences.getInstance().putLong2(SdkPreferences.expireKey, expiredAt);
            // Only whether a token exists is logged; the token itself is masked.
            ObdeliaLog.logInfo("save mToken:" + (TextUtils.isEmpty(token) ? "" : "***"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isTokenValid() {
        logId = SdkPreferences.getInstance().getString(SdkPreferences.logIdKey);
        ObdeliaLog.logInfo("mLog_ID:" + logId);
        if (TextUtils.isEmpty(logId)) {
            return false;
        } else {
            token = SdkPreferences.getInstance().getString(SdkPreferences.tokenKey);
            expiredAt = SdkPreferences.getInstance().getLong(SdkPreferences.expireKey);
            // Both values are in seconds. For example, with expiredAt 1000 and a clock of 999.7 s,
            // the integer division gives 999 and expire is 1, so the token is valid. Equal values
            // give 0, which is still valid because only a negative result fails.
            long systemTime = System.currentTimeMillis()/1000;
            long expire = expiredAt - systemTime;
            ObdeliaLog.logInfo("expire:" + expire + " mExpireTime:" + expiredAt + " systemTime:" + systemTime);
            if (expire < 0) {
                return false;
            } else
                return true;
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Clears only the field; the stored token stays, and the next isTokenValid reloads it.
     */
    public void clearToken() {
        token = "";
    }
}
