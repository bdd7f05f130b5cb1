/*
 * Parses a JSON reply into a list of NewsItem tracks plus a set of amount figures, which callers
 * read through the getters after parse. A reply counts only when its code is "200"; the tracks
 * come from data.data and the figures from data.amount. Entries carrying an ad_platform key become
 * ad items with their URLs and string lists, and a list with no such entry gets empty placeholder
 * items inserted.
 */
package com.obdelia.parser;

import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionNewsParser extends BaseParser {

	private String sourceName;
	private String intro;
	private int publish;
	private int fens;
	private int like;
	private String publishVar;
	private String fensVar;
	private String likeVar;

	public String getSourceName() {
		return sourceName;
	}

	public String getIntro() {
		return intro;
	}

	public int getPublish() {
		return publish;
	}

	public String getPublishVar() {
		return publishVar;
	}

	public int getFens() {
		return fens;
	}

	public String getFensVar() {
		return fensVar;
	}

	public int getLike() {
		return like;
	}

	public String getLikeVar() {
		return likeVar;
	}


	/**
	 * Created once in the constructor, so each successful parse appends to the items of earlier
	 * calls rather than replacing them.
	 */
	private List<NewsItem> tracks;

	public AttentionNewsParser() {
		tracks = new ArrayList<NewsItem>();
	}

	public List<NewsItem> getTracks() {
		return tracks;
	}

	/**
	 * Returns false on any other code or on any exception, such as a reply whose data object is
	 * missing; items added before a failure stay in tracks.
	 */
	@Override
	public boolean parse(String data) {
		super.parse(data);

		try {

			JSONObject obj = new JSONObject(data);

			ObdeliaLog.logInfo("AttentionNewsParser:" + data);

			String code = obj.optString("code");

			if (!code.equals("200")) {
				return false;
			}

			JSONArray dataArray = null;

			JSONObject amountObj = null;

			if ("200".equals(obj.optString("code"))) {
				JSONObject infoObj = obj.optJSONObject("data");

				dataArray = infoObj.optJSONArray("data");

				amountObj = infoObj.optJSONObject("amount");

			}

			if (dataArray != null && dataArray.length() > 0) {

				// Set if any single entry is an ad, which turns off placeholder insertion for the
				// whole list.
				boolean hasAd = false;

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject newsObj = dataArray.getJSONObject(i);

					NewsItem newsItem = new NewsItem();

					newsItem.sid = newsObj.optString("sid", "");
					newsItem.catalogId = newsObj.optString("catalog_id", "");
					newsItem.duration = newsObj.optInt("duration", 0);
					newsItem.image = newsObj.optString("image", "");
					newsItem.source = newsObj.optString("source", "");
					newsItem.sourceIcon = newsObj.optString("source_icon", "");
					newsItem.title = newsObj.optString("title", "");
					newsItem.pubTime = newsObj.optString("pub_time");
					newsItem.humanTime = newsObj.optString("human_time", "");

					newsItem.hms = newsObj.optString("hms");

					newsItem.audio = newsObj.optString("audio", "");
					newsItem.playState = 0;

					// add ad info
					if (newsObj.has("ad_platform")) {
						hasAd = true;
						newsItem.isAd = true;
						newsItem.outUrl = newsObj.optString("out_url");
						// A missing "cm" or "pm" array yields an empty list.
						newsItem.cmList = parseStringArray(newsObj.optJSONArray("cm"));
						newsItem.pmList = parseStringArray(newsObj.optJSONArray("pm"));
						newsItem.appUrl = newsObj.optString("app_url");

					} else {
						newsItem.isAd = false;
						newsItem.cmList = null;
						newsItem.pmList = null;
						newsItem.outUrl = "";
						newsItem.appUrl = "";
					}

					tracks.add(newsItem);
				}

				// without ads from the server, insert ad slots at positions 2 and 7
				if (!hasAd) {
					// Example with a fresh list of 10 entries: the first placeholder goes in at
					// index 2 (11 items), then the second at index 7 counted after that insert (12
					// items), leaving four real entries between them; with exactly 2 entries the
					// first is appended at the end and the second is skipped, as only 3 items
					// exist.
					if (tracks.size() >= 2) {
						NewsItem new2Item = new NewsItem();
						new2Item.isPlaceholder = true;
						new2Item.sid = "";
						new2Item.audio = "";
						tracks.add(2,new2Item);

						if (tracks.size() >= 7) {
							NewsItem new4Item = new NewsItem();
							new4Item.isPlaceholder = true;
							new4Item.sid = "";
							new4Item.audio = "";
							tracks.add(7, new4Item);
						}
					}
				}
			}

			// The figures change only when the amount object is present; otherwise they keep their
			// defaults or earlier values, and a missing number reads as 0.
			if (amountObj != null) {
				sourceName = amountObj.optString("source_name", "");
				intro = amountObj.optString("intro", "");
				publish = amountObj.optInt("publish");
				fens = amountObj.optInt("fens");
				like = amountObj.optInt("like");
				publishVar = amountObj.optString("publish_var");
				fensVar = amountObj.optString("fens_var");
				likeVar = amountObj.optString("like_var");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/*******************************************************************
	 *
	 * parse string array
	 *
	 *******************************************************************/
	private List<String> parseStringArray(JSONArray jsonArray) {
		// Each element is copied through optString, so non-string values arrive as their text
		// form.
		List<String> list = new ArrayList<String>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			list.add(jsonArray.optString(i));
		}
		return list;
	}

}
