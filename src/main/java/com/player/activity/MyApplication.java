/*
 * Stores the application context in a static field when the app is created, which MySettings.get
 * relies on.
 */
package com.player.activity;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
