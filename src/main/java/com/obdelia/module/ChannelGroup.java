package com.obdelia.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Named group of channels.
 */
public class ChannelGroup {

    /**
     * Name of the group.
     */
    public String groupName;
    /**
     * Channels in this group.
     */
    public List<Channel> channels = new ArrayList<>();

    /**
     * Channel identification information.
     */
    public static class Channel {
        /**
         * Channel identifier.
         */
        public String channelId;
        /**
         * Name of the channel.
         */
        public String channelName;
    }
}
