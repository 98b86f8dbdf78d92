/*
 * Stand-in for the content management server's SOAP web service, which can't be had here. It
 * answers the calls the app makes (VerifyCredentials, GetDatabases, GetLanguages, GetChildren,
 * GetItemFields, Rename, Save) from the data in content.xml beside it, keeps renames and saves in
 * memory while it runs, and serves the items' icons.
 *
 * Start it from the project's root: java stubs/cms/CmsServer.java [port]   (port 8080 by default)
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CmsServer {

	static final String DIR = "stubs/cms/";
	static final String SERVICE = "/sitecore/shell/WebService/service.asmx";
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Document data;

	CmsServer(Document data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws Exception {
		final CmsServer cms = new CmsServer(parse(Files.readString(new File(DIR + "content.xml").toPath())));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				synchronized (cms) {
					cms.handle(exchange);
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && find(data.getDocumentElement(), "item", "icon", path) != null) {
			send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR + new File(path).getName()).toPath()));
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod()) || !SERVICE.equals(path)) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer;
		int status = 200;
		try {
			Document request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Node call = request.getElementsByTagNameNS(SOAP, "Body").item(0).getFirstChild();
			while (!(call instanceof Element)) {
				call = call.getNextSibling();
			}
			String method = call.getLocalName();
			String result = answer(method, (Element) call);
			answer = "<" + method + "Response xmlns=\"http://sitecore.net/visual/\"><" + method + "Result>" + result
					+ "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ SOAP + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** The text inside MethodResult; an unknown method, database or item, or wrong credentials, is a Fault. */
	String answer(String method, Element call) throws Exception {
		Element credentials = child(call, "credentials");
		Element account = children(data.getDocumentElement(), "account", null, null).get(0);
		boolean valid = account.getAttribute("user").equals(text(credentials, "UserName"))
				&& account.getAttribute("password").equals(text(credentials, "Password"));
		if ("VerifyCredentials".equals(method)) {
			return status(valid ? null : "Wrong user name or password");
		}
		if (!valid) {
			throw new IllegalArgumentException("Wrong user name or password");
		}
		StringBuilder out = new StringBuilder("<sitecore>");
		if ("GetDatabases".equals(method)) {
			for (Element database : children(data.getDocumentElement(), "database", null, null)) {
				out.append("<database>").append(escape(database.getAttribute("name"))).append("</database>");
			}
		} else if ("GetLanguages".equals(method)) {
			for (Element language : children(database(call), "language", null, null)) {
				out.append("<language name=\"").append(escape(language.getAttribute("name"))).append("\" cultureinfo=\"")
						.append(escape(language.getAttribute("cultureinfo"))).append("\">")
						.append(escape(language.getTextContent())).append("</language>");
			}
		} else if ("GetChildren".equals(method)) {
			for (Element item : children(item(call), "item", null, null)) {
				out.append("<item id=\"").append(escape(item.getAttribute("id"))).append("\" icon=\"")
						.append(escape(item.getAttribute("icon"))).append("\" haschildren=\"")
						.append(children(item, "item", null, null).isEmpty() ? "0" : "1").append("\">")
						.append(escape(item.getAttribute("name"))).append("</item>");
			}
		} else if ("GetItemFields".equals(method)) {
			Element item = item(call);
			String language = text(call, "language");
			String version = text(call, "version");
			TreeSet<Integer> versions = new TreeSet<Integer>();
			for (Element field : children(item, "field", null, null)) {
				for (Element value : children(field, "value", "language", language)) {
					versions.add(Integer.valueOf(value.getAttribute("version")));
				}
				Element value = value(field, language, version);
				out.append("<field itemid=\"").append(escape(item.getAttribute("id"))).append("\" language=\"")
						.append(escape(language)).append("\" version=\"").append(escape(version)).append('"');
				for (String attribute : new String[] {"fieldid", "name", "title", "type", "source", "section", "tooltip"}) {
					out.append(' ').append(attribute).append("=\"").append(escape(field.getAttribute(attribute))).append('"');
				}
				out.append("><value>").append(value == null ? "" : escape(value.getTextContent())).append("</value></field>");
			}
			out.append("<versions>");
			for (Integer number : versions) {
				out.append("<version number=\"").append(number).append("\"/>");
			}
			out.append("</versions>");
		} else if ("Rename".equals(method)) {
			Element item = find(database(call), "item", "id", text(call, "id"));
			String newName = text(call, "newName");
			if (item == null || newName.trim().isEmpty()) {
				return status(item == null ? "Item not found: " + text(call, "id") : "The name must not be blank");
			}
			item.setAttribute("name", newName);
			return status(null);
		} else if ("Save".equals(method)) {
			return save(database(call), parse(text(call, "xml")));
		} else {
			throw new IllegalArgumentException("Unknown method " + method);
		}
		return out.append("</sitecore>").toString();
	}

	/** Stores each field's value under its item, language, version and field id; nothing is stored when one fails. */
	String save(Element database, Document xml) {
		List<Element> fields = children(xml.getDocumentElement(), "field", null, null);
		List<Element> targets = new ArrayList<Element>();
		for (Element field : fields) {
			Element item = find(database, "item", "id", field.getAttribute("itemid"));
			if (item == null) {
				return status("Item not found: " + field.getAttribute("itemid"));
			}
			List<Element> itemFields = children(item, "field", "fieldid", field.getAttribute("fieldid"));
			if (itemFields.isEmpty()) {
				return status("Field not found: " + field.getAttribute("fieldid"));
			}
			targets.add(itemFields.get(0));
		}
		for (int i = 0; i < fields.size(); i++) {
			String language = fields.get(i).getAttribute("language");
			String version = fields.get(i).getAttribute("version");
			Element value = value(targets.get(i), language, version);
			if (value == null) {
				value = (Element) targets.get(i).appendChild(data.createElementNS(null, "value"));
				value.setAttribute("language", language);
				value.setAttribute("version", version);
			}
			value.setTextContent(text(fields.get(i), "value"));
		}
		return status(null);
	}

	static String status(String error) {
		return error == null ? "<sitecore><status>ok</status></sitecore>"
				: "<sitecore><status>failed</status><error>" + escape(error) + "</error></sitecore>";
	}

	Element database(Element call) {
		List<Element> databases = children(data.getDocumentElement(), "database", "name", text(call, "databaseName"));
		if (databases.isEmpty()) {
			throw new IllegalArgumentException("Unknown database " + text(call, "databaseName"));
		}
		return databases.get(0);
	}

	Element item(Element call) {
		Element item = find(database(call), "item", "id", text(call, "id"));
		if (item == null) {
			throw new IllegalArgumentException("Item not found: " + text(call, "id"));
		}
		return item;
	}

	static Element value(Element field, String language, String version) {
		for (Element value : children(field, "value", "language", language)) {
			if (value.getAttribute("version").equals(version)) {
				return value;
			}
		}
		return null;
	}

	/** The first element with that tag and attribute value anywhere below parent, or null. */
	static Element find(Element parent, String tag, String attribute, String value) {
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (((Element) nodes.item(i)).getAttribute(attribute).equals(value)) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	/** The child elements of parent with that local name, and that attribute value where one is given. */
	static List<Element> children(Element parent, String localName, String attribute, String value) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())
					&& (attribute == null || ((Element) node).getAttribute(attribute).equals(value))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	static Element child(Element parent, String localName) {
		List<Element> children = children(parent, localName, null, null);
		if (children.isEmpty()) {
			throw new IllegalArgumentException("Missing " + localName);
		}
		return children.get(0);
	}

	static String text(Element parent, String localName) {
		return child(parent, localName).getTextContent();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
