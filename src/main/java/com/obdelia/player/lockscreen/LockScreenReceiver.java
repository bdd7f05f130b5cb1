/*
 * Starts LockScreenActivity when the screen turns off while the player is playing and the
 * lock-screen setting allows it.
 */
package com.obdelia.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.player.control.PlayController;

/**
 * Shows the lock-screen player when the screen goes off during playback, if the lock-screen
 * setting is on (it is unless set to 0).
 */
public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("lockScreen", "LockScreenReceiver " + intent.getAction());
        // A missing setting counts as 1, so only an explicitly stored other value, such as 0,
        // turns the lock screen off.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.lockScreenKey, 1) == 1
                && PlayController.getInstance().isPlaying()) {
            Intent lockIntent = new Intent(context, LockScreenActivity.class);
            // A receiver's context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    }
}
