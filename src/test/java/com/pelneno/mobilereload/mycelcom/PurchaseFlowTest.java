/*
 * Walks the reload purchase from the home screen's amount button to the result screen, one
 * activity at a time. The helpers chain: enterNumber, confirmNumber, agreement, placeOrder, then
 * pay, each hop going through next() in StubbedAppCase. next() checks the started intent's target
 * class and builds the following activity from that exact intent, so extras travel as they do in
 * the app. State is shared through BaseActivity's static order id, totals and voucher code, and
 * through StubServers' stock, orders and vouchers, which the base class resets before every test.
 * Tests check dialogs, intent extras, shown texts and server-side counts such as free stock.
 */
package com.pelneno.mobilereload.mycelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;
import com.pelneno.mobilereload.mycelcom.payment.ActivityChoice;
import com.pelneno.mobilereload.mycelcom.payment.ActivityPayment;
import com.pelneno.mobilereload.mycelcom.payment.ActivityPlaceOrder;
import com.pelneno.mobilereload.mycelcom.payment.ActivityShowFee;
import com.pelneno.mobilereload.mycelcom.payment.ActivityUpayMobilePaymentWeb;
import com.pelneno.stubs.StubServers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The purchase flow, screen by screen, as the app joins the screens. */
public class PurchaseFlowTest extends StubbedAppCase {
    /**
     * Ten digits, the length the entry screen accepts. It is typed on both number screens so the
     * confirmation matches.
     */
    private static final String PHONE = "0123456789";

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static MainTabActivity home() {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        return home;
    }

    private static EnterPhoneNumber enterNumber() {
        MainTabActivity home = home();
        // imageView2 is the RM10 button, so every later screen in these helpers carries amount
        // "10" and product "C10".
        home.findViewById(R.id.imageView2).performClick();
        return next(home, EnterPhoneNumber.class);
    }

    private static ConfirmPhoneNumber confirmNumber() {
        EnterPhoneNumber enter = enterNumber();
        type(enter, R.id.phone1, PHONE);
        enter.findViewById(R.id.button1).performClick();
        return next(enter, ConfirmPhoneNumber.class);
    }

    private static Agreement agreement() {
        ConfirmPhoneNumber confirm = confirmNumber();
        type(confirm, R.id.phone2, PHONE);
        // Button01main goes on only when phone2 equals the number carried from the first screen.
        confirm.findViewById(R.id.Button01main).performClick();
        return next(confirm, Agreement.class);
    }

    /** Accepts the terms with a valid email and presses "got it": the stock is locked. */
    private static void gotIt(Agreement agreement) {
        // cont1 accepts the terms, which needs a valid email. gotitbtn then has the server lock
        // one stock item and create an order, and idle() lets that task finish before next() looks
        // for the started screen.
        type(agreement, R.id.emailadd, "buyer@mail.example");
        agreement.findViewById(R.id.cont1).performClick();
        agreement.findViewById(R.id.gotitbtn).performClick();
        idle();
    }

    /** From the order summary through the FPX choice and the fee to the order screen. */
    private static ActivityPlaceOrder placeOrder() {
        Agreement agreement = agreement();
        gotIt(agreement);
        ActivityChoice choice = next(agreement, ActivityChoice.class);
        choice.findViewById(R.id.btn01_continue2).performClick();
        ActivityPayment payment = next(choice, ActivityPayment.class);
        ((RadioGroup) payment.findViewById(R.id.radioPay)).getChildAt(0).performClick();
        payment.findViewById(R.id.btn_continue).performClick();
        ActivityShowFee fee = next(payment, ActivityShowFee.class);
        fee.findViewById(R.id.btn04_proceed).performClick();
        return next(fee, ActivityPlaceOrder.class);
    }

    /** Places the order, lets the gateway answer the page the app loaded, and returns the result screen. */
    private static A_tq pay(boolean paid) throws Exception {
        ActivityPlaceOrder order = placeOrder();
        if (paid) {
            // In the paid path a voucher is verified first. The order is then marked paid on the
            // server using the id set by gotIt, so the gateway's redirect will report success.
            type(order, R.id.et_coupon_code, "SAVE2");
            order.findViewById(R.id.tv_verify).performClick();
            idle();
            StubServers.markPaid(BaseActivity.getStoreOrderID());
        }
        order.findViewById(R.id.btn03_place).performClick();
        ActivityUpayMobilePaymentWeb web = next(order, ActivityUpayMobilePaymentWeb.class);
        WebView view = web.findViewById(R.id.webview_upay);
        // The gateway URL the WebView last loaded is opened directly with redirects switched off,
        // so the 302 and its Location header can be read rather than followed.
        HttpURLConnection gateway = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        assertEquals(302, gateway.getResponseCode());
        // The redirect target is handed to the app's own WebViewClient. Returning true means the
        // app handled it itself, which here starts A_tq.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, gateway.getHeaderField("Location")));
        return next(web, A_tq.class);
    }

    /** Each amount button, on the home tab and on MainActivity, sends its amount and product id. */
    @Test
    public void amountButtonsOpenNumberEntry() {
        // "YourKeyName" carries the amount and "product" the product id.
        Intent tab = enterNumber().getIntent();
        assertEquals("10", tab.getStringExtra("YourKeyName"));
        assertEquals("C10", tab.getStringExtra("product"));
        // The same kind of buttons on MainActivity: imageView6 there gives amount "30" and product
        // "C30".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageView6).performClick();
        Intent intent = next(main, EnterPhoneNumber.class).getIntent();
        assertEquals("30", intent.getStringExtra("YourKeyName"));
        assertEquals("C30", intent.getStringExtra("product"));
    }

    /** Empty and short numbers are refused; a 10-digit one goes on and fills the field next time. */
    @Test
    public void numberEntryChecksTheNumber() {
        EnterPhoneNumber enter = enterNumber();
        // An empty field gives enterphoneno1. Nine digits give enterphoneno2, and no next screen
        // is started in either case.
        enter.findViewById(R.id.button1).performClick();
        assertEquals(enter.getString(R.string.enterphoneno1), dialogMessage());
        type(enter, R.id.phone1, "012345678");
        enter.findViewById(R.id.button1).performClick();
        assertEquals(enter.getString(R.string.enterphoneno2), dialogMessage());
        type(enter, R.id.phone1, PHONE);
        enter.findViewById(R.id.button1).performClick();
        assertEquals(PHONE, next(enter, ConfirmPhoneNumber.class).getIntent().getStringExtra("phoneNumber1"));
        // Rebuilt from the same intent, the screen refills phone1 with the number accepted last
        // time, so the number outlives the first instance.
        EnterPhoneNumber again = Robolectric.buildActivity(EnterPhoneNumber.class, enter.getIntent()).setup().get();
        assertEquals(PHONE, text(again, R.id.phone1));
        // A contact number such as "+60 12-345 6789" ends up as "0123456789" in the field. Input
        // with no digits, like "( )", or null leaves the field empty.
        again.showSelectedNumber(0, "+60 12-345 6789");
        assertEquals(PHONE, text(again, R.id.phone1));
        again.showSelectedNumber(0, "( )");
        assertEquals("", text(again, R.id.phone1));
        again.showSelectedNumber(0, null);
        assertEquals("", text(again, R.id.phone1));
    }

    /** The confirmation screen shows the number, goes on only when both entries match and saves it as a suggestion. */
    @Test
    public void confirmationMatchesTheNumber() throws Exception {
        // Before the screen exists, all four history keys are given another number, as if from an
        // earlier visit, so saving must add to existing sets.
        SharedPreferences.Editor earlierVisit = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ConfirmPhoneNumber.PREFS_NAME, 0).edit();
        for (String key : new String[] {ConfirmPhoneNumber.PREFS_SEARCH_HISTORY1, ConfirmPhoneNumber.PREFS_SEARCH_HISTORY2,
                ConfirmPhoneNumber.PREFS_SEARCH_HISTORY3, ConfirmPhoneNumber.PREFS_SEARCH_HISTORY4}) {
            earlierVisit.putStringSet(key, Collections.singleton("0111111111"));
        }
        earlierVisit.commit();
        EnterPhoneNumber enter = enterNumber();
        type(enter, R.id.phone1, PHONE);
        enter.findViewById(R.id.button1).performClick();
        // An ActivityController is kept, unlike in next(), so this screen can be paused and
        // stopped later.
        ActivityController<ConfirmPhoneNumber> screen = Robolectric.buildActivity(ConfirmPhoneNumber.class,
                shadowOf(enter).getNextStartedActivity()).setup();
        ConfirmPhoneNumber confirm = screen.get();
        // Picking an empty suggestion leaves phone2 empty. phoneText2 shows the number carried
        // from the first screen.
        confirm.showSelectedNumber(0, "");
        assertEquals("", text(confirm, R.id.phone2));
        assertEquals(PHONE, text(confirm, R.id.phoneText2));
        // A different number gives the confirmphoneno1 dialog instead of the agreement screen.
        type(confirm, R.id.phone2, "0199999999");
        confirm.findViewById(R.id.Button01main).performClick();
        assertEquals(confirm.getString(R.string.confirmphoneno1), dialogMessage());
        type(confirm, R.id.phone2, PHONE);
        confirm.findViewById(R.id.Button01main).performClick();
        assertEquals(PHONE, next(confirm, Agreement.class).getIntent().getStringExtra("PhoneNumber"));
        // Pausing and stopping the screen makes it write its suggestions. The preferences XML on
        // disk is read to prove the number reached the file.
        screen.pause().stop();
        File saved = new File(confirm.getDataDir(), "shared_prefs/" + ConfirmPhoneNumber.PREFS_NAME + ".xml");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(PHONE));
    }

    /** A bad email is refused; "got it" locks a stock item (again: in place of the first) and gets an order; Cancel puts it back. */
    @Test
    public void agreementLocksStockAndGetsAnOrder() {
        Agreement agreement = agreement();
        type(agreement, R.id.emailadd, "not-an-email");
        agreement.findViewById(R.id.cont1).performClick();
        assertEquals(agreement.getString(R.string.alert_message_enter_email_for_receipt), dialogMessage());
        // The free count is read before locking, so the following asserts compare against it.
        int free = StubServers.freeStock("3", "10");
        gotIt(agreement);
        // One item is locked, and the new order id is all digits.
        assertEquals(free - 1, StubServers.freeStock("3", "10"));
        assertTrue(BaseActivity.getStoreOrderID().matches("\\d+"));
        // next() consumes the started intent. A second "got it" on the same screen replaces the
        // first lock, so free stays one below the start, not two.
        next(agreement, ActivityChoice.class);
        gotIt(agreement);
        assertEquals(free - 1, StubServers.freeStock("3", "10"));
        // Cancel gives the locked item back, restoring the starting count.
        agreement.findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(free, StubServers.freeStock("3", "10"));
    }

    /** With no stock left at that price the out-of-stock dialog shows and no order is made. */
    @Test
    public void agreementWithoutStockSaysOutOfStock() {
        Agreement agreement = agreement();
        // All stock is taken after the agreement screen is open but before "got it", so the lock
        // attempt finds none.
        StubServers.takeAllStock("3", "10");
        gotIt(agreement);
        assertTrue(dialogMessage().contains("out of stock"));
        // No screen is started, which shows no order was carried forward.
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }

    /** Order summary, payment choice (refused when none) and the fee the server works out, refused below the reload amount. */
    @Test
    public void summaryPaymentChoiceAndFee() {
        Agreement agreement = agreement();
        gotIt(agreement);
        ActivityChoice choice = next(agreement, ActivityChoice.class);
        // The summary labels the shared order id with "Order ID : ".
        assertEquals("Order ID : " + BaseActivity.getStoreOrderID(), text(choice, R.id.tv01_order));
        ListView rows = choice.findViewById(R.id.listView1);
        // getView is called on the adapter with no recycled view, inflating the first row without
        // a layout pass.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("CELCOM", ((TextView) row.findViewById(R.id.tv_reload_name)).getText().toString());
        assertEquals("RM10", ((TextView) row.findViewById(R.id.tv_reload_amt)).getText().toString());
        choice.findViewById(R.id.btn01_continue2).performClick();
        ActivityPayment payment = next(choice, ActivityPayment.class);
        // Continuing with no payment option selected gives choose_payment_type.
        payment.findViewById(R.id.btn_continue).performClick();
        assertEquals(payment.getString(R.string.choose_payment_type), dialogMessage());
        ((RadioGroup) payment.findViewById(R.id.radioPay)).getChildAt(0).performClick();
        payment.findViewById(R.id.btn_continue).performClick();
        ActivityShowFee fee = next(payment, ActivityShowFee.class);
        // The server's fee is 0.53, so the total is 10.00 + 0.53 = 10.53.
        assertTrue(text(fee, R.id.tv01_text1).contains("0.53"));
        assertTrue(text(fee, R.id.tv01_text2).contains("10.53"));

        // With the total cleared and the static reload amount raised to 30, the total worked out
        // is below the reload amount. The fee screen then shows error_msg_redirect and leaves the
        // total empty.
        BaseActivity.setTotalAmount("");
        BaseActivity.setReloadAmt("30");
        payment.findViewById(R.id.btn_continue).performClick();
        fee = next(payment, ActivityShowFee.class);
        assertEquals(fee.getString(R.string.error_msg_redirect), dialogMessage());
        assertEquals("", BaseActivity.getTotalAmount());
        assertFalse(text(fee, R.id.tv01_text2).contains("10.53"));
    }

    /** Vouchers: an empty code, an unknown one, a used one and a valid one that lowers the total; Place opens the gateway. */
    @Test
    public void placeOrderAppliesVoucherAndOpensPayment() {
        ActivityPlaceOrder order = placeOrder();
        // The total starts at the fee screen's 10.53, shown with the RM prefix.
        assertEquals("RM10.53", text(order, R.id.tv03_total));
        // An empty code is refused without any server call, so no idle() is needed before reading
        // the dialog.
        order.findViewById(R.id.tv_verify).performClick();
        assertEquals(order.getString(R.string.coupon_code_empty), dialogMessage());
        type(order, R.id.et_coupon_code, "NOSUCHCODE");
        order.findViewById(R.id.tv_verify).performClick();
        idle();
        assertEquals("Voucher doesn't exist", dialogMessage());
        type(order, R.id.et_coupon_code, "USED3");
        order.findViewById(R.id.tv_verify).performClick();
        idle();
        assertEquals("This voucher has already been used", dialogMessage());
        // After a refused voucher, the verify button stays visible and BaseActivity keeps no USED3
        // code, so another code can still be tried.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_verify).getVisibility());
        assertNotEquals("USED3", BaseActivity.getVoucherCode());
        type(order, R.id.et_coupon_code, "SAVE2");
        order.findViewById(R.id.tv_verify).performClick();
        idle();
        // SAVE2 takes 2.00 off: 10.53 − 2.00 = 8.53.
        assertEquals("RM8.53", text(order, R.id.tv03_total));
        order.findViewById(R.id.btn03_place).performClick();
        next(order, ActivityUpayMobilePaymentWeb.class);
        // Placing the order stores the discounted total without the RM prefix.
        assertEquals("8.53", BaseActivity.getTotalAmount());
    }

    /** The gateway's default answer is unpaid: the result screen says so and the stock is freed. */
    @Test
    public void unpaidOrderUnlocksStock() throws Exception {
        int free = StubServers.freeStock("3", "10");
        // pay(false) skips markPaid, so the gateway answers with its default, unpaid result.
        A_tq result = pay(false);
        idle();
        assertEquals("Your payment was unsuccessful.", dialogMessage());
        // The locked item is back in stock, and no order reached the local history.
        assertEquals(free, StubServers.freeStock("3", "10"));
        assertTrue(new DBHelper(result).getAllOrders().isEmpty());
    }

    /** A paid order is kept in the history (once, also when the screen is recreated), its PIN and serial are shown and the voucher is used. */
    @Test
    public void paidOrderShowsPinAndUsesVoucher() throws Exception {
        A_tq result = pay(true);
        idle();
        // The paid order is saved under the same static order id the server used.
        assertEquals(BaseActivity.getStoreOrderID(), new DBHelper(result).getAllOrders().get(0).get(DBHelper.KEY_ORDER_ID));
        assertEquals("7310000000000001", text(result, R.id.tv_pin_num));
        assertEquals("CS10-0001", text(result, R.id.txt_serial_number));
        // SAVE2 is marked used on the server once the paid order completes.
        assertTrue(StubServers.voucherUsed("SAVE2"));
        // recreate() runs the screen's creation again. The count staying at 1 shows the order is
        // not saved a second time.
        result.recreate();
        idle();
        assertEquals(1, new DBHelper(result).getAllOrders().size());
    }
}
