/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2-android is served by no
 * registry here): only what this app calls, written from its callers.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Posts a SOAP request over HTTP and reads the answer into the envelope. */
public class HttpTransportSE {
	protected final String url;
	/** Kept for the callers that set it; nothing more is recorded. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** An HTTP error or a SOAP Fault in the answer ends the call in an IOException. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = createRequestData(envelope);
		// No connect or read timeout is set here, unlike ksoap2, which applies a default one.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			Element content;
			try (InputStream in = connection.getInputStream()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
				content = firstElement(body);
			} catch (Exception e) {
				throw new IOException("Unreadable answer from " + url, e);
			}
			if ("Fault".equals(content.getLocalName())) {
				throw new IOException("SOAP Fault: " + content.getTextContent());
			}
			envelope.readBody(content);
		} finally {
			connection.disconnect();
		}
	}

	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		return envelope.write().getBytes("UTF-8");
	}

	private static Element firstElement(Node parent) {
		Node child = parent.getFirstChild();
		while (!(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}
}
