/*
 * Process-wide singleton that holds shared app state: catalog and news lists, a per-catalog item
 * cache, liked ids that persist in preferences, and a page counter for one paged catalog. It has
 * two separate sleep mechanisms, a one-shot Timer chosen by option and a per-second
 * CountdownTimer, and both end by calling PlayController to stop playback. init must run before
 * setLiked, because setLiked writes through the stored context. loadCatalog sends each catalog
 * request to the matching SDK call, and the results are read back through these public fields.
 */
package com.obdelia.helper;

import android.content.Context;
import android.text.TextUtils;

import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.CountdownTimer;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.BaseParser;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.player.control.PlayController;
import com.obdelia.store.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppStateManager {
    private static AppStateManager instance;
    private Context context;
    /**
     * Joins the liked ids into one preference string. An id that contains this text would come
     * back as two ids after a restart.
     */
    final String separator = "_separator_";

    /**
     * These lists are public and clearData swaps in new instances. Code that kept a reference to
     * an old list keeps seeing the old contents.
     */
    public List<ChannelInfo> showingCatalogs = new ArrayList<>();
    public List<ChannelInfo> historyItems = new ArrayList<>();
    public List<ChannelInfo> searchResults = new ArrayList<>();
    public CatalogCache catalogCache = new CatalogCache();
    public List<NewsItem> newsItems = new ArrayList<>();
    public List<NewsItem> cachedItems = new ArrayList<>();
    /**
     * Held in insertion order and capped at 50 by setLiked, which evicts the oldest id first.
     */
    private List<String> likedIds = new ArrayList<>();

    private HelperConstants.CountdownListener countdownListener = null;
    private CountdownTimer countdownTimer = null;
    private int remainingSeconds = 0;
    private int sleepMinutes = 0;

    //播放时长定时器
    public long sleepStartTime;
    /**
     * Set only by startSleepTimer. cancelSleepTimer leaves it as it was.
     */
    public int sleepOption;//1,2,3,4
    Timer sleepTimer;
    private boolean stopAfterEnd;

    /**
     * Next page number to ask for the paged catalog. It starts at 1, loadCatalog advances it, and
     * resetGuanzhuPage puts it back to 1.
     */
    private int guanzhuPage = 1;
    public List<ChannelGroup> playlist = new ArrayList<>();

    private AppStateManager() {
    }

    /**
     * Creates the single instance lazily on first use. The class lock is held only while it is
     * created.
     */
    public static AppStateManager getInstance() {
        if (instance == null) {
            synchronized (AppStateManager.class) {
                if (instance == null) {
                    instance = new AppStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the context for later preference writes. A missing or empty stored value leaves
     * likedIds as an empty list.
     */
    public void init(Context context) {
        this.context = context;
        //获取之前喜欢的id
        String likeStr = (String) PreferenceUtils.getValue(context, "KEY_LIKE", "");
        if (!TextUtils.isEmpty(likeStr)) {
            likedIds = new ArrayList<>(Arrays.asList(likeStr.split(separator)));
        }
    }

    public boolean isStopAfterEnd() {
        return stopAfterEnd;
    }

    public void setStopAfterEnd(boolean stopAfterEnd) {
        this.stopAfterEnd = stopAfterEnd;
    }

    /**
     * Options 1 to 4 map to 10, 20, 30 and 60 minutes. For example, which = 2 gives 20 * 60 * 1000
     * = 1,200,000 ms. Any other value leaves time at 0 and sleepOption unchanged, so the stop task
     * is scheduled with no delay.
     */
    public void startSleepTimer(int which) {
        long time = 0;
        switch (which) {
            case 1:
                time = 10 * 60 * 1000;//10分钟
                sleepOption = 1;
                break;
            case 2:
                time = 20 * 60 * 1000;
                sleepOption = 2;
                break;
            case 3:
                time = 30 * 60 * 1000;
                sleepOption = 3;
                break;
            case 4:
                time = 60 * 60 * 1000;
                sleepOption = 4;
        }
        // A cancelled java.util.Timer drops its pending tasks and cannot take new ones. So the old
        // timer is cancelled and a new one created, leaving only one pending stop.
        if (sleepTimer != null) sleepTimer.cancel();
        sleepTimer = new Timer();
        // Callers can measure elapsed sleep time from this value. cancelSleepTimer sets it back to
        // 0.
        sleepStartTime = System.currentTimeMillis();
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                PlayController.getInstance().stopPlayback();
            }
        }, time);

    }

    /**
     * Only the timer's pending task is dropped. The field keeps the cancelled Timer until the next
     * start replaces it.
     */
    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepStartTime = 0;
            sleepTimer.cancel();
        }
    }

    /**
     * A linear search of at most 50 ids.
     */
    public boolean isLiked(String id) {
        if (likedIds.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * A new id is appended. Once the list exceeds 50, index 0 is removed, so adding a 51st id
     * pushes out the first one liked. Whether or not the list changed, the state is sent to the
     * SDK and the whole list is rewritten to preferences.
     */
    public void setLiked(String id, boolean like) {
        if (like) {
            if (!likedIds.contains(id)) {
                likedIds.add(id);
                if (likedIds.size() > 50) {
                    likedIds.remove(0);
                }
            }
        } else {
            if (likedIds.contains(id)) {
                // Because id is a String, this resolves to remove(Object) and removes by value,
                // not by index.
                likedIds.remove(id);
            }
        }
        ObdeliaSdk.getInstance().setLike(id, like,null,null);
        PreferenceUtils.putValue(context, "KEY_LIKE", joinWithSeparator(likedIds));

    }

    /**
     * Converts minutes to a seconds budget, for example 15 minutes gives 900 ticks of 1000 ms. One
     * CountdownTimer is created once and reused on each start.
     */
    public void startCountdown(int minutes) {
        sleepMinutes = minutes;
        remainingSeconds = minutes * 60;
        if (countdownTimer == null) {
            countdownTimer = new CountdownTimer();
        }
        countdownTimer.startRepeating(1000, countdownCallback);
    }

    private CountdownTimer.TickListener countdownCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            // The counter drops before the listener is told, so the listener sees the remaining
            // seconds after each tick, ending at 0.
            remainingSeconds--;
            if (countdownListener != null) {
                countdownListener.onTick(remainingSeconds);
            }
            if (remainingSeconds == 0) {
                // Resetting clears the listener and cancels the timer before playback stops, so
                // the tick that reached 0 is the last one delivered.
                resetCountdown();
                PlayController.getInstance().stopPlayback();
            }
        }
    };

    public void setCountdownListener(HelperConstants.CountdownListener listener) {
        countdownListener = listener;
    }

    public int getSleepMinutes() {
        return sleepMinutes;
    }

    /**
     * Also drops the listener, so a caller must register again after each new countdown.
     */
    public void resetCountdown() {
        countdownListener = null;
        sleepMinutes = 0;
        remainingSeconds = 0;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Maps a catalog id to its list of news items. The private constructor means only
     * AppStateManager creates it. putCatalog returns the list that was stored before, or null.
     */
    public static class CatalogCache {
        private Map<String, List<NewsItem>> catalogs = new HashMap<>();

        private CatalogCache() {
        }

        public synchronized List<NewsItem> getCatalog(String id) {
            return catalogs.get(id);
        }

        public List<NewsItem> putCatalog(String id, List<NewsItem> items) {
            return catalogs.put(id, items);
        }
    }

    public void resetGuanzhuPage() {
        guanzhuPage = 1;
    }

    /**
     * Replaces the catalog lists and the cache, then stops playback. History, search results,
     * liked ids, the playlist and the page counter are left untouched.
     */
    public void clearData()
    {
        showingCatalogs = new ArrayList<>();
        catalogCache = new CatalogCache();
        newsItems = new ArrayList<>();
        cachedItems = new ArrayList<>();
        PlayController.getInstance().stopPlayback();
    }

    /**
     * Routes by catalogId: the fixed ids go to their own SDK calls, and any other id goes to
     * requestCatalogNews. The paged id fetches 10 per page. Page 1 first empties that id's cached list,
     * and the page count advances as soon as the request is sent.
     */
    public void loadCatalog(final String catalogId, String arg, final BaseParser parser,final  SdkTypes.OperationListener operationListener)
    {
        if (catalogId.equals("com.obdelia.parser.catalog_id")) {
            ObdeliaSdk.getInstance().requestRecUrls(arg, parser,operationListener);
        } else if (catalogId.equals("com.obdelia.parser.catalog_id_guanzhu"))  {
            if (guanzhuPage == 1 && catalogCache.getCatalog(catalogId) != null) {
                // Empties the cached list in place, so any holder of that same list sees it
                // cleared.
                catalogCache.getCatalog(catalogId).clear();
            }
            ObdeliaSdk.getInstance().requestAttentionUrls(guanzhuPage, 10, parser,operationListener);
            guanzhuPage++;
        } else if (catalogId.equals("29d6168ed172c09fc81d2d71d4ec0686")) {
            try {
                // Encodes the argument as UTF-8 before sending it. If encoding throws, the raw
                // argument is sent.
                arg = URLEncoder.encode(arg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ObdeliaSdk.getInstance().requestLocalUrls(arg, parser,operationListener);
       } else {
            ObdeliaSdk.getInstance().requestCatalogNews(catalogId, parser,operationListener);
        }
    }

    public void setFollowed(String id,boolean followed) {
        ObdeliaSdk.getInstance().setAttention(id, followed);
    }


    /**
     * 用分隔符把列表拼成一个字符串
     */
    private String joinWithSeparator(List<String> list) {
        // Example: ["a", "b"] becomes "a_separator_b". A null or empty list gives "".
        String value = "";
        if (list != null) {
            for (String str : list) {
                if (value.isEmpty()) {
                    value = str;
                } else {
                    value = String.format("%s%s%s", value, separator, str);
                }
            }

        }
        return value;
    }


}
