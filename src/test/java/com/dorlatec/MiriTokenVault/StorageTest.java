/*
 * Tests MiriVaultDBHandler directly, with no screens. The cases cover account records, rows
 * written straight into miriVaultTable with plain SQL, the journal table, moving an account to a
 * new activation code, and splitting a stored template into pages. Each test gets the handler from
 * Vault.db and checks results through the handler's own getters and counts.
 */
package com.dorlatec.MiriTokenVault;

import static com.dorlatec.MiriTokenVault.Vault.account;
import static com.dorlatec.MiriTokenVault.Vault.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatec.MiriTokenVault.biz.MiriVaultDBHandler;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Builds a journal entry of type S. The bin value may be null when an update is meant to write
     * only the amount.
     */
    private static MiriJournalVO journal(String binValue, String amount) {
        MiriJournalVO vo = new MiriJournalVO();
        vo.setBinValue(binValue);
        vo.setAmount(amount);
        vo.setPaymentType("S");
        return vo;
    }

    @Test
    public void recordsKeepEveryFieldThroughTheSerializedCopy() {
        MiriVaultDBHandler db = db();
        MiriVO vo = account("A1", "First Bank");
        vo.setAccountNumber("4000");
        db.addRecord(vo);
        assertEquals("Ada Lovelace", db.getRecordByActivationCode("A1").getUserFullName());
        assertEquals("4000", db.getRecordByActivationCode("A1").getAccountNumber());

        vo.setIssuerName("Renamed Bank");
        // updateRecordByActivationCode writes the changed object and returns 1, the number of rows
        // matched for A1.
        assertEquals(1, db.updateRecordByActivationCode("A1", vo));
        assertEquals("Renamed Bank", db.getAllRecords().get(0).getIssuerName());

        db.deleteRecord("A1");
        // After deleteRecord, a lookup by the code returns null rather than throwing, and the
        // count drops to zero.
        assertNull(db.getRecordByActivationCode("A1"));
        assertEquals(0, db.getrecordsCount());
    }

    @Test
    public void rowsWithoutAReadableCopyAreReadColumnByColumn() {
        MiriVaultDBHandler db = db();
        SQLiteDatabase sql = db.getWritableDatabase();
        // Rows are inserted with raw SQL, bypassing addRecord, so only the named columns are set.
        ContentValues plain = new ContentValues();
        plain.put("activationCode", "P1");
        plain.put("issuerName", "Column Bank");
        // maxAppFailures is stored as the string 4 and read back as the int 4.
        plain.put("maxAppFailures", "4");
        sql.insert("miriVaultTable", null, plain);
        ContentValues unreadable = new ContentValues();
        unreadable.put("activationCode", "P2");
        unreadable.put("issuerName", "Other Bank");
        // Besides code and issuer, this row holds only an image3 value. Reading gives that value
        // back unchanged as image3, and the issuer still comes through.
        unreadable.put("image3", "bm90IGEgcmVjb3Jk");
        sql.insert("miriVaultTable", null, unreadable);
        sql.close();

        MiriVO plainVo = db.getRecordByActivationCode("P1");
        assertEquals("Column Bank", plainVo.getIssuerName());
        assertEquals(4, plainVo.getMaxAppFailures());
        assertEquals("bm90IGEgcmVjb3Jk", db.getRecordByActivationCode("P2").getImage3());
        // getAllRecords returns P2 second, in insertion order.
        assertEquals("Other Bank", db.getAllRecords().get(1).getIssuerName());
    }

    @Test
    public void journalListsNewestFirstAndIsFoundAndRenamedByBinValue() {
        MiriVaultDBHandler db = db();
        db.addJournalRecord(journal("B1", "10"));
        db.addJournalRecord(journal("B2", "20"));
        List<MiriJournalVO> entries = db.getAllJournalRecords();
        // B2, added last, comes first, because the journal lists newest first.
        assertEquals("B2", entries.get(0).getBinValue());
        assertEquals("B1", entries.get(1).getBinValue());
        assertEquals(2, db.getjournalrecordsCount());

        // The four-argument update renames B1 to B3 and writes the new amount. The three-argument
        // form keeps the bin value B3 and replaces the amount. Both return 1.
        assertEquals(1, db.updateRecordByBinValue("B1", "B3", journal(null, "99")));
        assertEquals("99", db.getRecordByBinValue("B3").getAmount());
        assertNull(db.getRecordByBinValue("B1"));
        assertEquals(1, db.updateRecordByBinValue("B3", journal(null, "50")));
        assertEquals("50", db.getRecordByBinValue("B3").getAmount());

        db.deleteJournalRecord("B3");
        assertEquals(1, db.getjournalrecordsCount());
        // deleteAllRecords empties both the account table and the journal.
        db.addRecord(account("A1", "First Bank"));
        db.deleteAllRecords();
        assertEquals(0, db.getjournalrecordsCount());
        assertEquals(0, db.getrecordsCount());
    }

    @Test
    public void updateSeedDataMovesTheAccountToTheNewCode() {
        MiriVaultDBHandler db = db();
        db.addRecord(account("OLD", "First Bank"));
        // updateSeedData moves the record from OLD to NEW and leaves one row. It stores the new
        // seed, months and expiry, and its last argument lands in the password-hash field. Passing
        // the same code as old and new updates the record in place.
        db.updateSeedData("OLD", "NEW", "new-seed", 6, "06/30", "ACT-7");
        assertNull(db.getRecordByActivationCode("OLD"));
        MiriVO moved = db.getRecordByActivationCode("NEW");
        assertEquals("new-seed", moved.getSdrSeedData());
        assertEquals(6, moved.getDurationMonths());
        assertEquals("06/30", moved.getDisplayExpiry());
        assertEquals("ACT-7", moved.getPasswordHash());
        assertEquals(1, db.getrecordsCount());

        db.updateSeedData("NEW", "NEW", "newer-seed", 5, "05/30", "ACT-8");
        assertEquals("newer-seed", db.getRecordByActivationCode("NEW").getSdrSeedData());
        assertEquals(1, db.getrecordsCount());
    }

    @Test
    public void templatesAreSplitIntoPagesAndABrokenOneKeepsTheRecord() {
        MiriVaultDBHandler db = db();
        MiriVO vo = account("A1", "First Bank");
        vo.setXmlTemplate(Vault.TEMPLATE);
        vo.setImage1("BACKGROUND");
        db.addRecord(vo);
        MiriVO broken = account("A2", "Second Bank");
        // A template cut off after an opening page tag still loads the record, with zero
        // additional pages.
        broken.setXmlTemplate("<template><page>");
        db.addRecord(broken);

        List<MiriVO> records = db.getAllRecords();
        MiriVO split = records.get(0);
        // Vault.TEMPLATE yields two additional pages, Offers then News. The Offers page keeps its
        // inner HTML, the Primary page carries image1 as its image, and the Welcome page has no
        // image.
        assertEquals(2, split.getAdditionalPagesCount());
        assertEquals(Arrays.asList("Offers", "News"), split.getPanelList());
        assertEquals("<h1>Offers</h1>", split.getMiriPageVO("Offers").getInnerHtml());
        assertEquals("BACKGROUND", split.getMiriPageVO("Primary").getBase64Image());
        assertNull(split.getMiriPageVO("Welcome").getBase64Image());
        assertEquals("Second Bank", records.get(1).getIssuerName());
        assertEquals(0, records.get(1).getAdditionalPagesCount());
    }
}
