/*
 * Records in a static flag whether the latest broadcast this receiver got was a
 * close-system-dialogs event with the home-key reason. Each onReceive clears homeKeyPressed first
 * and sets it only on that exact match, so other code can read the flag after a broadcast to learn
 * whether the home key caused it.
 */
package com.obdelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 *  用于监听用户点击HOME键
 * 用作广播监听器
 * @ClassName: HomeWatcherReceiver 
 * 
 */
public class HomeWatcherReceiver extends BroadcastReceiver{
	  private String logTag = "HomeWatcherReceiver";  
      private static final String HOME_KEY_VALUE = "homekey";
      private static final String REASON_EXTRA = "reason"; 
      /**
       * Static, so it is shared by every instance and holds only the result of the last broadcast
       * delivered.
       */
      public static boolean homeKeyPressed;
      /* (non-Javadoc) 监听器回调方法
       * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent) 
       */
      @Override  
      public void onReceive(Context context, Intent intent) {  
          String intentAction = intent.getAction();  
          homeKeyPressed = false;
          Log.i(logTag, "intentAction =" + intentAction);
          //监听系统对话框事件
          if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
              String reasonValue = intent.getStringExtra(REASON_EXTRA);
              Log.i(logTag, "reason =" + reasonValue);
              // TextUtils.equals treats a missing reason extra (null) as no match, so the flag
              // stays false.
              if(TextUtils.equals(HOME_KEY_VALUE, reasonValue)){
                  homeKeyPressed = true;
              }
          }
          Log.i(logTag, "needLocationPlayingItemFlag is " + homeKeyPressed);
      }     
}
