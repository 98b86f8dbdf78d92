/*
 * Stand-in for ksoap2's org.ksoap2.serialization.AttributeContainer (ksoap2-android is served by
 * no registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes of an element read from an answer. */
public class AttributeContainer {
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/**
	 * This and getAttributeAsString give null for a missing name, where ksoap2 throws a
	 * RuntimeException.
	 */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** null when the attribute is missing. */
	public String getAttributeAsString(String name) {
		return attributes.get(name);
	}

	/** "" when the attribute is missing. */
	public String getAttributeSafelyAsString(String name) {
		return hasAttribute(name) ? attributes.get(name) : "";
	}
}
