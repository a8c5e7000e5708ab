package com.pelneno.mobilereload.mycelcom.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.A_tq;
import com.pelneno.mobilereload.mycelcom.BaseActivity;

/**
 * UPay payment page for the current order. The gateway ends by sending the browser to RETURN_URL
 * with the result in its query; that address is caught here and handed to A_tq instead of being
 * loaded.
 */
public class ActivityUpayMobilePaymentWeb extends BaseActivity {
	public static final String GATEWAY_URL = "http://203.0.113.10/UPay/Payment.aspx";
	public static final String RETURN_URL = "http://203.0.113.10/UPay/Return.aspx";
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upay_web);

		webView = findViewById(R.id.webview_upay);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UpayWebViewClient());

		// The user name and password are the ones GetOrderID returned with the order id.
		String query = new Uri.Builder()
				.appendQueryParameter("orderId", getStoreOrderID())
				.appendQueryParameter("amount", getTotalAmount())
				.appendQueryParameter("email", getEmail_customer())
				.appendQueryParameter("paymentType", getPayment_type_select())
				.appendQueryParameter("phone", getAgreedPhoneNumber())
				.appendQueryParameter("userName", getAgreedUserName())
				.appendQueryParameter("password", getAgreedPassword())
				.appendQueryParameter("returnUrl", RETURN_URL)
				.build().getEncodedQuery();
		webView.loadUrl(GATEWAY_URL + "?" + query);
	}

	private class UpayWebViewClient extends WebViewClient {

		/**
		 * The return address carries status ("00" paid, "11" not paid, "false" unknown order),
		 * orderId, transactionId and dateTime. Every other address is left to the WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(RETURN_URL)) {
				Uri result = Uri.parse(url);
				Intent intObj = new Intent(ActivityUpayMobilePaymentWeb.this, A_tq.class);
				intObj.putExtra("PaymentStatus", result.getQueryParameter("status"));
				intObj.putExtra("transactionNumbers", result.getQueryParameter("transactionId"));
				intObj.putExtra("datetrans", result.getQueryParameter("dateTime"));
				intObj.putExtra("orderID", result.getQueryParameter("orderId"));
				intObj.putExtra("PhoneNumber", getAgreedPhoneNumber());
				intObj.putExtra("YourKeyName", getAgreedTopupAmount());
				intObj.putExtra("product", getAgreedProductId());
				intObj.putExtra("Slock", getAgreedStockLock());
				intObj.putExtra("service", getAgreedServiceCharge());
				intObj.putExtra("Telco", getAgreedTelco());
				intObj.putExtra("TelcoName", getAgreedTelcoName());
				intObj.putExtra("PriceAddService", getTotalAmount());
				intObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intObj);
				finish();
				return true;
			}
			return false;
		}
	}
}
