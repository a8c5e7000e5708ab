/*
 * Shows the phone number from the "phoneNumber1" extra and asks the user to type it again, or to
 * pick it from contacts, before a reload goes ahead. onCreate reads the product, telco and amount
 * extras and loads four history sets from SharedPreferences; history1 feeds the autocomplete list
 * on the input field. When the user continues, the typed number is added to that history, stored
 * through A_MainGlobalV and compared with "phoneNumber1". A match with telco, product and amount
 * all present saves a history entry and opens Agreement with those values, and a mismatch shows a
 * dialog that goes back. All four history sets are written back to preferences whenever the screen
 * stops.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

import com.pelneno.controller.Functions;
import com.pelneno.controller.Preference;
import com.pelneno.mobilereload.celcomtopup.R;

import java.util.HashSet;
import java.util.Set;

public class ConfirmPhoneNumber extends BaseActivity {

    // Declare Variable
    private ImageView lineBtm, iconTop;
    private LinearLayout pageLayout;
    private RelativeLayout btnCtlr, phoneBook;
    private AutoCompleteTextView phoneNoList;
    private TextView tvShowTelco, reEnterPhoneNo, phoneNumber2TextView;
    private EditText hint, phone5;

    private String amountId;
    private String phoneNumber;
    private String phoneNumber2;
    private String idTelco;
    private String productIdTelco;
    private String topupAmount;
    private String productTelcoName;
    /**
     * Fixed at "0" in the code shown here. It is passed to Agreement as the "service" extra.
     */
    private String serviceCharger = "0";
    private String continueBtn, cancelBtn;
    private String confirmPhoneNo1, confirmPhoneNo1Service;

    public static final String PREFS_NAME = "PingmobilePrefs";
    public static final String PREFS_SEARCH_HISTORY1 = "MobileSearchHistory1";
    public static final String PREFS_SEARCH_HISTORY2 = "MobileSearchHistory2";
    public static final String PREFS_SEARCH_HISTORY3 = "MobileSearchHistory3";
    public static final String PREFS_SEARCH_HISTORY4 = "MobileSearchHistory4";
    /**
     * history1 is a copy because a set returned by getStringSet must not be modified, and only
     * history1 gets new entries. The other three are loaded and saved back as they are.
     */
    private Set<String> history1, history2, history3, history4;
    private SharedPreferences settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_numberconfirm);

        Intent getTelcoId = getIntent();
        // Extras are required. A missing bundle fails at the setText call that reads "phoneNumber1".
        Bundle bundle = getIntent().getExtras();
        // Any of these extras may be null. A null ProductID throws at the equalsIgnoreCase check
        // below, while null TelcoID or topupAmount only blocks continuing in ButtonClickHandler.
        productIdTelco = getTelcoId.getStringExtra("ProductID");
        idTelco = getTelcoId.getStringExtra("TelcoID");
        amountId = getTelcoId.getStringExtra("AmountID");
        topupAmount = getTelcoId.getStringExtra("topupAmount");
        productTelcoName = getTelcoId.getStringExtra("TelcoName");

        confirmPhoneNo1 = getResources().getString(R.string.confirmphoneno1);
        confirmPhoneNo1Service = getResources().getString(R.string.servicecharge);
        continueBtn = getResources().getString(R.string.page2_Continuebtn);
        cancelBtn = getResources().getString(R.string.cancel);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // phoneNoList, hint, phone5 and both textViewAcc variables all look up the same
        // R.id.phone2 field. Text set through one of them, such as a picked contact, is what
        // another reads when the button is pressed.
        phoneNoList = findViewById(R.id.phone2);
        phoneBook = findViewById(R.id.phoneboo);

        btnCtlr = findViewById(R.id.Button01main);

        pageLayout = findViewById(R.id.LinearViewBG);

        tvShowTelco = findViewById(R.id.tv1);
        reEnterPhoneNo = findViewById(R.id.textView4);
        hint = findViewById(R.id.phone2);
        phone5 = findViewById(R.id.phone2);

        iconTop = findViewById(R.id.imageViewd);
        lineBtm = findViewById(R.id.imageViewc);

        phoneNumber2TextView = findViewById(R.id.phoneText2);
        tvShowTelco.setText(productTelcoName);
        // The number shown is the "phoneNumber1" extra, the same one ButtonClickHandler compares.
        phoneNumber2TextView.setText(bundle.getCharSequence("phoneNumber1"));
        btnCtlr.setOnClickListener(new ButtonClickHandler());
        phoneBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens a picker for phone-number contact entries using request code 1. The chosen
                // entry comes back through onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, 1);
            }
        });

        // Product id "5" gets a different logo, line image, background, label colour and input
        // hint. Other products keep the layout's defaults.
        if (productIdTelco.equalsIgnoreCase("5")) {
            iconTop.setImageResource(R.drawable.logo_bgc);
            lineBtm.setImageResource(R.drawable.line_celcom);
            pageLayout.setBackgroundResource(R.drawable.bgpage);
            reEnterPhoneNo.setTextColor(getResources().getColor(R.color.black));
            hint.setHint("019xxxxxxx");
        }
        final AutoCompleteTextView textViewAcc = findViewById(R.id.phone2);
        textViewAcc.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter adds the typed text to the history and returns true, which consumes the
                // key event so the field never receives it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    addSearchInput(textViewAcc.getText().toString(), "1");
                    return true;
                }
                return false;
            }
        });

        // Get previous entered data
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        history1 = new HashSet<String>(settings.getStringSet(PREFS_SEARCH_HISTORY1, new HashSet<String>()));
        history2 = settings.getStringSet(PREFS_SEARCH_HISTORY2, new HashSet<String>());
        history3 = settings.getStringSet(PREFS_SEARCH_HISTORY3, new HashSet<String>());
        history4 = settings.getStringSet(PREFS_SEARCH_HISTORY4, new HashSet<String>());

        // Restore preferences
        setAutoCompleteSource("1");
    }

    /**
     * The dialog cannot be cancelled, so its only action is OK, which calls onBackPressed and
     * leaves this screen for the previous one.
     */
    private void showConfirmDialogBox(String message) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ConfirmPhoneNumber.this.onBackPressed();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dates) {
        // Every result that carries a data URI is handled, whatever the request and result codes
        // are.
        if (dates != null) {
            Uri uri = dates.getData();
            if (uri != null) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri,
                            new String[]{Phone.NUMBER, Phone.TYPE},
                            null, null, null);
                    // Only the first row is read. Column 0 is the number and column 1 the type,
                    // matching the projection order above.
                    if (cursor != null && cursor.moveToFirst()) {
                        String number = cursor.getString(0);
                        int type = cursor.getInt(1);
                        showSelectedNumber(type, number);
                    }
                } finally {
                    // The cursor is closed in the finally block, so it is released even if
                    // showSelectedNumber throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    public void showSelectedNumber(int type, String number) {
        // Spaces, hyphens, '+' and parentheses are removed, then one leading '6' is dropped. For
        // example, "+60 12-345 6789" becomes "60123456789", then "0123456789". A missing number
        // or one that is empty after stripping empties the field.
        String numberPhone = number == null ? "" : number.replaceAll("[\\s\\-+()]", "");
        if (numberPhone.startsWith("6")) {
            phoneNoList.setText(numberPhone.substring(1));
        } else {
            phoneNoList.setText(numberPhone);
        }
    }

    /**
     * Only screen "1" is handled, and any other value does nothing. Each call builds a new adapter
     * from history1. Because history1 is a HashSet, the suggestion order is not the order in which
     * entries were typed.
     */
    private void setAutoCompleteSource(String screen) {
        if (screen.equalsIgnoreCase("1")) {
            AutoCompleteTextView textView = findViewById(R.id.phone2);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history1.toArray(new String[history1.size()]));
            textView.setAdapter(adapter);
        }

    }

    /**
     * Duplicates are ignored, so the adapter is rebuilt only for new entries. An empty input is
     * added like any other string.
     */
    private void addSearchInput(String input, String screen) {
        if (screen.equalsIgnoreCase("1")) {
            if (!history1.contains(input)) {
                history1.add(input);
                setAutoCompleteSource("1");
            }
        }
    }

    private void savePrefs() {
        // We need an Editor object to make preference changes.
        // All objects are from android.context.Context
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes to storage synchronously on the calling thread, here the UI thread during
        // onStop.
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(PREFS_SEARCH_HISTORY1, history1);
        editor.putStringSet(PREFS_SEARCH_HISTORY2, history2);
        editor.putStringSet(PREFS_SEARCH_HISTORY3, history3);
        editor.putStringSet(PREFS_SEARCH_HISTORY4, history4);
        // Commit the edits!
        editor.commit();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop keeps the history even if the process is killed afterwards, while
        // the app is in the background.
        savePrefs();
    }

    // Handle button click
    public class ButtonClickHandler implements View.OnClickListener {
        public void onClick(View view) {
            // The history update and the A_MainGlobalV.setUserPhone call happen before the
            // comparison, so they take effect even when the numbers differ.
            phoneNumber2 = phone5.getText().toString();
            AutoCompleteTextView textViewAcc = findViewById(R.id.phone2);
            addSearchInput(textViewAcc.getText().toString(), "1");
            Bundle extras = getIntent().getExtras();
            String phone1 = extras.getString("phoneNumber1");
            A_MainGlobalV.setUserPhone(phoneNumber2);
            // The comparison is exact. For example, "0123456789" typed as "012 3456789" counts as
            // a mismatch and shows the confirm message instead of continuing.
            if (phoneNumber2.equals(phone1)) {
                // TelcoID, ProductID and topupAmount must all be non-null and non-empty to
                // continue. If any is missing, the no-connection dialog is shown instead.
                if ((idTelco != null && productIdTelco != null && topupAmount != null) && (!"".equals(idTelco) && !"".equals(productIdTelco) && !"".equals(topupAmount))) {
                    phoneNumber = phone1;
                    // Stored as "<telco name>,<number>". For example, telco name "X" with number
                    // "0123456789" gives "X,0123456789".
                    String historyString = productTelcoName + "," + phoneNumber2;
                    Preference.setPreference(productTelcoName, historyString, ConfirmPhoneNumber.this, "Mobile_History");

                    Intent in = new Intent(ConfirmPhoneNumber.this, Agreement.class);
                    in.putExtra("topupAmount", topupAmount);
                    in.putExtra("product", amountId);
                    in.putExtra("PhoneNumber", phoneNumber);
                    in.putExtra("service", serviceCharger);
                    in.putExtra("Telco", productIdTelco);
                    in.putExtra("TelcoName", productTelcoName);
                    in.putExtra("TelcoID", idTelco);
                    // FLAG_ACTIVITY_CLEAR_TOP means that if an Agreement screen is already in the
                    // task, every activity above it, including this one, is closed rather than a
                    // second copy being stacked.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                } else {
                    Functions.showNoConnectionDialog(ConfirmPhoneNumber.this);
                }
            } else {
                showConfirmDialogBox(confirmPhoneNo1);
            }
        }
    }

}
