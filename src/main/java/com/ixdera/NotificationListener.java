/*
 * Gives a static check of whether this app's package is in the system's list of enabled
 * notification listeners. onBind returns null instead of the base binder.
 */
package com.ixdera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import androidx.core.app.NotificationManagerCompat;

public class NotificationListener extends NotificationListenerService {
    @Override
    public IBinder onBind(Intent mIntent) {
        return null;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }
}
