/*
 * Plain snapshot that AudioPlayer's publish fills for DataStore; playIndex starts at -1 and state
 * at UNDEFINE until they are set.
 */
package com.obdelia.car.model;

/**
 * What the car player plays: the channel (sourceId, also the play list's id), the item's
 * position in it, its title and publisher, and the state.
 */
public class PlaybackInfo {
    public String sourceId;
    public String playListId;
    public int playIndex = -1;
    public String title;
    public String publisherName;
    public String publisherIconUrl;
    public PlaybackStates.PlaybackState state = PlaybackStates.PlaybackState.UNDEFINE;
}
