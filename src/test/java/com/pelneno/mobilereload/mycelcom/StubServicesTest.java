/*
 * Covers calls the app makes outside the purchase screens: the maintenance check, the version
 * check, token registration and three SOAP clients. The screen tests first show that the default
 * server state opens no dialog. They then change StubServers' state and build a fresh activity,
 * since the checks run during setup. The SOAP test calls the client classes directly, so repeated
 * calls show the server's state changing between them.
 */
package com.pelneno.mobilereload.mycelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.webservices.MaxisEreload;
import com.pelneno.mobilereload.mycelcom.webservices.ServiceChargeWS;
import com.pelneno.mobilereload.mycelcom.webservices.VoucherCodeWS;
import com.pelneno.stubs.StubServers;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app's JSON API calls and the SOAP calls no screen makes, answered by the stub servers. */
public class StubServicesTest extends StubbedAppCase {

    /** A BaseActivity screen shows the maintenance break, and OK closes it, only while it is set. */
    @Test
    public void maintenanceBreakStopsTheScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(dialogMessage());

        // Set before the activity is built, because the check runs while it starts.
        StubServers.setMaintenance("Back at 6am");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maintenance Break!", shadowOf(dialog).getTitle().toString());
        assertEquals("Back at 6am", dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK finishes the activity, so the screen cannot be used during the break.
        assertTrue(main.isFinishing());
    }

    /** MainTabActivity prompts for the store update only when the manifest's version is older. */
    @Test
    public void oldVersionPromptsForUpdate() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idle();
        assertNull(dialogMessage());

        // For application id 16 the server now reports version 2.0, newer than the app's 1.0.
        StubServers.setLatestVersion("16", "2.0");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        assertEquals(tabs.getString(R.string.new_version_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an intent whose data is the store listing for this package.
        Intent store = shadowOf(tabs).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelneno.mobilereload.celcomtopup",
                store.getDataString());
    }

    /** A refreshed token is registered with the server. */
    @Test
    public void tokenRefreshRegistersToken() {
        // onTokenRefresh is called directly on the created service; idle() lets the registration
        // request finish.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        idle();
        Map<String, String> sent = StubServers.lastRegistration();
        // The token sent is the process-wide one from FirebaseInstanceId.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("register_id"));
        assertEquals("16", sent.get("application_id"));
        assertEquals("1.0", sent.get("app_version"));
    }

    /** MaxisEreload, ServiceChargeWS and VoucherCodeWS get the backend's answers through ksoap2. */
    @Test
    public void soapClientsGetBackendAnswers() {
        MaxisEreload reload = new MaxisEreload();
        // The same arguments twice: the first call gives "true" and the second "false", so the
        // server accepts a given request only once.
        assertEquals("true", reload.getereload("C50", "50", "0191234567", "50", "TX9"));
        assertEquals("false", reload.getereload("C50", "50", "0191234567", "50", "TX9"));

        ServiceChargeWS charge = new ServiceChargeWS();
        // A known product gets the charge "1.00"; an unknown one gets "false".
        assertEquals("1.00", charge.getserviceChargeWS("C50"));
        assertEquals("false", charge.getserviceChargeWS("X1"));

        // An unpaid order is created so the voucher lookup has an order to refer to.
        String order = StubServers.createOrder("0191234567", "10", false);
        VoucherCodeWS voucher = new VoucherCodeWS();
        // Replies are comma-separated: a flag, the code, then two more fields. A valid code gives
        // 10.00 and 8.00 here; a used one gives "false" with the reason voucherAvailed.
        assertEquals("true,SAVE2,10.00,8.00", voucher.getVoucher("SAVE2", order, "1"));
        assertEquals("false,USED3,0,voucherAvailed", voucher.getVoucher("USED3", order, "1"));
    }
}
