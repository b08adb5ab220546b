/*
 * Tests the screens reached after unlocking an account: the paged primary view, its countdown and
 * buttons, and the card and token-ID variants. openPrimary stores an account with Vault.TEMPLATE,
 * a 4x4 icon2 and the given encoderUrl, then taps the newest tile on home and enters the password.
 * openAsHost instead sets Common.PRODUCT and builds PasswordActivity from an intent carrying
 * position, primary-type and date extras. Results are read from text views, from WebView content
 * through Robolectric's shadow, from a QR image decoded with ZXing, and from the journal table.
 */
package com.dorlatec.MiriTokenVault;

import static com.dorlatec.MiriTokenVault.Vault.account;
import static com.dorlatec.MiriTokenVault.Vault.db;
import static com.dorlatec.MiriTokenVault.Vault.enter;
import static com.dorlatec.MiriTokenVault.Vault.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PrimaryActivity;
import com.dorlatec.mirilib.activity.PrimaryCardActivity;
import com.dorlatec.mirilib.activity.SupportActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrimaryTest {

    /**
     * Each call adds a record, so calling it twice in one test leaves two accounts.
     */
    private static MiriVO store(String code, String encoderUrl) {
        MiriVO vo = account(code, "First Bank");
        vo.setXmlTemplate(Vault.TEMPLATE);
        vo.setIcon2(Vault.png(4, 4));
        vo.setEncoderUrl(encoderUrl);
        db().addRecord(vo);
        return vo;
    }

    /** Taps the newest account on home and enters its password. */
    private static PrimaryActivity openPrimary(String code, String encoderUrl) {
        store(code, encoderUrl);
        // The newest record sits at the last grid position, count minus one, so the second
        // openPrimary in a test taps A2 rather than A1.
        MainActivity home = Vault.home();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, db().getrecordsCount() - 1, 0);
        return unlock(next(home, PasswordActivity.class), PrimaryActivity.class);
    }

    /** Opens the first account as a host of another product does, with its extras. */
    private static <T extends Activity> T openAsHost(MiriProduct product, String primaryType, Class<T> screen) {
        store("A1", "101");
        Vault.home();
        // Set before PasswordActivity is built and unlocked, so that the screen opened after the
        // password is the one for this product.
        Common.PRODUCT = product;
        // The SELECTED_DATE value 03/15/2026 is the date the card test later finds journaled as
        // 03.15.26.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra("miriposition", 1).putExtra("PRIMARY_TYPE", primaryType).putExtra("SELECTED_DATE", "03/15/2026");
        return unlock(Robolectric.buildActivity(PasswordActivity.class, intent).setup().get(), screen);
    }

    private static <T extends Activity> T unlock(PasswordActivity password, Class<T> screen) {
        enter(password, "1234");
        return next(password, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(Activity activity, int id) {
        // Reads the data string last passed to loadDataWithBaseURL, through Robolectric's WebView
        // shadow.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pagesMoveOverTheTemplateAndTheLastShowsTheNumberAsQrCode() throws Exception {
        PrimaryActivity primary = openPrimary("A1", "101");
        // The first label has two spaces before "of". Pressing left on page 1 stays on page 1 and
        // rewrites the label with one space. The template gives four pages here.
        assertEquals("1  of 4", text(primary, R.id.numberPicker));
        primary.findViewById(R.id.left).performClick();
        assertEquals("1 of 4", text(primary, R.id.numberPicker));

        primary.findViewById(R.id.right).performClick();
        assertEquals("2 of 4", text(primary, R.id.numberPicker));
        // Page 2 shows its panel HTML in the WebView and hides the dynamic number.
        assertEquals(View.VISIBLE, primary.findViewById(R.id.webview).getVisibility());
        assertEquals("<h1>Offers</h1>", html(primary, R.id.webview));
        assertEquals(View.GONE, primary.findViewById(R.id.tvMiriDynamicNum).getVisibility());

        primary.findViewById(R.id.right).performClick();
        primary.findViewById(R.id.right).performClick();
        assertEquals("4 of 4", text(primary, R.id.numberPicker));
        // On page 4 the QR image replaces the WebView. Its pixels are read as ARGB ints and fed to
        // ZXing, and the decoded text must be the full 16-digit number, not only the nine digits
        // the text view shows.
        ImageView qr = primary.findViewById(R.id.qr_image);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(View.GONE, primary.findViewById(R.id.webview).getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
        assertEquals(Common.miriVOs.get(1).getDynamicNumber(), decoded);
    }

    @Test
    public void encoderUrlFlagsShowOrHideTheUserNameAndPhoto() {
        // EncoderUrl 101 shows the user's name and photo, while 010 leaves the name empty and the
        // photo without a drawable.
        PrimaryActivity shown = openPrimary("A1", "101");
        assertEquals("Ada Lovelace", text(shown, R.id.tvPrimUserName));
        assertNotNull(((ImageView) shown.findViewById(R.id.ivmiriUserImage)).getDrawable());

        PrimaryActivity hidden = openPrimary("A2", "010");
        assertEquals("", text(hidden, R.id.tvPrimUserName));
        assertNull(((ImageView) hidden.findViewById(R.id.ivmiriUserImage)).getDrawable());
    }

    @Test
    public void theCountdownEndsWithTheNumberExpiredAndCreateNewShown() {
        // The test moves to page 2 first, and the create-new button is invisible while the number
        // is valid. The main looper's clock is advanced by hand: after one second the timer is
        // counting down, and by four seconds it reads "Number expired" and the button shows.
        PrimaryActivity primary = openPrimary("A1", "101");
        primary.findViewById(R.id.right).performClick();
        assertEquals(View.INVISIBLE, primary.findViewById(R.id.bt_create_new).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(primary, R.id.tv_timer).startsWith("Valid for "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Number expired", text(primary, R.id.tv_timer));
        assertEquals(View.VISIBLE, primary.findViewById(R.id.bt_create_new).getVisibility());
    }

    @Test
    public void infoHomeCreateNewAndBackOpenTheirScreens() {
        PrimaryActivity primary = openPrimary("A1", "101");
        // Info opens SupportActivity with its own HTML and leaves the primary screen open.
        primary.onClickInfo(null);
        assertEquals("<h1>Support</h1>", html(next(primary, SupportActivity.class), R.id.webview));
        assertFalse(primary.isFinishing());

        // Create new passes position 1 on, home starts MainActivity, and back starts
        // PasswordActivity and finishes this screen. Each check reads the next started intent in
        // turn, so the checks must stay in this order.
        primary.onClickCreateNew(null);
        assertEquals(1, shadowOf(primary).getNextStartedActivity().getIntExtra("miriposition", 0));
        primary.onHomeClick(null);
        assertEquals(MainActivity.class.getName(), shadowOf(primary).getNextStartedActivity().getComponent().getClassName());
        primary.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PasswordActivity.class.getName(), shadowOf(primary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(primary.isFinishing());
    }

    @Test
    public void miriCardShowsTheCardFaceAndJournalsTheUse() throws Exception {
        PrimaryCardActivity card = openAsHost(MiriProduct.MiriCard, "CARD_R", PrimaryCardActivity.class);
        String number = Common.miriVOs.get(1).getDynamicNumber();
        // The card groups the 16 digits in fours: the regex adds a space after each group of four
        // digits that is followed by another digit, so 1234567890123456 becomes 1234 5678 9012
        // 3456.
        assertEquals(number.replaceAll("(\\d{4})(?=\\d)", "$1 "), text(card, R.id.tvMiriCardDynamicNum));
        assertTrue(text(card, R.id.tvMiriCardDynamicNum).matches("\\d{4} \\d{4} \\d{4} \\d{4}"));
        // The user's full name is shown split into first and last name.
        assertEquals("Ada", text(card, R.id.tvFirstNameValue));
        assertEquals("Lovelace", text(card, R.id.tvLastNameValue));
        assertEquals("123", text(card, R.id.tvCVVValue));
        assertEquals("12/28", text(card, R.id.tvValidthruValue));
        // Moving right hides the block that holds the number and the name.
        card.findViewById(R.id.cardright).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.lnrDynamicNumName).getVisibility());

        // Opening the card writes one journal entry. Its type is R, as in the CARD_R extra, and
        // its date is 03/15/2026 reformatted as 03.15.26. Its bin value is the number encrypted
        // under CARD_NUMBER, and comparing it with a fresh encrypt works because
        // CryptoUtil.encrypt gives the same output for the same input.
        List<MiriJournalVO> journal = db().getAllJournalRecords();
        assertEquals(1, journal.size());
        assertEquals("R", journal.get(0).getPaymentType());
        assertEquals("03.15.26", journal.get(0).getDateselected());
        assertEquals(CryptoUtil.encrypt("CARD_NUMBER", number), journal.get(0).getBinValue());
    }

    @Test
    public void miriTokenIdSwitchesBetweenIdAndTokenFormat() {
        PrimaryActivity primary = openAsHost(MiriProduct.MiriTokenID, "TOKENID_R", PrimaryActivity.class);
        // For this product the token switch is visible and the number starts in the 4x4 ID format.
        // Tapping miri_token switches to the nine-digit 3x3 format, and miriid switches back.
        assertEquals(View.VISIBLE, primary.findViewById(R.id.miri_token).getVisibility());
        assertTrue(text(primary, R.id.tvMiriDynamicNum).matches("\\d{4} \\d{4} \\d{4} \\d{4}"));
        primary.findViewById(R.id.miri_token).performClick();
        assertTrue(text(primary, R.id.tvMiriDynamicNum).matches("\\d{3} \\d{3} \\d{3}"));
        primary.findViewById(R.id.miriid).performClick();
        assertTrue(text(primary, R.id.tvMiriDynamicNum).matches("\\d{4} \\d{4} \\d{4} \\d{4}"));
    }
}
