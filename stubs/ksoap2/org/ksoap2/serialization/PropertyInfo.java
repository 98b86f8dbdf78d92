/*
 * Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2-android is served by no
 * registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.serialization;

/** A named value of a SoapObject. */
public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** Every request here is written with implicit types, so the type is not sent. */
	public void setType(Object type) {
	}
}
