/*
 * Builds the list of channel catalogs and publishes it on AppStateManager. The list starts with a
 * fixed follow entry, then a fixed recommend entry when the rec flag preference is 1 (its
 * default), then the server's catalogs in reply order. It then marks one entry selected from the
 * stored last choice, falling back to index 1, and records first start and that choice through
 * PreferenceUtils.
 */
package com.obdelia.parser;

import android.text.TextUtils;
import android.util.Log;

import com.obdelia.App;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.store.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogParser extends BaseParser {

	public static final String CATALOG_ID_KEY = "KEY_CATALOG_ID";
	public static final String CATALOG_ID_PARSER_KEY = "com.obdelia.parser.catalog_id";
	public static final String CATALOG_ID_FOLLOW_KEY = "com.obdelia.parser.catalog_id_guanzhu";

	public static final String APP_ID = "f3f5a6d2-5557-4555-be8e-1da281f97c22";
	public static final String API_KEY = "291d47f1b057887934cde1476b937d50";

	@Override
	public boolean parse(String data) {

		super.parse(data);

		// Whatever is built before an exception is still published, so a malformed reply still
		// yields the fixed entries.
		List<ChannelInfo> catalogs = new ArrayList<ChannelInfo>();
		try {
			ChannelInfo guanZhu = new ChannelInfo();
			guanZhu.key = CatalogParser.CATALOG_ID_FOLLOW_KEY;
			guanZhu.title = "关注";
			guanZhu.status = 1;
			// Fixed entries get count -1; server entries take their order_by value, 0 when absent.
			guanZhu.count = -1;
			catalogs.add(guanZhu);

			ChannelInfo tuijian = new ChannelInfo();
			tuijian.key = CatalogParser.CATALOG_ID_PARSER_KEY;
			tuijian.title = "推荐";
			tuijian.status = 1;
			tuijian.count = -1;

			if (1 == SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.recFlagKey, 1))
				catalogs.add(tuijian);

			JSONObject object = new JSONObject(data);
			String code = object.optString("code");

			// Read before the else branch below stores the flag, so this parse still sees the
			// first start.
			boolean isAppFirstStart = PreferenceUtils.isAppFirstStart(App.context);

			if ("200".equals(code)) {
				JSONArray jsonArray = object.optJSONArray("data");
				Log.i("CatalogParser", jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject catalogObj = jsonArray.getJSONObject(i);

					ChannelInfo info = new ChannelInfo();

					info.key = catalogObj.optString("catalog_id", "");
					info.title = catalogObj.optString("catalog_name");

					// A missing user_catalog gives status 1, the same as the fixed entries.
					info.status = catalogObj.optInt("user_catalog", 1);
					info.count = catalogObj.optInt("order_by");

					// the local catalog
					if (info.key.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
						// Empty title: show the stored location; otherwise the title becomes the
						// stored location, as both its id and name, and the url.
						if (TextUtils.isEmpty(info.title)) { // local
							ChannelGroup.Channel location = ThirdPartyHelper.getInstance().getLocation();
							info.url = location.channelId;
							info.title = location.channelName;
						} else { // other
							ChannelGroup.Channel location = new ChannelGroup.Channel();
							location.channelId = info.title;
							location.channelName = info.title;
							ThirdPartyHelper.getInstance().setLocation(location);
							info.url = info.title;
						}
					}

					catalogs.add(info);
				}
			}

			if (!isAppFirstStart) {
				String lastSelectedKey = PreferenceUtils.getLastSelectedCatalog(App.context);

				for (int i = 0; i < catalogs.size(); i++) {
					ChannelInfo info = catalogs.get(i);
					// Every entry whose key equals the stored key is selected; an empty stored key
					// selects none.
					if (!TextUtils.isEmpty(lastSelectedKey) && lastSelectedKey.equals(info.key)) {
						info.selected = true;
					} else {
						info.selected = false;
					}
				}

				boolean hasSelectedBefore = false;
				for (ChannelInfo info : catalogs) {
					if (info.selected) {
						hasSelectedBefore = true;
						break;
					}
				}

				if (!hasSelectedBefore) { // no catalog matches the stored selection
					// Index 1 holds the recommend entry only when it was added; otherwise it is
					// the first server catalog.
					ChannelInfo info = catalogs.get(1); // default tuijian selected
					info.selected = true;
					PreferenceUtils.setLastSelectedCatalog(App.context, info.key);
				}
			} else { // save selected catalog id to preferences

				PreferenceUtils.setAppFirstStart(App.context);
				if (!catalogs.isEmpty()) {
					// default tuijian selected
					ChannelInfo info = catalogs.get(1);
					info.selected = true;
					PreferenceUtils.setLastSelectedCatalog(App.context, info.key);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The reply is the whole list: it replaces what an earlier (or concurrent) load published.
		AppStateManager.getInstance().showingCatalogs = catalogs;

		// Always true, even after an exception.
		return true;
	}

}
