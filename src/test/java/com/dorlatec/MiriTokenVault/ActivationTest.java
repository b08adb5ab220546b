/*
 * Tests activation against a local stub service that is started on port 8089 from a codes file
 * before each test and stopped after it. Activations go through StepOneActivity: submit types the
 * code and password, clicks activate and polls until the screen finishes or an alert dialog
 * appears. The test then checks the stored record, the shown message or the home grid. Polling
 * stops as soon as any dialog exists, so tests that activate more than once reset
 * ShadowAlertDialog between attempts. The last test calls StepThreeCallBack directly with answer
 * maps.
 */
package com.dorlatec.MiriTokenVault;

import static com.dorlatec.MiriTokenVault.Vault.db;
import static com.dorlatec.MiriTokenVault.Vault.message;
import static com.dorlatec.MiriTokenVault.Vault.next;
import static com.dorlatec.MiriTokenVault.Vault.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.callback.IMiriCallBack;
import com.dorlatec.mirilib.callback.StepThreeCallBack;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import activation.ActivationServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private ActivationServiceStub service;

    @Before
    public void startService() throws Exception {
        service = new ActivationServiceStub(Paths.get("stubs/activation/codes.properties"));
        service.start(8089);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Builds a fresh, set-up StepOneActivity for each attempt rather than reusing one.
     */
    private static StepOneActivity activate(String code, String password) throws InterruptedException {
        return submit(Robolectric.buildActivity(StepOneActivity.class).setup().get(), code, password);
    }

    /** Enters the code and password and waits until the screen opens another or shows a message. */
    private static StepOneActivity submit(StepOneActivity stepOne, String code, String password) throws InterruptedException {
        type(stepOne, R.id.et_activation_code, code);
        type(stepOne, R.id.et_password, password);
        stepOne.findViewById(R.id.btn_activate).performClick();
        // Waits at most 200 rounds of 50 ms, about 10 seconds, because the answer arrives
        // asynchronously; each round sleeps and then calls Vault.idle. A dialog or a finishing
        // screen ends the wait early. On a timeout the screen is simply returned, and the asserts
        // that follow fail.
        for (int i = 0; i < 200 && !stepOne.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            Vault.idle();
        }
        return stepOne;
    }

    @Test
    public void activatingAnIssuedCodeStoresTheAccountAndHomeShowsIt() throws Exception {
        MiriIntroActivity intro = next(Vault.home(), MiriIntroActivity.class);
        intro.findViewById(R.id.btn_intro_add).performClick();
        StepOneActivity stepOne = submit(next(intro, StepOneActivity.class), "TV-1001", "1234");

        // The expected values are those the stub answers for TV-1001. The password is stored only
        // as its SHA-256 hex hash, and the seed is 40 characters long.
        MiriVO stored = db().getRecordByActivationCode("TV-1001");
        assertEquals(CryptoUtil.getPasswordHash("1234"), stored.getPasswordHash());
        assertEquals("Ada Lovelace", stored.getUserFullName());
        assertEquals("101", stored.getEncoderUrl());
        assertTrue(stored.getXmlTemplate().contains("panel=\"Offers\""));
        assertTrue(stored.getIcon1().length() > 10);
        assertEquals(40, stored.getSdrSeedData().length());
        // A successful activation moves from step one to home, whose first grid item shows the new
        // account.
        MainActivity home = next(stepOne, MainActivity.class);
        GridItem item = (GridItem) ((GridView) home.findViewById(R.id.gridview)).getAdapter().getItem(0);
        assertEquals("Northwind", item.getTitle());
    }

    @Test
    public void aUsedOrUnknownCodeIsRefusedWithTheServiceMessage() throws Exception {
        // The first call spends TV-1002. The second call, with another password, is refused and
        // adds no record, so the count stays at one.
        activate("TV-1002", "1234");
        ShadowAlertDialog.reset();
        activate("TV-1002", "5678");
        assertEquals("This activation code has already been used", message());
        assertEquals(1, db().getrecordsCount());

        ShadowAlertDialog.reset();
        activate("NO-SUCH-CODE", "1234");
        assertEquals("Unknown activation code", message());
        assertEquals(1, db().getrecordsCount());
    }

    @Test
    public void anEmptyFieldShowsAMessageAndSendsNothing() throws Exception {
        // An empty password stops the attempt before any screen is started. The later activation
        // of the same code still succeeds, which shows that the empty attempt did not spend the
        // code.
        StepOneActivity stepOne = activate("TV-1001", "");
        assertEquals("Please enter the activation code and a password", message());
        assertNull(shadowOf(stepOne).getNextStartedActivity());
        ShadowAlertDialog.reset();
        activate("TV-1001", "1234");
        assertEquals(1, db().getrecordsCount());
    }

    @Test
    public void aServiceThatCannotBeReachedShowsAMessage() throws Exception {
        // With the stub stopped, the request fails and nothing is stored. The stub is started
        // again so that stopService has a running service to stop.
        service.stop();
        activate("TV-1001", "1234");
        assertEquals("The activation service cannot be reached", message());
        assertEquals(0, db().getrecordsCount());
        service.start(8089);
    }

    @Test
    public void stepThreeForwardsAGoodAnswerOnceAndIgnoresARefusal() {
        final List<Object> received = new ArrayList<>();
        // This StepThreeCallBack gets null where the refusal case below passes db(), and it
        // forwards results to the given IMiriCallBack.
        StepThreeCallBack forward = new StepThreeCallBack(null, new IMiriCallBack() {
            @Override
            public void sendBackResult(Object result) {
                received.add(result);
            }
        });
        Map<String, String> good = new HashMap<>();
        good.put("StatusCode", "0");
        // The same good answer (StatusCode 0) delivered twice reaches the callback only once.
        forward.onExecutionCompleted(good, null);
        forward.onExecutionCompleted(good, null);
        assertEquals(1, received.size());

        MiriVO vo = Vault.account("A1", "First Bank");
        db().addRecord(vo);
        Map<String, String> refused = new HashMap<>();
        refused.put("StatusCode", "1");
        refused.put("XmlTemplate", Vault.TEMPLATE);
        // A refused answer (StatusCode 1) that carries a template leaves the stored record's
        // template null.
        new StepThreeCallBack(db(), vo).onExecutionCompleted(refused, null);
        assertNull(db().getRecordByActivationCode("A1").getXmlTemplate());
    }
}
