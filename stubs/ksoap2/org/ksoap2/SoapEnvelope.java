/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2-android is served by no registry here):
 * only what this app calls, written from its callers.
 */
package org.ksoap2;

import org.w3c.dom.Element;

/**
 * A SOAP 1.1 envelope: writes the request around the body that a subclass writes, and hands the
 * answer's body on to the subclass.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Written on the Body element when set. */
	public String encodingStyle;

	/**
	 * No Header element is written here, unlike ksoap2's envelope.
	 */
	public String write() {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"" + ENV + "\"><v:Body");
		if (encodingStyle != null) {
			out.append(" v:encodingStyle=\"").append(encodingStyle).append('"');
		}
		out.append('>');
		writeBody(out);
		return out.append("</v:Body></v:Envelope>").toString();
	}

	protected abstract void writeBody(StringBuilder out);

	/** Reads the first element inside the answer's Body. */
	public abstract void readBody(Element content);
}
