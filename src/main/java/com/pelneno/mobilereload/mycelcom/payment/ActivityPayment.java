/*
 * Lets the user choose a payment method and continue to ActivityShowFee. initPaymentOption adds
 * one radio button per entry of a fixed JSON list, using the name as the label and the id as the
 * tag. The group's change listener reads that tag and label back, stores them through BaseActivity
 * setters together with service id "2", and maps the id to a payment-type constant. Continue
 * proceeds only once a selection has set paymentId; until then it shows a prompt.
 */
package com.pelneno.mobilereload.mycelcom.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.BaseActivity;
import com.pelneno.mobilereload.mycelcom.MainTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPayment extends BaseActivity {

    String paymentType;
    private RadioGroup rg;
    private RelativeLayout btnContinue;
    /**
     * Service id passed to setServiceId on every selection change.
     */
    private final String MYRELOAD = "2";

    /**
     * Stays null until the first radio selection; the continue handler uses this to tell whether a
     * method was picked.
     */
    String paymentId = null;
    String cardChoice;
    private String orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        orderId = getStoreOrderID();

        btnContinue = findViewById(R.id.btn_continue);
        rg = findViewById(R.id.radioPay);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                int value = group.getCheckedRadioButtonId();
                // The tag holds the id string set in initPaymentOption. For example, tapping
                // "Credit Card" gives paymentId "2" and cardChoice "Credit Card".
                RadioButton rbtPaymentType = group.findViewById(value);
                paymentId = (String) rbtPaymentType.getTag();
                cardChoice = (String) rbtPaymentType.getText();
                setCardChoice(cardChoice);
                setPaymentType(paymentId);
                setServiceId(MYRELOAD);

                // Tag "1" maps to FPX, "2" to credit and "3" to debit. Any other tag leaves the
                // previously selected payment type unchanged.
                if(  paymentId.equalsIgnoreCase("1")){

                    setPayment_type_select(PAY_TYPE_FPX);

                }else if(  paymentId.equalsIgnoreCase("2")){
                    setPayment_type_select(PAY_TYPE_CREDIT);
                }else if(  paymentId.equalsIgnoreCase("3")){
                    setPayment_type_select(PAY_TYPE_DEBIT);
                }

            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null here means no radio button has been checked yet.
                if (paymentId != null) {
                    Intent intent = new Intent(ActivityPayment.this, ActivityShowFee.class);
                    startActivity(intent);
                }
                else {
                    // A null listener on OK just closes the prompt and leaves the user on this
                    // screen.
                    new AlertDialog.Builder(ActivityPayment.this).setCancelable(false).setMessage(R.string.choose_payment_type).setPositiveButton("OK", null).show();
                }
            }
        });

        // Buttons are added after the listener is attached and none is pre-checked, so paymentId
        // stays null until the user taps one.
        initPaymentOption();
    }

    public void initPaymentOption() {
        String paymentType = "[{\"id\":1,\"name\":\"FPX\"},{\"id\":2,\"name\":\"Credit Card\"},{\"id\":3,\"name\":\"Debit Card\"}]";
        if (paymentType != null) {
            try {
                JSONArray jr = new JSONArray(paymentType);
                // Each array element becomes one RadioButton with wrap-content size and 10-pixel
                // margins on every side, appended in array order.
                for (int i = 0; i < jr.length(); i++) {
                    JSONObject jb = (JSONObject) jr.get(i);

                    RadioGroup.LayoutParams lParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);

                    RadioButton rbtPaymentType = new RadioButton(this);

                    lParams.setMargins(10, 10, 10, 10);
                    rbtPaymentType.setLayoutParams(lParams);

                    rbtPaymentType.setText(jb.getString("name"));
                    // getString turns the numeric id into text, so 1 becomes "1", which matches
                    // the string comparisons in the change listener.
                    rbtPaymentType.setTag(jb.getString("id"));
                    rg.addView(rbtPaymentType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same redirect dialog as in ActivityChoice: it cannot be cancelled, and OK opens
     * MainTabActivity with CLEAR_TOP and finishes this activity.
     */
    protected void exitByBackKey() {

        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_msg_redirect)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent data = new Intent(ActivityPayment.this,MainTabActivity.class );
                        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(data);
                        finish();
                    }
                })

                .show();

    }
}
