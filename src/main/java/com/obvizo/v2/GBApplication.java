/*
 * Stores the application context in a static field when the app starts, so helpers with no context
 * of their own can reach it.
 */
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

public class GBApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        // This is null until onCreate has run.
        return sAppContext;
    }
}
