/*
 * Static helpers for activities: colouring and titling the support action bar, reading the screen
 * width, and loading the story's slide images from assets. getImagesList opens slides/0.png
 * through slides/(count-1).png in turn. A file that fails to open is logged and skipped, so the
 * list can come back shorter than count, with each later slide moved one index down per gap.
 */
package com.cynefen.shahreghese.Util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cynefen.shahreghese.R;

import java.io.IOException;
import java.util.ArrayList;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Gives the action bar the app's colour and name.
     */
    public static void designeActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar gives null when the activity has no support action bar; then nothing
        // is changed.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.primary)));
            actionBar.setTitle(R.string.app_name);
        }
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Slide images from the assets folder slides/, named 0.png, 1.png, ... in story order.
     */
    public static ArrayList<Drawable> getImagesList(Context context, int count) {
        ArrayList<Drawable> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                images.add(Drawable.createFromStream(context.getAssets().open("slides/" + i + ".png"), null));
            } catch (IOException e) {
                Log.e(TAG, "couldn't find slide " + i + " in the assets directory");
            }
        }
        return images;
    }
}
