/*
 * Registers a custom Application subclass whose onCreate only calls the superclass.
 */
package com.cynefen.shahreghese.Activity;

import android.app.Application;

public class BaseActivity extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
