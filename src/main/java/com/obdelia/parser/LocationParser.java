/*
 * Reads province and city from a "200" reply's data object into a ChannelGroup.Channel, keeps it
 * in MemoryStore and saves both strings in SdkPreferences. Any other code, or any exception such
 * as malformed JSON or a missing data object, returns false without storing anything.
 */
package com.obdelia.parser;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;

import org.json.JSONObject;

public class LocationParser extends BaseParser {

	@Override
	public boolean parse(String data) {

		try {
			JSONObject object = new JSONObject(data);
			String code = object.optString("code");
			if ("200".equals(code)) {
				JSONObject locationObject = object.optJSONObject("data");

				ChannelGroup.Channel location = new ChannelGroup.Channel();
				// Province goes in channelId and city in channelName, empty when absent.
				location.channelId = locationObject.optString("province");
				location.channelName = locationObject.optString("city");
				
				MemoryStore.put(HelperConstants.StorageKey.KEY_LOCATIONINFO,location);
				
				SdkPreferences.getInstance().putString2("location_province", location.channelId);
				SdkPreferences.getInstance().putString2("location_city", location.channelName);

				ObdeliaLog.logWithTag("LocationParser", "LocationParser:"+"province:"+location.channelId+" city:"+location.channelName);

				return true;
			}
		} catch (Exception ex) {
		}

		return false;
	}

}
