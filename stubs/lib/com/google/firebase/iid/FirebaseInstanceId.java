// A plain stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, written for this project.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this install's messaging token: a random one made once per process. */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}
}
