/*
 * Extracts data.url from a response whose code is "200" and keeps it for getUrl. Because url is
 * reset on every call, a failed parse leaves getUrl returning "".
 */
package com.obdelia.letingsdk.parser;

import org.json.JSONObject;

public class PlayUrlParser extends BaseParser {

    private String url = "";

    public PlayUrlParser() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean parse(String data) {
        super.parse(data);
        url = "";
        boolean result = false;
        try {
            JSONObject jObject = new JSONObject(data);
            // optString also turns a numeric 200 into "200". A missing data object throws inside
            // the try and returns false.
            if (jObject.optString("code").equals("200")) {
                JSONObject urlObject = jObject.optJSONObject("data");
                url = urlObject.optString("url");
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }
}
