/*
 * Checks only that the data is a JSON object: "text" and "voice" are read and dropped, and nothing
 * is stored.
 */
package com.obdelia.parser;

import com.obdelia.letingsdk.parser.BaseParser;

import org.json.JSONObject;

public class TextVoiceParser extends BaseParser {
    @Override
    public boolean parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.optString("text");
            json.optString("voice");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
