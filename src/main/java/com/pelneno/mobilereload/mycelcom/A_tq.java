/*
 * Shows the result of a top-up payment. It reads the order details from string extras on the
 * launching intent, and each one becomes an empty string when it is absent. onCreate branches on
 * PaymentStatus. A value of "false" opens a contact dialog. A value of "00" records the order,
 * fetches the PIN and serial number, may apply a voucher, and then picks one of two success
 * dialogs by ReloadStatus. Any other value shows the failure dialog and may release reserved
 * stock. Three AsyncTask classes make the network calls off the UI thread. The shared reply field
 * decides success or failure in the alert methods and in the telco "5" styling.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.controller.Functions;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;
import com.pelneno.mobilereload.mycelcom.webservices.GetReloadDetails;
import com.pelneno.mobilereload.mycelcom.webservices.UnlockAStock;
import com.pelneno.mobilereload.mycelcom.webservices.UseVoucherCodeSoapApi;

import java.text.DecimalFormat;

public class A_tq extends BaseActivity {
	String ExpiredDate,Serialno,PInNo;
	LinearLayout llPinNumber,ll_serial_number_container;
	TextView tvPinSNum, tvExpDate, tvPinNum, txtSerialNumber;
	LinearLayout Telco_layout,detailLayout;
	TextView thankyou1,thankyou2,telconame,TransactionNumbers,AmountT,MobileT,Textdate,tvShowTelco;
	TextView setvoucherCode,voucherCode,ordrID,moreinfo;
	ImageView ISRVE,btnCtlr5,imgIcon,imgLine,imgLine1;
	String response = "",responseunlock="",responsVoucher="";
	String reloadauto ="";
	String responses="";
	/**
	 * Starts at 91 and becomes 0 only when PaymentStatus is "00". Every success check in this
	 * class compares it with 0, so any other value follows the unsuccessful path.
	 */
	int reply=91;
	RelativeLayout exit,relHistory;
	String phoneNumber,PriceAddService,dates,topupAmt,productID,TransactionNumber,datetran,
	PaymentStatus,strType,ReloadStatus,strOrder,telco,service,suces;
	String ProductTelcoName;
	String slock;
	String android_id;
	String serial,unique;
	String device_model;
	String device_verso;
	String pinNumber,pinExpiredDate,pinSerialNumber;
	String autoReloadStatus;
	private LinearLayout relativeLayout;
	private Bitmap myBitmap;
	/**
	 * Created at field initialisation with the activity as its context. It is used only to store
	 * the successful order in onCreate.
	 */
	DBHelper dbHistory = new DBHelper(this);
	/**
	 * Starts true and is cleared before the first status dialog in the "00" branch, so that dialog
	 * is chosen at most once for each activity instance.
	 */
	private boolean checkCallpaymentStatus=true;
	private boolean requestedTwice = false;
	String UserEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_thank_you);
		exit = findViewById(R.id.exit);
		relHistory = findViewById(R.id.relHistory);
		ordrID=findViewById(R.id.oderidtxt);
		voucherCode = findViewById(R.id.vouchertext);
		setvoucherCode=findViewById(R.id.vouchertxt);
		moreinfo = findViewById(R.id.moreinfo);
		ISRVE =findViewById(R.id.ImageView033);
		imgLine = findViewById(R.id.ImageView02);
		imgIcon = findViewById(R.id.ImageView01);
		Telco_layout=findViewById(R.id.ScrollView01);
		detailLayout = findViewById(R.id.detailLayout);

		thankyou1=findViewById(R.id.TextView01);
		thankyou2=findViewById(R.id.TextView02);
		telconame=findViewById(R.id.telcotxt);
		TransactionNumbers=findViewById(R.id.tranIDtxt);
		AmountT=findViewById(R.id.reloadtxt);
		MobileT=findViewById(R.id.mobiletxt);
		Textdate=findViewById(R.id.datetxt);
		imgIcon.setImageResource(R.drawable.thank_you_icon);
		imgLine.setImageResource(R.drawable.line_orange);


		tvPinSNum = findViewById(R.id.tv_pin_sn);
		tvExpDate = findViewById(R.id.tv_exp_date);
		tvPinNum = findViewById(R.id.tv_pin_num);
		llPinNumber = findViewById(R.id.pinlay);
		ll_serial_number_container = findViewById(R.id.ll_serial_number_container);
		txtSerialNumber = findViewById(R.id.txt_serial_number);
		// ANDROID_ID and Build.SERIAL are joined into unique only when both are non-null;
		// otherwise unique stays null.
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		serial = android.os.Build.SERIAL;
		if (android_id != null && serial != null) {
			unique = android_id + serial;
		}
		device_model = android.os.Build.MODEL;
		device_verso = android.os.Build.VERSION.RELEASE;
		strType="2";
		// Every extra below follows the same rule: a missing key gives an empty string instead of
		// null. This lets later calls such as equalsIgnoreCase run on these fields without a null
		// check.
		Intent topupIntent = getIntent();

		if(topupIntent.getStringExtra("PhoneNumber")!=null){
			phoneNumber=topupIntent.getStringExtra("PhoneNumber");
		}else{
			phoneNumber="";
		}
		if(topupIntent.getStringExtra("PriceAddService")!=null){
			PriceAddService=topupIntent.getStringExtra("PriceAddService");
		}else{
			PriceAddService="";
		}
		if(topupIntent.getStringExtra("YourKeyName")!=null){
			topupAmt=topupIntent.getStringExtra("YourKeyName");
		}else{
			topupAmt="";
		}
		if(topupIntent.getStringExtra("product")!=null){
			productID=topupIntent.getStringExtra("product");
		}else{
			productID="";
		}
		if(topupIntent.getStringExtra("transactionNumbers")!=null){
			TransactionNumber=topupIntent.getStringExtra("transactionNumbers");
		}else{
			TransactionNumber="";
		}
		if(topupIntent.getStringExtra("datetrans")!=null){
			datetran=topupIntent.getStringExtra("datetrans");
		}else{
			datetran="";
		}

		if(topupIntent.getStringExtra("orderID")!=null){
			strOrder=topupIntent.getStringExtra("orderID");
		}else{
			strOrder="";
		}
		if(topupIntent.getStringExtra("service")!=null){
			service=topupIntent.getStringExtra("service");
		}else{
			service="";
		}

		if(topupIntent.getStringExtra("PaymentStatus")!=null){
			PaymentStatus=topupIntent.getStringExtra("PaymentStatus");
		}else{
			PaymentStatus="";
		}

		if(topupIntent.getStringExtra("reloadstatus")!=null){
			ReloadStatus=topupIntent.getStringExtra("reloadstatus");
		}else{
			ReloadStatus="";
		}

		if(topupIntent.getStringExtra("Slock")!=null){
			slock=topupIntent.getStringExtra("Slock");
		}else{
			slock="";
		}

		if(topupIntent.getStringExtra("Telco")!=null){
			telco=topupIntent.getStringExtra("Telco");
		}else{
			telco="";
		}
		if(topupIntent.getStringExtra("TelcoName")!=null){
			ProductTelcoName=topupIntent.getStringExtra("TelcoName");
		}else{
			ProductTelcoName="";
		}

		if(topupIntent.getStringExtra("PInnumber")!=null){
			PInNo=topupIntent.getStringExtra("PInnumber");
		}else{
			PInNo="";
		}

		if(topupIntent.getStringExtra("Pinexpireddate")!=null){
			ExpiredDate=topupIntent.getStringExtra("Pinexpireddate");
		}else{
			ExpiredDate="";
		}

		if(topupIntent.getStringExtra("Serialno")!=null){
			Serialno=topupIntent.getStringExtra("Serialno");
		}else{
			Serialno="";
		}
		if(topupIntent.getStringExtra("pinNumber")!=null){
			pinNumber=topupIntent.getStringExtra("pinNumber");
		}else{
			pinNumber="";
		}
		if(topupIntent.getStringExtra("pinExpiredDate")!=null){
			pinExpiredDate=topupIntent.getStringExtra("pinExpiredDate");
		}else{
			pinExpiredDate="";
		}
		if(topupIntent.getStringExtra("pinSerialNumber")!=null){
			pinSerialNumber=topupIntent.getStringExtra("pinSerialNumber");
		}else{
			pinSerialNumber="";
		}
		if(topupIntent.getStringExtra("autoReloadStatus")!=null){
			autoReloadStatus=topupIntent.getStringExtra("autoReloadStatus");
		}else{
			autoReloadStatus="";
		}

		Textdate.setText(datetran);
		tvShowTelco = findViewById(R.id.tv1);
		tvShowTelco.setText(ProductTelcoName);
		ordrID.setText(strOrder);
		// Opens a fixed web page in whatever browser handles ACTION_VIEW with the BROWSABLE
		// category.
		moreinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newsId = "http://www.topup-vendor.example/";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(newsId));
				startActivity(intent);
			}
		});
		// Each branch below calls one of the three alert methods, and those methods also bind the
		// exit button. As a result, exit is bound whichever status arrives.
		if(PaymentStatus!=null){
			// The literal string "false" marks a payment that could not be processed. It leads
			// only to the contact dialog; no order is stored and no lookup runs.
			if(PaymentStatus.equalsIgnoreCase("false")){//Unsuccess
				showStatusAlert2();
			}else if(PaymentStatus.equalsIgnoreCase("00")){//Success
				// Integer.parseInt("00") gives 0, which is the success value that showStatusAlert,
				// showStatusAlert3 and the telco "5" block test for.
				reply=Integer.parseInt(PaymentStatus);
				//Upload order to local DB in order to display subsequently, once: not again when the screen is recreated.
				if(savedInstanceState == null)
					dbHistory.addOrder(strOrder, "Celcom",datetran, topupAmt,getString(R.string.order_status_success));
				// The lookup uses the order ID already shown in ordrID, which is strOrder from the
				// intent. It runs on every creation of the screen, including recreation, unlike
				// the database insert above.
				new GetReloadDetailsAAPI(ordrID.getText().toString()).execute();
				if(savedInstanceState == null && !getVoucherCode().equalsIgnoreCase(""))//if got apply the voucher
					new callVoucherCodeSoapApi().execute();
				// A ReloadStatus of "false" gives the plain success dialog. Any other value,
				// including an empty one, gives the dialog saying the number will be reloaded
				// automatically.
				if (checkCallpaymentStatus) {
					checkCallpaymentStatus = false;

					if (ReloadStatus.equalsIgnoreCase("false")) {
						showStatusAlert();
					} else {
						showStatusAlert3();
					}
				}
			} else {
				// For a status other than "false" or "00", the PIN row is hidden. showStatusAlert
				// then takes its unsuccessful branch because reply is still 91.
				llPinNumber.setVisibility(View.GONE);

				showStatusAlert();
				// Stock is released only when the device is online and an Slock value was passed;
				// otherwise nothing is sent.
				if (Functions.isOnline(this))
				{
					if(slock != null && !slock.equalsIgnoreCase(""))
					{
						// for unlock S.Stock
						new AsyncUnlockAStock().execute("");
					}
				}
			}

		}

		// Restyling applies only to telco "5". Other telcos keep the layout's default look apart
		// from the texts set earlier.
		if(PaymentStatus!=null && telco.equalsIgnoreCase("5")){
			if(reply==0){//success
				Telco_layout.setBackgroundResource(R.drawable.bgpage);
				thankyou1.setTextColor(getResources().getColor(R.color.black));
				thankyou2.setTextColor(getResources().getColor(R.color.black));
				detailLayout.setVisibility(View.VISIBLE);
				TransactionNumbers.setTextColor(getResources().getColor(R.color.orange));
				AmountT.setTextColor(getResources().getColor(R.color.orange));
				MobileT.setTextColor(getResources().getColor(R.color.orange));
				TransactionNumbers.setText(TransactionNumber);
				AmountT.setText("RM"+topupAmt);
				MobileT.setText(phoneNumber);
				telconame.setText(ProductTelcoName);
				telconame.setTypeface(null, Typeface.BOLD);
				MobileT.setTypeface(null, Typeface.BOLD);
				AmountT.setTypeface(null, Typeface.BOLD);
				TransactionNumbers.setTypeface(null, Typeface.BOLD);
				Textdate.setTypeface(null, Typeface.BOLD);
			}else{
				// The message ends with two platform line separators to leave blank space below
				// it.
				thankyou2.setText("Your Payment was unsuccessful."+System.getProperty("line.separator")+System.getProperty("line.separator"));
				TransactionNumbers.setVisibility(View.VISIBLE);
				AmountT.setVisibility(View.VISIBLE);
				MobileT.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.VISIBLE);
				AmountT.setText("RM"+topupAmt);
				MobileT.setText(phoneNumber);
				telconame.setText(ProductTelcoName);
				telconame.setTextColor(getResources().getColor(R.color.orange));
				TransactionNumbers.setText(TransactionNumber);
				Telco_layout.setBackgroundResource(R.drawable.bgpage);
				thankyou1.setTextColor(getResources().getColor(R.color.black));
				thankyou2.setTextColor(getResources().getColor(R.color.black));
				TransactionNumbers.setTextColor(getResources().getColor(R.color.orange));
				AmountT.setTextColor(getResources().getColor(R.color.orange));
				MobileT.setTextColor(getResources().getColor(R.color.orange));
			}

		}

		// CLEAR_TOP brings back an existing MainActivity in the task and removes the activities
		// above it, instead of stacking a new one.
		relHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(A_tq.this, MainActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(data);
			}
		});

		/*
		 * Prompt user to provide permission to write to storage of external devices for Android 6.0*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			BaseActivity.checkStorageRequestPermissions(A_tq.this);
		}
	}



	/**
	 * Draws the view into a new ARGB_8888 bitmap of its measured size. A null view gives null. A
	 * view not yet measured has a width or height of 0, so createBitmap throws; that is caught and
	 * logged, and null is returned.
	 */
	public static Bitmap captureScreen(View v) {
		Bitmap screenshot = null;
		try {

			if(v!=null) {
				screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			}
		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
		}
		return screenshot;
	}

	/**
	 * When called from the UI thread, as onCreate does, runOnUiThread runs the block immediately.
	 * The dialog is not cancelable, so only its OK button closes it.
	 */
	public void showStatusAlert(){
		if(reply==0){
			runOnUiThread(new Runnable() {
				public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(A_tq.this);
						builder.setMessage("Your payment was successful.")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The screenshot covers the screnshoot layout, looked up
										// when OK is pressed. By then the layout is attached and
										// measured.
										relativeLayout = findViewById(R.id.screnshoot);
										if(!(BaseActivity.checkStorageRequestPermissions(A_tq.this)))
										{
											BaseActivity.checkStorageRequestPermissions(A_tq.this);

										}
										// The snapshot gets datetran along with the layout, and
										// the user is then told that the image was saved to the
										// gallery.
										Functions.SnapShot(A_tq.this, datetran, relativeLayout);
										Functions.showCustomDialog(A_tq.this, "A screenshot of this confirmation page has been saved in your photo gallery for futher reference.");
									}
								});

						AlertDialog alert = builder.create();
						// Showing a dialog on a finishing activity can fail, so the dialog appears
						// only while the activity is still alive.
						if (!A_tq.this.isFinishing()) {
							alert.show();
						}
				}

			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_tq.this);
					builder.setMessage("Your payment was unsuccessful.") 
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					if (!A_tq.this.isFinishing()) {
						alert.show();
					}
				}
			});

		}

		// The exit button is bound here rather than in onCreate. It opens MainTabActivity with
		// CLEAR_TOP and finishes this screen, so the back stack does not return here.
		exit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent data = new Intent(A_tq.this, MainTabActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(data);
				finish();
			}
		});
	}

	/**
	 * Used for the "false" status. Neither button ends the dialog without an action: "Call Later"
	 * leaves for MainTabActivity, and "Call Now" opens the dialer.
	 */
	public void showStatusAlert2(){
		runOnUiThread(new Runnable() {
			public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_tq.this);
					builder.setMessage("We are unable to process your request, please contact Customer Service at +603-12345678")
							.setCancelable(false)
							.setNegativeButton("Call Later", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent i = new Intent(A_tq.this, MainTabActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});
					builder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// ACTION_DIAL only fills in the number in the dialer, so no call
							// permission is needed and the user still places the call.
							Intent call = new Intent(Intent.ACTION_DIAL);
							call.setData(Uri.parse("tel:" + "03-12345678"));
							startActivity(call);
						}
					});
					AlertDialog alert = builder.create();

					if (!A_tq.this.isFinishing()) {
						alert.show();
					}
			}

		});

		exit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent data = new Intent(A_tq.this, MainTabActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(data);
				finish();
			}
		});
	}

	/*
	 * Back navigation is disabled on this screen.
	 * */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Fetches the PIN and serial number for one order and shows them. A progress dialog stays up
	 * for the whole request.
	 */
	public class GetReloadDetailsAAPI extends AsyncTask<Void,Void,String>{
		private ProgressDialog progressDialog;
		private String OrderID;

		GetReloadDetailsAAPI(String OrderID)
		{
			this.OrderID=OrderID;
		}
		@Override
		protected void onPreExecute() {
			// The dialog has no cancel option passed, so it blocks the screen until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(A_tq.this, "", getResources().getString(R.string.check_balance_dialog));
		}

		@Override
		protected String doInBackground(Void... params) {
			GetReloadDetails request = new GetReloadDetails();
			// Runs on a background thread. Whatever getStatus returns, including null, is passed
			// unchanged to onPostExecute.
			String res = request.getStatus(OrderID);
			return res;
		}

		@Override
		protected void onPostExecute(String orderDetails) {
			progressDialog.dismiss();

			try {
				if(orderDetails != null)
				{
					Log.e("getOrder",orderDetails);

					// For example, a reply of "123456,SN001" gives strings[0]="123456" for the PIN
					// and strings[1]="SN001" for the serial number. Parts after the second are
					// ignored.
					String[] strings = orderDetails.split(",");

					// Expects "pinNumber,serialNumber"
					if (strings.length >= 2) {
						tvPinNum.setText(strings[0]);
						txtSerialNumber.setText(strings[1]);
						llPinNumber.setVisibility(View.VISIBLE);
						ll_serial_number_container.setVisibility(View.VISIBLE);
					} else {
						// A reply with no comma gives a single part and lands here, showing the
						// failed-PIN message while the payment itself stays successful.
						new AlertDialog.Builder(A_tq.this).setMessage(getResources().getString(R.string.succes_failedpin)).
								setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), null).create().show();
					}
				}else
				{
					// A null reply shows the contact-customer-service message and leaves the PIN
					// rows in their current state.
					new AlertDialog.Builder(A_tq.this).setMessage(getResources().getString(R.string.call_customer_service)).
							setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), null).create().show();
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}




	/**
	 * Applies the customer's voucher to this order through the voucher service. It runs only on
	 * the first creation when a voucher code is present.
	 */
	class callVoucherCodeSoapApi extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		DecimalFormat form;
		String response ="";

		@Override
		protected void onPreExecute() {
			// The last argument false makes the progress dialog non-cancelable, so it stays until
			// the call ends.
			progressDialog = ProgressDialog.show(A_tq.this, "", "Loading...", true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			String theResult = "";

			try {
				// The pre-voucher amount is parsed as a double and formatted with two decimals:
				// "10" becomes "10.00" and "5.5" becomes "5.50".
				form = new DecimalFormat("0.00");
					UseVoucherCodeSoapApi com = new UseVoucherCodeSoapApi();
					// Any exception, including a NumberFormatException from a non-numeric amount,
					// is caught and leaves theResult as "", which onPostExecute treats as no
					// connection.
					theResult = com.callAPI(getEmail_customer(), getVoucherCode(), form.format(Double.parseDouble(getBeforVoucherAmount())), getStoreOrderID(), getAgreedPhoneNumber(),TransactionNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return theResult;
		}

		@Override
		protected void onPostExecute(String theResult) {
			super.onPostExecute(theResult);
			progressDialog.dismiss();

			// An empty result, whether from a failure or an empty reply, shows the shared
			// no-connection dialog.
			if (theResult.equals("")) {
				Functions.showNoConnectionDialog(A_tq.this);
			}
			else if (theResult != null) {
				Log.e("Response alert",theResult);
				form = new DecimalFormat("0.00");
				// A non-empty reply is logged and split on commas, but no view or state is changed
				// from it.
				String[] strings = theResult.split(",");
				if (strings.length != 0) {

				}

			} else {
				new AlertDialog.Builder(A_tq.this)
						.setCancelable(true)
						.setMessage(theResult)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).show();
			}
		}

	}



	/**
	 * Sends the Slock value to the unlock service in the background. The reply goes into the
	 * activity field responseunlock.
	 */
	private class AsyncUnlockAStock extends AsyncTask<String, Void, Void> {// unlocks the stock reserved under slock

		ProgressDialog progressDialog;


		@Override
		protected Void doInBackground(String... params) {

			UnlockAStock com = new UnlockAStock();
			// AsyncTask makes this field write visible in onPostExecute, which runs on the UI
			// thread after doInBackground returns.
			responseunlock = com.getRequest(slock);

			return null ;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed whatever the reply is; a null reply changes nothing
			// else.
			progressDialog.dismiss();
			if(responseunlock!=null)
			{
			}
		}

		@Override
		protected void onPreExecute() {
			// The fourth argument true lets the user cancel the dialog, unlike the dialogs in the
			// other two tasks.
			progressDialog = ProgressDialog.show(A_tq.this, "", "Loading...", true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Works like showStatusAlert. The difference is that the success text says the number will be
	 * reloaded automatically; it is chosen when ReloadStatus is anything other than "false".
	 */
	public void showStatusAlert3(){
		if(reply==0){
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_tq.this);
					builder.setMessage("Your payment was successful, Your mobile number will be reloaded automatically, Please Check Your Balance")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Pressing OK saves the same screenshot as in showStatusAlert:
									// the screnshoot layout, saved with datetran, followed by the
									// gallery notice.
									relativeLayout = findViewById(R.id.screnshoot);
									if(!(BaseActivity.checkStorageRequestPermissions(A_tq.this)))
									{
										BaseActivity.checkStorageRequestPermissions(A_tq.this);

									}
									Functions.SnapShot( A_tq.this, datetran, relativeLayout);
									Functions.showCustomDialog( A_tq.this, "A screenshot of this confirmation page has been saved in your photo gallery for futher reference.");

								}
							});

					AlertDialog alert = builder.create();
					if (!A_tq.this.isFinishing()) {
						alert.show();
					}
				}

			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_tq.this);
					builder.setMessage("Your payment was unsuccessful.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					// As in the other alert methods, the dialog is skipped when the activity is
					// already finishing.
					if (!A_tq.this.isFinishing()) {
						alert.show();
					}
				}
			});

		}

		// Rebinds exit in the same way as the other alert methods: it clears back to
		// MainTabActivity and closes this screen.
		exit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent data = new Intent(A_tq.this, MainTabActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(data);
				finish();
			}
		});
	}

}
