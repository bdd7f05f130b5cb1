/*
 * Drives a MediaPlayer through numbered Handler messages, and each message's work runs on
 * TaskExecutor. Playback is gated by NativeAudioFocus. play and resume first request focus. An
 * unprepared player is sent message 0 with the URL, and onPrepared then sends message 1, which
 * starts playback only while focus is held. playBySid first resolves a URL through
 * ObdeliaSdk.requestPlayUrl on a worker thread. The prepared flag gates position, duration,
 * seeking, pausing and stopping. initPlayer must be called before any other method. MediaPlayer
 * and focus callbacks are translated into PlaybackController calls.
 */
package com.obdelia.letingsdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.letingsdk.parser.PlayUrlParser;
import com.obdelia.letingsdk.executor.TaskExecutor;
import com.obdelia.letingsdk.playback.PlaybackControl;
import com.obdelia.letingsdk.playback.PlaybackController;
import com.obdelia.player.control.PlayerStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlayController {

    private static final String TAG = "ObdeliaPlayController";
    private MediaPlayer mediaPlayer;
    /**
     * Written from MediaPlayer listeners and executor tasks; getState returns the last value
     * written.
     */
    private PlayerStatus.State state;
    private PlaybackController callback;
    private NativeAudioFocus audioFocus;

    /**
     * Returned by getCurrentPosition and getDuration while the player is not prepared.
     */
    private final int initialValue = -1;
    /**
     * True only from onPrepared until the next prepare, stop, release, error or completion.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);
    private Object lock = new Object();
    /**
     * Shared by every playBySid call; each parse first resets its url.
     */
    private PlayUrlParser urlParser = new PlayUrlParser();

    public PlayController() {

    }

    /**
     * Creates a fresh MediaPlayer and focus helper and registers the three MediaPlayer listeners.
     * Calling it again after release is how the controller becomes usable again.
     */
    public void initPlayer(Context context, PlaybackController callback) {
        mediaPlayer = new MediaPlayer();
        this.callback = callback;
        audioFocus = new NativeAudioFocus();
        audioFocus.prepare(context, focusListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    public void play(String url) {
        Log.d(TAG, "play--url:" + url);
        // Clearing prepared first means checkFocusAndPlay prepares the new URL rather than
        // restarting the old source.
        prepared.set(false);
        checkFocusAndPlay(url);
    }

    public void playBySid(final String sid) {
        Log.d(TAG, "playBySid--sid:" + sid);
        prepared.set(false);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The wait loop checks done, so a callback that finishes before the wait begins is
                // not lost.
                final AtomicBoolean done = new AtomicBoolean(false);
                ObdeliaSdk.getInstance().requestPlayUrl(sid, urlParser, new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState result, int errorCode) {
                        synchronized (lock) {
                            Log.d(TAG,"requestPlayUrlBySid:");
                            if(SdkTypes.ResultState.STATE_SUCCESS == result) {
                                // play is called from the callback while the lock is held, and
                                // queues the prepare message.
                                play(urlParser.getUrl());
                            }
                            done.set(true);
                            // Wakes the worker task waiting below, whatever the result.
                            lock.notify();
                        }
                    }
                });
                // An interrupt ends the wait early and is only printed.
                try {
                    synchronized (lock) {
                        while (!done.get()) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes no URL, so it can only restart a prepared player; an unprepared one is left alone.
     */
    public void resume() {
        Log.d(TAG, "resumePlay");
        if (isReady()) {
            checkFocusAndPlay(null);
        }
    }

    public void pause() {
        Log.d(TAG, "pause");
        if (isReady()) {
            // Focus is abandoned at once, while message 2 pauses only if the player is actually
            // playing when the task runs.
            audioFocus.isPaused();
            handler.sendEmptyMessage(2);
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        // Stop also abandons focus. Message 3 then stops the player and reports next() to the
        // callback.
        if (isReady()) {
            audioFocus.isPaused();
            handler.sendEmptyMessage(3);
        }
    }

    public void release() {
        Log.d(TAG, "release");
        audioFocus.isPaused();
        // Message 4 releases the player whether or not it is prepared.
        handler.sendEmptyMessage(4);
    }

    /**
     * Returns -1 while the player is not prepared instead of querying it.
     */
    public int getCurrentPosition() {
        if (isReady())
            return mediaPlayer.getCurrentPosition();
        else
            return initialValue;
    }

    public int getDuration() {
        if (isReady())
            return mediaPlayer.getDuration();
        else
            return initialValue;
    }

    public PlayerStatus.State getState() {
        return state;
    }

    public boolean isPlaying() {
        // Calls MediaPlayer directly, without checking prepared.
        return mediaPlayer.isPlaying();
    }

    public void seekTo(int position) {
        Log.d(TAG, "seekTo");
        // Negative positions are dropped. Other positions are applied only if the player is still
        // prepared when message 5 runs.
        if (position < 0)
            return;
        Message msg = new Message();
        msg.what = 5;
        msg.obj = position;
        handler.sendMessage(msg);
    }

    private boolean isReady() {
        return prepared.get();
    }

    /**
     * If focus is denied, nothing is queued or retried. A later focus gain restarts playback only
     * when the player is already prepared.
     */
    private void checkFocusAndPlay(String url) {
        if(null != audioFocus) {
            if (audioFocus.isPlaying()) {
                Log.d(TAG, "checkAFAndPlay: has AF, immediately start to play:" + url);
                if (isReady()) {
                    postStart();
                } else {
                    requestPrepare(url);
                }
            } else {
                Log.d(TAG, "checkAFAndPlay: requestAudioFocus failed");
            }
        }
    }

    private void requestPrepare(String url) {
        // Null or empty URLs are dropped, which is what happens when resume reaches here without a
        // URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    private void postStart() {
        handler.sendEmptyMessage(1);
    }

    /**
     * reset returns the player to its idle state so setDataSource accepts a new URL from any prior
     * state. An exception is only printed, leaving prepared false and the state ORIGINAL.
     */
    private void prepareAndPlay(String playUrl) {
        Log.d(TAG, "prepareAndPlay playUrl:" + playUrl);
        if (mediaPlayer != null) {
            try {
                prepared.set(false);
                state = PlayerStatus.State.ORIGINAL;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            Log.d(TAG, "onPrepared");
            state = PlayerStatus.State.PREPARED;
            prepared.set(true);
            // Start still depends on focus being held when message 1 runs.
            postStart();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int errorCode, int extra) {
            Log.d(TAG, "onError: errorCode:" + errorCode + "--extra:" + extra);
            state = PlayerStatus.State.ORIGINAL;
            prepared.set(false);
            if (callback != null) {
                // Returning false lets MediaPlayer go on to call the completion listener, which
                // reports previous().
                return callback.canPlayAt(errorCode, extra);
            } else
                return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "onCompletion");
            state = PlayerStatus.State.ORIGINAL;
            prepared.set(false);
            if (callback != null) {
                // Completion clears prepared, so resume does nothing until a new URL is played.
                callback.previous();
            }
        }
    };

    // 消息: 0-准备播放, 1-开始, 2-暂停, 3-停止, 4-释放, 5-跳转
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what and obj are copied to finals because the Message is recycled after
            // handleMessage returns, before the executor task runs.
            final int what = msg.what;
            final Object obj = msg.obj;
            Log.d(TAG, "handleMessage--msg:" + what + "--obj:" + obj);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                        case 0:
                            String url = (String) obj;
                            prepareAndPlay(url);
                            break;

                        case 1:
                            // If focus has been lost since it was requested, the start is skipped.
                            if (mediaPlayer != null && audioFocus.isCompleted()) {
                                mediaPlayer.start();
                                state = PlayerStatus.State.PLAYING;
                                if (callback != null) {
                                    callback.resume();
                                }
                            }
                            break;

                        case 2:
                            // Pausing a player that is not playing does nothing and sends no
                            // callback.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                state = PlayerStatus.State.PAUSE;
                                if (callback != null) {
                                    callback.stop();
                                }
                            }
                            break;

                        case 3:
                            if (isReady()) {
                                // A stopped MediaPlayer must be prepared again before it can play,
                                // so prepared is cleared and the next play re-prepares.
                                prepared.set(false);
                                mediaPlayer.stop();
                                state = PlayerStatus.State.STOP;
                                if (callback != null) {
                                    callback.next();
                                }
                            }
                            break;

                        case 4:
                            if (mediaPlayer != null) {
                                prepared.set(false);
                                // mediaPlayer keeps pointing at the released object, so initPlayer
                                // must run again before any further playback.
                                mediaPlayer.release();
                                state = PlayerStatus.State.STOP;//释放后不允许播放，可以重新初始化
                            }
                            break;

                        case 5:
                            if (isReady()) {
                                // obj holds the Integer boxed by seekTo.
                                int position = (Integer) obj;
                                mediaPlayer.seekTo(position);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    //native Audio Focus Listener: 1-获得焦点, 2-永久失去焦点, 3-暂时失去焦点
    private PlaybackControl.PositionListener focusListener = new PlaybackControl.PositionListener() {
        @Override
        public void onPosition(int state) {
            Log.d(TAG, "onAudioFocusChange:" + state);
            switch (state) {
                // Regaining focus restarts playback only for a prepared player.
                case 1:
                    if (isReady()) {
                        postStart();
                    }
                    break;
                case 2:
                    // A permanent loss also abandons the focus request before pausing.
                    audioFocus.isPaused();
                    handler.sendEmptyMessage(2);
                    break;
                case 3:
                    // A transient loss pauses but keeps the focus request, so a later gain can
                    // restart playback through case 1.
                    handler.sendEmptyMessage(2);
                    break;
            }
        }
    };
}
