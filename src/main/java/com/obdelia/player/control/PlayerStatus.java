/*
 * Declares the five player states as a nested enum.
 */
package com.obdelia.player.control;

/**
 * The player's states.
 */
public class PlayerStatus {
    public enum State { ORIGINAL, PREPARED, PLAYING, PAUSE, STOP }
}
