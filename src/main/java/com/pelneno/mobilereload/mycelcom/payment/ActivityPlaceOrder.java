/*
 * Shows the order summary before payment and lets the user apply a voucher to it. onCreate reads
 * the stored total and card choice, shows the total as "RM" with two decimals, and shows or hides
 * sections by store type. Verifying a coupon runs a SOAP call on a background task. Its reply sets
 * deducted_amount, the amount to be charged, while totalAmount keeps the undiscounted total.
 * Removing the coupon resets deducted_amount to totalAmount. Placing the order either skips
 * payment when an applied voucher brings the charge to "0.00", or stores deducted_amount as the
 * total and opens the payment web page.
 */
package com.pelneno.mobilereload.mycelcom.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.controller.Functions;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.A_tq;
import com.pelneno.mobilereload.mycelcom.BaseActivity;
import com.pelneno.mobilereload.mycelcom.MainTabActivity;
import com.pelneno.mobilereload.mycelcom.webservices.UserDeductVoucherAmountSoapApi;
import com.pelneno.mobilereload.mycelcom.webservices.VoucherCodeWS;

import java.text.DecimalFormat;

public class ActivityPlaceOrder extends BaseActivity{
	TextView tvShowShip,tvShowBill,tbShowPayment,tvShowEmail,tvTotal,tvEditBill,tvEditShip,tvEditPayment;
	RelativeLayout btnPlace,layout01,layout02,layout03,layout04,layoutStep2,layoutStep3;
	DecimalFormat form;
	View line1,line2,line3,line4;
	EditText etCouponCode;
	private TextView tv_verify;
	private ImageView iv_remove_coupon;
	String response = "";
	/**
	 * Sent as the discount type to VoucherCodeWS by RequestVoucher.
	 */
	String discountType = "1";
	String requestStatus = "";
	/**
	 * Set from the trimmed coupon field when the user taps verify. A non-empty value sends the
	 * place button into one of its voucher branches.
	 */
	String voucherCode = "";
	String price = "";
	String priceAfterDisc = "";
	LinearLayout llCouponForm;
	/**
	 * Read once in onCreate and not changed afterwards. Coupon removal and failed vouchers restore
	 * the charged amount from it.
	 */
	private String totalAmount = ""; 
	/**
	 * Stays empty until a voucher reply, a coupon removal or placing an order without a voucher
	 * sets it. goToUPayPage stores this value as the total.
	 */
	private String deducted_amount = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		BaseActivity.checkStorageRequestPermissions(this);
		btnPlace = findViewById(R.id.btn03_place);

		layoutStep2 = findViewById(R.id.layoutstep2);		
		layoutStep3 = findViewById(R.id.layoutstep3);

		llCouponForm = findViewById(R.id.ll_coupon_form);
		
		tvEditShip = findViewById(R.id.tv03_shipedit);
    	tvEditBill = findViewById(R.id.tv03_billedit);
    	tvEditPayment = findViewById(R.id.tv03_payedit);
    	tvShowShip = findViewById(R.id.tv03_ship);
    	tvShowBill = findViewById(R.id.tv03_bill);
    	tbShowPayment = findViewById(R.id.tv03_payment);
    	tvShowEmail = findViewById(R.id.tv03_Email);
    	tvTotal = findViewById(R.id.tv03_total);

    	etCouponCode = findViewById(R.id.et_coupon_code);
    	tv_verify = findViewById(R.id.tv_verify);
    	iv_remove_coupon = findViewById(R.id.iv_remove_coupon);
    	
		totalAmount = getTotalAmount();
		// isValidAmount rejects null, "" and any value that parses to zero, such as "0.00". Those
		// cases show the redirect dialog instead of a total.
		if(isValidAmount(totalAmount)) {
			// Also creates the formatter that the zero-charge branch of the place button reuses.
			// For example, "12.5" is shown as "RM12.50".
			form = new DecimalFormat("0.00");
			tvTotal.setText("RM"+form.format(Double.parseDouble(getTotalAmount())));
		} else {
			exitByBackKey();
		}

    	layout01 = findViewById(R.id.layoutShip);
    	layout02 = findViewById(R.id.layoutShipWord);
    	layout03 = findViewById(R.id.layoutBill);
    	layout04 = findViewById(R.id.layoutBillWord);

		line1 = findViewById(R.id.line2);
		line2 = findViewById(R.id.line4);
		line3 = findViewById(R.id.line5);
		line4 = findViewById(R.id.line6);
		
		tvShowEmail.setText(getEmail_customer());

	    // Store type "3" shows the shipping and billing rows, their separator lines and the step 3
	    // header. Any other value, such as the "2" set by ActivityShowFee, hides them and shows
	    // the step 2 header.
	    if(getStoreType().equalsIgnoreCase("3")){
	    	   layout01.setVisibility(View.VISIBLE);
	    	   layout02.setVisibility(View.VISIBLE);
	    	   layout03.setVisibility(View.VISIBLE);
	    	   layout04.setVisibility(View.VISIBLE);
	    	   line1.setVisibility(View.VISIBLE);
	    	   line2.setVisibility(View.VISIBLE);
	    	   line3.setVisibility(View.VISIBLE);
	    	   line4.setVisibility(View.VISIBLE);

	    	   layoutStep3.setVisibility(View.VISIBLE);
	    	   layoutStep2.setVisibility(View.GONE);
	       }else{
	    	   layout01.setVisibility(View.GONE);
	    	   layout02.setVisibility(View.GONE);
	    	   layout03.setVisibility(View.GONE);
	    	   layout04.setVisibility(View.GONE);
	    	   line1.setVisibility(View.GONE);
	    	   line2.setVisibility(View.GONE);
	    	   line3.setVisibility(View.GONE);
	    	   line4.setVisibility(View.GONE);

	    	   layoutStep2.setVisibility(View.VISIBLE);
	    	   layoutStep3.setVisibility(View.GONE);
	       }
		    
		tvEditPayment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent obj = new Intent(ActivityPlaceOrder.this,ActivityPayment.class);
            	obj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(obj);
			}
		});
		// With no stored card choice, the redirect dialog offers a return to the main tab.
		if(getCardChoice()!=null) {
			tbShowPayment.setText(getCardChoice());
		} else {
			exitByBackKey();
		}
				
		btnPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
        public void onClick(View arg0) {
			
			// There are three cases. A voucher code was entered and the charged amount is exactly
			// "0.00": payment is skipped. No code was entered: the full total is charged,
			// reformatted so that "12.5" becomes "12.50". Otherwise the amount from the voucher
			// reply goes to payment.
			if(!voucherCode.equalsIgnoreCase("")
					&& deducted_amount.equalsIgnoreCase("0.00")) {
				Intent intObj2 = new Intent(getApplicationContext(), A_tq.class);
				// Passes the undiscounted total, not deducted_amount, along with empty order
				// fields and 1001 as both payment status and telco.
				intObj2.putExtra("YourKeyName", form.format(Double.parseDouble(totalAmount)));
				intObj2.putExtra("product", "");
				intObj2.putExtra("PhoneNumber", getAgreedPhoneNumber());
				intObj2.putExtra("transactionNumbers", "");
				intObj2.putExtra("datetrans", "");
				intObj2.putExtra("orderID", "");
				intObj2.putExtra("Slock", "");
				intObj2.putExtra("service", "");
				intObj2.putExtra("PaymentStatus", "1001");
				intObj2.putExtra("Telco", "1001");
				intObj2.putExtra("PriceAddService", "");
				intObj2.putExtra("TelcoName", getAgreedTelcoName());
				intObj2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intObj2.putExtra("EXIT", true);
				startActivity(intObj2);
			} else if(voucherCode.equalsIgnoreCase("")) {
				form = new DecimalFormat("0.00");
				deducted_amount = totalAmount;
				setTotalAmount(form.format(Double.parseDouble(deducted_amount)));
				goToUPayPage();
			} else {
				goToUPayPage();
			}
            }    
        }); 


		tv_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voucherCode  = etCouponCode.getText().toString().trim();
				// An empty code only shows a dialog whose OK refocuses the field. Any other code
				// starts the SOAP verification task.
				if(voucherCode.equalsIgnoreCase("")) {
					new AlertDialog.Builder(ActivityPlaceOrder.this)
							.setCancelable(true)
							.setMessage(getResources().getString(R.string.coupon_code_empty))
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									etCouponCode.requestFocus();
								}} ).show();

				} else {
					new callDeductVoucherAmountSoapApi().execute();
				}
			}
		});


		iv_remove_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponCodeRemoved();
			}
		});
	}


/**
 * Opens a dialog that cannot be cancelled. Its OK opens MainTabActivity with CLEAR_TOP and
 * finishes this screen.
 */
protected void exitByBackKey() {
	  new AlertDialog.Builder(this)
      .setCancelable(false)
      .setMessage( R.string.error_msg_redirect )
      .setPositiveButton( "OK",
              new DialogInterface.OnClickListener()  {
                  public void onClick(
                      DialogInterface arg0, int arg1 ) {
                        Intent obj1 = new Intent( ActivityPlaceOrder.this, MainTabActivity.class );
                        obj1.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        startActivity(obj1);
                        finish(); }}).create().show();
} 

/**
 * Shows a dialog that cannot be cancelled and whose OK button only dismisses it. RequestVoucher
 * uses it to report results.
 */
private void showVoucherDialogUpdate(String dialogTitle, String dialogMessage){
	new AlertDialog.Builder( this )
	.setCancelable( false )
	.setTitle(dialogTitle )
	.setMessage( dialogMessage )
	.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int which ) {
		}
	} ).show();
}

/**
 * Checks null and "" before parsing, so those inputs return false. A non-numeric string such as
 * "abc" throws NumberFormatException.
 */
private boolean isValidAmount(String amount) {
	return (amount != null
			&& !amount.equalsIgnoreCase("")
			&& Double.parseDouble(amount) != 0.0);
}

/**
 * Sends the customer email, the agreed phone number, the voucher code, the two-decimal total and
 * the order id. Any exception leaves the result empty.
 */
class callDeductVoucherAmountSoapApi extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	String response = "";

	/**
	 * The progress dialog is indeterminate and cannot be cancelled. onPostExecute dismisses it.
	 */
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(ActivityPlaceOrder.this, "", "Loading...", true, false);
	}

	@Override
	protected String doInBackground(String... params) {
		String theResult = "";
		try {
			// The stored total is reformatted before sending, so "12.5" goes out as "12.50".
			form = new DecimalFormat("0.00");
			UserDeductVoucherAmountSoapApi soapApi = new UserDeductVoucherAmountSoapApi();
			theResult = soapApi.callAPI(getEmail_customer(), getAgreedPhoneNumber(), voucherCode,
					form.format(Double.parseDouble(getTotalAmount())), getStoreOrderID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theResult;
	}

	protected void onPostExecute(String theResult) {
		super.onPostExecute(theResult);
		progressDialog.dismiss();
		// An empty result means the call threw or returned nothing, and the user sees the
		// no-connection dialog. Any other text is parsed by couponCodeAdded.
		if(theResult.equals("") ) {
			Functions.showNoConnectionDialog(ActivityPlaceOrder.this);
		} else {
			Log.e("Response alert", theResult);
			couponCodeAdded(theResult);
		}
	}

}

/**
 * When offline, the user stays on this screen. When online, deducted_amount becomes the stored
 * total and the payment web page opens. finish() removes this screen, so back does not return to
 * it.
 */
private void goToUPayPage() {
	BaseActivity.checkStorageRequestPermissions(this);
	if(!Functions.isOnline(ActivityPlaceOrder.this)) {
		Functions.showNoConnectionDialog(ActivityPlaceOrder.this);
	} else {
		setTotalAmount(deducted_amount);
		Intent obj = new Intent(ActivityPlaceOrder.this, ActivityUpayMobilePaymentWeb.class);
		obj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(obj);
		finish();
	}
}

private void couponCodeAdded(String _deducted_amount) {
	try {
		// This exact reply, matched ignoring case, keeps the full total and shows the reply text
		// as the message.
		if (_deducted_amount.equalsIgnoreCase("Voucher doesn't exist")) {
			deducted_amount = totalAmount;
			new AlertDialog.Builder(ActivityPlaceOrder.this)
					.setCancelable(true)
					.setMessage(_deducted_amount)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							etCouponCode.requestFocus();
						}
					}).show();
		} else {
			Log.e("getOrder", _deducted_amount);
			// The reply is parsed as comma-separated parts. For example, "8.00,2.00" shows RM8.00,
			// charges 8.00, stores 2.00 as the voucher amount and stores totalAmount as the amount
			// before the voucher.
			String[] strings = _deducted_amount.split(",");
			// split drops trailing empty strings, so a reply of only commas such as "," gives zero
			// parts and the "correct coupon code" prompt.
			if (strings.length != 0) {
				// A single part is treated as an error message. The coupon is reset and the text
				// is shown as it arrived.
				if (strings.length == 1) { // error
					deducted_amount = totalAmount;
					couponCodeRemoved();
					new AlertDialog.Builder(ActivityPlaceOrder.this).setMessage(_deducted_amount)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), null).create().show();
				} else {
					// The first part is shown and charged as it arrived, without reformatting to
					// two decimals.
					tvTotal.setText("RM" + strings[0]);
					deducted_amount = strings[0];
					setVoucherAmount(strings[1]);
					setBeforVoucherAmount(totalAmount);
					Toast.makeText(this, "Voucher Code Applied", Toast.LENGTH_SHORT).show();
					iv_remove_coupon.setVisibility(View.VISIBLE);
					tv_verify.setVisibility(View.GONE);

					setVoucherCode(voucherCode);
				}
			} else {
				couponCodeRemoved();
				new AlertDialog.Builder(ActivityPlaceOrder.this).setMessage("Please enter correct coupon code.")
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok), null).create().show();
			}
		}
	} catch (Resources.NotFoundException e1) {
		e1.printStackTrace();
	}
}

/**
 * Restores the undiscounted total on screen and in deducted_amount, swaps the remove icon back to
 * the verify button, and clears the input field.
 */
private void couponCodeRemoved() {
	form = new DecimalFormat("0.00");
	tvTotal.setText("RM" + form.format(Double.parseDouble(totalAmount)));
	iv_remove_coupon.setVisibility(View.GONE);
	tv_verify.setVisibility(View.VISIBLE);
	deducted_amount = totalAmount;
	etCouponCode.setText("");
}


	/**
	 * Queries VoucherCodeWS with the code, order id and discountType. The comma-separated reply
	 * starts with a status. For example, "true,ABC,10.00,8.00" stores code ABC and price 10.00,
	 * then shows RM8.00. Any parse failure, such as a reply with too few parts, is only logged.
	 */
	private class RequestVoucher extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog;
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityPlaceOrder.this,
					getResources().getString(R.string.loading),
					getResources().getString(R.string.validating_voucher_code));
			super.onPreExecute();
		}
		protected Void doInBackground(String... params) {
			VoucherCodeWS vCode = new VoucherCodeWS();
			response = vCode.getVoucher(voucherCode, getStoreOrderID(), discountType);
			return null;
		}
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			try {
				String[] result1 = response.split(",");
				requestStatus = result1[0];
				if (requestStatus.equalsIgnoreCase("false")) {
					String dialogMessage = "";
					// On failure the fourth part holds the reason. "Not found" and
					// "voucherAvailed" map to string resources, and any other text is shown as it
					// arrived.
					if (result1[3].equalsIgnoreCase("Not found")){
						dialogMessage = getResources().getString(R.string.code_not_found);
					} else {dialogMessage = result1[3];}
					if (result1[3].equalsIgnoreCase("voucherAvailed")) {
						dialogMessage = getResources().getString(R.string.voucher_availed);
					}
					String dialogTitle = getResources().getString(R.string.voucher_dialog_title_failed);
					showVoucherDialogUpdate(dialogTitle, dialogMessage);
				} else {
					voucherCode = result1[1];
					price = result1[2];
					priceAfterDisc = result1[3];
					DecimalFormat form = new DecimalFormat("0.00");
					tvTotal.setText("RM" + form.format(Double.parseDouble(priceAfterDisc)));
					String dialogTitle = getResources().getString(R.string.voucher_dialog_title_success);
					String dialogMessage = getResources().getString(R.string.voucher_dialog_message_success)+": RM"+form.format(Double.parseDouble(priceAfterDisc));
					showVoucherDialogUpdate(dialogTitle, dialogMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
