package com.pandora;

import android.util.Log;

/**
 * Stand-in for the Pandora ad SDK, which no registry here serves. It shows no ads: it logs, under
 * the tag "Pandora", which one it would show.
 */
public class Pandora {

    private static final Pandora instance = new Pandora();

    public static Pandora get() {
        return instance;
    }

    public void displayAppList() {
        Log.i("Pandora", "displayAppList");
    }

    public void displayEndSplash() {
        Log.i("Pandora", "displayEndSplash");
    }
}
