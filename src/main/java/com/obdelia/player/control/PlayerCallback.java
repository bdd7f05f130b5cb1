package com.obdelia.player.control;

/**
 * Events reported to the callback given to PlayerControl.initialize.
 */
public interface PlayerCallback {
    void onStart();
    void onStop();
    boolean onError(int what, int extra);
    void onPrepared();
    void onCompletion();
}
