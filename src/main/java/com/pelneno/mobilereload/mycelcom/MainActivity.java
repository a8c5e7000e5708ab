/*
 * Amount-selection screen for a single telco whose code, id and name are fixed in onCreate.
 * onCreate starts a background version check, styles the page, leaves three amount buttons
 * visible, and wires buttons one to four to open EnterPhoneNumber with that button's amount and
 * product id from A_MainGlobalV along with the telco values. CheckVersionTask posts the installed
 * version name and an application id to a service, and shows an update dialog when the reply has
 * result "false" and errMsg "Old Version". exitKey asks for confirmation, then clears the bill
 * list and finishes.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.controller.Functions;
import com.pelneno.controller.ServiceHandlerFCM;
import com.pelneno.mobilereload.celcomtopup.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	ImageView topupBTN1,topupBTN2,topupBTN3,topupBTN4,topupBTN5;
	ImageView icontop,linebtm;
	TextView selectTopup;
	LinearLayout pagelayout;

	String ProductTelco,ProductTelcoId,ProductTelcoName,ProductTelcoSub ;
	TextView tvShowTelco;
	String response = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_alltelcofirstpage);

	    // The check runs alongside the rest of onCreate, and its result is handled later in
	    // onPostExecute.
	    new CheckVersionTask().execute();
	    
		icontop = findViewById(R.id.imageViewd);
		linebtm = findViewById(R.id.imageViewc);
		selectTopup = findViewById(R.id.TextView01);
		pagelayout = findViewById(R.id.LinearView01);

		topupBTN1 = findViewById(R.id.imageView2);
		topupBTN2 = findViewById(R.id.imageView6);
		topupBTN3 = findViewById(R.id.imageView3);
		topupBTN4 = findViewById(R.id.imageView02);
		topupBTN5 = findViewById(R.id.imageView06);

		// Buttons one to four are shown here; the branch below hides four and five again, so three
		// amounts stay visible.
		topupBTN1.setVisibility(ImageView.VISIBLE);
		topupBTN2.setVisibility(ImageView.VISIBLE);
		topupBTN3.setVisibility(ImageView.VISIBLE);
		topupBTN4.setVisibility(ImageView.VISIBLE);
		
		ProductTelco = "5";
		ProductTelcoName = "CELCOM";
		ProductTelcoId = "3";
		ProductTelcoSub = "false";

		BaseActivity.setReloadImage("http://203.0.113.10/mobile_app/mobile_reload/mr_xpax.png");
		BaseActivity.setReloadName("CELCOM");

		tvShowTelco = findViewById(R.id.tv1);
		tvShowTelco.setText(ProductTelcoName);

		// ProductTelco was just set to "5", so this branch runs on every create, and the same test
		// in each click handler always passes.
		if (ProductTelco.equalsIgnoreCase("5")) {
			icontop.setImageResource(R.drawable.logo_bgc);
			linebtm.setImageResource(R.drawable.line_celcom);
			pagelayout.setBackgroundResource(R.drawable.bgpage);
			selectTopup.setTextColor(getResources().getColor(R.color.black));

			topupBTN1.setImageResource(R.drawable.rm10celcom);
			topupBTN2.setImageResource(R.drawable.rm30celcom);
			topupBTN3.setImageResource(R.drawable.rm50celcom);

			topupBTN3.setVisibility(ImageView.VISIBLE);
			topupBTN4.setVisibility(ImageView.GONE);
			topupBTN5.setVisibility(ImageView.GONE);

			
		}

		// Fetches the same view already stored in topupBTN1.
		topupBTN1 = findViewById(R.id.imageView2);
		topupBTN1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ProductTelco.equalsIgnoreCase("5")) {
					Intent intent = new Intent(MainActivity.this,
							EnterPhoneNumber.class);
					// celcom10 is paired with celcomid10 here, and each other button pairs its own
					// amount with its own id. Change both values together.
					intent.putExtra("YourKeyName", A_MainGlobalV.celcom10);
					intent.putExtra("ProducttelcO", ProductTelco);
					intent.putExtra("TelcoID", ProductTelcoId);
					intent.putExtra("TelcoName", ProductTelcoName);
					intent.putExtra("TelcoSuB", ProductTelcoSub);
					intent.putExtra("product", A_MainGlobalV.celcomid10);
					// CLEAR_TOP with the "EXIT" extra is set the same way in every amount handler.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
			}
		});

		topupBTN2 = findViewById(R.id.imageView6);
		topupBTN2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ProductTelco.equalsIgnoreCase("5")) {
					Intent intent = new Intent(MainActivity.this,
							EnterPhoneNumber.class);
					intent.putExtra("YourKeyName", A_MainGlobalV.celcom30);
					intent.putExtra("product", A_MainGlobalV.celcomid30);
					intent.putExtra("ProducttelcO", ProductTelco);
					intent.putExtra("TelcoID", ProductTelcoId);
					intent.putExtra("TelcoName", ProductTelcoName);
					intent.putExtra("TelcoSuB", ProductTelcoSub);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
			}
		});

		topupBTN3 = findViewById(R.id.imageView3);
		topupBTN3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ProductTelco.equalsIgnoreCase("5")) {
					Intent intent = new Intent(MainActivity.this,
							EnterPhoneNumber.class);
					intent.putExtra("YourKeyName", A_MainGlobalV.celcom50);
					intent.putExtra("product", A_MainGlobalV.celcomid50);
					intent.putExtra("ProducttelcO", ProductTelco);
					intent.putExtra("TelcoID", ProductTelcoId);
					intent.putExtra("TelcoName", ProductTelcoName);
					intent.putExtra("TelcoSuB", ProductTelcoSub);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
			}
		});

		topupBTN4 = findViewById(R.id.imageView02);
		topupBTN4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ProductTelco.equalsIgnoreCase("5")) {
					Intent intent = new Intent(MainActivity.this,
							EnterPhoneNumber.class);
					// Button four is hidden by the branch above, so this listener cannot be
					// reached through the screen as laid out.
					intent.putExtra("YourKeyName", A_MainGlobalV.celcom100);
					intent.putExtra("product", A_MainGlobalV.celcomid100);
					intent.putExtra("ProducttelcO", ProductTelco);
					intent.putExtra("TelcoID", ProductTelcoId);
					intent.putExtra("TelcoName", ProductTelcoName);
					intent.putExtra("TelcoSuB", ProductTelcoSub);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
			}
		});

		topupBTN5 = findViewById(R.id.imageView06);
		topupBTN5.setOnClickListener(new View.OnClickListener() {

			// Button five has an empty handler, so a tap on it does nothing.
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Shows the error_msg string and leaves the screen through onBackPressed only after the user
	 * taps OK.
	 */
	protected void exitByBackKey() {

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.error_msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						onBackPressed();

					}
				})
				.show();
	}

	//check version latest
	private class CheckVersionTask extends AsyncTask<Void, Void, Void> {
		String jsonStr;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			PackageInfo pInfo = null;
			try {
				// The package manager supplies this app's version name, which is sent as
				// "app_version".
				pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = pInfo.versionName;
			String URL = "https://fcm.topup-service.example/api/check_version";
			ServiceHandlerFCM sh = new ServiceHandlerFCM();
			List<NameValuePair> formVarList = new ArrayList<NameValuePair>();
			formVarList.add(new BasicNameValuePair("app_version", version));
			formVarList.add(new BasicNameValuePair("application_id", "16"));

			// POSTs the version and application id as form fields. jsonStr stays null when there
			// is no reply, and onPostExecute checks for that.
			jsonStr = sh.makeServiceCall(URL, ServiceHandlerFCM.POST, formVarList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (jsonStr != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);

					// The dialog needs both conditions: result equal to "false" and errMsg equal
					// to "Old Version", ignoring case. A missing key makes getString throw
					// JSONException, which is caught below.
					if (jsonObject.getString("result").equalsIgnoreCase("false")) {
						if(jsonObject.getString("errMsg").equalsIgnoreCase("Old Version")){
							
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Passes the app title and the app's store page address to the
									// dialog helper.
									Functions.showCustomDialog3(getContext(),"Celcom Top-up","https://play.google.com/store/apps/details?id=com.pelneno.mobilereload.celcomtopup");
								}
							});

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}
	
	protected void exitKey() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle("Leave application?")
		.setMessage("Are you sure you want to leave the application")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Empties the shared bill list before finishing, so its entries are gone when this
				// screen closes.
				getBillList().clear();
				
				finish();


			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {

			// "No" only closes the dialog.
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();

	}

}
