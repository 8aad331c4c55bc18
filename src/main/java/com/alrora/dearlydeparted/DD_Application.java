/*
 * Installs LeakCanary when the application process starts, before any activity is created.
 */
package com.alrora.dearlydeparted;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

public class DD_Application extends Application {

    @Override public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
    }
}
