/*
 * Stand-in for the app framework's application class (the framework is not served by any
 * registry): it keeps the application context for the framework's static helpers.
 */
package com.manggeek.android.geek;

import android.app.Application;
import android.content.Context;

public class GeekApplication extends Application {
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /** The running application; when the manifest names another application class, the first activity sets it. */
    public static Context getContext() {
        return application;
    }

    static void setContext(Context context) {
        if (application == null) {
            application = (Application) context.getApplicationContext();
        }
    }

    public static String getPackage() {
        return application == null ? "banmazhu" : application.getPackageName();
    }
}
