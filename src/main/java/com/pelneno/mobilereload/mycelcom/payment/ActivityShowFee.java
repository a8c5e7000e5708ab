/*
 * Fetches and shows the service fee for the current order before it is placed. If the device is
 * online, onCreate starts a background task that calls GetServiceFee with the order id, payment
 * type and service id "2". The task parses the comma-separated reply, stores the total with
 * setTotalAmount and shows the fee and total. Proceed and Cancel both set store type "2" and open
 * ActivityPlaceOrder or ActivityPayment. An offline device, an empty or "false" reply, a malformed
 * reply or a total below the reload amount brings up the redirect dialog.
 */
package com.pelneno.mobilereload.mycelcom.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.controller.Functions;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.BaseActivity;
import com.pelneno.mobilereload.mycelcom.MainTabActivity;
import com.pelneno.mobilereload.mycelcom.webservices.GetServiceFee;

public class ActivityShowFee extends BaseActivity {
    private RelativeLayout btnProceed, btnCancel;
    private TextView tvShowFee1, tvShowFee2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showfee);
        btnProceed = findViewById(R.id.btn04_proceed);
        btnCancel = findViewById(R.id.btn04_cancel);
        tvShowFee1 = findViewById(R.id.tv01_text1);
        tvShowFee2 = findViewById(R.id.tv01_text2);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store type "2" makes ActivityPlaceOrder hide the shipping and billing rows and
                // show its step 2 header.
                setStoreType("2");
                Intent obj = new Intent(ActivityShowFee.this, ActivityPlaceOrder.class);
                obj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(obj);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStoreType("2");
                Intent obj = new Intent(ActivityShowFee.this, ActivityPayment.class);
                obj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(obj);
            }
        });

        // When offline, no fee request is made and the redirect dialog appears at once.
        if (Functions.isOnline(ActivityShowFee.this)) {
            AsyncShowFeeWS taskOrigin = new AsyncShowFeeWS();
            taskOrigin.execute();
        } else {exitByBackKey();}
    }

    private class AsyncShowFeeWS extends AsyncTask<String, Void, Void> {
        String jsonStr = "";
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            String orderId = getStoreOrderID();
            String paymentId = getPaymentType();
            String serviceId = "2";
            GetServiceFee getServiceFee = new GetServiceFee();
            jsonStr = getServiceFee.getFee(orderId, paymentId, serviceId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The check guards against the dialog being missing or already dismissed.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            tvShowFee1 = findViewById(R.id.tv01_text1);
            tvShowFee2 = findViewById(R.id.tv01_text2);
            // A null or empty reply, or "false" in any case, redirects without parsing.
            if (jsonStr == null || jsonStr.equalsIgnoreCase("") || jsonStr.equalsIgnoreCase("false")) {
                exitByBackKey();
            } else {
                try {
                    // At least five parts are expected. For example, "10.00,0.50,10.50,x,y" gives
                    // a fee of 0.50 and a total of 10.50. Parts four and five are read without
                    // parsing, so they only need to exist. Fewer parts or a non-numeric amount
                    // throw, and the catch below redirects.
                    String[] calFee = jsonStr.split(",");
                    Double amount = Double.parseDouble(calFee[0]);
                    Double amountFee = Double.parseDouble(calFee[1]);
                    Double amountTotal = Double.parseDouble(calFee[2]);
                    String amountCharge = calFee[3];
                    String amountGST = calFee[4];
                    // The total must be at least the reload amount. With a reload of 10, a total
                    // of 10.50 passes and 9.50 redirects. NaN also redirects, because every
                    // comparison with it is false. A refused total is neither stored nor shown.
                    if(!(amountTotal  >= Double.parseDouble(getReloadAmt()))) {
                        exitByBackKey();
                        return;
                    }
                    // Double.toString stores 10.5 as "10.5". ActivityPlaceOrder later formats it
                    // as "10.50".
                    setTotalAmount(Double.toString(amountTotal));

                    String lText1 = getResources().getString(R.string.chargeded_text);
                    String lText2 = getResources().getString(R.string.feecharge_text);
                    String lText3 = getResources().getString(R.string.totalcharged_text);
                    String lText4 = getResources().getString(R.string.gst_text);

                    // Both amounts are formatted to two decimals with %.2f, so a fee of 0.5 shows
                    // as "0.50".
                    tvShowFee1.setText(lText1 + String.format("%.2f", amountFee) + lText2);
                    tvShowFee2.setText(lText3 + String.format("%.2f", amountTotal) + lText4);
                } catch (Exception e) {
                    e.printStackTrace();
                    exitByBackKey();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ActivityShowFee.this, "", "Loading ...");
        }
    }
    /**
     * Shows a redirect dialog that cannot be cancelled. OK opens MainTabActivity with CLEAR_TOP
     * and finishes this screen.
     */
    protected void exitByBackKey() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_msg_redirect)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent obj1 = new Intent(ActivityShowFee.this, MainTabActivity.class);
                                obj1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(obj1);
                                finish();
                            }
                        }).show();
    }
}
