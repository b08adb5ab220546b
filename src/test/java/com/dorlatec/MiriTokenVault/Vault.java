package com.dorlatec.MiriTokenVault;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.dorlatec.MiriTokenVault.biz.MiriVaultDBHandler;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

/** Test helpers: accounts stored through the app's own database handler, and screens as the app starts them. */
public class Vault {
    /** Pages Welcome, Primary (with the background image), Offers, Support and News: two additional pages. */
    public static final String TEMPLATE = "<template><page panel=\"Welcome\"><html><h1>Hello</h1></html></page>"
            + "<page panel=\"Primary\" image=\"bg\"><html><p>Card</p></html></page>"
            + "<page panel=\"Offers\"><html><h1>Offers</h1></html></page>"
            + "<page panel=\"Support\"><html><h1>Support</h1></html></page>"
            + "<page panel=\"News\"><html><h1>News</h1></html></page></template>";

    public static MiriVaultDBHandler db() {
        return new MiriVaultDBHandler(RuntimeEnvironment.getApplication());
    }

    /** An account whose password is "1234". */
    public static MiriVO account(String code, String issuer) {
        MiriVO vo = new MiriVO();
        vo.setActivationCode(code);
        vo.setIssuerName(issuer);
        vo.setPasswordHash(CryptoUtil.getPasswordHash("1234"));
        vo.setSdrSeedData("seed-" + code);
        vo.setUserFullName("Ada Lovelace");
        vo.setCvv("123");
        vo.setImage2("12/28");
        vo.setImage3("12");
        vo.setMaxAppFailures(3);
        return vo;
    }

    public static String png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen that the activity started last, created from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Enters the password on the password screen and taps OK. */
    public static void enter(Activity passwordScreen, String password) {
        type(passwordScreen, R.id.et_password, password);
        passwordScreen.findViewById(R.id.btn_password_ok).performClick();
    }

    /** The message of the dialog shown last. */
    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
