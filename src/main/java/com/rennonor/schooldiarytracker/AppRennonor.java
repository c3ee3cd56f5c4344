package com.rennonor.schooldiarytracker;

import android.app.Application;
import android.content.Context;

/**
 * The application, named in the manifest. Keeps its context for helpers that have none of their
 * own (keyboard and contacts helpers, NetworkUtils, LocationService).
 */
public class AppRennonor extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
