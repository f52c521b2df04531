/*
 * Shows an update prompt that cannot be cancelled. Its yes button calls the listener's updateApp,
 * and its no button only dismisses the dialog. Only the two buttons are wired; the views that are
 * looked up but never wired have no behaviour.
 */
package com.cynefen.shahreghese.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.shahreghese.R;

public class ForceUpdateDialog extends Dialog {

    ForceUpdateListener listener;

    public ForceUpdateDialog(Context context, ForceUpdateListener _listener) {
        super(context);
        this.listener = _listener;
        // Back presses and touches outside the dialog do not close it, so the no button is its own
        // way to close.
        setCancelable(false);
    }

    LinearLayout update;
    TextView no;
    String text;

    RelativeLayout retry;
    TextView yes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update_dialog);

        // update, retry and text are not used.
        update = findViewById(R.id.update);
        yes = findViewById(R.id.yes_up);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; closing it or leaving the screen is up to the
                // listener.
                listener.updateApp();
            }
        });

        no = findViewById(R.id.no_up);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ForceUpdateListener {
        void updateApp();
    }
}
