package com.pelneno.mobilereload.mycelcom;

/**
 * App-wide values: the reload amounts the buttons send as "YourKeyName" and their product ids
 * sent as "product", plus the phone number last confirmed by the user.
 */
public class A_MainGlobalV {

	// RM10, RM30, RM50 and RM100 reloads
	public static String celcom10 = "10";
	public static String celcom30 = "30";
	public static String celcom50 = "50";
	public static String celcom100 = "100";

	public static String celcomid10 = "C10";
	public static String celcomid30 = "C30";
	public static String celcomid50 = "C50";
	public static String celcomid100 = "C100";

	private static String userPhone;

	public static void setUserPhone(String phone) {
		userPhone = phone;
	}
}
