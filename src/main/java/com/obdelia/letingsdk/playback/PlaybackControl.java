package com.obdelia.letingsdk.playback;

import android.content.Context;

/**
 * Contract for audio playback control.
 */
public interface PlaybackControl {

    /** Playback error state. */
    int STATE_ERROR = -1;
    /** Playback active state. */
    int STATE_PLAYING = 1;
    /** Playback paused state. */
    int STATE_PAUSED = 2;
    /** Playback preparing state. */
    int STATE_PREPARING = 3;

    /**
     * Prepares playback and registers the listener.
     */
    void prepare(Context ctx, PositionListener listener);

    /**
     * Check if currently playing.
     *
     * @return true if playback is in progress
     */
    boolean isPlaying();

    /**
     * Check if currently paused.
     *
     * @return true if playback is paused
     */
    boolean isPaused();

    /**
     * Check if playback has completed.
     *
     * @return true if playback finished
     */
    boolean isCompleted();

    /**
     * Callback for receiving notifications during playback.
     */
    interface PositionListener {
        /**
         * Called with the reported value.
         *
         * @param positionInMs reported value
         */
        void onPosition(int positionInMs);
    }
}
