package com.dorlatec.mirilib.callback;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the countdown of the dynamic number on a primary page; at its end the number has expired
 * and the create-new button shows.
 */
public class PrimaryPageTimerCallBack extends MiriCallBack {
    private final TextView tvTimer;
    private final Button createNewButton;

    public PrimaryPageTimerCallBack(Activity activity, TextView tvTimer, Button createNewButton, int position) {
        this.tvTimer = tvTimer;
        this.createNewButton = createNewButton;
    }

    @Override
    public void onExecutionCompleted(Object result, Exception error) {
        long millisLeft = (Long) result;
        if (millisLeft > 0) {
            tvTimer.setText("Valid for " + (millisLeft + 999) / 1000 + " s");
        } else {
            tvTimer.setText("Number expired");
            createNewButton.setVisibility(View.VISIBLE);
        }
    }
}
