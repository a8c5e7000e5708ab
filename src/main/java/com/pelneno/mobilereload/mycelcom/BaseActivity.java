/*
 * Holds the state of a reload or bill purchase in progress, such as the chosen telco, amounts,
 * phone number, card details, voucher and referral values and the bill and reload lists, in static
 * fields that every screen reads and writes through static getters and setters. Because the fields
 * are static, a value set on one screen stays visible to every later screen for the life of the
 * process until something overwrites it. Each subclass's onCreate records itself as the current
 * context and starts CheckMaintenance, which asks a server about maintenance off the UI thread. If
 * the server reports maintenance, a dialog that cannot be cancelled is shown and closes the screen
 * when the user taps OK. Static helpers also return a non-loopback IP address and the telephony
 * device id, and request missing storage and phone-state permissions.
 */
package com.pelneno.mobilereload.mycelcom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelneno.controller.ServiceHandlerFCM;
import com.pelneno.mobilereload.mycelcom.data.BillObject;
import com.pelneno.mobilereload.mycelcom.data.ReloadObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

    public static String PAY_TYPE_FPX = "FPX";
    public static String PAY_TYPE_CREDIT = "CREDIT";
    public static String PAY_TYPE_DEBIT = "DEBIT";
    /**
     * Shared list that addBill appends to. setBillList swaps in the caller's list object itself,
     * so later changes through either reference affect the same list.
     */
    private static ArrayList<BillObject> billList = new ArrayList<>();
    /**
     * Same arrangement as billList: setReloadObjectList installs the given list object, and
     * getReloadObjectList hands that same object back.
     */
    private static ArrayList<ReloadObject> ReloadObjectList = new ArrayList<>();
    //For Maintenance Activity UI
    private static Context context;
    /**
     * These fields and the ones below start as null until some screen sets them. The exceptions
     * are voucherCode, REFERRAL_CODE, beforVoucherAmount and voucherAmount, which start empty.
     */
    private static String totalAmount;
    private static String agreedTelco;
    private static String agreedTopupAmount;
    private static String agreedProductId;
    private static String agreedPhoneNumber;
    private static String agreedServiceCharge;
    private static String agreedStockLock;
    private static String agreedOrderId;
    private static String agreedUserName;
    private static String agreedPassword;
    private static String agreedReloadAmount;
    private static String agreedOtherTelco;
    private static String agreedTelcoName;
    private static String cardChoice;
    private static String cardNumber;
    private static String cardName;
    private static String cardCVV;
    private static String cardExpire;
    private static String cardType;
    private static String paymentType;
    private static String reloadImage;
    private static String reloadName;
    private static String reloadAmt;
    private static String storeType;
    private static String storeOrderID;
    private static String amountId;
    private static String serviceId;
    private static String voucherCode = "";
    public static int SERVICE_CHARGE = 0;
    public static int selected = 0;
    /**
     * REFERAL_CODE and REFERRAL_CODE are two independent fields. getREFERAL_CODE and
     * setREFERAL_CODE use this one, which starts null. getReferralCode and setReferralCode use
     * REFERRAL_CODE, which starts empty. Setting one never changes the other.
     */
    public static String REFERAL_CODE;

    private static String REFERRAL_CODE = "";
    private static String beforVoucherAmount = "";
    private static String voucherAmount = "";
    public static boolean KEYIP = true;
    public static String payment_type_select;
    public static String email_customer;

    public static String getEmail_customer() {
        return email_customer;
    }

    public static void setEmail_customer(String email_customer) {
        BaseActivity.email_customer = email_customer;
    }

    public static String getPayment_type_select() {
        return payment_type_select;
    }

    public static void setPayment_type_select(String payment_type_select) {
        BaseActivity.payment_type_select = payment_type_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is stored before super.onCreate, so it is the most recently created activity.
        setContext(this);
        super.onCreate(savedInstanceState);
        // A new task starts on every creation of any subclass, so each screen that opens checks
        // again. The result is applied to the activity that started the task, even if other
        // screens have opened since.
        new CheckMaintenance().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Appends to whatever list setBillList last installed. If that list was set to null, this
     * throws NullPointerException.
     */
    public static void addBill(BillObject b) {
        getBillList().add(b);
    }

    public static ArrayList<BillObject> getBillList() {
        return billList;
    }

    public static void setBillList(ArrayList<BillObject> billObjectList) {
        billList = billObjectList;
    }

    /**
     * Returns the activity most recently passed to setContext by a subclass's onCreate, or null
     * before any subclass has been created.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        BaseActivity.context = context;
    }

    public static String getTotalAmount() {
        return totalAmount;
    }

    public static void setTotalAmount(String totalAmount) {
        BaseActivity.totalAmount = totalAmount;
    }

    public static String getCardChoice() {
        return cardChoice;
    }

    public static void setCardChoice(String cardChoice) {
        BaseActivity.cardChoice = cardChoice;
    }

    public static String getCardNumber() {
        return cardNumber;
    }

    public static void setCardNumber(String cardNumber) {
        BaseActivity.cardNumber = cardNumber;
    }

    public static String getCardName() {
        return cardName;
    }

    public static void setCardName(String cardName) {
        BaseActivity.cardName = cardName;
    }

    public static String getCardCVV() {
        return cardCVV;
    }

    public static void setCardCVV(String cardCVV) {
        BaseActivity.cardCVV = cardCVV;
    }

    public static String getCardExpire() {
        return cardExpire;
    }

    public static void setCardExpire(String cardExpire) {
        BaseActivity.cardExpire = cardExpire;
    }

    public static String getCardType() {
        return cardType;
    }

    public static void setCardType(String cardType) {
        BaseActivity.cardType = cardType;
    }

    public static String getStoreType() {
        return storeType;
    }

    public static void setStoreType(String storeType) {
        BaseActivity.storeType = storeType;
    }

    public static String getStoreOrderID() {
        return storeOrderID;
    }

    public static void setStoreOrderID(String storeOrderID) {
        BaseActivity.storeOrderID = storeOrderID;
    }

    public static String getReloadImage() {
        return reloadImage;
    }

    public static void setReloadImage(String reloadImage) {
        BaseActivity.reloadImage = reloadImage;
    }

    public static String getReloadName() {
        return reloadName;
    }

    public static void setReloadName(String reloadName) {
        BaseActivity.reloadName = reloadName;
    }

    public static String getReloadAmt() {
        return reloadAmt;
    }

    public static void setReloadAmt(String reloadAmt) {
        BaseActivity.reloadAmt = reloadAmt;
    }

    public static String getAgreedTelco() {
        return agreedTelco;
    }

    public static void setAgreedTelco(String agreedTelco) {
        BaseActivity.agreedTelco = agreedTelco;
    }

    public static String getAgreedTopupAmount() {
        return agreedTopupAmount;
    }

    public static void setAgreedTopupAmount(String agreedTopupAmount) {
        BaseActivity.agreedTopupAmount = agreedTopupAmount;
    }

    public static String getAgreedProductId() {
        return agreedProductId;
    }

    public static void setAgreedProductId(String agreedProductId) {
        BaseActivity.agreedProductId = agreedProductId;
    }

    public static String getAgreedPhoneNumber() {
        return agreedPhoneNumber;
    }

    public static void setAgreedPhoneNumber(String agreedPhoneNumber) {
        BaseActivity.agreedPhoneNumber = agreedPhoneNumber;
    }

    public static String getAgreedServiceCharge() {
        return agreedServiceCharge;
    }

    public static void setAgreedServiceCharge(String agreedServiceCharge) {
        BaseActivity.agreedServiceCharge = agreedServiceCharge;
    }

    public static String getAgreedStockLock() {
        return agreedStockLock;
    }

    public static void setAgreedStockLock(String agreedStockLock) {
        BaseActivity.agreedStockLock = agreedStockLock;
    }

    public static String getAgreedOrderId() {
        return agreedOrderId;
    }

    public static void setAgreedOrderId(String agreedOrderId) {
        BaseActivity.agreedOrderId = agreedOrderId;
    }

    public static String getAgreedUserName() {
        return agreedUserName;
    }

    public static void setAgreedUserName(String agreedUserName) {
        BaseActivity.agreedUserName = agreedUserName;
    }

    public static String getAgreedPassword() {
        return agreedPassword;
    }

    public static void setAgreedPassword(String agreedPassword) {
        BaseActivity.agreedPassword = agreedPassword;
    }

    public static String getAgreedReloadAmount() {
        return agreedReloadAmount;
    }

    public static void setAgreedReloadAmount(String agreedReloadAmount) {
        BaseActivity.agreedReloadAmount = agreedReloadAmount;
    }

    public static String getAgreedOtherTelco() {
        return agreedOtherTelco;
    }

    public static void setAgreedOtherTelco(String agreedOtherTelco) {
        BaseActivity.agreedOtherTelco = agreedOtherTelco;
    }

    public static String getAgreedTelcoName() {
        return agreedTelcoName;
    }

    public static void setAgreedTelcoName(String agreedTelcoName) {
        BaseActivity.agreedTelcoName = agreedTelcoName;
    }

    public static ArrayList<ReloadObject> getReloadObjectList() {
        return ReloadObjectList;
    }

    public static void setReloadObjectList(ArrayList<ReloadObject> reloadObjectList) {
        ReloadObjectList = reloadObjectList;
    }

    public static String getPaymentType() {
        return paymentType;
    }

    public static void setPaymentType(String paymentType) {
        BaseActivity.paymentType = paymentType;
    }

    public static String getServiceId() {
        return serviceId;
    }

    public static void setServiceId(String serviceId) {
        BaseActivity.serviceId = serviceId;
    }

    public static String getReferralCode() {
        return REFERRAL_CODE;
    }

    public static void setReferralCode(String reffralcode) {
        REFERRAL_CODE = reffralcode;
    }

    public static String getAmountId() {
        return amountId;
    }

    public static void setAmountId(String amountId) {
        BaseActivity.amountId = amountId;
    }

    public static String getBeforVoucherAmount() {
        return beforVoucherAmount;
    }

    public static void setBeforVoucherAmount(String beforVoucherAmount) {
        BaseActivity.beforVoucherAmount = beforVoucherAmount;
    }

    public static String getVoucherAmount() {
        return voucherAmount;
    }

    public static void setVoucherAmount(String voucherAmount) {
        BaseActivity.voucherAmount = voucherAmount;
    }

    public static String getVoucherCode() {
        return voucherCode;
    }

    public static void setVoucherCode(String voucherCode) {
        BaseActivity.voucherCode = voucherCode;
    }

/* ===================================  SERVER MAINTENANCE BREAK ======================================*/
    private class CheckMaintenance extends AsyncTask<String, Void, Void> {
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the UI
         * thread. AsyncTask runs onPostExecute only after doInBackground returns, so the read sees
         * the reply. It may be null, depending on what makeServiceCall returns.
         */
        String jsonStr = "";

        @Override
        protected Void doInBackground(String... params) {

            ServiceHandlerFCM sh = new ServiceHandlerFCM();
            List<NameValuePair> maintenanceParams = new ArrayList<NameValuePair>();
            // The only request parameter is this fixed application id, sent as a POST form field.
            maintenanceParams.add(new BasicNameValuePair("application_id", "16"));

            // The blocking network call happens here on the background thread. Moving it into
            // onPostExecute would run it on the UI thread, which Android rejects for network I/O.
            jsonStr = sh.makeServiceCall("https://fcm.reload-service.example/api/check_maintenance", ServiceHandlerFCM.POST, maintenanceParams);

            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            String status = "";

            // A null reply skips the check entirely, so the user carries on with the app.
            if (null != jsonStr) {

                try {

                    JSONObject json = new JSONObject(jsonStr);

                    // getString throws JSONException when "result" is absent. The catch below
                    // handles that, so a reply without "result" never shows the dialog.
                    status = "" + json.getString("result");

                    // Any result other than "false" in any letter case, such as "true" or "1", is
                    // treated as maintenance. The dialog still appears only when
                    // maintenance_description is also present, so {"result":"true"} on its own
                    // does nothing.
                    if (!status.equalsIgnoreCase("false")) {
                        if (json.has("maintenance_description")) {
                            String msg = json.getString("maintenance_description");
                            // Shown on, and finishing, the activity that started this task.
                            maintenanceExit(BaseActivity.this, msg);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the user continues into the app.
                    e.printStackTrace();
                }
            }
        }
    }

    //Activate Maintenance Page to stop user enter App.
    public static void maintenanceExit(final Context context, final String msg) {

        ((BaseActivity) context).runOnUiThread(new Runnable() {
            // The context must be a BaseActivity, or the casts throw ClassCastException.
            // runOnUiThread runs the Runnable at once when called on the UI thread, as it is from
            // onPostExecute, and otherwise queues it.
            public void run() {
                // Showing a dialog on a window that is closing can fail, so a finishing activity
                // gets no dialog.
                if (!((BaseActivity) context).isFinishing()) {
                    // setCancelable(false) means back presses and outside taps do not dismiss the
                    // dialog, which leaves OK as the only way out.
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle("Maintenance Break!")
                            .setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // finish closes only the activity the dialog belongs to. Screens
                                // below it in the back stack stay open and run their own check
                                // when they are created.
                                public void onClick(DialogInterface dialog, int which) {

                                    ((BaseActivity) context).finish();

                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * Walks every network interface and each of its addresses in the order the system lists them.
     * Returns the first non-loopback address of the requested family: IPv4 when useIPv4 is true,
     * IPv6 otherwise. If no address matches, or an exception is thrown while listing, the result
     * is "".
     */
    public String getDeviceIPAddress(boolean useIPv4) {

        String sAddr = "";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing only changes IPv6 hex digits and zone names; dotted IPv4
                        // text is unaffected, so the IPv4 test still works.
                        sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1%WLAN0" above. The
                                // zone starts at index 7, so the result is "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }

        return "";
    }

    public static String getREFERAL_CODE() {
        return REFERAL_CODE;
    }

    public static void setREFERAL_CODE(String REFERAL_CODE) {
        BaseActivity.REFERAL_CODE = REFERAL_CODE;
    }

    /**
     * Returns whatever TelephonyManager.getDeviceId returns, unchanged. If that call throws, for
     * example a SecurityException when READ_PHONE_STATE is not granted, the exception is logged
     * and "" is returned.
     */
    public static String getIMEINo(Context context) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiNum = "";
        try {
            imeiNum = tm.getDeviceId();
        } catch (Exception ex) {
            Log.d("", "getIMEINo: ");
        }
        return imeiNum;
    }

    /**
     * Returns true only when write storage, read storage and read phone state are all already
     * granted. Otherwise it requests just the missing ones with request code 501 and returns
     * false. The user's answer arrives later through the activity's permission callback, so a
     * caller that gets false has to retry after that callback. For example, if both storage
     * permissions are granted but phone state is not, only READ_PHONE_STATE is requested.
     */
    public static boolean checkStorageRequestPermissions(final Activity context) {
        boolean result = true;
        int writeStorageRequestCode = 501;

        int resultWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultREAD_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int resultREAD_PHONE_STATE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (resultWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (resultREAD_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (resultREAD_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), writeStorageRequestCode);
            result = false;
        }
        return result;
    }
}
