/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android is
 * served by no registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.serialization;

import javax.xml.XMLConstants;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a SoapObject request and reads the answer into SoapObjects (elements with child elements
 * or with nothing) and SoapPrimitives (elements with only text), each keeping its attributes.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Every caller here sets both, and the request is written in the form they ask for: the
	 * parameters unprefixed in the method's namespace (dotNet), with no xsi types (implicitTypes).
	 */
	public boolean dotNet;
	public boolean implicitTypes;

	private SoapObject bodyOut;
	private SoapObject bodyIn;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first element inside the method's response element: its result. */
	public Object getResponse() {
		// An empty response throws here, and only the first of several results is returned; ksoap2
		// gives null, or a list of all results.
		return bodyIn.getProperty(0);
	}

	@Override
	protected void writeBody(StringBuilder out) {
		out.append('<').append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
		writeProperties(bodyOut, out);
		out.append("</").append(bodyOut.name).append('>');
	}

	private static void writeProperties(SoapObject object, StringBuilder out) {
		for (PropertyInfo property : object.properties) {
			if (property.value == null) {
				out.append('<').append(property.name).append(" i:null=\"true\" />");
				continue;
			}
			out.append('<').append(property.name).append('>');
			if (property.value instanceof SoapObject) {
				writeProperties((SoapObject) property.value, out);
			} else {
				out.append(property.value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			out.append("</").append(property.name).append('>');
		}
	}

	@Override
	public void readBody(Element content) {
		bodyIn = (SoapObject) read(content);
	}

	private static AttributeContainer read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				PropertyInfo property = new PropertyInfo();
				property.setName(child.getLocalName());
				property.setValue(read((Element) child));
				object.addProperty(property);
			}
		}
		String text = element.getTextContent();
		AttributeContainer result = object.getPropertyCount() == 0 && !text.isEmpty() ? new SoapPrimitive(text) : object;
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
				result.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
			}
		}
		return result;
	}
}
