/*
 * Tests the home grid and the intro screen under Robolectric. Each test stores accounts through
 * Vault.db before building home with Vault.home. It then reads the grid's adapter through the item
 * and count helpers, or follows the next started screen. The cases cover the empty vault, refresh
 * on resume, the rules for tile titles and icons, the limit on adding, deletion by long press and
 * the back key.
 */
package com.dorlatec.MiriTokenVault;

import static com.dorlatec.MiriTokenVault.Vault.account;
import static com.dorlatec.MiriTokenVault.Vault.db;
import static com.dorlatec.MiriTokenVault.Vault.home;
import static com.dorlatec.MiriTokenVault.Vault.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.MiriTokenVault.biz.MiriVaultDBHandler;
import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.common.MiriVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static GridItem item(MainActivity home, int index) {
        return (GridItem) ((GridView) home.findViewById(R.id.gridview)).getAdapter().getItem(index);
    }

    /**
     * Counts the adapter's items, which are the tiles the grid shows.
     */
    private static int count(MainActivity home) {
        return ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    @Test
    public void emptyVaultOpensIntroWhoseButtonOpensStepOne() {
        // With no stored accounts, home starts the intro screen instead of showing a grid.
        MiriIntroActivity intro = next(home(), MiriIntroActivity.class);
        intro.findViewById(R.id.btn_intro_add).performClick();
        assertEquals(StepOneActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeStartedEmptyShowsTheAccountAddedMeanwhileWhenItResumes() {
        // Home is built while the vault is empty. The record added afterwards appears only after
        // pause and resume, and Vault.idle runs before the grid is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        db().addRecord(account("A1", "First Bank"));
        controller.pause().resume();
        Vault.idle();
        assertEquals("First Bank", item(controller.get(), 0).getTitle());
    }

    @Test
    public void gridShowsEachAccountWithItsIconAndLabel() {
        MiriVaultDBHandler db = db();
        db.addRecord(account("A1", "First Bank"));
        MiriVO custom = account("A2", "Second Bank");
        custom.setIcon1(Vault.png(5, 7));
        custom.setAppDisplayName("Second App");
        db.addRecord(custom);
        MiriVO shortIcon = account("A3", "Third Bank");
        shortIcon.setIcon1("0123456789");
        shortIcon.setAppDisplayName("Not shown");
        db.addRecord(shortIcon);

        MainActivity home = home();
        assertEquals(3, count(home));
        assertEquals(4, ((GridView) home.findViewById(R.id.gridview)).getNumColumns());
        // The grid has four columns. A tile whose icon is a real 5-pixel-wide PNG takes its title
        // from the display name. The ten-character icon string is not used as an image: that tile
        // shows the issuer name and a 96-pixel-wide image, and its display name is ignored.
        assertEquals("First Bank", item(home, 0).getTitle());
        assertEquals("Second App", item(home, 1).getTitle());
        assertEquals("Third Bank", item(home, 2).getTitle());
        assertEquals(5, item(home, 1).getImage().getWidth());
        assertEquals(96, item(home, 2).getImage().getWidth());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_add_new).getVisibility());
    }

    @Test
    public void addButtonHidesAtEightAccounts() {
        for (int i = 1; i <= 8; i++) {
            db().addRecord(account("C" + i, "Bank " + i));
        }
        // With eight stored accounts the add button becomes INVISIBLE, so it keeps its place in
        // the layout; with three accounts it stays VISIBLE.
        assertEquals(View.INVISIBLE, home().findViewById(R.id.btn_add_new).getVisibility());
    }

    @Test
    public void longPressAsksFirstThenYesDeletesAndNoKeeps() {
        db().addRecord(account("A1", "First Bank"));
        db().addRecord(account("A2", "Second Bank"));
        MainActivity home = home();

        // A long press only opens a confirmation dialog, and its negative button leaves both
        // records in place.
        home.onItemLongClick(null, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Vault.idle();
        assertEquals(2, db().getrecordsCount());

        // The positive button deletes the pressed account, A1 at position 0, and the grid
        // refreshes to the one remaining tile.
        home.onItemLongClick(null, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Vault.idle();
        assertEquals(1, db().getrecordsCount());
        assertNotNull(db().getRecordByActivationCode("A2"));
        assertEquals(1, count(home));
        assertEquals("Second Bank", item(home, 0).getTitle());
    }

    @Test
    public void backFinishesHomeAndLeavesTheAppFromTheIntro() {
        MainActivity home = home();
        MiriIntroActivity intro = next(home, MiriIntroActivity.class);
        // Back on the intro finishes it; with an account stored, back on home finishes home.
        intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(intro.isFinishing());

        db().addRecord(account("A1", "First Bank"));
        home = home();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
