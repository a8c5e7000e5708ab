/*
 * Shows the pending reload order before payment and leads on to ActivityPayment. onCreate requires
 * BaseActivity to hold an order id, reload name, image and amount; if any is null, a redirect
 * dialog sends the user back to MainTabActivity. Otherwise the shared reload-object list is
 * reduced to a single ReloadObject built from those values and bound to the ListView through
 * PaymentAdapter2MR. The continue button sets store type "2" before opening ActivityPayment.
 */
package com.pelneno.mobilereload.mycelcom.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.controller.Functions;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.BaseActivity;
import com.pelneno.mobilereload.mycelcom.MainTabActivity;
import com.pelneno.mobilereload.mycelcom.PaymentAdapter2MR;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;
import com.pelneno.mobilereload.mycelcom.data.ReloadObject;

public class ActivityChoice extends BaseActivity {
    DBHelper db=new DBHelper(this);
    private TextView tvOrder;
    private Button btnWith;
    private RelativeLayout btnWithout;
    private ListView listview;
    private PaymentAdapter2MR paymentSummaryAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myreload_choice);

        btnWithout = findViewById(R.id.btn01_continue2);
        btnWith = findViewById(R.id.btn01_continue1);
        tvOrder = findViewById(R.id.tv01_order);
        listview = findViewById(R.id.listView1);

        // Registered before the null checks, so the button is wired even when the redirect dialog
        // is shown.
        btnWithout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStoreType("2");
                Intent data = new Intent(ActivityChoice.this,ActivityPayment.class );
                // Finishes any activities above an existing ActivityPayment in the task rather
                // than stacking another copy.
                data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(data);
            }
        });

        // A single null among the four values is enough to skip building the summary and show the
        // redirect dialog.
        if (getStoreOrderID() == null || getReloadName() == null ||
                getReloadImage() == null || getReloadAmt() == null) {
            exitByBackKey();
        }
        else {
            tvOrder.setText("Order ID : " + getStoreOrderID());

            // Emptying the shared list first means it holds exactly the current reload, even if an
            // earlier visit left entries in it.
            if (getReloadObjectList().size() > 0){
                getReloadObjectList().clear();
            }
            ReloadObject rObject = new ReloadObject();
            rObject.setReloadName(getReloadName());
            rObject.setReloadImage(getReloadImage());
            rObject.setReloadAmt(getReloadAmt());

            getReloadObjectList().add(rObject);
            paymentSummaryAdapter = new PaymentAdapter2MR(ActivityChoice.this,R.layout.payment2_mr, getReloadObjectList());
            listview.setAdapter(paymentSummaryAdapter);
            Functions.setListViewHeightBasedOnChildren(listview);
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so OK is the only way out. OK
     * opens MainTabActivity with CLEAR_TOP and finishes this activity.
     */
    protected void exitByBackKey() {

        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_msg_redirect)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent data = new Intent(ActivityChoice.this,MainTabActivity.class );
                        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(data);
                        finish();
                    }
                })

                .show();

    }
}
