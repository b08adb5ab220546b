/*
 * Runs activation as two service calls chained through callbacks. StepOne returns the account's
 * fields, which go into a new MiriVO with the password's hash and are stored at once. StepThree is
 * then asked for the rest, which StepThreeCallBack handles with the same database and record. Each
 * call does its network work on a new thread and delivers the answer on the main thread, so the
 * callbacks may touch views.
 */
package com.dorlatec.mirilib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.MiriCallBack;
import com.dorlatec.mirilib.callback.StepThreeCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activates an account: step one of the activation service gives the account, which is stored;
 * step three gives its template and images, which StepThreeCallBack stores; then home shows it.
 */
public class StepOneActivity extends AppCompatActivity {
    private EditText etActivationCode;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_one);
        etActivationCode = findViewById(R.id.et_activation_code);
        etPassword = findViewById(R.id.et_password);
    }

    public void onClickActivate(View view) {
        final String activationCode = etActivationCode.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // The activation code is trimmed but the password is not, so spaces in a password count.
        if (activationCode.isEmpty() || password.isEmpty()) {
            Common.showDialog("Please enter the activation code and a password", this);
            return;
        }
        callService("StepOne", activationCode, new MiriCallBack() {
            @Override
            public void onExecutionCompleted(Object result, Exception error) {
                if (error != null) {
                    Common.showDialog("The activation service cannot be reached", StepOneActivity.this);
                    return;
                }
                Map<String, String> answer = (Map<String, String>) result;
                // Only a StatusCode of "0" goes on. Because "0".equals is used, a missing code
                // also counts as failure, and the service's Message is shown.
                if (!"0".equals(answer.get("StatusCode"))) {
                    Common.showDialog(answer.get("Message"), StepOneActivity.this);
                    return;
                }
                final MiriVO vo = new MiriVO();
                vo.setActivationCode(activationCode);
                vo.setPasswordHash(CryptoUtil.getPasswordHash(password));
                vo.setIssuerName(answer.get("IssuerName"));
                vo.setUserFullName(answer.get("UserFullName"));
                vo.setAccountNumber(answer.get("AccountNumber"));
                vo.setAppDisplayName(answer.get("AppDisplayName"));
                vo.setCvv(answer.get("Cvv"));
                vo.setSdrSeedData(answer.get("SdrSeedData"));
                // MaxAppFailures must be a decimal integer, because parseInt throws otherwise.
                // PasswordActivity treats 0 or less as no limit.
                vo.setMaxAppFailures(Integer.parseInt(answer.get("MaxAppFailures")));
                // The remaining months go into image3 and the expiry date into image2, where
                // MiriVO's getDurationMonths and getDisplayExpiry read them.
                vo.setImage3(answer.get("RemainingMonths"));
                vo.setImage2(answer.get("ExpiryDate"));
                final MiriDB db = Common.getDatabaseObject(StepOneActivity.this);
                // The record is stored before StepThree runs, so it stays in the database whatever
                // that call returns.
                db.addRecord(vo);
                callService("StepThree", activationCode, new MiriCallBack() {
                    @Override
                    public void onExecutionCompleted(Object result, Exception error) {
                        // Home opens after StepThreeCallBack returns, whether or not the call
                        // failed. The flags clear the task, so back cannot lead to this screen or
                        // the intro.
                        new StepThreeCallBack(db, vo).onExecutionCompleted(result, error);
                        startActivity(new Intent(StepOneActivity.this, Common.HOME_CLASS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                });
            }
        });
    }

    /** Posts the activation code to a step of the service off the main thread; the answer comes back on it. */
    private void callService(final String step, final String activationCode, final MiriCallBack callBack) {
        // The step name is appended to the base URL from resources, so each step has its own
        // endpoint.
        final String url = getString(R.string.activation_url) + step;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> answer = null;
                Exception error = null;
                try {
                    // The code is URL-encoded as UTF-8 so characters such as & or = cannot split
                    // the form field.
                    answer = post(url, "ActivationCode=" + URLEncoder.encode(activationCode, "UTF-8"));
                } catch (Exception e) {
                    error = e;
                }
                // The results are copied to final locals because the inner Runnable can only
                // capture final variables. Exactly one of the two is non-null.
                final Map<String, String> result = answer;
                final Exception failure = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onExecutionCompleted(result, failure);
                    }
                });
            }
        }).start();
    }

    /** The service answers a form POST with a JSON object of string values. */
    private static Map<String, String> post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to 8192
        // bytes is appended.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        Map<String, String> answer = new HashMap<>();
        // Every top-level key is copied, so callers look values up by name and get null for any
        // key the service left out.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, json.getString(key));
        }
        return answer;
    }
}
