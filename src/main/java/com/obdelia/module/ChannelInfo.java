package com.obdelia.module;

/**
 * Content channel metadata.
 */
public class ChannelInfo {
    /**
     * Channel identifier.
     */
    public String key;
    /**
     * Province value sent when loading the location channel.
     */
    public String url;
    /**
     * Human-readable channel name.
     */
    public String title;
    /**
     * Status flag (1 by default, set from the selection state).
     */
    public int status = 1;
    /**
     * Whether this channel is selected.
     */
    public boolean selected;
    /**
     * Copied count value.
     */
    public int count;

    /**
     * Copies key, title, status and count only. In the copy, url is null and selected is false.
     */
    public static ChannelInfo copy(ChannelInfo src) {
        ChannelInfo result = new ChannelInfo();
        result.key = src.key;
        result.title = src.title;
        result.status = src.status;
        result.count = src.count;
        return result;
    }
}
