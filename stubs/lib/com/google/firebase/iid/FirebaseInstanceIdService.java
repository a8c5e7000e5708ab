// A plain stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService, written for this project.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the service told about token refreshes; nothing here calls onTokenRefresh by itself. */
public class FirebaseInstanceIdService extends Service {

	/** Called when the token changes; does nothing unless overridden. */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
