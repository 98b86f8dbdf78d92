/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (ksoap2-android is served by no
 * registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.serialization;

/** An element of an answer that holds only text. */
public class SoapPrimitive extends AttributeContainer {
	private final String value;

	/**
	 * ksoap2's constructor also takes a namespace and name.
	 */
	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
