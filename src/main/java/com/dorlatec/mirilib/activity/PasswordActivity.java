/*
 * Checks a typed password against the stored hash of the account that MiriBasicActivity selected.
 * A match sets a fresh dynamic number on the shared account object and passes the host's extras on
 * to the primary screen. Each wrong try counts toward the account's limit.
 */
package com.dorlatec.mirilib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens an account behind its password: the right one makes a new dynamic number and shows the
 * primary page; after maxAppFailures wrong ones the account is deleted.
 */
public class PasswordActivity extends MiriBasicActivity {
    private EditText etPassword;
    /**
     * Counted per activity instance, so a new instance starts again from zero.
     */
    private int failures = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        relativeLayout = findViewById(R.id.page_three_id);
        webView = findViewById(R.id.webview);
        etPassword = findViewById(R.id.et_password);
        if (table != null) {
            ((TextView) findViewById(R.id.tvIssuerName)).setText(table.getIssuerName());
            setDimensions(webView, relativeLayout, "Password");
        }
    }

    public void onClickOk(View view) {
        String password = etPassword.getText().toString();
        if (password.isEmpty()) {
            Common.showDialog("Please enter your password", this);
            return;
        }
        if (CryptoUtil.getPasswordHash(password).equals(table.getPasswordHash())) {
            // The number comes from the seed and the current time. It is set only on the in-memory
            // account and is not written to the database.
            table.setDynamicNumber(CryptoUtil.generateDynamicNumber(table.getSdrSeedData(), System.currentTimeMillis()));
            // The host's extras for the primary page go on with it.
            Map<String, Object> extras = new HashMap<>();
            extras.put("PRIMARY_TYPE", getIntent().getStringExtra("PRIMARY_TYPE"));
            extras.put("SELECTED_DATE", getIntent().getStringExtra("SELECTED_DATE"));
            // MiriCard hosts get PrimaryCardActivity and other products get PrimaryActivity. The
            // position is passed and this screen finishes, so back does not return to it.
            loadIntent(Common.PRODUCT.equals(MiriProduct.MiriCard) ? PrimaryCardActivity.class : PrimaryActivity.class, extras, true, true);
            return;
        }
        failures++;
        int maxFailures = table.getMaxAppFailures();
        // A limit of 0 or less allows any number of tries. With a limit of 3, the first two misses
        // show 2 and then 1 tries left, and the third deletes the record and goes home without a
        // position.
        if (maxFailures > 0 && failures >= maxFailures) {
            Common.getDatabaseObject(this).deleteRecord(table.getActivationCode());
            Toast.makeText(getApplicationContext(), "Too many wrong passwords: the account was deleted", Toast.LENGTH_LONG).show();
            loadIntent(Common.HOME_CLASS, false, true);
        } else if (maxFailures > 0) {
            Common.showDialog("Wrong password, " + (maxFailures - failures) + " tries left", this);
        } else {
            Common.showDialog("Wrong password", this);
        }
    }
}
