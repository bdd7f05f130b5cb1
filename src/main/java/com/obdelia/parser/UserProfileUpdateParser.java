/*
 * Applies an update response to the UserInfo already held under KEY_USERDATA, creating one if none
 * is stored, and stores it back. Only code "200" returns true.
 */
package com.obdelia.parser;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;

import org.json.JSONObject;

/**
 * 用户信息上传结果
 * 
 */
public class UserProfileUpdateParser extends BaseParser {
	@Override
	public boolean parse(String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			String code = json.optString("code");
			if ("200".equals(code)) {
				json = json.optJSONObject("data");

				// All six fields are overwritten from the response: missing strings become empty
				// and a missing sex becomes 0. A missing "data" object throws, is caught, and
				// leaves the stored user unchanged.
				SdkTypes.UserInfo user = (SdkTypes.UserInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
				if (user == null) {
					user = new SdkTypes.UserInfo();
				}
				user.sex = json.optInt("sex");
				user.birthday = json.optString("birth", "");
				user.nickName = json.optString("nickname", "");
				user.headerImage = json.optString("header_img", "");
				user.professionFirst = json.optString("profession_first", "");
				user.professionSecond = json.optString("profession_second", "");

				MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, user);

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
