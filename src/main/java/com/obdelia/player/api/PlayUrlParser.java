/*
 * Parses a play-URL response, after first passing it to the base parser: code "200" stores
 * data.url in the static, shared playUrl and returns true; anything else clears playUrl and
 * returns false.
 */
package com.obdelia.player.api;

import com.obdelia.letingsdk.parser.BaseParser;

import org.json.JSONObject;

public class PlayUrlParser extends BaseParser {

	public static String playUrl;

	@Override
	public boolean parse(String json) {
		super.parse(json);

		try {
			JSONObject jo = new JSONObject(json);
			if (jo.optString("code").equals("200")) {
				// A response without a data object makes o null, so the next line throws and the
				// catch clears playUrl and returns false.
				JSONObject o = jo.optJSONObject("data");
				playUrl = o.optString("url");
				return true;
			} else {
				// No stale URL of an earlier item is played.
				playUrl = "";
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			playUrl = "";
			return false;
		}
	}

}
