/*
 * Shows an exit dialog with no title and two text buttons. One button opens the app's store page,
 * and the other hands control to the listener's exit callback. The rate button first tries a
 * market URI limited to the Play Store app. If no activity can handle that URI, it falls back to a
 * web URL built from the app_link string plus the package name. The dialog neither exits nor
 * dismisses itself; the listener decides what happens.
 */
package com.cynefen.shahreghese.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.shahreghese.R;

public class ExitDialog extends Dialog {

    ExitDialogListener listener;

    /**
     * The dialog is built on mcontext, and that context also launches the store links; activity is
     * stored but not used.
     */
    public ExitDialog(Activity _act, Context mcontext, ExitDialogListener _listener) {
        super(mcontext);
        this.context = mcontext;
        this.listener = _listener;
        activity = _act;
    }

    private ProgressBar progressBar;
    private ViewGroup bannerContainer;

    private Context context;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);

        TextView rate = findViewById(R.id.yes_but);
        TextView exit = findViewById(R.id.no_but);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                try {
                    Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    marketintent.setPackage("com.android.vending");
                    context.startActivity(marketintent);
                } catch (ActivityNotFoundException anfe) {
                    // Reached when the Play Store app is missing or cannot handle the market URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_link) + appPackageName)));
                }

            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener comes from the constructor and must be non-null, or this click throws.
                listener.exit();
            }
        });
    }

    public interface ExitDialogListener {
        void exit();
    }
}
