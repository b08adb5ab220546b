/*
 * Android screen that shows a primary page: a dynamic number, the user name and photo, then web
 * panels and, for some types, a QR code page, reached with left and right buttons. The
 * PRIMARY_TYPE intent extra sets which widgets show and how many pages exist, and for the card
 * product a journal record is written when the screen is created. The inherited table drives all
 * content. presentPageNumber, maxNumberOfPages and primaryType are shared by the click handlers,
 * and setPageHtml reads them to redraw the current page. onCreate must run before SetValues and
 * setPageHtml, since it sets primaryType and the page count.
 */
package com.dorlatec.mirilib.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.PrimaryPageTimerCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrimaryActivity extends MiriBasicActivity {

    private String primaryType, formattedselected, currentDate, currentTime;
    private ImageView qrCodeImg, qr_code_layout;
    private TextView tvDynamicNumber, tvUserName;
    private ImageView imvmiriUserImage;
    private ImageView idImage;
    private ImageView tokenImage;
    private ImageView rightButton, leftButton;
    private Button tv_page_number, numberPicker;
    private int maxNumberOfPages;
    private TextView tv_timer;
    private Button create_new_btn;
    private String aes_cardnumber = " ";
    private MiriJournalVO miriJournalVo;
    private int presentPageNumber = 0;

    @Override
    protected String getDynamicNumber() {
        String dynamicNumber;
        // Spaces are removed first so the substring offsets count digits only.
        dynamicNumber = table.getDynamicNumber().replace(" ", "");
        // The trimmed, regrouped format applies to the token product, and to the token-and-ID
        // product when its token side (TOKENID_S) is selected; every other case falls back to the
        // inherited format.
        if (Common.PRODUCT.equals(MiriProduct.MiriToken) || (Common.PRODUCT.equals(MiriProduct.MiriTokenID) && primaryType.equals("TOKENID_S"))) {
            // Drops the first 7 digits and regroups the rest as 3, 3 and the remainder, e.g. 16
            // digits "1234567890123456" become "890123456", then "890 123456", then "890 123 456";
            // fewer than 13 digits after stripping throws StringIndexOutOfBoundsException.
            dynamicNumber = dynamicNumber.substring(7);
            dynamicNumber = dynamicNumber.substring(0, 3) + " " + dynamicNumber.substring(3, dynamicNumber.length());
            dynamicNumber = dynamicNumber.substring(0, 7) + " " + dynamicNumber.substring(7, dynamicNumber.length());
            return dynamicNumber;
        }else{
            return super.getDynamicNumber();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.primary);

        relativeLayout = findViewById(R.id.page_three_id);
        tvDynamicNumber = findViewById(R.id.tvMiriDynamicNum);
        tvUserName = findViewById(R.id.tvPrimUserName);
        imvmiriUserImage = findViewById(R.id.ivmiriUserImage);
        webView = findViewById(R.id.webview);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The second setLayerType call replaces the first, so the web view ends up with a software
        // layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setDrawingCacheEnabled(false);

        qr_code_layout = findViewById(R.id.qr_code_layout);
        qrCodeImg = findViewById(R.id.qr_image);

        // Types handled below are ID, TOKEN, TOKENID_R, TOKENID_S, CARD_S, CARD_R and CARD_N; a
        // missing extra means ID.
        primaryType = this.getIntent().getStringExtra("PRIMARY_TYPE");
        if (primaryType == null) {
            primaryType = "ID";
        }
        rightButton = findViewById(R.id.right);
        leftButton = findViewById(R.id.left);
        tv_page_number = findViewById(R.id.numberPicker);
        tv_timer = findViewById(R.id.tv_timer);
        create_new_btn = findViewById(R.id.bt_create_new);
        idImage = findViewById(R.id.miriid);
        tokenImage = findViewById(R.id.miri_token);
        numberPicker = findViewById(R.id.numberPicker);

        // Types without a QR page hide both QR views from the start.
        if (primaryType.equals("TOKEN") || primaryType.equals("TOKENID_R") || primaryType.equals("TOKENID_S")) {
            qrCodeImg.setVisibility(View.INVISIBLE);
            qr_code_layout.setVisibility(View.INVISIBLE);
        }

        // Both toggle images show only for the token-and-ID types, so the user can switch sides
        // with onClickMiriID and onClickMiriToken.
        if(primaryType.equals("TOKENID_R") || primaryType.equals("TOKENID_S")){
            idImage.setVisibility(View.VISIBLE);
            tokenImage.setVisibility(View.VISIBLE);
        }

        if (primaryType.equals("CARD_N")){
            Common.showDialog("Please hold the device near Terminal",this);
            qrCodeImg.setVisibility(View.INVISIBLE);
            qr_code_layout.setVisibility(View.INVISIBLE);
        }

        // Any running countdown is stopped before a new one is started below, so two timers never
        // run for this screen at once.
        Common.stopTimer();

        // Without a table no page count is set and no timer starts, so maxNumberOfPages stays 0.
        if (table != null)
        {
            setDimensions(webView, relativeLayout, "Primary");

            //if card then add jounral record
            if (Common.PRODUCT.equals(MiriProduct.MiriCard)) {
                // Converts the SELECTED_DATE extra from month/day/four-digit-year with slashes to
                // month.day.two-digit-year with dots; on a ParseException formattedselected stays
                // null and is stored that way.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat selectedDateFormat = new SimpleDateFormat("MM.dd.yy");
                try {
                    Date date = sdf.parse(getIntent().getStringExtra("SELECTED_DATE"));
                    formattedselected = selectedDateFormat.format(date);
                } catch (ParseException e) {
                }
                try {
                    // The raw dynamic number, spaces included, is encrypted; if encryption throws,
                    // the record keeps the single-space default.
                    aes_cardnumber = CryptoUtil.encrypt("CARD_NUMBER", table.getDynamicNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String paymentType = "";
                // CARD_R maps to R and CARD_N to N; any other type, CARD_S included, is recorded
                // as S.
                if (primaryType.equals("CARD_R")){
                    paymentType = "R";
                }else if (primaryType.equals("CARD_N")){
                    paymentType = "N";
                }else {
                    paymentType = "S";
                }

                currentDate = Common.getTodaysDate();
                currentTime = Common.getCurrentTime();
                miriJournalVo = new MiriJournalVO();
                miriJournalVo.setPaymentType(paymentType);
                miriJournalVo.setDatev(currentDate);
                miriJournalVo.setBinValue(aes_cardnumber);
                miriJournalVo.setTimev(currentTime);
                miriJournalVo.setDateselected(formattedselected);
                miriJournalVo.setActivationcode(table.getActivationCode());
                Common.getDatabaseObject(this).addJournalRecord(miriJournalVo);
            }

            // Types with a QR page get the first page plus a QR page on top of the additional
            // pages. With 3 additional pages, ID gives 5 pages (0 static, 1 to 3 panels, 4 QR) and
            // TOKEN gives 4.
            int count = 2;
            if(primaryType.equals("TOKEN") || primaryType.equals("TOKENID_S") || primaryType.equals("TOKENID_R") || primaryType.equals("CARD_N")){
                count = 1;
            }
            maxNumberOfPages = table.getAdditionalPagesCount() + count;
            tv_page_number.setText("1 of " + maxNumberOfPages);

            PrimaryPageTimerCallBack miriTimerCallBack = new PrimaryPageTimerCallBack(PrimaryActivity.this, tv_timer, create_new_btn, position);
            // The default of 3000 is used unless Common.timerMap holds an entry for the table's
            // duration months.
            long duration = 3000;
            if (Common.timerMap.containsKey(table.getDurationMonths())) {
                duration = Common.timerMap.get(table.getDurationMonths());
            }
            Common.startTimer(duration, this, position, miriTimerCallBack);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape is drawn; any other orientation requests landscape, which brings the
        // device back through this method in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            if (table != null)
            {
                setPageHtml();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and needs a non-null table, because SetValues reads it without a
        // check.
        SetValues();
    }

    private void SetValues() {
        String encUrl = null;
        if (table.getEncoderUrl() != null) {
            encUrl = table.getEncoderUrl().trim();
        }
        // A three-character encoder URL acts as flags: the first '1' shows the name, the third '1'
        // shows the photo, and the second has no effect. "101" shows both, "100" hides the photo,
        // and a null or other-length value shows both.
        if (encUrl != null && encUrl.length() == 3) {
            if (encUrl.charAt(0) == '1') {
                tvUserName.setText(table.getUserFullName());
            } else
                tvUserName.setText("");

            if (encUrl.charAt(1) == '1') {

            }

            if (encUrl.charAt(2) == '1') {
                setImageDrawable(userImageBase64);
            } else
                imvmiriUserImage.setVisibility(View.GONE);
        } else {

            tvUserName.setText(table.getUserFullName());
            setImageDrawable(userImageBase64);
        }

        // Resuming keeps the current page; the label adds 1 because presentPageNumber is
        // zero-based.
        tvDynamicNumber.setText(getDynamicNumber());

        tv_page_number.setText(presentPageNumber + 1 + "  of " + maxNumberOfPages);
        tv_page_number.setVisibility(View.VISIBLE);
        setPageHtml();
    }

    private void setImageDrawable(final String img) {
        // A null or empty string hides the photo; otherwise the text is decoded from Base64 into a
        // bitmap.
        if (img == null || img.equals("")) {
            imvmiriUserImage.setVisibility(View.GONE);
        }else {
            byte[] decodedString = Base64.decode(img.getBytes(), Base64.DEFAULT);
            BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            imvmiriUserImage.setImageDrawable(background);
            imvmiriUserImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The static fields belong only to page 0; every other page hides them.
     */
    private void hideStaticFields() {
        tvUserName.setVisibility(View.GONE);
        tvDynamicNumber.setVisibility(View.GONE);
        imvmiriUserImage.setVisibility(View.GONE);
    }

    private void showStaticFields()
    {
        tvUserName.setVisibility(View.VISIBLE);
        tvDynamicNumber.setVisibility(View.VISIBLE);
        imvmiriUserImage.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the ID side, whose number uses the inherited format, and jumps back to page 0. The
     * table check guards only the reset; setPageHtml checks the table itself.
     */
    public void onClickMiriID(View v) {
        idImage.setImageResource(R.drawable.miriid_enable);
        tokenImage.setImageResource(R.drawable.miritoken_disable);
        primaryType = "TOKENID_R";
        tvDynamicNumber.setText(getDynamicNumber());
        if (table != null)
            presentPageNumber = 0;
        setPageHtml();
        tv_page_number.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
    }

    /**
     * Selects the token side, whose number uses the trimmed regrouping from getDynamicNumber, and
     * returns to page 0.
     */
    public void onClickMiriToken(View v) {
        tokenImage.setImageResource(R.drawable.miritoken_enable);
        idImage.setImageResource(R.drawable.miriid_disable);
        primaryType = "TOKENID_S";
        tvDynamicNumber.setText(getDynamicNumber());
        if (table != null)
            presentPageNumber = 0;
        setPageHtml();
        tv_page_number.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
    }

    public void onClickInfo(View v) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CALLER_TYPE", "PRIMARY_PAGE");
        loadIntent(SupportActivity.class, map, true, false);
    }

    /**
     * Jumps straight to the last page, which is the QR page for ID and card types but a panel for
     * token types.
     */
    public void onClickQr(View v) {
        presentPageNumber = maxNumberOfPages-1;
        tv_page_number.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
        hideStaticFields();
        setPageHtml();
    }

    public void onHomeClick(View v) {
        Class fromWhichScreen;
        // In vault mode home goes to Common.HOME_CLASS; otherwise it returns to PasswordActivity.
        if(Common.isVault){
            fromWhichScreen = Common.HOME_CLASS;
        }else {
            fromWhichScreen = PasswordActivity.class;
        }
        loadIntent(fromWhichScreen, true, true);
    }

    public void onClickCreateNew(View v) {
        loadIntent(PasswordActivity.class, true, true);
    }

    public void onClickRight(View v) {
        // Paging is clamped to 0 through maxNumberOfPages - 1; at either end the page is not
        // redrawn, but the label is still rewritten.
        if (presentPageNumber + 1 < maxNumberOfPages) {
            presentPageNumber +=1;
            setPageHtml();
        }
        tv_page_number.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
    }

    public void onClickLeft(View v) {
        if (presentPageNumber > 0) {
            presentPageNumber -=1;
            setPageHtml();
        }
        tv_page_number.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed: this screen finishes and PasswordActivity opens instead of the default
        // back behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            loadIntent(PasswordActivity.class, true, true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setPageHtml() {
        if (table != null) {
            // For QR types the QR image shows only when the page is past every additional page,
            // which with the page count above means the last page; earlier pages show the layout
            // behind it instead.
            if (primaryType.equals("ID") || primaryType.equals("CARD_S") || primaryType.equals("CARD_R")) {
                if (presentPageNumber > table.getAdditionalPagesCount()) {
                    qrCodeImg.setVisibility(View.VISIBLE);
                    qr_code_layout.setVisibility(View.INVISIBLE);
                } else {
                    qrCodeImg.setVisibility(View.INVISIBLE);
                    qr_code_layout.setVisibility(View.VISIBLE);
                }
            } else {
                qrCodeImg.setVisibility(View.INVISIBLE);
                qr_code_layout.setVisibility(View.INVISIBLE);
            }

            // Page 0 shows the static fields, timer and create button, hides the web view and
            // disables the left arrow.
            if (presentPageNumber == 0) {
                showStaticFields();
                webView.setVisibility(View.GONE);
                tv_timer.setVisibility(View.VISIBLE);
                create_new_btn.setVisibility(View.VISIBLE);
                leftButton.setImageResource(R.drawable.selector_left_disable);
                rightButton.setImageResource(R.drawable.selector_right);
                setDimensions(webView, relativeLayout, "Primary");
            } else if (presentPageNumber == maxNumberOfPages - 1) {
                tv_timer.setVisibility(View.INVISIBLE);
                create_new_btn.setVisibility(View.INVISIBLE);
                rightButton.setImageResource(R.drawable.selector_right_disable);
                leftButton.setImageResource(R.drawable.selector_left);
                if (primaryType.equals("ID") || primaryType.equals("CARD_S") || primaryType.equals("CARD_R")) {
                    setDimensions(webView, relativeLayout, "QRCode", false);
                    hideStaticFields();
                    generateQRCode(qrCodeImg);
                } else {
                    hideStaticFields();
                    // If the panel list is shorter than the page count, the panel is not drawn.
                    if (presentPageNumber - 1 < table.getPanelList().size()) {
                        setDimensions(webView, relativeLayout, table.getPanelList().get(presentPageNumber - 1));
                    }
                }
            } else {
                // Middle pages enable both arrows and show panel index page - 1, e.g. page 1 shows
                // panel 0.
                rightButton.setImageResource(R.drawable.selector_right);
                leftButton.setImageResource(R.drawable.selector_left);
                tv_timer.setVisibility(View.INVISIBLE);
                create_new_btn.setVisibility(View.INVISIBLE);
                hideStaticFields();
                if (presentPageNumber - 1 < table.getPanelList().size()) {
                    setDimensions(webView, relativeLayout, table.getPanelList().get(presentPageNumber - 1));
                }
            }
        }
    }
}
