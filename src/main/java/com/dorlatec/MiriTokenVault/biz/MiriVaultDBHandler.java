/*
 * Keeps token-vault records and payment journal entries in a local SQLite database with two tables
 * whose columns are all TEXT. A vault record is written as a Base64 string of a serialized object
 * in the image3 column, next to its activation code, which serves as the lookup key. Reads prefer
 * that serialized form and rebuild from the separate columns when it is absent or deserializes to
 * null. getAllRecords also parses each record's XML template into page objects. Journal entries
 * are stored column by column and looked up by binValue, and each method that touches the database
 * opens it and closes it before returning.
 */
package com.dorlatec.MiriTokenVault.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriDBObject;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.common.PageVO;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MiriVaultDBHandler extends SQLiteOpenHelper implements MiriDB {
    /**
     * Raising this value makes onUpgrade drop and recreate both tables, which discards every
     * stored vault and journal row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "miriVaultManager";
    private static final String TABLE_MIRI_VAULT = "miriVaultTable";
    private static final String TABLE_MIRI_JOURNAL = "miriJournalTable";

    // Miri Vault Manager Table Columns names
    private static final String KEY_ACTIVATION_CODE = "activationCode";
    /**
     * Only activationCode and image3 are written by addRecord and updateRecordByActivationCode;
     * the other vault columns are read only on the fallback path of the two vault read methods.
     */
    private static final String KEY_PASS_WORD_HASH = "passwordHash";
    private static final String KEY_ENCODER_TOKEN = "encoderToken";
    private static final String KEY_ISSUER_NAME = "issuerName";
    private static final String KEY_IMAGE1 = "image1";
    private static final String KEY_IMAGE2 = "image2";
    private static final String KEY_IMAGE3 = "image3";
    private static final String KEY_ICON1 = "icon1";
    private static final String KEY_ICON2 = "icon2";
    private static final String KEY_SDR_SEED_DATA = "sdrSeedData";
    /**
     * Declared TEXT but read back with Cursor.getInt, so SQLite's type conversion turns a numeric
     * string into its integer and other text into 0.
     */
    private static final String KEY_MAX_APP_FAILURES = "maxAppFailures";
    private static final String KEY_ACTIVATION_URL = "activationUrl";
    private static final String KEY_RE_ACTIVATION_URL = "reActivationUrl";
    private static final String KEY_DECODER_URL = "decoderUrl";
    private static final String KEY_ENCODER_URL = "encoderUrl";
    private static final String KEY_MANAGEMENT_URL = "managementUrl";
    private static final String KEY_IMAGES_URL = "imagesUrl";
    private static final String KEY_XML_TEMPLATE = "xmlTemplate";

    /**
     * binValue is the match key for journal update, lookup and delete; no column is unique, so an
     * update or delete hits every row with that value and a lookup takes the first.
     */
    private static final String KEY_BINVALUE = "binValue";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_PAYMENTTYPE = "paymentType";
    private static final String KEY_DATEV = "datev";
    private static final String KEY_TIMEV = "timev";
    private static final String KEY_MERCHANT = "merchant";
    private static final String KEY_DESC = "desc";
    private static final String KEY_SELECTEDATE = "selecteddate";

    /**
     * Passing a null cursor factory makes queries return the default cursor type.
     */
    public MiriVaultDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Create miri Vault Table */
        String CREATE_MIRI_VAULT_MANAGER_TABLE =
                "CREATE TABLE " + TABLE_MIRI_VAULT + "("
                        + KEY_ACTIVATION_CODE + " TEXT,"
                        + KEY_PASS_WORD_HASH + " TEXT,"
                        + KEY_ENCODER_TOKEN + " TEXT,"
                        + KEY_ISSUER_NAME + " TEXT,"
                        + KEY_IMAGE1 + " TEXT,"
                        + KEY_IMAGE2 + " TEXT,"
                        + KEY_IMAGE3 + " TEXT,"
                        + KEY_ICON1 + " TEXT,"
                        + KEY_ICON2 + " TEXT,"
                        + KEY_SDR_SEED_DATA + " TEXT,"
                        + KEY_MAX_APP_FAILURES + " TEXT,"
                        + KEY_ACTIVATION_URL + " TEXT,"
                        + KEY_RE_ACTIVATION_URL + " TEXT,"
                        + KEY_DECODER_URL + " TEXT,"
                        + KEY_ENCODER_URL + " TEXT,"
                        + KEY_MANAGEMENT_URL + " TEXT,"
                        + KEY_IMAGES_URL + " TEXT,"
                        + KEY_XML_TEMPLATE + " TEXT"
                        + " )";
        // The vault table has no primary key or unique constraint, so adding a record with an
        // existing activation code creates a second row rather than replacing the first.
        db.execSQL(CREATE_MIRI_VAULT_MANAGER_TABLE);
        // Journal rows carry no id column, so binValue is the only way the other methods can
        // address a single entry.
        db.execSQL("CREATE TABLE " + TABLE_MIRI_JOURNAL + "(" + KEY_BINVALUE + " TEXT," + KEY_AMOUNT + " TEXT,"
                + KEY_PAYMENTTYPE + " TEXT," + KEY_DATEV + " TEXT," + KEY_TIMEV + " TEXT," + KEY_MERCHANT + " TEXT,"
                + KEY_DESC + " TEXT," + KEY_SELECTEDATE + " TEXT" + " )");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIRI_VAULT);
        // Both tables are dropped because onCreate creates both, and CREATE TABLE would fail for
        // whichever table still existed.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIRI_JOURNAL);
        // Create tables again
        onCreate(db);
    }

    // insert vault record; the whole record is stored serialized in the image3 column
    @Override
    public void addRecord(MiriVO miriVO) {
        // The first getWritableDatabase call on a fresh install is what triggers onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The code is also kept as a plain column because the serialized blob cannot be matched in
        // a WHERE clause, and every lookup, update and delete selects on this column.
        values.put(KEY_ACTIVATION_CODE, miriVO.getActivationCode());
        // Common.getDbObject turns the VO into a MiriDBObject, which getMiriVo later turns back
        // with Common.getMiriVOObject; Base64.DEFAULT wraps the text in lines, and decoding with
        // the same flag accepts those line breaks.
        values.put(KEY_IMAGE3, Base64.encodeToString(Common.serializeObject(Common.getDbObject(miriVO)), Base64.DEFAULT));

        // values always holds two keys, so the "_id" null-column hack, used only for an empty
        // insert, never takes effect.
        db.insert(TABLE_MIRI_VAULT, "_id", values);
        db.close(); // Closing database connection
    }

    // Get vault record by activation code
    @Override
    public MiriVO getRecordByActivationCode(String activationCode) {
        // Reading needs only a readable handle; it is closed at the end like the writable ones.
        SQLiteDatabase db = this.getReadableDatabase();
        MiriVO miriVaultVO = null;

        // All columns are fetched so that either the serialized path or the fallback path can fill
        // the VO from the same cursor. A null code becomes "" because a selection argument may not
        // be null, so it matches only rows whose code is the empty string, never rows holding
        // NULL.
        Cursor cursor = db.query(TABLE_MIRI_VAULT, new String[]{KEY_ACTIVATION_CODE, KEY_IMAGE3,
                        KEY_PASS_WORD_HASH, KEY_ENCODER_TOKEN, KEY_ISSUER_NAME, KEY_IMAGE1, KEY_IMAGE2, KEY_ICON1, KEY_ICON2,
                        KEY_SDR_SEED_DATA, KEY_MAX_APP_FAILURES, KEY_ACTIVATION_URL, KEY_RE_ACTIVATION_URL, KEY_DECODER_URL,
                        KEY_ENCODER_URL, KEY_MANAGEMENT_URL, KEY_IMAGES_URL, KEY_XML_TEMPLATE},
                KEY_ACTIVATION_CODE + "=?",
                new String[]{activationCode == null ? "" : activationCode}, null, null, null, null);
        boolean readColumns = false;
        // Only the first matching row is used; a second row with the same code is ignored.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            // A NULL image3 means the row was not written by addRecord or
            // updateRecordByActivationCode, so only the separate columns can hold its data.
            if (cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)) != null) {
                miriVaultVO = getMiriVo(cursor);
                // getMiriVo returns null when deserialization yields nothing, and that case also
                // drops to the column fallback.
                if (miriVaultVO != null) {
                    readColumns = false;
                } else {
                    readColumns = true;
                }
            } else {
                readColumns = true;
            }

            // fall back to reading the individual columns when no serialized record is present
            if (readColumns) {
                miriVaultVO = new MiriVO();
                miriVaultVO.setActivationCode(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_CODE)));
                miriVaultVO.setPasswordHash(cursor.getString(cursor.getColumnIndex(KEY_PASS_WORD_HASH)));
                miriVaultVO.setEncoderToken(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_TOKEN)));
                miriVaultVO.setIssuerName(cursor.getString(cursor.getColumnIndex(KEY_ISSUER_NAME)));
                miriVaultVO.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
                miriVaultVO.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
                // On this path image3 holds the raw column text, which is either NULL or a string
                // that did not deserialize.
                miriVaultVO.setImage3(cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)));
                miriVaultVO.setIcon1(cursor.getString(cursor.getColumnIndex(KEY_ICON1)));
                miriVaultVO.setIcon2(cursor.getString(cursor.getColumnIndex(KEY_ICON2)));
                miriVaultVO.setSdrSeedData(cursor.getString(cursor.getColumnIndex(KEY_SDR_SEED_DATA)));
                // The fallback reads maxAppFailures as an int, unlike the other fields, which are
                // read as strings.
                miriVaultVO.setMaxAppFailures(cursor.getInt(cursor.getColumnIndex(KEY_MAX_APP_FAILURES)));
                miriVaultVO.setActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_URL)));
                miriVaultVO.setReActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_RE_ACTIVATION_URL)));
                miriVaultVO.setDecoderUrl(cursor.getString(cursor.getColumnIndex(KEY_DECODER_URL)));
                miriVaultVO.setEncoderUrl(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_URL)));
                miriVaultVO.setManagementUrl(cursor.getString(cursor.getColumnIndex(KEY_MANAGEMENT_URL)));
                miriVaultVO.setImagesUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGES_URL)));
                miriVaultVO.setXmlTemplate(cursor.getString(cursor.getColumnIndex(KEY_XML_TEMPLATE)));
            }
        }
        // Closing the cursor before the database releases the query's resources while the
        // connection is still open.
        cursor.close();
        db.close();
        // Null when no row has this activation code.
        return miriVaultVO;
    }

    /**
     * Base64-decodes the image3 text, deserializes the bytes, casts them to MiriDBObject and
     * converts that to a MiriVO. A null deserialization result gives null; text that is not valid
     * Base64 makes Base64.decode throw instead, so that case does not reach the caller's fallback.
     */
    private MiriVO getMiriVo(Cursor cursor) {
        MiriDBObject miriDBObject = (MiriDBObject) Common.deserializeObject(Base64.decode(cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)), Base64.DEFAULT));
        if (miriDBObject == null)
            return null;
        return Common.getMiriVOObject(miriDBObject);
    }

    @Override
    public void addJournalRecord(MiriJournalVO article) {
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@add record of dbhandler");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every journal field, including a null binValue, is stored as given, and nothing stops
        // two entries from sharing a bin value.
        values.put(KEY_PAYMENTTYPE, article.getPaymentType());
        values.put(KEY_DATEV, article.getDatev());
        values.put(KEY_BINVALUE, article.getBinValue());
        values.put(KEY_AMOUNT, article.getAmount());
        values.put(KEY_TIMEV, article.getTimev());
        values.put(KEY_MERCHANT, article.getMerchant());
        values.put(KEY_DESC, article.getDesc());
        values.put(KEY_SELECTEDATE, article.getDateselected());

        // The insert result is ignored, so a failed insert is not reported to the caller.
        db.insert(TABLE_MIRI_JOURNAL, "_id", values);
        db.close();
    }

    // Get all vault records
    @Override
    public List<MiriVO> getAllRecords() {
        List<MiriVO> records = new ArrayList<MiriVO>();
        MiriVO miriVO;

        // The same column set as the single-record lookup, so the same two read paths apply to
        // each row.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_MIRI_VAULT, new String[]{KEY_ACTIVATION_CODE, KEY_PASS_WORD_HASH,
                        KEY_ENCODER_TOKEN, KEY_ISSUER_NAME, KEY_IMAGE1, KEY_IMAGE2, KEY_IMAGE3, KEY_ICON1, KEY_ICON2,
                        KEY_SDR_SEED_DATA, KEY_MAX_APP_FAILURES, KEY_ACTIVATION_URL, KEY_RE_ACTIVATION_URL, KEY_DECODER_URL,
                        KEY_ENCODER_URL, KEY_MANAGEMENT_URL, KEY_IMAGES_URL, KEY_XML_TEMPLATE},
                null, null, null, null, null);
        boolean readColumns = false;
        // An empty table skips the loop and returns an empty list rather than null.
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                do {
                    // The VO is reset for each row so that a record is never carried over from the
                    // previous iteration.
                    miriVO = null;
                    if (cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)) != null) {
                        miriVO = getMiriVo(cursor);
                        if (miriVO != null) {
                            readColumns = false;
                        } else {
                            readColumns = true;
                        }
                    } else {
                        readColumns = true;
                    }

                    if (readColumns) {
                        miriVO = new MiriVO();
                        miriVO.setActivationCode(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_CODE)));
                        miriVO.setPasswordHash(cursor.getString(cursor.getColumnIndex(KEY_PASS_WORD_HASH)));
                        miriVO.setEncoderToken(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_TOKEN)));
                        miriVO.setIssuerName(cursor.getString(cursor.getColumnIndex(KEY_ISSUER_NAME)));
                        miriVO.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
                        miriVO.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
                        miriVO.setImage3(cursor.getString(cursor.getColumnIndex(KEY_IMAGE3)));
                        miriVO.setIcon1(cursor.getString(cursor.getColumnIndex(KEY_ICON1)));
                        miriVO.setIcon2(cursor.getString(cursor.getColumnIndex(KEY_ICON2)));
                        miriVO.setSdrSeedData(cursor.getString(cursor.getColumnIndex(KEY_SDR_SEED_DATA)));
                        miriVO.setMaxAppFailures(cursor.getInt(cursor.getColumnIndex(KEY_MAX_APP_FAILURES)));
                        miriVO.setActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_ACTIVATION_URL)));
                        miriVO.setReActivationUrl(cursor.getString(cursor.getColumnIndex(KEY_RE_ACTIVATION_URL)));
                        miriVO.setDecoderUrl(cursor.getString(cursor.getColumnIndex(KEY_DECODER_URL)));
                        miriVO.setEncoderUrl(cursor.getString(cursor.getColumnIndex(KEY_ENCODER_URL)));
                        miriVO.setManagementUrl(cursor.getString(cursor.getColumnIndex(KEY_MANAGEMENT_URL)));
                        miriVO.setImagesUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGES_URL)));
                        miriVO.setXmlTemplate(cursor.getString(cursor.getColumnIndex(KEY_XML_TEMPLATE)));
                    }


                    // The template is split into pages at the record's 1-based position; a
                    // template that fails to parse is logged and the record kept.
                    if (miriVO.getXmlTemplate() != null) {
                        try {
                            // The record has not been added yet, so records.size() + 1 is its
                            // 1-based index: the first row sees size 0 and gets 1. Records without
                            // a template still take a slot, so later positions keep matching list
                            // index plus one.
                            bifurcateXMLContent(miriVO, records.size() + 1);
                        } catch (Exception e) {
                            // All exceptions are caught. A parse failure happens before
                            // setPosition, so the record keeps no page data, while a failure
                            // partway through the loop leaves the pages set up to that point.
                            Log.e("DBHANDLER", "template not parsed", e);
                        }
                    }

                    // Records are added whether or not their template parsed, so the list has one
                    // entry per row.
                    records.add(miriVO);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return records;
    }


    /**
     * Parses the template and turns each page element into a PageVO stored on the record under its
     * panel name, keeping a running count and an ordered name list of the non-built-in pages.
     * getAttribute returns an empty string for a missing attribute, so a page without a panel
     * attribute counts as additional, with an empty name.
     */
    private void bifurcateXMLContent(MiriVO miriVaultVO, int position) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new StringReader(miriVaultVO.getXmlTemplate())));
        // getElementsByTagName returns every page element in the document, however deeply nested,
        // in document order.
        NodeList pages = doc.getElementsByTagName("page");
        miriVaultVO.setPosition(position);
        miriVaultVO.setNumberOfPages(pages.getLength());

        ArrayList<String> panelList = new ArrayList<>();
        // Counts the additional pages seen so far, which gives each one its 1-based additional
        // position.
        int additionalCount = 0;
        for (int s = 0; s < pages.getLength(); s++) {
            Node pageNode = pages.item(s);
            if (pageNode.getNodeType() == Node.ELEMENT_NODE) {
                Element pageElement = (Element) pageNode;
                String panelName = pageElement.getAttribute("panel");
                String imageAttribute = pageElement.getAttribute("image");
                String iconAttribute = pageElement.getAttribute("icon");

                // pages other than the built-in panels count as additional pages
                boolean additionalFlag = true;

                // The match ignores case, so "primary" is built-in while "Offers" would be
                // additional. With pages Welcome, Offers, Primary, News, Offers gets position 1,
                // News gets 2, panelList is [Offers, News] and the additional count is 2.
                if (panelName.equalsIgnoreCase("QRCode") || panelName.equalsIgnoreCase("Primary")
                        || panelName.equalsIgnoreCase("Support") || panelName.equalsIgnoreCase("Welcome")
                        || panelName.equalsIgnoreCase("Password"))
                    additionalFlag = false;

                // Only the first html descendant is used; item(0) is null when the page has none,
                // and that null is passed to Common.getNodeString.
                Node htmlNode = pageElement.getElementsByTagName("html").item(0);
                String nodeContent = Common.getNodeString(htmlNode);

                PageVO pageVO = new PageVO();
                pageVO.setAdditional(additionalFlag);
                if (additionalFlag) {
                    additionalCount = additionalCount + 1;
                    pageVO.setAdditionalPosition(additionalCount);
                    panelList.add(panelName);
                }

                // A blank or whitespace-only attribute such as "  " is turned into null, so later
                // code can test for null alone.
                if (iconAttribute == null || iconAttribute.trim().equals(""))
                    iconAttribute = null;
                pageVO.setIconAttributeName(iconAttribute);

                if (imageAttribute == null || imageAttribute.trim().equals(""))
                    imageAttribute = null;

                pageVO.setImageAttributeName(imageAttribute);
                pageVO.setViewType(panelName);
                pageVO.setInnerHtml(nodeContent);

                // Any page naming an image gets the record's image1 data, whatever value the
                // attribute holds.
                if (pageVO.getImageAttributeName() != null)
                    pageVO.setBase64Image(miriVaultVO.getImage1());

                miriVaultVO.setMiriPageVOS(panelName, pageVO);
            }
        }
        // Set after the loop so that the list and count reflect every page.
        miriVaultVO.setPanelList(panelList);
        miriVaultVO.setAdditionalPagesCount(additionalCount);


    }


    @Override
    public int updateRecordByActivationCode(String activationCode, MiriVO miriVO) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The whole VO is re-serialized, so every field change reaches the stored row through
        // image3, not through the separate columns.
        String serializedMiriVO = Base64.encodeToString(Common.serializeObject(Common.getDbObject(miriVO)), Base64.DEFAULT);
        ContentValues values = new ContentValues();
        // The row's code is replaced with the VO's own code, so a VO carrying a different code
        // re-keys the row, and later lookups must use the new code.
        values.put(KEY_ACTIVATION_CODE, miriVO.getActivationCode());
        values.put(KEY_IMAGE3, serializedMiriVO);

        // updating row
        int i = db.update(TABLE_MIRI_VAULT, values, KEY_ACTIVATION_CODE + "=?",
                new String[]{activationCode == null ? "" : activationCode});
        db.close();
        // The number of rows changed, 0 when no row had the given code.
        return i;
    }

    @Override
    public int updateRecordByBinValue(String binvalue, MiriJournalVO journalVO) {
        // Passing null as the new bin value leaves the stored bin value unchanged.
        return updateRecordByBinValue(binvalue, null, journalVO);
    }

    @Override
    public int updateRecordByBinValue(String binvalue, String newbinvalue, MiriJournalVO journalVO)

    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Each of these fields is overwritten even when the VO holds null for it, so a partially
        // filled VO clears the missing fields.
        values.put(KEY_PAYMENTTYPE, journalVO.getPaymentType());
        values.put(KEY_AMOUNT, journalVO.getAmount());
        values.put(KEY_DESC, journalVO.getDesc());
        values.put(KEY_DATEV, journalVO.getDatev());
        values.put(KEY_MERCHANT, journalVO.getMerchant());
        values.put(KEY_TIMEV, journalVO.getTimev());
        values.put(KEY_SELECTEDATE, journalVO.getDateselected());

        // The bin value is rewritten only when a new one is supplied; otherwise the row keeps the
        // key it was matched by.
        if (newbinvalue != null) {
            values.put(KEY_BINVALUE, newbinvalue);
        }

        // Every row with this bin value is updated with the same values.
        int i = db.update(TABLE_MIRI_JOURNAL, values, KEY_BINVALUE + "=?",
                new String[]{binvalue == null ? "" : binvalue});
        db.close();
        return i;
    }

    @Override
    public MiriJournalVO getRecordByBinValue(String binvalue) {
        SQLiteDatabase db = this.getReadableDatabase();

        // binValue is not fetched, so the returned entry's bin value is left unset; the caller
        // already has it.
        Cursor cursor = db.query(TABLE_MIRI_JOURNAL, new String[]{KEY_PAYMENTTYPE, KEY_AMOUNT, KEY_DATEV,
                        KEY_MERCHANT, KEY_SELECTEDATE, KEY_TIMEV, KEY_DESC},
                KEY_BINVALUE + "=?",
                new String[]{binvalue == null ? "" : binvalue}, null, null, null, null);

        MiriJournalVO journalVO = null;
        // Only the first matching row is read; null is returned when there is none.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            journalVO = new MiriJournalVO();
            journalVO.setPaymentType(cursor.getString(cursor.getColumnIndex(KEY_PAYMENTTYPE)));

            journalVO.setDatev(cursor.getString(cursor.getColumnIndex(KEY_DATEV)));
            journalVO.setAmount(cursor.getString(cursor.getColumnIndex(KEY_AMOUNT)));
            journalVO.setMerchant(cursor.getString(cursor.getColumnIndex(KEY_MERCHANT)));
            journalVO.setTimev(cursor.getString(cursor.getColumnIndex(KEY_TIMEV)));
            journalVO.setDesc(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
            journalVO.setDateselected(cursor.getString(cursor.getColumnIndex(KEY_SELECTEDATE)));
        }
        cursor.close();
        db.close();
        return journalVO;
    }

    public List<MiriJournalVO> getAllJournalRecords() {
        System.out.println("$$$$$$$$$$$$$$ get al records of dbhelper");
        List<MiriJournalVO> journalRecords = new ArrayList<MiriJournalVO>();
        MiriJournalVO journalVO;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_MIRI_JOURNAL, new String[]{KEY_PAYMENTTYPE, KEY_DATEV, KEY_BINVALUE,
                        KEY_AMOUNT, KEY_MERCHANT, KEY_TIMEV, KEY_DESC, KEY_SELECTEDATE},
                null, null, null, null, null);

        // newest entries first
        if (cursor != null && cursor.getCount() != 0) {
            // The walk starts at the last row and moves backward; for rows A, B, C the list is C,
            // B, A, and moveToPrevious returns false after the first row.
            if (cursor.moveToLast()) {

                do {
                    journalVO = new MiriJournalVO();
                    journalVO.setPaymentType(cursor.getString(cursor.getColumnIndex(KEY_PAYMENTTYPE)));
                    journalVO.setDatev(cursor.getString(cursor.getColumnIndex(KEY_DATEV)));
                    journalVO.setAmount(cursor.getString(cursor.getColumnIndex(KEY_AMOUNT)));
                    journalVO.setBinValue(cursor.getString(cursor.getColumnIndex(KEY_BINVALUE)));
                    journalVO.setMerchant(cursor.getString(cursor.getColumnIndex(KEY_MERCHANT)));
                    journalVO.setTimev(cursor.getString(cursor.getColumnIndex(KEY_TIMEV)));
                    journalVO.setDesc(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
                    journalVO.setDateselected(cursor.getString(cursor.getColumnIndex(KEY_SELECTEDATE)));
                    journalRecords.add(journalVO);
                } while (cursor.moveToPrevious());

            }
        }
        cursor.close();
        db.close();
        return journalRecords;
    }


    /**
     * Counts by fetching every journal row and reading the cursor's row count.
     */
    public int getjournalrecordsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_MIRI_JOURNAL;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Get vault records count
    @Override
    public int getrecordsCount() {
        // Counts rows the same way for the vault table.
        String countQuery = "SELECT  * FROM " + TABLE_MIRI_VAULT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Override
    public void deleteRecord(String activationCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row that has this activation code, including duplicates.
        db.delete(TABLE_MIRI_VAULT, KEY_ACTIVATION_CODE + " = ?  ",
                new String[]{activationCode == null ? "" : activationCode});
        db.close();
    }

    @Override
    public void deleteJournalRecord(String binvalue) {
        Log.e("DBHANDLER", "deleteJournalRecord===" + binvalue);

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MIRI_JOURNAL, KEY_BINVALUE + " = ?  ",
                new String[]{binvalue == null ? "" : binvalue});
        db.close();
    }

    @Override
    public void deleteAllRecords() {
        // Empties both tables but keeps their structure, so no onCreate is needed afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MIRI_VAULT, null, null);
        db.delete(TABLE_MIRI_JOURNAL, null, null);
        db.close();
    }

    @Override
    public void deleteJournalRecordByActivationCode(String activationCodeOld) {

    }

    public void deleteJournalRecords() {

    }

    /**
     * Replaces the record found under the old code with a copy carrying the new seed, new code and
     * new values. The action number goes into passwordHash, the expiry date into image2 and the
     * remaining months into image3; nothing happens when the old code has no record.
     */
    @Override
    public void updateSeedData(String activationCodeOld, String activationCode, String newSeed, int remainingMonths, String expiryDate, String actNumber) {

        Log.e("DBHANDLER", "updating seed data for activation code");

        MiriVO vo = getRecordByActivationCode(activationCodeOld);
        if (vo != null) {
            vo.setSdrSeedData(newSeed);
            vo.setActivationCode(activationCode);
            vo.setPasswordHash(actNumber);

            vo.setImage2(expiryDate);
            // The month count is stored as text, so 6 becomes "6".
            vo.setImage3(String.valueOf(remainingMonths));
            // The old row is deleted before the new one is added, because the delete matches by the
            // old code and would also remove a new row that keeps the same code.
            deleteRecord(activationCodeOld);
            // addRecord serializes the changed VO, so the new field values are kept only inside
            // the image3 blob next to the new activation code column.
            addRecord(vo);
        }
    }

    @Override
    public List<MiriJournalVO> getAllJournalRecords(String activationCode) {
        return null;
    }
}
