/*
 * Shows one generated credential as a card page followed by further pages, chosen by a
 * PRIMARY_TYPE extra that defaults to ID. When a table is present, onCreate binds views, writes a
 * journal record for the MiriCard product, works out the page count and starts the page timer.
 * onResume fills the card text and image, then setPageHtml draws whichever page presentPageNumber
 * points to. The arrow and QR handlers only move presentPageNumber before calling setPageHtml,
 * which reads the table, primaryType and maxNumberOfPages set up in onCreate. Only landscape is
 * kept: any other orientation requests landscape again.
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
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.PrimaryPageTimerCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PrimaryCardActivity extends MiriBasicActivity {

    private TextView tvDynamicNumber;
    /**
     * Zero-based index of the page shown; every label adds one, so index 0 reads as 1 of N.
     */
    private int presentPageNumber = 0;
    private ImageView rightButton;
    private ImageView leftButton;
    private ImageView qrCodeImg;
    private Button create_new_btn;
    /**
     * Bound to the same view id as numberPicker, so both fields refer to one button that carries
     * the page label.
     */
    private Button tv_page_number;
    private TextView tv_timer;
    private Button numberPicker;
    /**
     * An ImageView that setPageHtml shows on the pages before the QR page for ID, CARD_S and
     * CARD_R, while qrCodeImg is hidden there.
     */
    private ImageView qr_code_layout;
    /**
     * Compared in this class against ID, TOKEN, TOKENID_R, TOKENID_S, CARD_S, CARD_R and CARD_N;
     * set from the intent extra in onCreate.
     */
    private String primaryType;
    /**
     * One base page for token types and CARD_N, two for the rest (card page plus QR page), plus
     * the table's additional pages; stays 0 when there is no table.
     */
    private int maxNumberOfPages;

    private TextView tvCardUserName;
    private TextView tvMiriIssuerName;
    private TextView tvMiriCardDynamicNum;
    private TextView tvFirstNameValue;
    private TextView tvLastNameValue;
    private TextView tvUserName;
    private TextView tvValidthruValue;
    private TextView tvCVVValue;
    private ImageView imvmiriUserImage;

    /**
     * Row groups switched together by showStaticFields and hideStaticFields, so they appear only
     * on page 0.
     */
    LinearLayout lnrExpCVV;
    LinearLayout lnrUserIntName;
    LinearLayout lnrDynamicNumName;


    @Override
    protected String getDynamicNumber() {

        String dynamicNumberText = table.getDynamicNumber();
        String primaryNumber;

        // Spaces are removed first so the fixed offsets below count characters of the number only.
        dynamicNumberText = dynamicNumberText.replace(" ","");

        if (Common.PRODUCT.equals(MiriProduct.MiriToken) || (Common.PRODUCT.equals(MiriProduct.MiriTokenID) && primaryType.equals("TOKENID_S"))){

            // Tokens drop the first seven digits and group the rest as 3, 3 and the remainder
            String dyNumber = dynamicNumberText.substring(7);
            // The substrings need at least 13 characters after spaces are stripped. Example:
            // 1234567890123456 drops 1234567, leaving 890123456, which becomes 890 123456 and then
            // 890 123 456.
            primaryNumber = dyNumber.substring(0,3)+" "+dyNumber.substring(3,dyNumber.length());
            primaryNumber = primaryNumber.substring(0,7)+" "+primaryNumber.substring(7,primaryNumber.length());
            return primaryNumber;
        }
        else{
            // Every other product, and MiriTokenID with any type but TOKENID_S, uses the base
            // class formatting.
            primaryNumber = super.getDynamicNumber();
        }

        return primaryNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.primary_card_layout);

        relativeLayout = findViewById(R.id.page_card_id);
        tvDynamicNumber = findViewById(R.id.tvMiriCardDynamicNum);
        imvmiriUserImage = findViewById(R.id.ivCardmiriUserImage);

        webView=findViewById(R.id.cardwebview);
        // Hardware acceleration is enabled for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // This later call replaces the hardware layer set just above, so the WebView ends up
        // drawing into a software layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setDrawingCacheEnabled(false);

        qr_code_layout = findViewById(R.id.cardqr_code_layout);
        qrCodeImg = findViewById(R.id.cardqr_image);

        // A missing extra falls back to ID, which keeps two base pages and the QR page.
        primaryType = getIntent().getStringExtra("PRIMARY_TYPE");

        if(primaryType == null){
            primaryType = "ID";
        }

        rightButton = findViewById(R.id.cardright);
        leftButton = findViewById(R.id.cardleft);

        tv_page_number = findViewById(R.id.cardnumberPicker);
        tv_timer = findViewById(R.id.cardtv_timer);
        create_new_btn = findViewById(R.id.cardbt_create_new);

        numberPicker = findViewById(R.id.cardnumberPicker);

        tvCardUserName = findViewById(R.id.tvCardUserName);
        tvMiriIssuerName = findViewById(R.id.tvMiriIssuerName);
        tvMiriCardDynamicNum = findViewById(R.id.tvMiriCardDynamicNum);
        tvFirstNameValue = findViewById(R.id.tvFirstNameValue);
        tvLastNameValue = findViewById(R.id.tvLastNameValue);
        tvValidthruValue = findViewById(R.id.tvValidthruValue);
        tvCVVValue = findViewById(R.id.tvCVVValue);

        lnrExpCVV = findViewById(R.id.lnrExpCVV);
        lnrUserIntName = findViewById(R.id.lnrUserIntName);
        lnrDynamicNumName = findViewById(R.id.lnrDynamicNumName);

        // Token types have no QR page, so both QR views start hidden.
        if(primaryType.equals("TOKEN") || primaryType.equals("TOKENID_R") || primaryType.equals("TOKENID_S")) {

            qrCodeImg.setVisibility(View.INVISIBLE);
            qr_code_layout.setVisibility(View.INVISIBLE);
        }

        // CARD_N shows a prompt to hold the device near a terminal and keeps both QR views hidden.
        if(primaryType.equals("CARD_N")) {
            Common.showDialog("Please hold the device near Terminal", this);

            qrCodeImg.setVisibility(View.INVISIBLE);
            qr_code_layout.setVisibility(View.INVISIBLE);
        }

        // The shared timer is stopped first; startTimer below then begins a fresh one for this
        // page.
        Common.stopTimer();

        // Without a table nothing is sized, journaled or timed, and maxNumberOfPages stays 0.
        if(null!=table)
        {
            setDimensions(webView,relativeLayout,"Primary");

            if(Common.PRODUCT.equals(MiriProduct.MiriCard))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat selectedDateFormat = new SimpleDateFormat("MM.dd.yy");
                try {

                    // Rewrites SELECTED_DATE from MM/dd/yyyy to MM.dd.yy; on a parse error
                    // formattedselected stays null and is passed to the record as null.
                    formattedselected = selectedDateFormat.format(sdf.parse(getIntent().getStringExtra("SELECTED_DATE")));
                } catch (ParseException e) {
                }

                try {
                    // If encryption throws, aes_cardnumber keeps its initial single space, and
                    // that value goes into the journal.
                    aes_cardnumber = CryptoUtil.encrypt("CARD_NUMBER", table.getDynamicNumber());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String paymentType;

                // CARD_R maps to R and CARD_N to N; any other type, ID included, is recorded as S.
                if (primaryType.equals("CARD_R")){
                    paymentType = "R";
                }
                else if (primaryType.equals("CARD_N")){
                    paymentType = "N";
                }
                else{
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

                // Each pass through onCreate with a table on the MiriCard product adds one more
                // record.
                Common.getDatabaseObject(this).addJournalRecord(miriJournalVo);

            }

            // Example: ID with 2 additional pages gives 2 + 2 = 4 pages (card, two panels, QR);
            // TOKEN with 2 gives 1 + 2 = 3 pages (card, two panels).
            maxNumberOfPages = (primaryType.equals("TOKEN") || primaryType.equals("TOKENID_S") || primaryType.equals("TOKENID_R") || primaryType.equals("CARD_N") ?
                    1 : 2) + table.getAdditionalPagesCount();

            tv_page_number.setText("1 of " + maxNumberOfPages);

            PrimaryPageTimerCallBack timerCallback = new PrimaryPageTimerCallBack(this, tv_timer, create_new_btn, position);

            // The duration is looked up in timerMap by the table's duration months, falling back
            // to 3000 when that key is absent.
            Common.startTimer(Common.timerMap.containsKey(table.getDurationMonths()) ? Common.timerMap.get(table.getDurationMonths()) : 3000, this, position, timerCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape the current page is redrawn with scroll bars off; in any other orientation
        // only a request for landscape is made.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            if(null!=table)
            {
                setPageHtml();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }


    /**
     * Fills the page-0 card text and image from the table; it relies on the views and primaryType
     * set in onCreate, since getDynamicNumber reads primaryType.
     */
    private void setCardValues() {

        tvDynamicNumber.setText(getDynamicNumber());
        String displayName = table.getImagesUrl();
        if (table.getEncoderUrl() != null) {
            String encoderUrl = table.getEncoderUrl().trim();
            // Three '1'/'0' flags: show user name, show issuer name, show user image
            if (encoderUrl != null && encoderUrl.length() == 3) {
                // Only the character '1' turns a part on; '0' or any other character turns it off.
                // Example: 101 shows the user name and image and blanks the issuer name.
                char userNameFlag = encoderUrl.charAt(0);
                char issuerNameFlag = encoderUrl.charAt(1);
                char userImageFlag = encoderUrl.charAt(2);
                if(userNameFlag == '1'){
                    if(displayName != null && !displayName.isEmpty()) {
                        // The user name is taken from getImagesUrl, and values containing http or
                        // .com are blanked rather than shown as a name.
                        if(!displayName.contains("http") && !displayName.contains(".com")) {
                            tvCardUserName.setText(displayName);
                        }
                        else{
                            tvCardUserName.setText("");
                        }
                    }
                    else{
                        tvCardUserName.setText("");
                    }
                }
                else{
                    tvCardUserName.setText("");
                }
                if(issuerNameFlag == '1'){
                    tvMiriIssuerName.setText(table.getIssuerName());
                }else {
                    tvMiriIssuerName.setText("");
                }
                if(userImageFlag == '1'){
                    setImageDrawable(userImageBase64);
                }
                else{
                    imvmiriUserImage.setVisibility(View.GONE);
                }
            }
            else {
                // A flag string that is not exactly three characters shows the issuer name and
                // image and leaves the user name text unchanged.
                tvMiriIssuerName.setText(table.getIssuerName());
                setImageDrawable(userImageBase64);
            }
        }
        else{
            // With no encoder value at all the same defaults apply: issuer name and image shown.
            tvMiriIssuerName.setText(table.getIssuerName());
            setImageDrawable(userImageBase64);
        }

        tvCVVValue.setText(table.getCvv());
        tvValidthruValue.setText(table.getDisplayExpiry());

        // Splits on single spaces and keeps only the first two parts: A B C shows A as first name
        // and B as last name; a single word gives an empty last name.
        String[] nameParts = table.getUserFullName().split(" ");
        tvFirstNameValue.setText(nameParts[0]);
        tvLastNameValue.setText(nameParts.length > 1 ? nameParts[1] : "");

    }
    /**
     * The parameter shadows the inherited userImageBase64 field; a null or empty value hides the
     * view, otherwise the Base64 text is decoded into a bitmap and shown.
     */
    private void setImageDrawable(String userImageBase64){

        if(userImageBase64 == null || userImageBase64.equals("")) {
            imvmiriUserImage.setVisibility(View.GONE);
        }
        else {
            byte[] byteArray = Base64.decode(userImageBase64.getBytes(), Base64.DEFAULT);
            BitmapDrawable bm = new BitmapDrawable(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            imvmiriUserImage.setImageDrawable(bm);
            imvmiriUserImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The label is rebuilt from the kept presentPageNumber, so coming back to the activity
        // stays on the same page.
        tv_page_number.setText((presentPageNumber + 1) + "  of " + maxNumberOfPages);
        tv_page_number.setVisibility(View.VISIBLE);

        // Card values are set before setPageHtml, whose page-0 branch then shows the static rows
        // and image.
        setCardValues();
        setPageHtml();

    }

    /**
     * Used on every page other than 0, and by onClickQr before it draws the last page.
     */
    private void hideStaticFields() {

        lnrExpCVV.setVisibility(View.GONE);
        lnrUserIntName.setVisibility(View.GONE);
        lnrDynamicNumName.setVisibility(View.GONE);
        imvmiriUserImage.setVisibility(View.GONE);

    }
    private void showStaticFields() {

        lnrExpCVV.setVisibility(View.VISIBLE);
        lnrUserIntName.setVisibility(View.VISIBLE);
        lnrDynamicNumName.setVisibility(View.VISIBLE);
        imvmiriUserImage.setVisibility(View.VISIBLE);

    }

    public void onClickInfo(View v)
    {
        Map<String,Object> extras=new HashMap<String, Object>();
        extras.put("CALLER_TYPE","PRIMARY_PAGE");
        // Opens SupportActivity with CALLER_TYPE set to PRIMARY_PAGE.
        loadIntent(SupportActivity.class,extras,true,false);
    }

    public void onClickQr(View v)
    {

        // Jumps straight to the last page. For ID and CARD types that is the QR page. The static
        // fields are hidden before the page is drawn.
        presentPageNumber = maxNumberOfPages - 1;
        tv_page_number.setText((presentPageNumber+1) + " of " + maxNumberOfPages);
        hideStaticFields();
        setPageHtml();

    }

    public void onHomeClick(View v)
    {
        // In vault mode this goes to Common.HOME_CLASS, otherwise to PasswordActivity.
        loadIntent(Common.isVault ? Common.HOME_CLASS : PasswordActivity.class, true, true);
    }

    public void onClickCreateNew(View v)
    {
        loadIntent(PasswordActivity.class, true,true);
    }

    public void onClickRight(View v)
    {
        // Moves forward only while a next page exists; at the last page the label is rewritten but
        // nothing is redrawn.
        if ((presentPageNumber + 1) < maxNumberOfPages) {
            presentPageNumber++;
            setPageHtml();
        }
        tv_page_number.setText((presentPageNumber + 1) + " of " + maxNumberOfPages);

    }


    public void onClickLeft(View v)
    {
        // Moves back only above page 0; on page 0 just the label is rewritten.
        if(presentPageNumber > 0){
            presentPageNumber--;
            setPageHtml();
        }
        tv_page_number.setText((presentPageNumber + 1) + " of " + maxNumberOfPages);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back finishes this screen and opens PasswordActivity; returning true stops the default
        // back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            loadIntent(PasswordActivity.class, true,true);


            return true;
        }
        else
            return super.onKeyDown(keyCode, event);

    }

    /**
     * Draws page presentPageNumber in three cases: 0 is the card face; maxNumberOfPages - 1 is the
     * QR page for ID, CARD_S and CARD_R, or the last panel for other types; pages in between show
     * panel presentPageNumber - 1.
     */
    private void setPageHtml(){
        if(null!= table)
        {

            if(primaryType.equals("ID") || primaryType.equals("CARD_S") || primaryType.equals("CARD_R") ){

                // With A additional pages, indexes 0 to A are non-QR pages and A + 1 is the QR
                // page. Example: A = 2, so page 3 shows qrCodeImg.
                if(presentPageNumber <= table.getAdditionalPagesCount()){
                    qrCodeImg.setVisibility(View.INVISIBLE);
                    qr_code_layout.setVisibility(View.VISIBLE);
                }
                else{
                    qrCodeImg.setVisibility(View.VISIBLE);
                    qr_code_layout.setVisibility(View.INVISIBLE);
                }

            }
            else{
                qrCodeImg.setVisibility(View.INVISIBLE);
                qr_code_layout.setVisibility(View.INVISIBLE);
            }


            // This case is checked before the last-page case, so when there is only one page the
            // card face is drawn.
            if (presentPageNumber == 0) {
                showStaticFields();
                webView.setVisibility(View.GONE);
                tv_timer.setVisibility(View.VISIBLE);
                create_new_btn.setVisibility(View.VISIBLE);
                leftButton.setImageResource(R.drawable.selector_left_disable);
                rightButton.setImageResource(R.drawable.selector_right);


                setDimensions(webView,relativeLayout,"Primary");
            }
            else if (presentPageNumber == maxNumberOfPages - 1) {
                tv_timer.setVisibility(View.INVISIBLE);
                create_new_btn.setVisibility(View.INVISIBLE);

                rightButton.setImageResource(R.drawable.selector_right_disable);
                leftButton.setImageResource(R.drawable.selector_left);

                if(primaryType.equals("ID") || primaryType.equals("CARD_S") || primaryType.equals("CARD_R") ){
                    // The QR layout is sized without the WebView before the QR image is generated
                    // into qrCodeImg.
                    setDimensions(webView,relativeLayout,"QRCode",false);
                    hideStaticFields();
                    generateQRCode(qrCodeImg);
                }
                else{
                    hideStaticFields();
                    // Panels are numbered from zero after the card page, so page 2 uses panel
                    // index 1; an index past the end of the list leaves the WebView size
                    // unchanged.
                    if((presentPageNumber - 1) < table.getPanelList().size()){
                        setDimensions(webView,relativeLayout,table.getPanelList().get(presentPageNumber - 1));
                    }

                }

            }
            else {

                rightButton.setImageResource(R.drawable.selector_right);
                leftButton.setImageResource(R.drawable.selector_left);
                tv_timer.setVisibility(View.INVISIBLE);
                create_new_btn.setVisibility(View.INVISIBLE);
                hideStaticFields();

                if((presentPageNumber - 1) < table.getPanelList().size()){
                    setDimensions(webView,relativeLayout,table.getPanelList().get(presentPageNumber - 1));
                }
            }
        }
    }

    /**
     * The selected date in MM.dd.yy form, or null when parsing failed.
     */
    private String formattedselected;
    /**
     * Built in onCreate and handed to the database as one journal entry.
     */
    private MiriJournalVO miriJournalVo;
    private String aes_cardnumber = " ";
    private String currentTime;
    /**
     * Taken from Common when the journal record is built, together with currentTime.
     */
    private String currentDate;


}
