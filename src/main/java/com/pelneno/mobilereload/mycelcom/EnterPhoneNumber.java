/*
 * Collects the phone number to top up and passes it, with the chosen amount and telco data, to
 * ConfirmPhoneNumber. onCreate reads the amount, product and telco extras from the starting
 * intent. It prefills the field from the last number saved under the telco name and loads the
 * typed-number history from shared preferences into the autocomplete dropdown. A phonebook pick
 * returns through onActivityResult, which cleans up the number and puts it in the same field. The
 * Enter key and the button both add the field text to history1, which onStop writes back; the
 * button also checks the length before saving the per-telco entry and opening the next screen.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.controller.Preference;
import com.pelneno.mobilereload.celcomtopup.R;

import java.util.HashSet;
import java.util.Set;

public class EnterPhoneNumber extends BaseActivity {

	public static final String PREFS_NAME = "PingmobilePrefs";
    public static final String PREFS_SEARCH_HISTORY1 = "MobileSearchHistory1";
    public static final String PREFS_SEARCH_HISTORY2 = "MobileSearchHistory2";
    public static final String PREFS_SEARCH_HISTORY3 = "MobileSearchHistory3";
    public static final String PREFS_SEARCH_HISTORY4 = "MobileSearchHistory4";
    private SharedPreferences settings;
    /**
     * history1 is the only set that gets entries added; history2 to history4 are loaded and
     * written back as they are.
     */
    private Set<String> history1, history2, history3, history4;
    
	EditText hint;
	TextView text15,EnterPnO, tvShowTelco;
	String topUpAmount,amountId;
	LinearLayout pageLayout;
	RelativeLayout btnCtlr5, phoneBook;
	ImageView icontop,linebtm;
	private AutoCompleteTextView phoneNoList;
	EditText phone1;
	String phoneNumber,enterPhoneNo1,enterPhoneNo2,productTelCo,productTelcoId,productTelcoName,productTelcoSub ;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.mr_enterphoneno);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		pageLayout=findViewById(R.id.LinearViewBG);

		btnCtlr5=findViewById(R.id.button1); 		
		btnCtlr5.setOnClickListener(new ButtonClickHandler());
		
		phoneNoList = findViewById(R.id.phone1);
		phoneBook = findViewById(R.id.phoneboo) ;
		phoneBook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// onActivityResult checks neither this request code nor the result code; it acts
				// on any reply that carries data.
				startActivityForResult(intent, 1);
			}
		});
		
		icontop = findViewById(R.id.imageViewd);
		linebtm = findViewById(R.id.imageViewc);
		EnterPnO = findViewById(R.id.textView4);

		text15=findViewById(R.id.textView3);
		hint = findViewById(R.id.phone1);
		
		phone1=findViewById(R.id.phone1);

		Intent i = getIntent();
		topUpAmount= i.getStringExtra("YourKeyName");
		amountId =i.getStringExtra("product");
		
		productTelCo = i.getStringExtra("ProducttelcO");
		productTelcoId =i.getStringExtra("TelcoID");
		productTelcoName= i.getStringExtra("TelcoName");
		productTelcoSub = i.getStringExtra("TelcoSuB");
		
		enterPhoneNo1 = getResources().getString(R.string.enterphoneno1);
		enterPhoneNo2 = getResources().getString(R.string.enterphoneno2);
		
		tvShowTelco = findViewById(R.id.tv1);
		tvShowTelco.setText(productTelcoName);
		
		// history is stored as "telcoName,phoneNumber"
		String check_history = "";
		// Reads the entry saved under the telco name in "Mobile_History"; the literal "notexist"
		// marks that nothing has been stored yet.
		check_history = Preference.getPreference(productTelcoName,EnterPhoneNumber.this,"Mobile_History");
		String history_agencyName = "",history_Phonenumber = "";
		if(!check_history.equalsIgnoreCase("notexist")){
			// For a stored value of "X,0123456789", index 0 is "X" and index 1 is the number; the
			// number fills the field only when that name matches the current telco name, ignoring
			// case.
			String[] separated = check_history.split(",");			
			if(separated.length>0)
				history_agencyName = separated[0];
			if(separated.length>1)
				history_Phonenumber = separated[1];
			
			if(history_agencyName.equalsIgnoreCase(productTelcoName)){
				phone1.setText(history_Phonenumber);
			}
		}
		
				icontop.setImageResource(R.drawable.logo_bgc);
				linebtm.setImageResource(R.drawable.line_celcom);
				pageLayout.setBackgroundResource(R.drawable.bgpage);

				EnterPnO.setTextColor(getResources().getColor(R.color.black));
			
				hint.setHint("ie:019xxxxxxx");
	
			
			// phoneNoList, hint, phone1 and this variable all look up R.id.phone1, so they all
			// refer to the same widget.
			final AutoCompleteTextView textViewAcc = findViewById(R.id.phone1);
			textViewAcc.setOnKeyListener(new View.OnKeyListener() {			
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			            // Only the key-down of Enter is consumed and returns true; every other key
			            // returns false, so normal typing still reaches the field.
			            if (event.getAction() == KeyEvent.ACTION_DOWN) {
			              switch (keyCode) {			              
				              case KeyEvent.KEYCODE_ENTER:
				            		  
				          			addSearchInput(textViewAcc.getText().toString(), "1");
				          			
				          			
				          			return true;
			              }
			            }
			            return false;
			    }
			});
		   // get all the history       
	       settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);	       
	       // Copied into a new HashSet so that addSearchInput can add to it before savePrefs
	       // stores it again.
	       history1  = new HashSet<String>(settings.getStringSet(PREFS_SEARCH_HISTORY1, new HashSet<String>()));	       
	       history2  = settings.getStringSet(PREFS_SEARCH_HISTORY2, new HashSet<String>());
	       history3  = settings.getStringSet(PREFS_SEARCH_HISTORY3, new HashSet<String>());
	       history4  = settings.getStringSet(PREFS_SEARCH_HISTORY4, new HashSet<String>());
			
	       // Must run after history1 is loaded, because the adapter is built from its contents.
	       setAutoCompleteSource("1");
	       
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data != null ) { // if there is data to handle
				
			 Uri contactData = data.getData();
		     
			 if(contactData != null){
				 Cursor cursor = null;
				 try {
					 // The projection puts NUMBER first and TYPE second, which is why the number
					 // is read at index 0 and the type at index 1.
					 cursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE }, null, null, null);
					 if (cursor !=null && cursor.moveToFirst()) {
						 String number = cursor.getString(0);
						 int type = cursor.getInt(1);
						 // type is passed on, but showSelectedNumber only uses the number.
						 showSelectedNumber(type, number);
					 }
				 } finally {
					 if (cursor != null) {
						 cursor.close();
					 }
				 }
			 }
			
		}
	}

	public void showSelectedNumber(int type, String number) {
		// Strips spaces, dashes, plus, asterisk and parentheses, then drops one leading 6. So "+60
		// 12-345 6789" becomes "60123456789" and then "0123456789".
		// A missing number, or one that is empty after stripping, empties the field.
		String changeNumber = number == null ? "" : number.replaceAll("[\\s\\-+*()]","");
		
		// Only one leading 6 is removed, so "60123" becomes "0123", while "0123" starts with 0 and
		// stays unchanged.
		if(changeNumber.startsWith("6")){
			phoneNoList.setText(changeNumber.substring(1));
		}else{
			phoneNoList.setText(changeNumber);
		}
	}
       
    // fill the AutoCompleteTextView dropdown list from the history
    private void setAutoCompleteSource(String sTextView) {    	  
        // Only the selector "1" is handled; any other value leaves the dropdown as it is.
        if(sTextView.equalsIgnoreCase("1")){
        	AutoCompleteTextView textView = findViewById(R.id.phone1);        
	          ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	          android.R.layout.simple_list_item_1, history1.toArray(new String[history1.size()]));	          
	          textView.setAdapter(adapter);
        }        	
    }
    
 // add an entry into AutoCompleteTextView dropdown list
    private void addSearchInput(String input, String sTextView) {
    	
        if(sTextView.equalsIgnoreCase("1")){	   
        	  // Duplicates are skipped, and the adapter is rebuilt only when a new entry is added.
        	  // The button calls this before validation, so empty or short input is stored as
        	  // well.
        	  if (!history1.contains(input)) {
	        	  history1.add(input);	        	  
	              setAutoCompleteSource("1");
        	  }
        }       
    }
    
 // add all the entries to save it in shared preference
    private void savePrefs() {
	    SharedPreferences settings  = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit(); 
	    editor.putStringSet(PREFS_SEARCH_HISTORY1, history1);
	    editor.putStringSet(PREFS_SEARCH_HISTORY2, history2);
	    editor.putStringSet(PREFS_SEARCH_HISTORY3, history3);
	    editor.putStringSet(PREFS_SEARCH_HISTORY4, history4);
	    // commit writes synchronously, so the sets are on disk before onStop returns.
	    editor.commit();
	}

   @Override
	protected void onStop() {
	    super.onStop();
	    // save the history when the application sleeps or quits.
	    savePrefs();
	}
	

    public class ButtonClickHandler implements View.OnClickListener
	    {
	    	@Override 
	        public void onClick( View view )
	        {
	    		// Reads the same R.id.phone1 widget that is fetched again as textView two lines
	    		// below.
	    		phoneNumber = phone1.getText().toString();
	        	
	        	AutoCompleteTextView textView = findViewById(R.id.phone1);
				addSearchInput(textView.getText().toString(), "1");
	        	
	        	 Bundle dataBundle = new Bundle();
		     	    dataBundle.putString("phoneNumber1", phoneNumber);

	        	// This compares the untrimmed text to "", so input made only of spaces skips this
	        	// branch and is caught by the trimmed length check instead.
	        	if(phoneNumber.equals(""))
	        		{
		                 new AlertDialog.Builder(EnterPhoneNumber.this)
		                    .setMessage(enterPhoneNo1).setCancelable(false)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface arg0, int arg1) {
										
										// Pressing OK clears the field so the user can start
										// again.
										phone1.setText("");
										
									}
							})
		                    .create().show();
	        		}
	        	
	        	else if(phoneNumber.trim().length() < 10)
	        	{
		        		 new AlertDialog.Builder(EnterPhoneNumber.this)
		                    .setMessage(enterPhoneNo2).setCancelable(false)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface arg0, int arg1) {
										
										phone1.setText("");
										
									}
							})
		                    .create().show();
	        	}
	        	else {
	        		
	        		// history is stored as "telcoName,phoneNumber"
        			String history123 = productTelcoName + "," + phoneNumber;
        			// Overwrites the single entry for this telco name; onCreate reads it back to
        			// prefill the field next time.
        			Preference.setPreference(productTelcoName,history123,EnterPhoneNumber.this,"Mobile_History");	        			
					
					 // The number travels in the bundle as "phoneNumber1", and the other values go
					 // out under new keys ("topupAmount", "AmountID", "ProductID");
					 // productTelcoSub is not forwarded.
					 Intent intObj2 = new Intent(getApplicationContext(),ConfirmPhoneNumber.class);
						intObj2.putExtras(dataBundle);
						intObj2.putExtra("topupAmount",topUpAmount );
						intObj2.putExtra("AmountID", amountId);
						intObj2.putExtra("ProductID",productTelCo);
						intObj2.putExtra("TelcoName",productTelcoName);
						intObj2.putExtra("TelcoID",productTelcoId);
						intObj2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intObj2.putExtra("EXIT", true);
						startActivity(intObj2);
	        		}
	        	
	        	
	        	
	        }
	    }
}
