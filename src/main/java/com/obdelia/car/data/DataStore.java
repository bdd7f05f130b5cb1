/*
 * Holds the car screens' state as LiveData and is the one place that changes it; every write goes
 * through publish, so both worker threads and the main thread can update values. Channels load
 * lazily in getChannelsData. A worker thread first refreshes the follows, then fetches the
 * catalogs and arranges them with the two fixed channels in front and the order saved in shared
 * preferences applied to the rest; saveChannels writes that order back. The followed set is
 * re-read from SourceListParser after each change through the SDK, so it mirrors the SDK's names
 * instead of keeping its own.
 */
package com.obdelia.car.data;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obdelia.App;
import com.obdelia.car.manager.PlayerManager;
import com.obdelia.car.model.AttentionItem;
import com.obdelia.car.model.CatalogItem;
import com.obdelia.car.model.PlaybackInfo;
import com.obdelia.car.model.PlaybackStates;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.parser.SourceListParser;
import com.obdelia.module.ChannelInfo;
import com.obdelia.parser.CatalogParser;
import com.obdelia.player.control.PlayController;

import core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the car screens show and observe: the channels (recommended and followed first, then the
 * subscribed catalogs in the order the user saved), the playback, the followed sources and the
 * category choices. Follows go to the server through the SDK.
 */
public class DataStore {
    private static final String PREFS = "obdelia_car";
    /**
     * Comma-joined channel keys in the user's order, without the two fixed channels.
     */
    private static final String KEY_CHANNEL_ORDER = "channel_order";

    private final MutableLiveData<List<ChannelInfo>> channels = new MutableLiveData<>();
    private final MutableLiveData<PlaybackInfo> playInfo = new MutableLiveData<>();
    private final MutableLiveData<Set<String>> followed =
            new MutableLiveData<>(new HashSet<>(SourceListParser.getInstance().sourceNames));
    private final MutableLiveData<List<AttentionItem>> attentions = new MutableLiveData<>();
    private final MutableLiveData<List<CatalogItem>> catalogLikes = new MutableLiveData<>();
    /**
     * Guarded by this; it stays set while a load runs, so a second call does not start another
     * load.
     */
    private boolean loadingChannels;

    /**
     * Loaded from the server on first use, after the follows (which the followed channel's tap
     * reads); a failed load is tried again on the next call.
     */
    public LiveData<List<ChannelInfo>> getChannelsData() {
        synchronized (this) {
            // Whether a value exists or a load is running, the caller gets the same LiveData,
            // which the load fills later.
            if (channels.getValue() != null || loadingChannels) {
                return channels;
            }
            loadingChannels = true;
        }
        new Thread(() -> {
            // Runs first, so the follows are known before the channels are published.
            setAttentions(ServiceLocator.get(CatalogRepository.class).requestAttentions());
            List<ChannelInfo> loaded = ServiceLocator.get(CatalogRepository.class).requestChannels();
            synchronized (this) {
                // Cleared before publishing; if loaded is null, channels keeps no value and the
                // next call starts a new load.
                loadingChannels = false;
            }
            if (loaded != null) {
                publish(channels, arrange(loaded));
            }
        }).start();
        return channels;
    }

    /** Saves the order of the channels after the two fixed ones. */
    public void saveChannels(List<ChannelInfo> editable) {
        List<String> keys = new ArrayList<>();
        for (ChannelInfo channel : editable) {
            keys.add(channel.key);
        }
        prefs().edit().putString(KEY_CHANNEL_ORDER, TextUtils.join(",", keys)).apply();
        List<ChannelInfo> current = channels.getValue();
        // The first two entries are always the fixed channels, because arrange places them at 0
        // and 1.
        List<ChannelInfo> arranged = new ArrayList<>(current.subList(0, 2));
        arranged.addAll(editable);
        publish(channels, arranged);
    }

    /** Recommended, followed, then the subscribed catalogs, those in the saved order first. */
    private List<ChannelInfo> arrange(List<ChannelInfo> catalogs) {
        List<ChannelInfo> fixed = new ArrayList<>(2);
        // find always returns a channel, so both fixed places are filled even when the server
        // lists neither of them.
        fixed.add(find(catalogs, CatalogParser.CATALOG_ID_PARSER_KEY, "推荐"));
        fixed.add(find(catalogs, CatalogParser.CATALOG_ID_FOLLOW_KEY, "关注"));
        List<ChannelInfo> rest = new ArrayList<>();
        for (ChannelInfo catalog : catalogs) {
            // Only catalogs with status 1 are arranged; the fixed ones are left out here because
            // they already lead the list.
            if (catalog.status == 1 && !fixed.contains(catalog)) {
                rest.add(catalog);
            }
        }
        // Example: catalogs with keys a, b and c and a saved order "c,a" give recommended,
        // followed, c, a, b; saved keys no longer served are skipped, and new keys go last in
        // server order.
        List<String> order = Arrays.asList(prefs().getString(KEY_CHANNEL_ORDER, "").split(","));
        List<ChannelInfo> arranged = new ArrayList<>(fixed);
        for (String key : order) {
            for (ChannelInfo catalog : rest) {
                if (catalog.key.equals(key)) {
                    arranged.add(catalog);
                }
            }
        }
        for (ChannelInfo catalog : rest) {
            if (!order.contains(catalog.key)) {
                arranged.add(catalog);
            }
        }
        return arranged;
    }

    private static ChannelInfo find(List<ChannelInfo> catalogs, String key, String title) {
        for (ChannelInfo catalog : catalogs) {
            if (key.equals(catalog.key)) {
                return catalog;
            }
        }
        // Built with only key and title set, for when the server list lacks this channel.
        ChannelInfo channel = new ChannelInfo();
        channel.key = key;
        channel.title = title;
        return channel;
    }

    public LiveData<PlaybackInfo> getPlayInfoData() {
        return playInfo;
    }

    public void setPlayInfo(PlaybackInfo info) {
        publish(playInfo, info);
    }

    /** Whether the item at position of the channel is the one playing. */
    public boolean isPlaying(PlaybackStates.PlayerType type, String channelId, int position) {
        // True only if the type is CHANNEL, the player is playing, this channel is the current
        // catalog and the position is the controller's current index.
        return type == PlaybackStates.PlayerType.CHANNEL && AudioPlayer.getInstance().isPlaying()
                && channelId != null && channelId.equals(PlayerManager.getInstance().getCurrentCatalogId())
                && PlayController.getInstance().getCurrentIndex() == position;
    }

    public LiveData<Set<String>> getFollowedData() {
        return followed;
    }

    /** The follows are the SDK's, which the phone screens change too. */
    public boolean isFollowed(String name) {
        return ObdeliaSdk.getInstance().isAttention(name);
    }

    public boolean isAttentionEmpty() {
        return SourceListParser.getInstance().sourceNames.isEmpty();
    }

    /** Follows the source; it joins the loaded follow list with its icon. */
    public void follow(String iconUrl, String name) {
        // The followed set below is re-read from SourceListParser after this call.
        AppStateManager.getInstance().setFollowed(name, true);
        List<AttentionItem> list = attentions.getValue();
        // Nothing is added while the list has not loaded or when it already holds the name.
        if (list != null && !contains(list, name)) {
            // Copied rather than changed in place, so observers receive a new list and the one
            // they already hold stays as it was.
            list = new ArrayList<>(list);
            list.add(new AttentionItem(name, iconUrl, null));
            publish(attentions, list);
        }
        publish(followed, new HashSet<>(SourceListParser.getInstance().sourceNames));
    }

    public void unfollow(String name) {
        AppStateManager.getInstance().setFollowed(name, false);
        publish(followed, new HashSet<>(SourceListParser.getInstance().sourceNames));
    }

    private static boolean contains(List<AttentionItem> list, String name) {
        for (AttentionItem item : list) {
            if (item.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public LiveData<List<AttentionItem>> getAttentionsData() {
        return attentions;
    }

    /** The followed sources as the server listed them; null after a failed request. */
    public void setAttentions(List<AttentionItem> list) {
        publish(attentions, list);
        // Refreshes the followed set from the SDK's names together with the list.
        publish(followed, new HashSet<>(SourceListParser.getInstance().sourceNames));
    }

    /** Blocking: call off the main thread. */
    public List<AttentionItem> getRecommendations() {
        return ServiceLocator.get(CatalogRepository.class).requestRecommendations();
    }

    public LiveData<List<CatalogItem>> getCatalogLikes() {
        return catalogLikes;
    }

    public void saveCatalogLikes(List<CatalogItem> likes) {
        publish(catalogLikes, likes);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return App.context.getSharedPreferences(PREFS, 0);
    }

    private static <T> void publish(MutableLiveData<T> data, T value) {
        // setValue is allowed only on the main thread and delivers at once. Elsewhere, postValue
        // hands the value to the main thread, and if several posts arrive before it runs, only the
        // last is delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }
}
