package com.dorlatec.mirilib.activity;

import android.os.Bundle;

import com.dorlatec.mirilib.R;

/**
 * Shows the account's Support page; back returns to the screen that opened it.
 */
public class SupportActivity extends MiriBasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        relativeLayout = findViewById(R.id.page_three_id);
        webView = findViewById(R.id.webview);
        if (table != null) {
            setDimensions(webView, relativeLayout, "Support");
        }
    }
}
