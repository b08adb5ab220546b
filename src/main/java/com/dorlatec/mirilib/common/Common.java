/*
 * Holds the process-wide state the screens share, plus small helpers around it. Accounts flow from
 * the host's MiriDB, built by reflection from DB_CLASS, into miriVOs through reload, and screens
 * select an account by its key. Records cross between MiriVO and the stored MiriDBObject through
 * field copies and Java serialization. One countdown at a time reports to a callback, and the
 * remaining methods are dialog, date and XML helpers.
 */
package com.dorlatec.mirilib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.MiriCallBack;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * State and helpers shared by the library's screens; the host app sets PRODUCT, isVault, DB_CLASS
 * and HOME_CLASS before it asks for the database.
 */
public class Common {
    public static MiriProduct PRODUCT;
    public static boolean isVault;
    public static Class DB_CLASS;
    public static Class HOME_CLASS;

    /** The accounts of the vault, keyed 1..n in the order the database lists them. */
    public static Map<Integer, MiriVO> miriVOs = new HashMap<>();

    /** Countdown length in milliseconds by remaining months; without an entry the screens use 3000. */
    public static Map<Integer, Long> timerMap = new HashMap<>();

    private static CountDownTimer timer;

    public static MiriDB getDatabaseObject(Context context) {
        try {
            // DB_CLASS needs a public constructor that takes a Context. Each call makes a new
            // instance, and any failure, including an unset DB_CLASS, is logged and gives null.
            return (MiriDB) DB_CLASS.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e("Common", "database object not created", e);
            return null;
        }
    }

    public static void reload(MiriDB db) {
        // The map is cleared first so deleted accounts lose their keys. With records A and B, A
        // gets key 1 and B gets key 2; an empty list leaves the map empty.
        miriVOs.clear();
        List<MiriVO> records = db.getAllRecords();
        for (int i = 0; i < records.size(); i++) {
            miriVOs.put(i + 1, records.get(i));
        }
    }

    public static void showDialog(String message, Context context) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static int getDefaultProductIcon() {
        return R.drawable.product_icon;
    }

    public static byte[] serializeObject(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Log.e("Common", "serialize failed", e);
            return null;
        }
    }

    public static Object deserializeObject(byte[] data) {
        try {
            // Returns null on any failure, including null or corrupt bytes and classes that cannot
            // be found.
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            Log.e("Common", "deserialize failed", e);
            return null;
        }
    }

    public static MiriDBObject getDbObject(MiriVO miriVO) {
        MiriDBObject dbObject = new MiriDBObject();
        // Copying into a plain MiriDBObject keeps only the stored fields, so a MiriVO's page map
        // and dynamic number are left out.
        dbObject.copyStoredFields(miriVO);
        return dbObject;
    }

    public static MiriVO getMiriVOObject(MiriDBObject dbObject) {
        MiriVO miriVO = new MiriVO();
        miriVO.copyStoredFields(dbObject);
        return miriVO;
    }

    /** The node's inner markup; "" for no node. */
    public static String getNodeString(Node node) {
        if (node == null) {
            return "";
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Each child is written separately, so without this setting every child would get its
            // own XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            NodeList children = node.getChildNodes();
            // Only the children are written, not the node's own tag: for <page><b>Hi</b>
            // there</page> the result is "<b>Hi</b> there".
            for (int i = 0; i < children.getLength(); i++) {
                transformer.transform(new DOMSource(children.item(i)), new StreamResult(writer));
            }
            return writer.toString();
        } catch (Exception e) {
            Log.e("Common", "node not read", e);
            return "";
        }
    }

    public static String getTodaysDate() {
        // Both formats use the device's default time zone and locale.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** Counts down each second, reporting the milliseconds left and 0 at the end. */
    public static void startTimer(long duration, Activity activity, int position, final MiriCallBack callBack) {
        // Any running countdown is cancelled first, so only one countdown reports at a time.
        stopTimer();
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callBack.onExecutionCompleted(millisUntilFinished, null);
            }

            @Override
            public void onFinish() {
                // The end is reported as 0, which PrimaryPageTimerCallBack reads as an expired
                // number.
                callBack.onExecutionCompleted(0L, null);
            }
        }.start();
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
