/*
 * Two enums. Listeners receive PlaybackState as an ordinal, so its order matters: UNDEFINE is 0,
 * SWITCH 1, ALL_FINISHED 2, PLAYING 3, PAUSED 4, STOPPED 5.
 */
package com.obdelia.car.model;

/**
 * The car player's states, and the kinds of list it plays.
 */
public class PlaybackStates {

    public enum PlaybackState {
        /** Nothing has been played yet. */
        UNDEFINE,
        /** A channel was asked for and is being loaded. */
        SWITCH,
        /** The last item of the list has ended. */
        ALL_FINISHED,
        PLAYING,
        PAUSED,
        STOPPED
    }

    public enum PlayerType {
        CHANNEL
    }
}
