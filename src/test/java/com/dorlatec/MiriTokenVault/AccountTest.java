/*
 * Drives the account-unlock flow and the crypto helpers under Robolectric. Each screen test first
 * stores an account through Vault.db, builds the home screen, taps the first grid item and works
 * on the password screen that opens. Results are read from the views, from Common.miriVOs and from
 * the record count. The last two tests call CryptoUtil directly: one checks the time steps of the
 * dynamic number, and the other checks that encrypt can be reversed with a standard AES cipher.
 */
package com.dorlatec.MiriTokenVault;

import static com.dorlatec.MiriTokenVault.Vault.account;
import static com.dorlatec.MiriTokenVault.Vault.db;
import static com.dorlatec.MiriTokenVault.Vault.enter;
import static com.dorlatec.MiriTokenVault.Vault.message;
import static com.dorlatec.MiriTokenVault.Vault.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PrimaryActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Taps the first account on home and returns its password screen. */
    private static PasswordActivity openFirstAccount(MiriVO vo) {
        // The record must exist before home is built, so that the grid has an item at position 0
        // to tap.
        db().addRecord(vo);
        MainActivity home = Vault.home();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        return next(home, PasswordActivity.class);
    }

    @Test
    public void rightPasswordOpensThePrimaryPageWithANewNumber() {
        PasswordActivity screen = openFirstAccount(account("A1", "First Bank"));
        assertEquals("First Bank", ((TextView) screen.findViewById(R.id.tvIssuerName)).getText().toString());
        // Taken before the password is entered, so the number made during unlock falls in the step
        // of either this time or the time after it. Two candidates are needed when a 30-second
        // boundary passes in between: for example, 89999 ms is step 2 but 90001 ms is step 3.
        long before = System.currentTimeMillis();
        enter(screen, "1234");
        assertTrue(screen.isFinishing());

        PrimaryActivity primary = next(screen, PrimaryActivity.class);
        // The opened account's entry is read at index 1 of Common.miriVOs, not at index 0.
        String number = Common.miriVOs.get(1).getDynamicNumber();
        assertTrue(number.equals(CryptoUtil.generateDynamicNumber("seed-A1", before))
                || number.equals(CryptoUtil.generateDynamicNumber("seed-A1", System.currentTimeMillis())));
        String shown = ((TextView) primary.findViewById(R.id.tvMiriDynamicNum)).getText().toString();
        // Only the last nine of the sixteen digits are shown, in groups of three: the number
        // 1234567890123456 gives substring(7) 890123456, which is shown as 890 123 456.
        assertTrue(shown.matches("\\d{3} \\d{3} \\d{3}"));
        assertEquals(number.substring(7), shown.replace(" ", ""));
    }

    @Test
    public void wrongOrEmptyPasswordShowsAMessageAndStays() {
        PasswordActivity screen = openFirstAccount(account("A1", "First Bank"));
        enter(screen, "");
        assertEquals("Please enter your password", message());
        enter(screen, "9999");
        assertEquals("Wrong password, 2 tries left", message());
        // A wrong password keeps the user on this screen: nothing new is started and the account
        // record stays.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, db().getrecordsCount());
    }

    @Test
    public void theLastAllowedWrongTryDeletesTheAccountAndOpensHome() {
        MiriVO vo = account("A1", "First Bank");
        // With a limit of two, the first wrong try keeps the record and the second deletes it,
        // after which home opens.
        vo.setMaxAppFailures(2);
        PasswordActivity screen = openFirstAccount(vo);
        enter(screen, "9999");
        assertEquals(1, db().getrecordsCount());
        enter(screen, "9999");
        assertEquals(0, db().getrecordsCount());
        assertEquals("Too many wrong passwords: the account was deleted", ShadowToast.getTextOfLatestToast());
        next(screen, MainActivity.class);
    }

    @Test
    public void dynamicNumberIsSixteenDigitsFixedWithinAThirtySecondStep() {
        // The step is timeMillis / 30000 with integer division, so 60000 and 89999 both fall in
        // step 2 and give the same number, while 90000 is step 3. A different seed changes the
        // HMAC key and so changes the number.
        String number = CryptoUtil.generateDynamicNumber("seed", 60000);
        assertTrue(number.matches("\\d{16}"));
        assertEquals(number, CryptoUtil.generateDynamicNumber("seed", 89999));
        assertNotEquals(number, CryptoUtil.generateDynamicNumber("seed", 90000));
        assertNotEquals(number, CryptoUtil.generateDynamicNumber("other seed", 60000));
    }

    @Test
    public void encryptIsAesUnderTheKeysHashAndAlwaysTheSame() throws Exception {
        String encrypted = CryptoUtil.encrypt("CARD_NUMBER", "1234567890123456");
        assertEquals(encrypted, CryptoUtil.encrypt("CARD_NUMBER", "1234567890123456"));
        // The key is rebuilt the way CryptoUtil builds it, as the first 16 bytes of the SHA-256 of
        // the key text, so a plain AES/ECB decrypt must give back the input. ECB uses no IV, which
        // is why two encryptions of the same text are equal.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("CARD_NUMBER".getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertEquals("1234567890123456", new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8"));
    }
}
