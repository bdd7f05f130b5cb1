/*
 * Turns asynchronous SDK catalog requests into blocking calls that return data from
 * AppStateManager. Each getter first returns cached data if there is any. Otherwise it fires a
 * request, waits on one shared lock for up to the timeout, and then reads the cache again. The
 * notify methods wake every thread waiting on that lock, and are meant to be called once results
 * have been written into AppStateManager. While a getter waits, it releases the lock, so other
 * getters can enter and queue up, and one notifyAll wakes all of them whichever catalog arrived.
 */
package com.obdelia.helper;

import android.text.TextUtils;

import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.module.NewsItem;
import com.obdelia.parser.CatalogSyncParser;
import com.obdelia.parser.TagParser;

import java.util.List;

import org.json.JSONObject;

/**
 * 栏目数据同步加载工具
 */
public class CatalogDataLoader {
    private static CatalogDataLoader instance;

    private static final String logTag = "GlobalDataForHiCar";

    /**
     * The monitor for all waits and notifies in this class. Catalog and news waits share it.
     */
    private final Object lock = new Object();

    private CatalogDataLoader() {
    }

    public static CatalogDataLoader getInstance() {
        if (instance == null) {
            synchronized (CatalogDataLoader.class) {
                if (instance == null) {
                    instance = new CatalogDataLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 同步获取首页可展示的栏目列表
     */
    public List<ChannelInfo> getShowingCatalogList(int timeout) {
        // The lock must be held here, because wait() can only be called by the monitor's owner.
        synchronized (lock) {
            List<ChannelInfo> channelInfos = null;
            try {
                channelInfos = AppStateManager.getInstance().showingCatalogs;
                if (channelInfos != null && channelInfos.size() > 0) {
                    ObdeliaLog.logWithTag(logTag, "getShowingCatalogList request from cache:" + channelInfos);
                    return channelInfos;
                }

                ObdeliaSdk.getInstance().requestCatalogsRegion(new CatalogSyncParser(), new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState state, int statusCode) {
                        ObdeliaLog.logWithTag(logTag, "getShowingCatalogList request callback:" + state);
                    }
                });
                // Returns on a notify, on the timeout, or on a spurious wakeup, with no loop to
                // recheck. Whatever showingCatalogs holds then is returned, and it may still be
                // empty. A timeout of 0 waits until notified.
                lock.wait(timeout);
                channelInfos = AppStateManager.getInstance().showingCatalogs;
                ObdeliaLog.logWithTag(logTag, "getShowingCatalogList result after req:" + channelInfos);
            } catch (Exception e) {
                ObdeliaLog.logWithTag(logTag, "getShowingCatalogList exception:" + e.getMessage());
            } finally {
                // A return inside finally swallows any exception, including InterruptedException.
                // The caller gets whatever channelInfos held at that point: null, the earlier
                // empty list, or the fresh list.
                return channelInfos;
            }
        }
    }

    /**
     * 解锁，通知收到结果
     */
    public void notifyCatalogWaiters() {
        // Wakes every waiter on the shared lock, including news waiters.
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
                ObdeliaLog.logWithTag(logTag, "getShowingCatalogList notify exception:" + e.getMessage());
            }
        }
    }

    /**
     * 同步获取栏目详情
     */
    public List<NewsItem> getNewsListByCatalogId(String catalogId, int timeout, boolean forceReload) {
        synchronized (lock) {
            List<NewsItem> newsItems = null;
            try {
                // The paged catalog always skips the cache, because each call asks for the next
                // page. forceReload skips it for any id.
                if (!forceReload && !"com.obdelia.parser.catalog_id_guanzhu".equals(catalogId)) {
                    newsItems = getCachedNewsList(catalogId);
                    if (newsItems != null && newsItems.size() > 0) {
                        ObdeliaLog.logWithTag(logTag, "getNewsListByCatalogId request from cache:" + newsItems);
                        return newsItems;
                    }
                }

                // Sent as loadCatalog's extra argument. Only the recommendation and local branches
                // of loadCatalog use it.
                String location = buildLocationJson();
                AppStateManager.getInstance().loadCatalog(catalogId, location, new TagParser(catalogId, false), new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState state, int statusCode) {
                        ObdeliaLog.logWithTag(logTag, "getNewsListByCatalogId request callback:" + state);
                    }
                });
                lock.wait(timeout);
                // Reads the cache after waking. This is null if nothing non-empty has arrived yet.
                newsItems = getCachedNewsList(catalogId);
                ObdeliaLog.logWithTag(logTag, "getNewsListByCatalogId result after req:" + newsItems);
            } catch (Exception e) {
                ObdeliaLog.logWithTag(logTag, "getNewsListByCatalogId exception:" + e.getMessage());
            } finally {
                return newsItems;
            }
        }
    }

    /**
     * 解锁，通知收到结果
     */
    public void notifyNewsWaiters(String catalogId) {
        // The catalogId is not used. Every waiter wakes, whatever catalog it asked for.
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
                ObdeliaLog.logWithTag(logTag, "getNewsListByCatalogId notify exception:" + e.getMessage());
            }
        }
    }

    /**
     * 是否关注
     */
    public void setFollowed(String catalogId, boolean followed) {
        AppStateManager.getInstance().setFollowed(catalogId, followed);
    }

    /**
     * An empty cached list is treated the same as a missing one, so an empty catalog is fetched
     * again on the next call.
     */
    private List<NewsItem> getCachedNewsList(String catalogId) {
        if (TextUtils.isEmpty(catalogId)) {
            return null;
        }
        List<NewsItem> cachedList = null;
        if (AppStateManager.getInstance().catalogCache != null) {
            cachedList = AppStateManager.getInstance().catalogCache.getCatalog(catalogId);
            if (cachedList != null && cachedList.size() > 0) {
                return cachedList;
            }
        }
        return null;
    }

    /**
     * 生成地理位置信息的JSON字符串
     */
    private String buildLocationJson() {
        String locationStr = "";
        ChannelGroup.Channel channel = ThirdPartyHelper.getInstance().getLocation();
        if (channel != null && !TextUtils.isEmpty(channel.channelId)) {
            JSONObject locationJson = new JSONObject();
            try {
                locationJson.put("province", channel.channelId);
                locationJson.put("city", channel.channelName);
            } catch (Exception e) {

            }
            locationStr = locationJson.toString();
        }
        return locationStr;
    }
}
