/*
 * On code "200" with a "data" object, builds a SdkTypes.UserInfo from the profile fields and
 * stores it in MemoryStore under KEY_USERDATA, replacing any stored user. Other cases return
 * false.
 */
package com.obdelia.parser;

import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;

import org.json.JSONObject;

/**
 * 用户信息查询结果
 * 
 */
public class UserDataParser extends BaseParser {
	@Override
	public boolean parse(String data) {
		super.parse(data);

		try {
			JSONObject json = new JSONObject(data);
			String code = json.optString("code");
			if ("200".equals(code)) {
				json = json.optJSONObject("data");
				// A 200 response without a data object counts as a failure and stores nothing.
				if (json == null) {
					return false;
				}
				SdkTypes.UserInfo user = new SdkTypes.UserInfo();

				user.headerImage = json.optString("header_img", "");
				user.nickName = json.optString("nickname", "");
				// A missing sex reads as 0.
				user.sex = json.optInt("sex");
				user.birthday = json.optString("birth", "");
				// The literal text "null" in "birth" is stored as an empty birthday.
				if (user.birthday.equals("null")) {
					user.birthday = "";
				}
				user.professionFirst = json.optString("profession_first", "");
				user.professionSecond = json.optString("profession_second", "");

				ObdeliaLog.logWithTag("UserDataParser", "parse --> info: " + user.toString());

				MemoryStore.put(HelperConstants.StorageKey.KEY_USERDATA, user);

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
