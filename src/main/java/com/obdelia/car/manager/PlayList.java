/*
 * Gathers the car play list's small types in one class and turns the app's news items into display
 * rows, one row per item, in the same order.
 */
package com.obdelia.car.manager;

import com.obdelia.module.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The car's play list types: the channel tiles' listener, the cache keys, and one row of a
 * channel's play list.
 */
public class PlayList {

    /** Taps on a channel tile: the tile itself, or its play/pause icon (play = start it). */
    public interface ChannelListener {
        void onChannelClick(int position);

        void onChannelPlay(int position, boolean play);
    }

    public static class CacheKeys {
        /** DataCache key of the loaded programs: a Map from channel id to its news list. */
        public static final String KEY_CATALOG_PROGRAM = "key_catalog_program";
    }

    /**
     * Plain row fields, filled here only by toItems.
     */
    public static class PlayListItem {
        public String iconUrl;
        public String title;
        public String source;
        public String updateTime;
    }

    /** The rows of a news list. */
    public static List<PlayListItem> toItems(List<NewsItem> news) {
        // Copies each item's image, title, source and human-readable time into a fresh row; an
        // empty list gives an empty list, and a null list throws when iterated.
        List<PlayListItem> items = new ArrayList<>();
        for (NewsItem one : news) {
            PlayListItem item = new PlayListItem();
            item.iconUrl = one.image;
            item.title = one.title;
            item.source = one.source;
            item.updateTime = one.humanTime;
            items.add(item);
        }
        return items;
    }
}
