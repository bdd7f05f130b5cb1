/*
 * Shared constants and types for the helper package: string keys for passing values, the
 * StorageKey enum used as MemoryStore keys, one-method callback interfaces, and plain data holders
 * with public fields and no behavior.
 */
package com.obdelia.helper;

import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;

import java.util.List;

public class HelperConstants {

    // 传值时的一些字符串

    public static String urlKey = "url"; // 文章url
    /**
     * Public, static and not final, so any code can reassign it.
     */
    public static String webUrlAdModeKey = "key_weburl_adMode";

    // 特定存储字段 常量 使用大写字母区分 存储的值可能是String、boolean 等
    public enum StorageKey {
        /**
         * These constants are the keys of MemoryStore's map. The values stored under them may be
         * of different types.
         */
        KEY_PHONELOGIN, // 用户手机号
        KEY_USERDATA, // 用户信息
        KEY_LOCATIONINFO, // 地理位置
        KEY_STARTSCRRENAD, // 开屏广告
        KEY_ATTENTION_REC,
        KEY_SEARCHDATA, // 搜索历史数据
        KEY_USEADSDK, // 是否使用广告SDK
        KEY_RECFLAG
    }

    /* 回调时的一些 Listener */
    public interface ResultListener {
        void onItemSelected(SdkTypes.Platform info);
    }

    public interface ValueListener {
        void onProgress(int value);
    }

    public interface IndexCallback {
        void onIndexChanged(int index);
    }

    public interface SpeakCallback {
        void onResult(boolean sucess);
    }

    /**
     * AppStateManager calls this once per second with the remaining seconds, and the last call
     * passes 0.
     */
    public interface CountdownListener {
        void onTick(int tick);
    }

    public static class CatalogPage {
        public List<ItemInfo> catalogs; // 栏目信息
        public List<NewsItem> channels;
        public boolean hasMore;
    }

    public static class ItemInfo {
        public String imageUrl;
        public String title;
        public String summary;
        public int position; // 当前所处的位置
    }

    public static class DetailInfo {
        public String url;
        public List<String> images;
        public String title;
        public String subtitle;
        public int count;
        public List<String> tags;
    }

    /**
     * Shares its simple name with com.obdelia.module.ChannelInfo. Code that imports both has to
     * qualify one of them.
     */
    public static class ChannelInfo {
        public String cover;
        public String title;
        public String summary;
        public String author;
        // 用户所在地区
        public String userId;
        public String province;
        public String city;
        public String district;
    }

    public static class ArticleInfo {
        public String title;
        public String desc;
        public String url;
        public String content;
    }

    public static class PlayItem {
        public SdkTypes.Platform state;
        public String title;
        public String path;
        public String album;
        public String artist;

        public int duration;
    }
}
