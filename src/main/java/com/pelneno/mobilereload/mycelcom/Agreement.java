/*
 * Shows a terms-of-use screen for a mobile reload. It collects a receipt email and an optional
 * referral code, reserves stock and requests an order before opening the payment choice screen.
 * Values from the launching intent are held in fields and later copied into BaseActivity setters.
 * Continue runs this path: validation, the guide overlay, the "got it" tap, AsyncLockAStock, then
 * AsyncGetORDERid. The stock-lock token in slock is shared by the lock, unlock and order tasks,
 * and cancel releases it only when holdsStockLock reports a held lock.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.controller.Functions;
import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.payment.ActivityChoice;
import com.pelneno.mobilereload.mycelcom.webservices.GetOrderOId;
import com.pelneno.mobilereload.mycelcom.webservices.LockAStock;
import com.pelneno.mobilereload.mycelcom.webservices.UnlockAStock;

public class Agreement extends BaseActivity {
	private RelativeLayout guideShow,gotItButton,conti,cancel;
	private TextView guideMsg,msgText1,msgText2,tvShowTelco,headerTerm;
	private EditText etEmailAddress,etRefCode;
	private LinearLayout pageLayout,refEmailLayout;
	private ImageView lineBtm;
    private CheckBox checkBox1;
	private String productIdTelco,topupAmount,phoneNumber,serviceChargeS,productTelcoName,amountId,telcoID;
	/**
	 * Sent unchanged as the device type in the order request.
	 */
	private final String MOBILE_DEVICE_TYPE = "ANDRIOD";
	private String unlockStock = "" ;
	/**
	 * Stays "0" in the shown code and is what gets stored as the agreed service charge.
	 */
	private	String serviceCharge = "0";
	/**
	 * Holds the lock token returned by LockAStock; the initial "false" counts as no lock in
	 * holdsStockLock, so cancelling before locking skips the unlock call.
	 */
	private	String slock = "false";
	private String otherTelco = "100";
	/**
	 * Opened in AsyncLockAStock.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private String emailAddress = null;
	private String refCode = "";
    /**
     * Mirrors the checkbox and gates the continue handler.
     */
    private boolean checkBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_agrement);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		//get value from previous activity
		Intent intent = getIntent();
		productIdTelco = intent.getStringExtra("Telco");
		topupAmount = intent.getStringExtra("topupAmount");
		amountId = intent.getStringExtra("product");
		phoneNumber = intent.getStringExtra("PhoneNumber");
		serviceChargeS = intent.getStringExtra("service");
		productTelcoName = intent.getStringExtra("TelcoName");
		telcoID = intent.getStringExtra("TelcoID");


		// Stores the top-up amount in BaseActivity as soon as the screen is created, before any
		// validation.
		BaseActivity.setReloadAmt(topupAmount);
		
		//find views
		guideShow = findViewById(R.id.guide);
		gotItButton = findViewById(R.id.gotitbtn);
		conti = findViewById(R.id.cont1);
		cancel = findViewById(R.id.cancel);
		pageLayout = findViewById(R.id.LinearViewBG);
		refEmailLayout = findViewById(R.id.ref_email_layout);
		tvShowTelco = findViewById(R.id.tv1);
		guideMsg = findViewById(R.id.textView1);
		headerTerm = findViewById(R.id.termuse);
		msgText1 = findViewById(R.id.msgText1);
		msgText2 = findViewById(R.id.msgText2);
		etEmailAddress = findViewById(R.id.emailadd);
		etRefCode = findViewById(R.id.referal_code);
		lineBtm = findViewById(R.id.imageViewc);
		checkBox1 = findViewById(R.id.checkBox1);

		tvShowTelco.setText("TERMS OF USE");
		guideMsg.setText(getGuideMessage());
		headerTerm.setText("TERMS OF USE");
        // Continue starts dimmed; the check state applied below decides its final look.
        conti.setAlpha(0.5f);

		// Only telco id "5" gets the orange styling, the notice text and the terms link; other
		// telcos keep the layout's defaults.
		if(productIdTelco.equalsIgnoreCase("5")){
			lineBtm.setImageResource(R.drawable.line_orange);
			pageLayout.setBackgroundResource(R.drawable.bgpage);
			
			String NOTICE_MESSAGE_1 = getResources().getString(R.string.servicecharge);
			String NOTICE_MESSAGE_4 = getResources().getString(R.string.byusingterm)+" "
					+getResources().getString(R.string.boundterm);
			
			// Two line separators in a row leave a blank line between the service-charge notice
			// and the terms notice.
			msgText1.setText(NOTICE_MESSAGE_1+System.getProperty("line.separator")+System.getProperty("line.separator")
					+NOTICE_MESSAGE_4 + System.getProperty("line.separator"));
			msgText2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = "https://reload.example/pages/m_terms_conditions";
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse(url));
					 startActivity(i);
				}
			});
		}

        // The box starts ticked, so continue is enabled and fully opaque on entry.
        checkBox1.setChecked(true);
        checkBtn = true;

        if(checkBtn){
            conti.setEnabled(true);
            conti.setAlpha(1);
        }else{
            conti.setEnabled(false);
            conti.setAlpha(0.5f);
        }



        // Keeps checkBtn, the enabled state and the alpha of continue in step with the box.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBtn = isChecked;
                if(checkBtn) {
                    conti.setEnabled(true);
                    conti.setAlpha(1);
                }else{
                    conti.setEnabled(false);
                    conti.setAlpha(0.5f);
                }

            }
        });
		conti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Fields are read at tap time; trimming turns a whitespace-only email into an
				// empty string, which fails the check below.
				emailAddress = etEmailAddress.getText().toString().trim();
				refCode = etRefCode.getText().toString().trim();
				// The referral code is stored before validation, so it is saved even when the
				// email check fails.
				setREFERAL_CODE(refCode);

				if(checkBtn) {
					if (emailAddress != null && !emailAddress.isEmpty() && Functions.validateEmail(emailAddress)) {
						setEmail_customer(emailAddress);
						if (Functions.isOnline(Agreement.this)) {
							// If any of these four intent values is null or empty, the same
							// no-connection dialog is shown as when the device is offline.
							if (telcoID != null && productIdTelco != null && topupAmount != null && phoneNumber != null
									&& !"".equals(telcoID)
									&& !"".equals(productIdTelco)
									&& !"".equals(topupAmount)
									&& !"".equals(phoneNumber)
									) {

								//Start - SHOW GUIDE
								guideShow.setVisibility(View.VISIBLE);
								// The listener is replaced on every continue tap. Locking starts
								// only after "got it" hides the overlay, so nothing is reserved
								// while the guide is showing.
								gotItButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										guideShow.setVisibility(View.GONE);
										new AsyncLockAStock().execute();
									}
								});

								//End - SHOW GUIDE


							} else {
								Functions.showNoConnectionDialog(Agreement.this);
							}

						} else {
							Functions.showNoConnectionDialog(Agreement.this);
						}
					} else {
						// Reached for an empty email or one that Functions.validateEmail rejects.
						Functions.showCustomDialog(Agreement.this , getResources()
								.getString(R.string.alert_message_enter_email_for_receipt));
					}
				}
			}
		});


		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the screen returns to the main tabs without trying to release a
				// held lock.
				if (Functions.isOnline(Agreement.this)) {
					if(holdsStockLock()){

						new AsyncUnlockStock().execute();

					}else
					{
						goToMainActivity();
					}
					}
				else
				{
					goToMainActivity();
				}

			}
		});

	}

	/**
	 * Case-insensitively, a token counts as held for any non-null value other than "", "anyType{}"
	 * and "false". For example, "false" returns false, and any other text returns true.
	 */
	private boolean holdsStockLock() {
		return slock != null
				&& !slock.equalsIgnoreCase("")
				&& !slock.equalsIgnoreCase("anyType{}")
				&& !slock.equalsIgnoreCase("false");
	}

	/**
	 * CLEAR_TOP removes activities above an existing MainTabActivity, and finish closes this
	 * screen so back does not return to it.
	 */
	private void goToMainActivity()
	{
		Intent intObj = new Intent(getApplicationContext(), MainTabActivity.class);
		intObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intObj);
		finish();
	}


	/**
	 * Joins strings g1 to g9 into three space-separated groups of three, with a blank line between
	 * groups.
	 */
	public String getGuideMessage(){
		return getResources().getString(R.string.g1) +" "+getResources().getString(R.string.g2)+" "+getResources().getString(R.string.g3) 
				+System.getProperty("line.separator")+ System.getProperty("line.separator")
				+getResources().getString(R.string.g4)+" "+getResources().getString(R.string.g5) +" "+getResources().getString(R.string.g6)
				+System.getProperty("line.separator")+ System.getProperty("line.separator")
				+getResources().getString(R.string.g7)+" "+getResources().getString(R.string.g8) +" "+getResources().getString(R.string.g9);	
	}

	/**
	 * The dialog cannot be cancelled, so the user must press OK, which returns to the main tabs
	 * and closes this screen.
	 */
	private void showOutOfStockDialog(){
		new AlertDialog.Builder(Agreement.this)
				.setMessage("We are sorry to inform that the reload amount you have requested is currently out of stock.Kindly please choose other amount. We apologise for the inconvenience caused.")
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intObj = new Intent(getApplicationContext(), MainTabActivity.class);
						intObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intObj);
						finish();
						dialog.dismiss();
					}
				}).create().show();
	}


	/**
	 * Releases the current lock on a background thread, then returns to the main tabs whatever the
	 * service answered.
	 */
	private class AsyncUnlockStock extends AsyncTask<String, Void, Void>{
		/**
		 * This field shadows the activity's progressDialog, so dismissing it here leaves the outer
		 * one untouched.
		 */
		ProgressDialog	progressDialog; 
		@Override
		protected Void doInBackground(String... params) {
			UnlockAStock unlockAStock = new UnlockAStock();
			// The unlock result is stored in unlockStock but not checked before navigating away.
			unlockStock = unlockAStock.getRequest(slock);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			Intent intObj = new Intent(getApplicationContext(), MainTabActivity.class);
			intObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intObj);
			finish();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Agreement.this, "", "Please wait while we cancel your request.", true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Reserves stock for the chosen amount and, on success, chains the order request.
	 */
	private class AsyncLockAStock extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			LockAStock lockAStock = new LockAStock();
			// A lock still held from an earlier tap is released first, so it is not left locked.
			if(holdsStockLock())
				new UnlockAStock().getRequest(slock);
			// The new token replaces slock and is written in the background, then read on the main
			// thread in onPostExecute.
			slock = lockAStock.getLock(telcoID, productIdTelco,topupAmount,"1");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null token means no connection. "", "false" or "anyType{}" mean out of stock. Any
			// other value is a held lock and leads to the order request.
			if(slock == null){
				Functions.showNoConnectionDialog(Agreement.this);
			}else{
				if(slock.equalsIgnoreCase("anyType{}")
						||slock.equalsIgnoreCase("")
						||slock.equalsIgnoreCase("false")){
					// Skips the dialog if the activity is already finishing, since a dialog cannot
					// be shown on a closing window.
					if (!isFinishing()){
						showOutOfStockDialog();	
					}
				}else{
					// The order request starts only after a lock is held, because it sends slock
					// as the lock token.
					new AsyncGetORDERid().execute();
				}
			}	
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Agreement.this, "", "Please wait while we process your request.", true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	private class AsyncGetORDERid extends AsyncTask<String, Void, Void>{
		/**
		 * Starts as "false" so that an unchanged result is handled as a failure in onPostExecute.
		 */
		String queryResult = "false";
		@Override
		protected Void doInBackground(String... params) {
			GetOrderOId getOrderOId = new GetOrderOId();
			// Sends the lock token, phone number, device type, email and referral code together
			// with the product values.
			queryResult = getOrderOId.getOrderID(telcoID, productIdTelco, topupAmount, slock, phoneNumber, MOBILE_DEVICE_TYPE, emailAddress,refCode);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// an empty or "false" result means no order id was returned
			if(queryResult == null || queryResult.equalsIgnoreCase("") || queryResult.equalsIgnoreCase("false")){
				Functions.showNoConnectionDialog(Agreement.this);
			}
			else
			{



				//get order id + username & password


				String [] items = queryResult.split(",");

				String orderId="";
				String userName="";
				String password = "";


				orderId += items[0];

				if (items.length >1 )
				{
					userName += items[1];
				}



				if (items.length >2 )
				{
					password += items[2];
				}




				//show on global var

				setAgreedTelco(productIdTelco);
				// The agreed values travel through BaseActivity setters rather than intent extras;
				// ActivityChoice is started with no extras.
				setAgreedTopupAmount(topupAmount);
				setAgreedProductId(amountId);
				setAgreedPhoneNumber(phoneNumber);
				setAgreedServiceCharge(serviceCharge);
				setAgreedStockLock(slock);
				setAgreedOrderId(orderId);
				setAgreedUserName(userName);
				setAgreedPassword(password);
				setAgreedReloadAmount(topupAmount);
				setAgreedOtherTelco(otherTelco);
				setAgreedTelcoName(productTelcoName);
				setStoreOrderID(orderId);
				setReferralCode(refCode);

				// Unlike the cancel paths, this screen is not finished here, so it stays in the
				// back stack below ActivityChoice.
				Intent intObj = new Intent(Agreement.this, ActivityChoice.class);
				intObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intObj);
			}	
		}
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
		
	}

	
}
