/*
 * Carries out notification button actions. Next, previous and play/pause go to PlayController,
 * exit kills this app's process, and jump-app brings the home activity's task forward and closes
 * the notification shade.
 */
package com.obdelia.player.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obdelia.App;
import com.obdelia.activity.HomeActivity;
import com.obdelia.player.control.PlayController;

import java.lang.reflect.Method;

public class NotificationReceiver extends BroadcastReceiver {

	public static String ACTION_PLAY_NEXT = "ACTION_PLAY_NEXT";
	/**
	 * The action string is ACTION_PLAY_PRE, which differs from the field name, so senders must use
	 * this constant rather than a literal.
	 */
	public static String ACTION_PLAY_PREV = "ACTION_PLAY_PRE";
	public static String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
	public static String ACTION_PLAY_EXIT = "ACTION_PLAY_EXIT";
	public static String ACTION_JUMP_APP = "ACTION_JUMP_APP";

	private static final String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive:"+action);
        if (ACTION_PLAY_NEXT.equals(action)) {
		    PlayController.getInstance().playNext();
        }
        else if(ACTION_PLAY_PREV.equals(action)){
            PlayController.getInstance().playPrevious();
        }
		else if(ACTION_PLAY_PAUSE.equals(action)){
		    PlayController.getInstance().togglePlayback();
        }
		else if(ACTION_PLAY_EXIT.equals(action)){
			android.os.Process.killProcess(android.os.Process.myPid());
        }
		else if(ACTION_JUMP_APP.equals(action)){
			jumpApp();
		}
	}

	private void jumpApp(){
		try{
			ActivityManager am = (ActivityManager) App.context.getSystemService(Context.ACTIVITY_SERVICE);
			// Uses the task of the activity held in HomeActivity.instance. If this step throws,
			// the shade collapse below is skipped as well, and the exception is only logged.
			am.moveTaskToFront(HomeActivity.instance.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			// collapse the notification shade via the hidden StatusBarManager API
			Object service = App.context.getSystemService("statusbar");
			Class<?> statusbarManager = service.getClass();
			Method collapse;
			// SDK 16 and below expose the method as collapse; later releases call it
			// collapsePanels.
			if (Build.VERSION.SDK_INT <= 16) {
				collapse = statusbarManager.getMethod("collapse");
			} else {
				collapse = statusbarManager.getMethod("collapsePanels");
			}
			collapse.invoke(service);
		}catch(Exception e){
			Log.d(TAG, "jumpApp exception:"+e.getMessage());
		}
	}
}
