// A small stand-in for the ksoap2-android library, written for this project.
package org.ksoap2.serialization;

/** The text of a SOAP result element. */
public class SoapPrimitive {
	private final String text;

	SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
