/*
 * When Firebase issues a new token, the token and some device details are sent to a registration
 * endpoint from a background task, but only while Functions reports the device online. The task
 * collects the carrier name, an id made from the Android ID and build serial, the device model and
 * the app version, and posts them as form pairs. The response is only logged.
 */
package com.pelneno.mobilereload.mycelcom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelneno.controller.Functions;
import com.pelneno.controller.ServiceHandlerFCM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";


    /**
     * Called when the instance token changes; the token is read again from FirebaseInstanceId
     * here.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only that a token arrived, not its value.
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);


    }

    private void sendRegistrationToServer(String token) {

        // When the device is offline the token is not sent, and nothing here tries again later.
        if (Functions.isOnline(getApplicationContext())) {
            RegisterID registerID = new RegisterID(token);
            registerID.execute();
        }
    }


    /**
     * The token is set once by the constructor, and doInBackground reads it from that field.
     */
    class RegisterID extends AsyncTask<Integer, Void, Void> {
        String response, token = "";

        public RegisterID(String token_) {
            token = token_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            String emailsave = "";
            // Relaxes the StrictMode thread policy on the worker thread for API levels above
            // Gingerbread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            String telNumber = "";
            TelephonyManager manager;
            manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String serial = Build.SERIAL;


            // Plain concatenation, for example "abc" + "XYZ" gives "abcXYZ", which is then sent as
            // device_name.
            String unique = android_id + serial;


            String s = Build.VERSION.RELEASE;

            PackageInfo pInfo = null;
            try {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;
            String device_model = Build.MODEL;


            ServiceHandlerFCM sh = new ServiceHandlerFCM();
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("register_id", token));
            // This matches the application id that MainTabActivity's version check sends.
            pairs.add(new BasicNameValuePair("application_id", "16"));
            // Email and phone number are always sent as empty strings.
            pairs.add(new BasicNameValuePair("email", emailsave));
            pairs.add(new BasicNameValuePair("device_name", unique));
            pairs.add(new BasicNameValuePair("device_model", device_model));
            pairs.add(new BasicNameValuePair("app_version", version));
            pairs.add(new BasicNameValuePair("carrier_name", carrierName));
            pairs.add(new BasicNameValuePair("phone_no", telNumber));
            pairs.add(new BasicNameValuePair("device_os", "ANDROID"));
            // The response is only logged; the empty null check below and onPostExecute do nothing
            // with it.
            response = sh.makeServiceCall("https://fcm.reload-server.example/api/register_fcm", ServiceHandlerFCM.POST, pairs);
            Log.d("Response: ", "> " + response);

            if (response != null) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
