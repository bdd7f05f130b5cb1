/*
 * Rebuilds AppStateManager's playlist from a region response. Each key of the "data" object
 * becomes a ChannelGroup named after that key. Each array entry becomes a Channel that holds its
 * province as the id and its city as the name.
 */
package com.obdelia.parser;

import android.util.Log;

import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionParser extends BaseParser {
    @Override
    public boolean parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String code = json.optString("code");
            // The playlist is cleared before the code is checked. A non-200 code or a parse
            // failure therefore returns false with the list empty, or holding only the groups
            // built before the error.
            AppStateManager.getInstance().playlist.clear();
            ChannelGroup group;
            if ("200".equals(code)) {
                JSONObject regions = json.getJSONObject("data");
                Iterator<String> keys = regions.keys();
                // Group order follows the key iteration of the JSON object.
                while (keys.hasNext()) {
                    String key = keys.next();
                    group = new ChannelGroup();
                    group.groupName = key;
                    List<ChannelGroup.Channel> channelList = new ArrayList<ChannelGroup.Channel>();
                    JSONArray array = regions.getJSONArray(key);
                    // An empty array still yields a group, but its channels field is not assigned.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            ChannelGroup.Channel channel = new ChannelGroup.Channel();
                            JSONObject obj = array.getJSONObject(i);
                            channel.channelId = obj.optString("province", "");
                            channel.channelName = obj.optString("city", "");
                            channelList.add(channel);
                        }
                        group.channels = channelList;
                    }

                    AppStateManager.getInstance().playlist.add(group);
                }

                return true;
            }
        } catch (Exception e) {
            Log.v("RegionParser", e.getMessage());
        }

        return false;
    }

}
