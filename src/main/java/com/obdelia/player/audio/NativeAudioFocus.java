/*
 * Wraps the platform AudioManager focus API and keeps the current focus state in an atomic flag.
 * initialize must come first: it stores the listener and looks up the manager, and without a
 * manager neither request nor abandon reaches the system. System focus changes arrive through
 * focusChangeListener, which maps them to AudioFocus codes, updates the flag and forwards the
 * code.
 */
package com.obdelia.player.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAudioFocus implements AudioFocus {
    private static final String TAG = "Obdelia--NativeAF";

    private AudioManager audioManager = null;
    private FocusChangeListener listener = null;
    /**
     * Written by requestFocus, abandonFocus and the system callback, and read by isFocused.
     */
    private AtomicBoolean focused = new AtomicBoolean(false);

    @Override
    public void initialize(Context context, FocusChangeListener listener) {
        this.listener = listener;
        focused.set(false);
        // The manager is looked up only once. Later initialize calls replace the listener and
        // clear the flag, but keep the first manager.
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    public void requestFocus() {
        boolean result = false;
        if (audioManager != null) {
            // Asks for lasting focus on the music stream. It passes the same callback object that
            // abandonFocus later hands back to the system.
            int status = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status);
        }
        android.util.Log.i(TAG, "requestAudioFocus-result:" + result);
        focused.set(result);
        // The listener is told FOCUS_GAINED only when the request is granted; isFocused
        // reflects the real result.
        if (result) {
            listener.onFocusChanged(FOCUS_GAINED);
        }
    }

    AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            android.util.Log.i(TAG, String.format("onAudioFocusChange--focusChange:%s", focusChange));
            int status = FOCUS_UNKNOWN;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    status = FOCUS_LOST;
                    focused.set(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    status = FOCUS_LOST_TRANSIENT;
                    focused.set(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    status = FOCUS_GAINED;
                    focused.set(true);
                    break;
                // Ducking is not mapped and falls through to default, so the listener gets
                // FOCUS_UNKNOWN and the flag keeps its value.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                default:
            }
            if (listener != null) {
                listener.onFocusChanged(status);
            }
        }
    };

    @Override
    public void abandonFocus() {
        boolean result = false;
        if (audioManager != null) {
            int status = audioManager.abandonAudioFocus(focusChangeListener);
            result = (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        android.util.Log.i(TAG, " stopFocus result:" + result);
        // A granted abandon leaves the flag false. A refused one leaves it true, since focus is
        // still held.
        focused.set(!result);
    }

    @Override
    public boolean isFocused() {
        return focused.get();
    }
}
