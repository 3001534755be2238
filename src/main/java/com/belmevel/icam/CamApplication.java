/*
 * Runs at process start, before any activity, loading Settings first and then UserData.
 */
package com.belmevel.icam;

import android.app.Application;

/**
 * Loads the settings and the user data before any screen starts.
 */
public class CamApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.get().load(this);
        UserData.getInstance().init(this);
    }
}
