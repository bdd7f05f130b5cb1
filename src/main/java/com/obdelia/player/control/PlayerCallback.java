/*
 * Events a player reports back to its owner; onError returns a boolean.
 */
package com.obdelia.player.control;

public interface PlayerCallback {
    void onPaused();
    void onCompleted();
    boolean onError(int what, int extra);
    void onPrepared();
    void onStopped();
}
