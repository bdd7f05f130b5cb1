package com.obdelia.car.manager;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obdelia.App;
import com.obdelia.car.data.CatalogRepository;
import com.obdelia.car.player.core.AudioPlayer;
import com.obdelia.helper.AppStateManager;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.CatalogParser;
import com.obdelia.player.control.PlayController;

import core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The car's channels as the player sees them: which channel was played last (kept across runs),
 * which plays now, loading the last channel's programs for the home screen to start, and paging
 * a channel's play list.
 */
public class PlayerManager {
    private static final String PREFS = "obdelia_car";
    private static final String KEY_LAST_CATALOG = "last_catalog_id";

    private static PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerEventListener> programListeners = new ArrayList<>();
    private List<ChannelInfo> channels = new ArrayList<>();
    private boolean loadingPrograms;
    private boolean loadingMore;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addProgramListener(PlayerEventListener listener) {
        if (!programListeners.contains(listener)) {
            programListeners.add(listener);
        }
    }

    public void removeProgramListener(PlayerEventListener listener) {
        programListeners.remove(listener);
    }

    /** Takes the channel list; the first time, loads the last channel's programs. */
    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
        if (DataCache.get(PlayList.CacheKeys.KEY_CATALOG_PROGRAM) != null || loadingPrograms) {
            return;
        }
        loadingPrograms = true;
        final String catalogId = getLastCatalogId();
        new Thread(() -> {
            List<NewsItem> programs = ServiceLocator.get(CatalogRepository.class).requestPrograms(catalogId, false);
            handler.post(() -> {
                loadingPrograms = false;
                boolean success = programs != null && !programs.isEmpty();
                if (success) {
                    Map<String, ArrayList<NewsItem>> map = new HashMap<>();
                    map.put(catalogId, new ArrayList<>(programs));
                    DataCache.put(PlayList.CacheKeys.KEY_CATALOG_PROGRAM, map);
                }
                for (PlayerEventListener listener : new ArrayList<>(programListeners)) {
                    listener.onProgramEvent(success);
                }
            });
        }).start();
    }

    /** Position of the channel in the list, -1 when it is not there. */
    public int getCatalogIndex(String sourceId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).key.equals(sourceId)) {
                return i;
            }
        }
        return -1;
    }

    /** The channel played last, else the first one, the recommended news. */
    public String getLastCatalogId() {
        return prefs().getString(KEY_LAST_CATALOG, CatalogParser.CATALOG_ID_PARSER_KEY);
    }

    public void setLastCatalogId(String catalogId) {
        prefs().edit().putString(KEY_LAST_CATALOG, catalogId).apply();
    }

    public String getCurrentCatalogId() {
        return com.obdelia.player.PlayerManager.getInstance().getCategoryId();
    }

    /** Loads the channel's next page; the playing list grows with it, and the screens are told. */
    public void loadMore(final String channelId) {
        if (channelId == null || loadingMore) {
            return;
        }
        loadingMore = true;
        List<NewsItem> loaded = AppStateManager.getInstance().catalogCache.getCatalog(channelId);
        final int before = loaded == null ? 0 : loaded.size();
        new Thread(() -> {
            List<NewsItem> programs = ServiceLocator.get(CatalogRepository.class).requestPrograms(channelId, true);
            handler.post(() -> {
                loadingMore = false;
                // An unchanged size means there is no next page.
                if (programs != null && programs.size() > before) {
                    if (channelId.equals(getCurrentCatalogId())) {
                        PlayController.getInstance().updatePlaylist(programs);
                    }
                    AudioPlayer.getInstance().refresh();
                }
            });
        }).start();
    }

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences(PREFS, 0);
    }

    public interface PlayerEventListener {
        void onProgramEvent(boolean success);
    }
}
