/*
 * Sets up Hawk storage once at app start, before any screen reads or writes it.
 */
package com.ixbemex.play;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk keeps the signed-in user and the download lists.
        Hawk.init(this).build();
    }
}
