package eu.talrerio.sitecore.services;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * HTTP transport that edits the serialized SOAP request text before it is sent.
 */
public class CustomHttpTransport extends HttpTransportSE {

	public CustomHttpTransport(String url) {
		super(url);
	}

	/**
	 * Each replace is an exact text match, so a change in attribute order, spacing or namespace
	 * prefix in the serializer output leaves the request unchanged.
	 */
	@Override
	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {

		// Strip the credentials namespace, null markers and string type attributes from the SOAP xml:
		String soapRequest = new String(super.createRequestData(envelope));
		// The string type attribute is matched with the tag's closing ">", which is kept.
		soapRequest =
				soapRequest.replace(" i:type=\"n0:credentials\" xmlns:n0=\"http://sitecore.net/visual/\"", "").replace(
						" i:null=\"true\"", "").replace(" i:type=\"d:string\">", ">");
		// Send off the modified SOAP xml:
		return soapRequest.getBytes();
	}

}
