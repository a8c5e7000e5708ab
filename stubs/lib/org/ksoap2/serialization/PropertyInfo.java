// A small stand-in for the ksoap2-android library, written for this project.
package org.ksoap2.serialization;

/** One named parameter of a SOAP request. */
public class PropertyInfo {
	String name;
	Object value;
	Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** Kept for the callers; every value is written as its text. */
	public void setType(Object type) {
		this.type = type;
	}
}
