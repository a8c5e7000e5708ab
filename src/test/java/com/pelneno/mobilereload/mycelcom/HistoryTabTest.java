/*
 * Checks MainTabActivity's launcher page and its order-history page under Robolectric, using the
 * helpers inherited from StubbedAppCase. Tests seed the local order database with store(), open
 * the history page with historyTab() and find list rows with row() by their order-id text, then
 * click the row's buttons. After each click, idle() runs the main looper so AsyncTask results and
 * dialogs exist before dialogMessage() reads the last one still showing. Some order ids come from
 * StubServers.createOrder, which the server knows, and others are plain digit strings it has never
 * issued.
 */
package com.pelneno.mobilereload.mycelcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;
import com.pelneno.stubs.StubServers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's tabs and the order history, through MainTabActivity (issue 5). */
public class HistoryTabTest extends StubbedAppCase {

    /** The launcher shows the adapter's two tabs and the RM10/RM30/RM50 amount buttons only. */
    @Test
    public void opensWithTabsAndAmountButtons() {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // it posted to the main looper, so any dialogs and task results are in place before the
        // asserts.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Reload", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        // The two arrays are parallel: index i pairs a button id with the drawable it must be
        // inflated from, so imageView6 must carry the RM30 picture.
        int[] ids = {R.id.imageView2, R.id.imageView6, R.id.imageView3};
        int[] images = {R.drawable.rm10celcom, R.drawable.rm30celcom, R.drawable.rm50celcom};
        for (int i = 0; i < ids.length; i++) {
            ImageView button = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            // The shadow drawable records the resource id it was loaded from, so the picture is
            // compared without rendering it.
            assertEquals(images[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // These two image views are part of the layout but must stay hidden, leaving only the
        // three amount buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.imageView02).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView06).getVisibility());
    }

    /** A stored order's view-status shows the server's reload details; an unknown order, error_msg; a short reply, failed. */
    @Test
    public void viewStatusShowsServerAnswer() {
        // The true flag makes the server hold this order as paid. store() then saves that id and
        // "999999", an id the server never issued, so one row has details and the other does not.
        String paid = StubServers.createOrder("0123456789", "10", true);
        store(paid, "999999");
        MainTabActivity activity = historyTab();
        ListView list = activity.findViewById(R.id.lv_reload_history);
        // row() repopulates the list on each call, so the amount read here is the "10" written by
        // store().
        TextView amount = row(list, paid).findViewById(R.id.tv_history_amount);
        assertEquals("10", amount.getText().toString());

        // Clicking view-status asks the server about this order. idle() delivers the task's
        // result, which opens the reload-details dialog.
        row(list, paid).findViewById(R.id.btn_history_view_status).performClick();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(activity.getString(R.string.reload_details), title.getText().toString());
        // The whole message is passed as the assert text, so a failure shows what the dialog
        // really said.
        assertTrue(dialogMessage(), dialogMessage().contains("TX000001"));
        assertTrue(dialogMessage(), dialogMessage().contains("7310000000000001"));

        // The row whose id the server does not know gets error_msg as its entire message.
        row(list, "999999").findViewById(R.id.btn_history_view_status).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_msg), dialogMessage());

        // The task is driven by hand rather than by a click: onPreExecute first, as AsyncTask
        // would, then a two-field reply placed in responseStr. onPostExecute gets null, so the
        // failed status can only come from that field.
        MainTabActivity.CheckoutCompleteOrder shortReply = activity.new CheckoutCompleteOrder();
        shortReply.onPreExecute();
        shortReply.responseStr = "11,TX000002";
        shortReply.onPostExecute(null);
        assertTrue(dialogMessage(), dialogMessage().contains(activity.getString(R.string.order_status_failed)));
    }

    /** Delete asks first; "Delete" removes that order, only it, from the database and the list. */
    @Test
    public void deleteAsksThenRemovesOrder() {
        // Both ids are unknown to the server; only the local rows matter for deletion.
        store("100001", "100002");
        MainTabActivity activity = historyTab();
        ListView list = activity.findViewById(R.id.lv_reload_history);
        row(list, "100001").findViewById(R.id.btn_history_delete).performClick();
        idle();
        assertEquals(activity.getString(R.string.delete_history_dialog_message), dialogMessage());
        // Still two rows while the question is showing, so nothing is deleted before the answer.
        assertEquals(2, new DBHelper(activity).getAllOrders().size());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the "Delete" answer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one row is left, and it is the other order. This shows the delete is keyed by
        // order id and does not clear the table.
        assertEquals(1, new DBHelper(activity).getAllOrders().size());
        assertEquals("100002", new DBHelper(activity).getAllOrders().get(0).get(DBHelper.KEY_ORDER_ID));
        // The row is gone from the ListView and its adapter shrinks to one. The visible list is
        // refreshed, not just the database.
        assertNull(row(list, "100001"));
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Rows are written through the application context before any activity exists, so the history
     * list reads them when it is created. Every row gets the same provider, timestamp, amount "10"
     * and status "00". Nothing here prevents the same id from being stored twice.
     */
    private static void store(String... orderIds) {
        for (String orderId : orderIds) {
            new DBHelper(RuntimeEnvironment.getApplication())
                    .addOrder(orderId, "CELCOM", "2025-01-01 10:00:00", "10", "00");
        }
    }

    /** Opens MainTabActivity on its history page. */
    private static MainTabActivity historyTab() {
        // The activity opens on page 0. setCurrentItem(1) switches to the history page, and idle()
        // lets that page finish before it is returned.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        return activity;
    }

    /** The list row showing that order id, or null. */
    private static View row(ListView list, String orderId) {
        // populateItems makes the ListView create its row views under Robolectric, where no real
        // layout pass fills it; without it, the loop may see no children.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView id = row.findViewById(R.id.tv_history_order_id);
            // An exact string match on the order-id text; the first matching row wins.
            if (id.getText().toString().equals(orderId)) {
                return row;
            }
        }
        // Null means no created row shows that id, which the delete test uses to prove the row is
        // gone.
        return null;
    }
}
