/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2-android is served by no
 * registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A request element with its parameters, or an answer's element with its child elements in order. */
public class SoapObject extends AttributeContainer {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property of that name; a missing one is an error. */
	public Object getProperty(String name) {
		int index = indexOf(name);
		if (index < 0) {
			throw new RuntimeException("No property " + name + " in " + this.name);
		}
		return getProperty(index);
	}

	public boolean hasProperty(String name) {
		return indexOf(name) >= 0;
	}

	private int indexOf(String name) {
		for (int i = 0; i < properties.size(); i++) {
			if (properties.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
