/*
 * Wraps one language entry from a SOAP response: name and culture info come from attributes, and
 * the display name from the element text.
 */
package eu.talrerio.sitecore.bo;

import org.ksoap2.serialization.SoapPrimitive;

public class Language {

	private String name;
	private String cultureInfo;
	private String displayName;

	public Language(SoapPrimitive language) {
		name = language.getAttributeSafelyAsString("name");
		cultureInfo = language.getAttributeSafelyAsString("cultureinfo");
		displayName = language.toString();
	}

	public String getName() {
		return name;
	}

	public String getCultureInfo() {
		return cultureInfo;
	}

	public String getDisplayName() {
		return displayName;
	}

}
