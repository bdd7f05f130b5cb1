/*
 * Parses a JSON reply into ItemInfo entries and stores them in MemoryStore under the attention-rec
 * key, returning true only then. An empty string, a code other than "200" or any exception gives
 * false and stores nothing; a "200" reply without a data array throws and so also gives false.
 */
package com.obdelia.parser;

import android.text.TextUtils;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.HelperConstants.ItemInfo;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.parser.BaseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionRecParser extends BaseParser {

	@Override
	public boolean parse(String data) {

		try {
			ObdeliaLog.logWithTag("obdelia", "data:" + data);

			if (!TextUtils.isEmpty(data)) {
				JSONObject itemJson = new JSONObject(data);

				String code = itemJson.optString("code");
				if (code.equals("200")) {
					JSONArray dataList = itemJson.optJSONArray("data");

					ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
					for (int i = 0; i < dataList.length(); i++) {
						ItemInfo item = new ItemInfo();
						JSONObject json = dataList.getJSONObject(i);
						item.title = json.optString("letinghao_name");
						item.summary = json.optString("letinghao_image");
						item.imageUrl = json.optString("description");

						// A missing fans value reads as 0.
						item.position = json.optInt("fans");

						items.add(item);
					}

					MemoryStore.put(HelperConstants.StorageKey.KEY_ATTENTION_REC, items);
					return true;
				}
			}

		} catch (Exception e) {
			ObdeliaLog.logInfo("AttentionRecParser error:" + e.getMessage());
			return false;
		}

		return false;
	}

}
