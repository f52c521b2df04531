/*
 * Runs the app's home screen. onCreate lays out the title, the popup menu, the start button and
 * the ad button, and starts a background check of the Play Store listing. Store scraping runs in
 * FetchAppVersionFromGooglePlayStore on a worker thread; its result comes back on the UI thread,
 * where a dotted-number comparison decides whether a ForceUpdateDialog appears. Back presses go
 * through an ExitDialog with a five-second window shared through the backPressed flag, which
 * onRestart also clears. Rating and update both try the store app first and fall back to a web
 * link built from R.string.app_link plus the package name.
 */
package com.cynefen.shahreghese.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynefen.shahreghese.R;
import com.cynefen.shahreghese.Util.ExitDialog;
import com.cynefen.shahreghese.Util.ForceUpdateDialog;
import com.cynefen.shahreghese.Util.Utils;
import com.pandora.Pandora;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once in setPopUpWindow and reused on every click on popupLayout; the rate and privacy
     * items dismiss it after acting.
     */
    private PopupWindow mypopupWindow;
    private LinearLayout popupLayout, adLayout;
    private ImageView rate, privacy, startBtn;
    private Context context;

    /**
     * True from the first back press until the five-second timer, a second back press, or
     * onRestart sets it back to false.
     */
    private boolean backPressed = false;
    private ExitDialog exitDialog;
    private ViewGroup bannerContainer;
    /**
     * Counts ad-button clicks, so its parity picks which screen the next click shows.
     */
    private int adCounter=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_main);
        context = getApplicationContext();

        Utils.designeActionBar(this);
        // A failure is only printed, so the screen is still built when the version check cannot
        // start.
        try {
            check_new_version();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // setView's click handler reads mypopupWindow only when clicked, so creating the popup
        // afterwards is fine as long as both run inside onCreate.
        setView();
        setPopUpWindow();
        setAdvertise();
    }


    private void setAdvertise() {
        adLayout = findViewById(R.id.main_act_ad_btn);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alternate between the app list and the end splash on each click
                adCounter++;
                // First click makes the counter 1 (odd) and shows the end splash; the second makes
                // it 2 and shows the app list, and so on.
                if (adCounter % 2 == 0) {
                    Pandora.get().displayAppList();
                } else {
                    Pandora.get().displayEndSplash();
                }

            }
        });
    }

    private void setView() {
        popupLayout = findViewById(R.id.popup_menu_layout);
        TextView tv1 = findViewById(R.id.main_act_title2);
        TextView tv2 = findViewById(R.id.main_act_title);
        tv1.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the menu directly under the tapped layout, with no x or y offset.
                mypopupWindow.showAsDropDown(view, 0, 0);
            }
        });

        startBtn = findViewById(R.id.start_story);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, PageSlideActivity.class));

            }
        });
    }

    private void setPopUpWindow() {
        LayoutInflater inflater =
                (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.pop_up_menu, null);
        // Width is one eighth of the device width, e.g. 135 px on a 1080 px screen; height wraps
        // the menu items.
        mypopupWindow = new PopupWindow(popupView, Utils.getDeviceWidth(this) / 8, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mypopupWindow.setOutsideTouchable(true);
        mypopupWindow.setFocusable(true);
        mypopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rate = popupView.findViewById(R.id.popup_menu_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
                mypopupWindow.dismiss();
            }
        });

        privacy = popupView.findViewById(R.id.popup_menu_privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy link string in whatever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_link))));
                mypopupWindow.dismiss();
            }
        });
    }

    private void rateApp() {
        String package_name = getPackageName();
        try {
            // The market scheme is limited to the store package so the listing opens in the store
            // app when it is installed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // With no store app, ActivityNotFoundException leads here and the listing opens from
            // app_link followed by the package name.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.app_link) + package_name)));
        }

    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            // The exit callback shows the end splash and then performs the normal back action,
            // closing the activity.
            exitDialog = new ExitDialog(this, this, new ExitDialog.ExitDialogListener() {
                @Override
                public void exit() {
                    Pandora.get().displayEndSplash();
                    MainActivity.super.onBackPressed();
                }
            });
            exitDialog.show();
            backPressed = true;
            // a second back press within five seconds exits directly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 5000);
        } else {
            // Second press inside the window: the dialog from the first press is closed before the
            // default back action runs.
            exitDialog.dismiss();
            super.onBackPressed();
            backPressed = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing so its window does not outlive the activity.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen starts a fresh back-press sequence even if the five-second
        // timer has not fired yet.
        backPressed = false;
    }

    /**
     * Reads this build's versionName, which the store page shows, and starts an async store
     * lookup; the result arrives later in onPostExecute, so onCreate never waits on the network.
     */
    private void check_new_version() throws PackageManager.NameNotFoundException, IOException {

        PackageManager manager = getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                getPackageName(), 0);
        String versionName = info.versionName;


        // Passes the application context, so starting activities from the update dialog needs
        // FLAG_ACTIVITY_NEW_TASK; execute() is given no arguments because all inputs come through
        // the constructor.
        new FetchAppVersionFromGooglePlayStore(versionName, getPackageName(), getApplicationContext())
                .execute();


    }

    /**
     * An inner, non-static class, so onPostExecute can use MainActivity.this as the dialog's
     * owner.
     */
    class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {
        String package_name;
        String versionName;
        Context context;
        String TAG = "async in main";

        public FetchAppVersionFromGooglePlayStore(String thisVersion, String _package, Context _context) {
            this.versionName = thisVersion;
            this.package_name = _package;
            this.context = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and returns the scraped version text, or null when the page fails
         * to load or holds no match.
         */
        @Override
        protected String doInBackground(String... strings) {
            String newVersion = null;
            if (!TextUtils.isEmpty(package_name))
                Log.e("main", "PackageName: " + package_name);
            try {
                // read the version shown on the store page next to "Current Version"
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + package_name + "&hl=en")
                        .timeout(5 * 1000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                // The request times out after five seconds; an IOException skips the parsing and
                // leaves newVersion null.
                if (document != null) {
                    // Finds elements whose own text contains the label; the version is expected in
                    // a sibling element.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            // Each sibling overwrites newVersion, so the result is the text of the
                            // last sibling of the last matching element.
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                                Log.e("TAG", "new version is " + newVersion);
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }

            // Hands the value to onPostExecute, which runs on the UI thread.
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {

            try {
                if (!TextUtils.isEmpty(onlineVersion)) {
                    // Dotted versions are compared number by number, e.g. "1.10" is higher than
                    // "1.9"; a part that is not a number throws NumberFormatException and is only
                    // logged by the catch below.
                    String[] onlineParts = onlineVersion.split("\\.");
                    String[] ownParts = versionName.split("\\.");
                    int difference = 0;
                    // The loop stops at the first differing part. Online "2.0" vs own "1.9.3"
                    // gives 2-1=1, so the dialog shows; a missing own part counts as 0, so online
                    // "1.2.1" vs own "1.2" gives 1. Online "1.2" vs own "1.2.1" stops after two
                    // parts with 0.
                    for (int i = 0; i < onlineParts.length && difference == 0; i++)
                        difference = Integer.parseInt(onlineParts[i]) - (i < ownParts.length ? Integer.parseInt(ownParts[i]) : 0);
                    Log.e("main ,onPost", "new Version: " + onlineVersion);

                    // Only a strictly higher online version shows the dialog; an equal or lower
                    // one, or text that does not parse, shows nothing.
                    if (difference > 0) {
                        // Built with the activity as owner; it is only created when the online
                        // version is strictly higher.
                        ForceUpdateDialog forceUpdateDialog = new ForceUpdateDialog(MainActivity.this, new ForceUpdateDialog.ForceUpdateListener() {
                            @Override
                            public void updateApp() {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                                    intent.setPackage("com.android.vending");
                                    // Needed because context is the application context, not an
                                    // activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    // Same fallback as rateApp, sent from the application context
                                    // with a new task flag.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getResources().getString(R.string.app_link) + package_name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }
                        });
                        forceUpdateDialog.show();
                    }
                } else {
                    // Covers null or empty text, as after a network failure or a page without the
                    // label.
                    Log.e(TAG, "incorrect result for new version");
                }
            } catch (Exception e) {
                // Catches parse failures from Integer.parseInt and a null versionName, so a bad
                // result never reaches the user.
                Log.e(TAG, e.getMessage());
            }
        }


    }
}
