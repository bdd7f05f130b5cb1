/*
 * When the process starts, stores the application context in two static fields that hold the same
 * object and initializes the SdkPreferences singleton with it. Because Application.onCreate runs
 * before any activity or service is created, both are ready when those start.
 */
package com.obdelia;

import android.app.Application;
import android.content.Context;

import com.obdelia.letingsdk.core.SdkPreferences;

/**
 * The application: keeps the app context where the other classes read it, and opens the
 * preference store before any screen or service reads it.
 */
public class App extends Application {
    public static Context context;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = context;
        SdkPreferences.getInstance().init(context);
    }
}
