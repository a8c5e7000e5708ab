// A small stand-in for the ksoap2-android library, written for this project.
package org.ksoap2;

/** SOAP versions; only 1.1 is used. */
public class SoapEnvelope {
	public static final int VER11 = 110;
}
