/*
 * Contract for acquiring and giving up audio focus, with its own focus codes reported to a
 * listener supplied at initialize.
 */
package com.obdelia.player.audio;

import android.content.Context;

public interface AudioFocus {
    int FOCUS_UNKNOWN = -1;
    int FOCUS_GAINED = 1;
    int FOCUS_LOST = 2;
    int FOCUS_LOST_TRANSIENT = 3;

    void initialize(Context context, FocusChangeListener listener);

    void requestFocus();

    void abandonFocus();

    boolean isFocused();

    interface FocusChangeListener {
        void onFocusChanged(int focusChange);
    }
}
