package com.obdelia.letingsdk.playback;

/**
 * Playback controller interface defining user-facing playback operations.
 */
public interface PlaybackController {
    /**
     * Start playback.
     */
    void start();

    /**
     * Pause current playback.
     */
    void pause();

    /**
     * Resume paused playback.
     */
    void resume();

    /**
     * Stop playback.
     */
    void stop();

    /**
     * Skip to the next item in queue.
     */
    void next();

    /**
     * Return to the previous item in queue.
     */
    void previous();

    /**
     * Check if playback is available at the specified position.
     *
     * @param position queue position
     * @param mode     playback mode
     * @return true if playback can begin at this position
     */
    boolean canPlayAt(int position, int mode);
}
