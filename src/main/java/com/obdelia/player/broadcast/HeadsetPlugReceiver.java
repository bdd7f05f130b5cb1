/*
 * Pauses playback when audio is about to leave the headset, signalled either by the becoming-noisy
 * broadcast or by a headset plug event that reports an unplug.
 */
package com.obdelia.player.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.obdelia.player.control.PlayController;

public class HeadsetPlugReceiver extends BroadcastReceiver
{

    private static final String TAG = "HeadsetPlugReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        // Checked first and returns at once, so a becoming-noisy intent never reaches the state
        // check below.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
        {
            Log.i(TAG, "onReceive ACTION_AUDIO_BECOMING_NOISY");
            PlayController.getInstance().pausePlayback();
            return;
        }
        // Any intent carrying a state extra is treated as a plug event, whatever its action. State
        // 0 pauses, 1 only logs, and any other value does nothing.
        if (intent.hasExtra("state"))
        {

            Log.i(TAG, "onReceive android.intent.action.HEADSET_PLUG");
            {
                int state = intent.getIntExtra("state", 0);
                if ( state == 0)
                {
                    Log.i(TAG, "headset not connected");
                    PlayController.getInstance().pausePlayback();
                }
                else if ( 1 == state)
                {
                    Log.i(TAG, "headset connected");
                }

            }
        }
    }


}
