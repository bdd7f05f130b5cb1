/*
 * Operations a player backend offers: initialize with a callback, set a source with a flag and
 * optional extras, then control playback and query position, duration and state.
 */
package com.obdelia.player.control;

import android.content.Context;

public interface PlayerControl {
    void initialize(Context context, PlayerCallback callback);

    void setDataSource(String dataSource, String flag);

    void setDataSourceWithExtra(String dataSource, String flag, String extras);

    void play();

    void seekTo(int msec);

    void pause();

    void stop();

    void release();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    PlayerStatus.State getEventListener();

    boolean isPrepared();
}
