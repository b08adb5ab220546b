/*
 * Gives the account screens their shared setup. onCreate picks the account from Common.miriVOs by
 * the "miriposition" extra, and after setContentView subclasses call setDimensions to size the
 * page and fill it from the account's PageVO for a panel name. The dynamic number on that shared
 * account object is shown in groups or as a QR code. loadIntent opens the next screen and can pass
 * the position on so that screen selects the same account.
 */
package com.dorlatec.mirilib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.common.PageVO;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * Base of the screens of one account: reads "miriposition" and shows the account's template pages.
 */
public class MiriBasicActivity extends AppCompatActivity {
    protected int position;
    protected MiriVO table;
    protected String userImageBase64;
    protected RelativeLayout relativeLayout;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Common.reload keys accounts from 1, so the default 0 matches none of them and leaves
        // table null. PasswordActivity and SupportActivity check table before sizing their pages.
        position = getIntent().getIntExtra("miriposition", 0);
        table = Common.miriVOs.get(position);
        if (table != null) {
            userImageBase64 = table.getIcon2();
        }
    }

    /** The dynamic number in groups of four. */
    protected String getDynamicNumber() {
        // Spaces are removed first. Then a space goes after each run of four digits that another
        // digit follows, so "1234567890123456" becomes "1234 5678 9012 3456" and "123456" becomes
        // "1234 56", with no trailing space.
        return table.getDynamicNumber().replace(" ", "").replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    protected void setDimensions(WebView webView, View layout, String panel) {
        setDimensions(webView, layout, panel, true);
    }

    /**
     * Sizes the layout to 508:320 of the screen height, puts the page's image behind it and shows
     * the page's html in the WebView (or hides the WebView when there is none or showHtml is false).
     */
    protected void setDimensions(WebView webView, View layout, String panel, boolean showHtml) {
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        // The width keeps a 508:320 ratio to the height: a height of 1080 px gives 508 * 1080 /
        // 320 = 1714 px after integer division.
        params.width = (508 * height) / 320;
        layout.setLayoutParams(params);

        PageVO page = table.getMiriPageVO(panel);
        if (page != null && page.getBase64Image() != null) {
            byte[] image = Base64.decode(page.getBase64Image(), Base64.DEFAULT);
            layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(image, 0, image.length)));
        }
        // With no page, or with empty html, the WebView is set GONE so it takes no space over the
        // background image.
        if (showHtml && page != null && !page.getInnerHtml().isEmpty()) {
            webView.loadDataWithBaseURL(null, page.getInnerHtml(), "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /** Shows the dynamic number as a QR code. */
    protected void generateQRCode(ImageView imageView) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(table.getDynamicNumber(), BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The matrix is copied row by row into a row-major array at index y * width +
                    // x, with black for set modules and white for the rest.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            Common.showDialog("QR code not created", this);
        }
    }

    protected void loadIntent(Class cls, boolean sendPosition, boolean finishCurrent) {
        loadIntent(cls, null, sendPosition, finishCurrent);
    }

    protected void loadIntent(Class cls, Map<String, Object> extras, boolean sendPosition, boolean finishCurrent) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                // Null values are skipped, and every other value is sent as its toString(), so
                // receivers read all of these extras as strings.
                if (extra.getValue() != null) {
                    intent.putExtra(extra.getKey(), extra.getValue().toString());
                }
            }
        }
        if (sendPosition) {
            // The receiving screen reads this in onCreate to select the same account; without it,
            // that screen gets the default 0.
            intent.putExtra("miriposition", position);
        }
        startActivity(intent);
        if (finishCurrent) {
            finish();
        }
    }
}
