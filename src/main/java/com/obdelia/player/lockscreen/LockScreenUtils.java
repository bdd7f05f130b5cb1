/*
 * Static helpers that register receivers for screen, media-button, headset and home-key events on
 * the application context, and that format the current date and time for the lock screen. No
 * register method keeps its receiver, so each call adds another registration that lasts as long as
 * that context.
 */
package com.obdelia.player.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.obdelia.App;
import com.obdelia.player.broadcast.HeadsetPlugReceiver;
import com.obdelia.player.broadcast.MediaButtonReceiver;
import com.obdelia.receiver.HomeWatcherReceiver;

import java.util.Calendar;

public class LockScreenUtils {
    public static void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // ACTION_SCREEN_OFF is only delivered to receivers registered in code.
        App.context.registerReceiver(new LockScreenReceiver(),filter);
    }

    public static void registerMediaButton(Context context) {
        // 注册媒体按键接收器
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .registerMediaButtonEventReceiver(new ComponentName(
                        context.getPackageName(), MediaButtonReceiver.class.getName()));
    }

    public static void registerHeadsetReceiver() {
        // 注册耳机插拔广播接收器
        HeadsetPlugReceiver mHeadsetReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_AUDIO_BECOMING_NOISY arrives when audio is about to move from headphones to the
        // speaker, in addition to plug and unplug events.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        App.context.registerReceiver(mHeadsetReceiver, intentFilter);
    }

    public static void registerHomeReceiver() {
        HomeWatcherReceiver mHomeKeyReceiver = new HomeWatcherReceiver();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when system windows are dismissed, for
        // example by the home key.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        App.context.registerReceiver(mHomeKeyReceiver, filter);
    }
    public static String formatDate() {
        String formatStr = "";
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January becomes 1. DAY_OF_WEEK runs from 1 (Sunday) to
        // 7 (Saturday), and each value is mapped by the chain below before all three go into the
        // fixed format string.
        String monthStr = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String weekStr = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(weekStr)) {
            weekStr = "";
        } else if ("2".equals(weekStr)) {
            weekStr = "";
        } else if ("3".equals(weekStr)) {
            weekStr = "";
        } else if ("4".equals(weekStr)) {
            weekStr = "";
        } else if ("5".equals(weekStr)) {
            weekStr = "";
        } else if ("6".equals(weekStr)) {
            weekStr = "";
        } else if ("7".equals(weekStr)) {
            weekStr = "";
        }
        formatStr = String.format("", monthStr, dayStr, weekStr);
        return formatStr;
    }

    public static String formatTime(String pattern) {
        // A null or empty pattern is replaced by a fixed fallback, and the current wall-clock time
        // is formatted with android.text.format.DateFormat.
        String timePattern = TextUtils.isEmpty(pattern) ? "" : pattern;
        return DateFormat.format(timePattern, System.currentTimeMillis()).toString();
    }
}
