/*
 * Carries one list entry from the parsers to the list, the player and the cache. NewsDatabase
 * keeps the reply and ad fields but none of the play state, so active, paused, progress and the
 * rest start at their defaults when items are read back.
 */
package com.obdelia.module;

import java.util.List;
import java.util.Objects;

/**
 * One news item of a list. The fields named after the reply are filled by the parsers
 * (NewsParser, AttentionNewsParser, SearchParser, DefaultNewsList); the others are the play and
 * list state that the UI and the player share. Two items are the same news when their sid is.
 */
public class NewsItem {
    public String sid = "";
    public String catalogId = "";
    public int attention;
    /** Length in seconds; the text shown for it is {@link #hms}. */
    public int duration;
    public String image = "";
    public String source = "";
    public String sourceIcon = "";
    public String title = "";
    public String pubTime = "";
    public String humanTime = "";
    public String hms = "";
    public String audio = "";

    public boolean isAd;
    public String outUrl = "";
    public String appUrl = "";
    public List<String> cmList;
    public List<String> pmList;
    /** A slot in the list that an express ad of the ad SDK fills. */
    public boolean isPlaceholder;

    /** Text spoken before the item plays; empty for none. */
    public String resourceKey = "";
    /** Share link and summary. */
    public String url = "";
    public String content = "";
    public String owner = "";

    /** The item is the one in the player. */
    public boolean active;
    public boolean paused;
    /** Played share in percent. */
    public int progress;
    public boolean needsReset;
    public boolean deleted;
    public int playState;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewsItem)) return false;
        NewsItem other = (NewsItem) o;
        // Placeholders and items without a sid equal only themselves, so lookups such as indexOf
        // never match an ad slot, or two blank items, to each other.
        return !isPlaceholder && !other.isPlaceholder && sid != null && !sid.isEmpty() && sid.equals(other.sid);
    }

    @Override
    public int hashCode() {
        // Hashes the sid alone, which agrees with equals because equal items always share a sid.
        return Objects.hashCode(sid);
    }
}
