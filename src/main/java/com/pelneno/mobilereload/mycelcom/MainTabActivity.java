/*
 * Hosts a two-page swipe screen and handles the callbacks its fragments raise, plus two background
 * network tasks. On creation it starts a version check, adds two tabs and builds the pager adapter
 * from that tab count. When a history row asks to view an order, CheckoutCompleteOrder fetches a
 * comma-separated status string off the main thread and turns it into a details dialog. When a row
 * asks to delete an order, a confirmation dialog removes it from the local database and then
 * refreshes the history fragment through the adapter.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelneno.adapter.ViewPagerAdapter;
import com.pelneno.controller.Functions;
import com.pelneno.controller.ServiceHandlerFCM;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;
import com.pelneno.mobilereload.mycelcom.fragments.ReloadHistoryFragment;
import com.pelneno.mobilereload.mycelcom.fragments.SelectReloadAmountFragment;
import com.pelneno.mobilereload.mycelcom.webservices.GetPaymentStatus_New;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listener methods are how the fragments send row clicks back here; the page-change
 * and tab-selection callbacks are registered but do nothing.
 */
public class MainTabActivity extends AppCompatActivity implements SelectReloadAmountFragment.OnFragmentInteractionListener,
    ReloadHistoryFragment.HistoryInteractionListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {


    private TabLayout mTabLayout;
    private ViewPager mViewPage;
    /**
     * Holds the activity itself, so CheckVersionTask can read package info and cast it back to an
     * Activity.
     */
    private Context mContext = this;
    private ViewPagerAdapter mViewPagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The version check runs on its own and only touches the UI in its onPostExecute, so
        // starting it before the views are set up is fine.
        new CheckVersionTask().execute();

        mTabLayout = findViewById(R.id.tab_layout);
        // Two tabs are added here only so getTabCount returns 2 for the adapter below.
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());


        // The tab count decides how many pages the adapter serves, so the tabs and pages stay in
        // step.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount());
        mViewPage = findViewById(R.id.view_pager);
        mViewPage.setAdapter(mViewPagerAdapter);
        mViewPage.addOnPageChangeListener(this);
        mViewPage.setBackgroundColor(Color.BLACK);

        // setupWithViewPager rebuilds the tab list from the adapter's pages and keeps tab
        // selection and swiping in sync.
        mTabLayout.setupWithViewPager(mViewPage);
        mTabLayout.addOnTabSelectedListener(this);

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void viewStatusOnClickListener(View view) {
        // The history row must carry its order id as the view tag; a missing tag throws a
        // NullPointerException here.
        String orderId = view.getTag().toString();
        new CheckoutCompleteOrder().execute(orderId);
    }

    @Override
    public void deleteStatusOnClickListener(View view) {
        // Final so the Delete button's listener can capture it.
        final String orderId = view.getTag().toString();
        try {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.delete_history_dialog_message))
                    .setCancelable(true)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row is removed only when Delete is pressed; Cancel just
                            // closes the dialog.
                            DBHelper db = new DBHelper(MainTabActivity.this);
                            db.deleteOrder(orderId);
                            // Refreshes the history list after the delete so the removed order no
                            // longer shows.
                            updateAdapter();
                        }
                    })
                    .create().show();


        } catch (Exception ex) {
            // Any failure while building the dialog is logged and otherwise ignored.
            ex.printStackTrace();
        }
    }


    /**
     * Shows a blocking spinner, fetches the status string for one order id in the background, then
     * picks which details to show from its fields.
     */
    class CheckoutCompleteOrder extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String responseStr, orderId;

        @Override
        protected void onPreExecute() {
            // The spinner stays up until onPostExecute dismisses it, whether the fetch worked or
            // not.
            progressDialog = ProgressDialog.show(MainTabActivity.this, "", getString(R.string.loading), true);

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                orderId = params[0];
                GetPaymentStatus_New pStatus = new GetPaymentStatus_New();
                // If the call throws, responseStr stays null and onPostExecute shows the
                // connection error dialog.
                responseStr = pStatus.getStatus(orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Both a null response and the literal "false" (any case) lead to the error dialog
            // instead of the details.
            if (responseStr != null && !responseStr.equalsIgnoreCase("false")) {
                String transactionId, transactionStatus, datetime, pinNo, pinExpirationDate,
                        pinSerialNumber, statusAutoReload;


                // Seven fields are expected: status, transaction id, date-time, PIN, PIN expiry,
                // serial number and the auto-reload flag. A string with fewer fields throws
                // ArrayIndexOutOfBoundsException on the first missing index and falls through to
                // the catch below.
                String[] statusInfo = responseStr.split(",");
                try {
                    transactionStatus = statusInfo[0];
                    transactionId = statusInfo[1];
                    datetime = statusInfo[2];
                    pinNo = statusInfo[3];
                    pinExpirationDate = statusInfo[4];
                    pinSerialNumber = statusInfo[5];
                    // Trimmed so trailing whitespace on the last field does not stop the
                    // "true"/"false" comparisons.
                    statusAutoReload = statusInfo[6].trim();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The fallback reads those of the first three fields that are there. The blank
                    // auto-reload flag sends the order to the "failed" branch.
                    transactionStatus = statusInfo.length > 0 ? statusInfo[0] : "";
                    transactionId = statusInfo.length > 1 ? statusInfo[1] : "";
                    datetime = statusInfo.length > 2 ? statusInfo[2] : "";
                    pinNo = "";
                    pinExpirationDate = "";
                    pinSerialNumber = "";

                    statusAutoReload = "";

                }
                StringBuilder dialogMessage = new StringBuilder("");
                // Example: "ok,T1,d,123,e,0,true" gives flag "true" and serial "0", so only the
                // success status and date are shown. With serial "77" the transaction id, PIN and
                // expiry are shown instead.
                if (statusAutoReload.equalsIgnoreCase("true")) {

                    if (pinSerialNumber.equalsIgnoreCase("0")) {
                        try {
                            dialogMessage.append(getString(R.string.status_history) + ": "
                                    + getString(R.string.order_status_success) + "\n");
                            dialogMessage.append(getString(R.string.transaction_date_history) + ": "
                                    + datetime + "\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {

                        dialogMessage.append(getString(R.string.transaction_id) + " "
                                + transactionId + "\n");
                        dialogMessage.append(getString(R.string.pin_no) + ": "
                                + pinNo + "\n");
                        dialogMessage.append(getString(R.string.pin_expired_date) + " "
                                + pinExpirationDate + "\n");

                    }

                } else if (statusAutoReload.equalsIgnoreCase("false")
                        && !pinSerialNumber.equalsIgnoreCase("0")) {
                    dialogMessage.append(getString(R.string.transaction_id) + " "
                            + transactionId + "\n");
                    dialogMessage.append(getString(R.string.pin_no) + ": "
                            + pinNo + "\n");
                    dialogMessage.append(getString(R.string.pin_expired_date) + " "
                            + pinExpirationDate + "\n");

                } else {
                    dialogMessage.append(getString(R.string.status_history) + ": "
                            + getString(R.string.order_status_failed));

                }

                // Not cancelable, so only OK closes it.
                AlertDialog alertDialog = new AlertDialog.Builder(MainTabActivity.this)
                        .setTitle(R.string.reload_details)
                        .setMessage(dialogMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create();

                alertDialog.show();


            } else {
                noConnectionDialogBox();
            }

        }
    }


    /**
     * Shared error dialog for a null or "false" status response; only OK closes it.
     */
    protected void noConnectionDialogBox() {
        new android.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_msg)
                .setPositiveButton("OK", null)
                .show();

    }


    /**
     * Relies on the adapter holding the history fragment; a null return throws here.
     */
    void updateAdapter() {
        ReloadHistoryFragment reloadHistoryFragment = mViewPagerAdapter.getReloadHistoryFragment();
        reloadHistoryFragment.updateAdapter();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Posts the installed version name and a fixed application id to the version-check endpoint.
     * If the server answers with result "false" and errMsg "Old Version", it shows an update
     * dialog.
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, Void> {
        String jsonStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageInfo pInfo = null;
            try {
                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;
            // The same fixed application id is sent by MyFirebaseInstanceIDService when it
            // registers the token.
            String application_id="16";
            ServiceHandlerFCM sh = new ServiceHandlerFCM();
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("app_version", version));
            pairs.add(new BasicNameValuePair("application_id", application_id));
            // The reply is kept for onPostExecute, which does nothing when it is null.
            jsonStr = sh.makeServiceCall("https://fcm.reload-server.example/api/check_version", ServiceHandlerFCM.POST, pairs);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException if either key is missing, and the catch below
                    // logs it. Both values are matched case-insensitively.
                    if (jsonObject.getString("result").equalsIgnoreCase("false")
                            && jsonObject.getString("errMsg").equalsIgnoreCase("Old Version")) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The update dialog from Functions gets the app's title and
                                    // its store page address.
                                    Functions.showCustomDialog3(mContext, "Celcom Top-up",
                                            "https://play.google.com/store/apps/details?id=com.pelneno.mobilereload.celcomtopup");
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


}
