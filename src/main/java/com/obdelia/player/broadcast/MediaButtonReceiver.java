/*
 * Turns media button broadcasts into PlayController commands. Play, pause, next and previous keys
 * act at once. Headset hook presses are counted instead: each press restarts a 700 ms timer, and
 * when the timer fires, the count picks toggle, next or previous and is then reset.
 */
package com.obdelia.player.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.obdelia.player.control.PlayController;
import com.obdelia.player.progress.BaseTimer;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static String TAG = "MediaButtonReceiver";

    /**
     * Static, so the timer and the count are shared by every instance of this receiver.
     */
    private static BaseTimer clickTimer = new BaseTimer();
    private static volatile int clickCount = 0;

    BaseTimer.TimerCallback clickCallback = new BaseTimer.TimerCallback(){
        @Override
        public void onTick() {
            // Example: two presses, each within 700 ms of the last, give a count of 2 and call
            // playNext. A count of 4 matches no branch, so it is just reset to 0.
            if (1 == clickCount) {
                Log.i(TAG, "handleClick: playOrPause");
                PlayController.getInstance().togglePlayback();
            } else if (2 == clickCount) {
                Log.i(TAG, "handleClick: playNext");
                PlayController.getInstance().playNext();
            } else if (3 == clickCount) {
                Log.i(TAG, "handleClick: playPrevious");
                PlayController.getInstance().playPrevious();
            }
            clickCount = 0;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        Log.i(TAG, "keyCode:" + event.getKeyCode() + "--action:" + event.getAction());
        // Only the key-up event is acted on, so each press counts once even though both down and
        // up arrive.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action) || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                handleClick();
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                PlayController.getInstance().togglePlayback();
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayController.getInstance().playNext();
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayController.getInstance().playPrevious();
                break;

            default:
                break;
        }
    }

    private void handleClick() {
        // Runs only while the timer has not fired yet. A fifth quick press restarts the count at 1
        // instead of taking it past 4.
        if (clickCount > 3) {
            Log.i(TAG, "handleClick is larger than 3:" + clickCount);
            clickCount = 0;
        }
        clickCount++;
        Log.i(TAG, "handleClick:" + clickCount);
        clickTimer.cancel();
        // Restarting on every press makes the 700 ms window run from the latest press.
        clickTimer.start(700, clickCallback);
    }

}
