/*
 * Implements PlaybackControl on top of Android audio focus. isPlaying requests focus, isPaused
 * abandons it, and isCompleted reports whether focus is currently held. focusHeld is set both by
 * those calls and by system focus changes. Those changes are translated to 1 (gain), 2 (loss), 3
 * (transient loss) or -1 and passed to the listener's onPosition. prepare must run with a non-null
 * Context first; without an AudioManager every request reports false.
 */
package com.obdelia.letingsdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.obdelia.letingsdk.playback.PlaybackControl;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAudioFocus implements PlaybackControl {

    private static final String TAG = "Obdelia--NativeAF";

    private AudioManager audioManager = null;
    private PositionListener focusListener = null;
    private AtomicBoolean focusHeld = new AtomicBoolean(false);

    AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, String.format("onAudioFocusChange--focusChange:%s", focusChange));
            // 通知监听: 1-获得焦点, 2-永久失去焦点, 3-暂时失去焦点, -1-其他
            int result = -1;
            // Any other change, such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, sends -1 and leaves
            // focusHeld unchanged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    result = 1;
                    focusHeld.set(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    result = 2;
                    focusHeld.set(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    result = 3;
                    focusHeld.set(false);
                    break;
            }
            if (null != focusListener) {
                focusListener.onPosition(result);
            }
        }
    };

    @Override
    public void prepare(Context context, PlaybackControl.PositionListener listener) {
        // Each prepare replaces the listener and resets focusHeld.
        focusListener = listener;
        focusHeld.set(false);
        // The AudioManager is fetched only once, so later calls keep the first one.
        if(audioManager == null && null != context) {
            //初始化AudioManager对象
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    public boolean isPlaying() {
        int result = -1;
        if (null != audioManager) {
            //申请焦点
            result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Only AUDIOFOCUS_REQUEST_GRANTED counts. Without an AudioManager the result stays -1, so
        // the answer is false.
        boolean res = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        Log.d(TAG, "requestAudioFocus-result:" + res);
        focusHeld.set(res);
        return  res;
    }

    @Override
    public boolean isPaused() {
        int result = -1;
        if (null != audioManager) {
            //abandonAudioFocus放弃音频焦点
            result = audioManager.abandonAudioFocus(focusChangeListener);
        }
        boolean res = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        Log.d(TAG, " stopFocus result:" + res);
        // A successful abandon marks focus as not held. A failed one, or having no AudioManager,
        // leaves it marked as held.
        focusHeld.set(!res);
        return res;
    }

    @Override
    public boolean isCompleted() {
        // PlayController checks this before starting playback.
        return focusHeld.get();
    }
}
