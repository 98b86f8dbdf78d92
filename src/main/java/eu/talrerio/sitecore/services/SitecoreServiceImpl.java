package eu.talrerio.sitecore.services;

import eu.talrerio.sitecore.bo.Field;
import eu.talrerio.sitecore.bo.Item;
import eu.talrerio.sitecore.bo.Language;
import eu.talrerio.sitecore.bo.LoginData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Process-wide singleton holding the login, current database, navigation path and the last loaded
 * children, fields, versions and languages.
 */
public class SitecoreServiceImpl implements SitecoreService {
	private static SitecoreService instance;
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized SitecoreService getInstance() {
		if (instance == null) {
			instance = new SitecoreServiceImpl();
		}
		return instance;
	}
	
	private LoginData loginData;
	private Collection<String> databases;
	private Collection<Field> fields;
	private Collection<Item> children;
	private Stack<String> path = new Stack<String>();
	/**
	 * Used by every call that sends databaseName until loadChildren with a database argument
	 * replaces it.
	 */
	private String database = "master";
	private String version;
	private String language;
	private String loadedItemId;
	private Collection<String> versions = new ArrayList<String>();
	private Collection<Language> languages = new ArrayList<Language>();
	
	/**
	 * Private so getInstance is the only way to get an instance.
	 */
	private SitecoreServiceImpl() {
	}

	public void navigateTo(String itemName, boolean reset) {
		if (reset) {
			path.clear();
		}
		path.add(itemName);
	}

	/**
	 * Popping an empty path does nothing.
	 */
	public void navigateBack() {
		if (path.size() > 0) {
			path.pop();
		}
	}

	/**
	 * Each segment is prefixed with "/", so ["a","b"] gives "/a/b" and an empty path gives "".
	 */
	public String getPath() {
		StringBuffer result = new StringBuffer();
		for (String item : path) {
			result.append("/");
			result.append(item);
		}
		return result.toString();
	}
	
	public String getVersion() {
		return version;
	}

	public String getLoadedItemId() {
		return loadedItemId;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Needs a successful login first, since loginData is null until then.
	 */
	public void loadDatabases() {
		databases = getDatabases(loginData);
	}

	/**
	 * Also switches the database used by later rename, loadFields and save calls.
	 */
	public void loadChildren(String parentId, String database) {
		this.database = database;
		children = getItemChildren(loginData, parentId, this.database);
	}

	public void loadChildren(String parentId) {
		children = getItemChildren(loginData, parentId, database);
	}

	public void loadFields(String id) {
		loadFields(id, "en");
	}

	/**
	 * Loads version "1" first because that fetch also fills the versions list, which is needed to
	 * pick the last version.
	 */
	public void loadFields(String id, String language) {
		loadedItemId = id;
		// Get default version
		loadFields(id, language, "1");
		// Replace version to most recent version
		if (getVersions().size() > 1) {
			// Takes the last entry in server order; with versions ["1","2","3"] fields are loaded
			// again for "3". With one or no version the first load stands.
			loadFields(id, language, getVersions().toArray()[getVersions()
					.size() - 1].toString());
		}
	}

	public void loadFields(String id, String language, String version) {
		this.language = language;
		this.version = version;
		fields = getFields(id, language, version);
	}

	public LoginData getLoginData() {
		return loginData;
	}

	/**
	 * Stores loginData only when the server reports status "ok", so a failed login leaves the
	 * earlier login in place.
	 */
	public boolean login(LoginData loginData) {
		boolean result = false;

		final String METHOD_NAME = "VerifyCredentials";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		// Only this call sets an encoding style; the other requests use the envelope's default.
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.setOutputSoapObject(request);

		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());
		// Debug mode keeps the request and response text on the transport.
		httpTransport.debug = true;
		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			String status =
					((SoapPrimitive) ((SoapObject) response
							.getProperty("sitecore")).getProperty("status"))
							.toString();
			if ("ok".equalsIgnoreCase(status)) {
				this.loginData = loginData;
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public Collection<String> getDatabases() {
		return databases;
	}

	/**
	 * Returns an empty list rather than null when the call or parsing fails, though entries read
	 * before the error stay in it.
	 */
	private static Collection<String> getDatabases(LoginData loginData) {
		final String METHOD_NAME = "GetDatabases";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());

		Collection<String> result = new ArrayList<String>();

		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			// Responses are made of soap objects - so you will need to cast the
			// returned object. Know your bindings/webservice before hand!
			SoapObject containerObject = (SoapObject) response.getProperty(0);
			SoapPrimitive item;
			for (int i = 0; i < containerObject.getPropertyCount(); i++) {
				item = (SoapPrimitive) containerObject.getProperty(i);
				result.add(item.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public Collection<Item> getChildren() {
		return children;
	}

	/**
	 * Static helper; the instance's database is passed in rather than read.
	 */
	private static Collection<Item> getItemChildren(LoginData loginData,
			String id, String database) {
		final String METHOD_NAME = "GetChildren";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create property for id:
		PropertyInfo propId = new PropertyInfo();
		propId.setName("id");
		propId.setValue(id);
		propId.setType(String.class);
		request.addProperty(propId);

		// Create property for databaseName:
		PropertyInfo propDbName = new PropertyInfo();
		propDbName.setName("databaseName");
		propDbName.setValue(database);
		propDbName.setType(String.class);
		request.addProperty(propDbName);

		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());

		Collection<Item> result = new ArrayList<Item>();

		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			// Responses are made of soap objects - so you will need to cast the
			// returned object. Know your bindings/webservice before hand!
			SoapObject containerObject = (SoapObject) response.getProperty(0);
			SoapPrimitive item;

			for (int i = 0; i < containerObject.getPropertyCount(); i++) {
				item = (SoapPrimitive) containerObject.getProperty(i);
				result.add(new Item(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null on success, the server's error text on a non-ok status, and "Rename failed"
	 * when the call throws.
	 */
	public String rename(String id, String newName) {
		String result = null;
		final String METHOD_NAME = "Rename";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create property for id:
		PropertyInfo propId = new PropertyInfo();
		propId.setName("id");
		propId.setValue(id);
		propId.setType(String.class);
		request.addProperty(propId);

		// Create property for newName:
		PropertyInfo propNewName = new PropertyInfo();
		propNewName.setName("newName");
		propNewName.setValue(newName);
		propNewName.setType(String.class);
		request.addProperty(propNewName);

		// Create property for databaseName:
		PropertyInfo propDbName = new PropertyInfo();
		propDbName.setName("databaseName");
		propDbName.setValue(database);
		propDbName.setType(String.class);
		request.addProperty(propDbName);

		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());
		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			// Responses are made of soap objects - so you will need to cast the
			// returned object. Know your bindings/webservice before hand!
			String status =
					((SoapPrimitive) ((SoapObject) response
							.getProperty("sitecore")).getProperty("status"))
							.toString();
			if ("ok".equalsIgnoreCase(status)) {
				result = null;
			} else {
				result =
						((SoapPrimitive) ((SoapObject) response
								.getProperty("sitecore")).getProperty("error"))
								.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "Rename failed";
		}

		return result;
	}

	public Collection<Field> getFields() {
		return fields;
	}

	/**
	 * Besides returning the fields, this fills the shared versions list as a side effect.
	 */
	private Collection<Field> getFields(String id, String language,
			String version) {
		final String METHOD_NAME = "GetItemFields";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create property for id:
		PropertyInfo propId = new PropertyInfo();
		propId.setName("id");
		propId.setValue(id);
		propId.setType(String.class);
		request.addProperty(propId);

		// Create property for language:
		PropertyInfo propLanguage = new PropertyInfo();
		propLanguage.setName("language");
		propLanguage.setValue(language);
		propLanguage.setType(String.class);
		request.addProperty(propLanguage);

		// Create property for version:
		PropertyInfo propVersion = new PropertyInfo();
		propVersion.setName("version");
		propVersion.setValue(version);
		propVersion.setType(String.class);
		request.addProperty(propVersion);

		// Create property for allFields:
		PropertyInfo propAllFields = new PropertyInfo();
		propAllFields.setName("allFields");
		propAllFields.setValue(true);
		propAllFields.setType(boolean.class);
		request.addProperty(propAllFields);

		// Create property for databaseName:
		PropertyInfo propDbName = new PropertyInfo();
		propDbName.setName("databaseName");
		propDbName.setValue(database);
		propDbName.setType(String.class);
		request.addProperty(propDbName);

		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());

		Collection<Field> result = new ArrayList<Field>();

		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			// Responses are made of soap objects - so you will need to cast the
			// returned object. Know your bindings/webservice before hand!
			SoapObject containerObject = (SoapObject) response.getProperty(0);
			// Cleared for every response, so one without versions keeps none of the previous item's.
			versions.clear();

			SoapObject soapObject;

			for (int i = 0; i < containerObject.getPropertyCount(); i++) {
				soapObject = (SoapObject) containerObject.getProperty(i);

				// Children with a fieldid attribute are fields; one with a version property holds
				// the version list.
				if (soapObject.hasAttribute("fieldid")) {
					result.add(new Field(soapObject));
				} else if (soapObject.hasProperty("version")) {
					String versionNumber;
					// Each child is expected to carry a "number" attribute; its value is kept as
					// the version.
					for (int j = 0; j < soapObject.getPropertyCount(); j++) {
						versionNumber =
								((SoapObject) soapObject.getProperty(j))
										.getAttributeAsString("number");
						versions.add(versionNumber);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike loadChildren, this does not change the stored database.
	 */
	public void loadLanguages(String database) {
		final String METHOD_NAME = "GetLanguages";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create property for databaseName:
		PropertyInfo propDbName = new PropertyInfo();
		propDbName.setName("databaseName");
		propDbName.setValue(database);
		propDbName.setType(String.class);
		request.addProperty(propDbName);

		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());

		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			// Responses are made of soap objects - so you will need to cast the
			// returned object. Know your bindings/webservice before hand!
			SoapObject containerObject = (SoapObject) response.getProperty(0);
			SoapPrimitive item;
			// Cleared only after the response parses this far, so a failed call keeps the previous
			// languages.
			languages.clear();
			for (int i = 0; i < containerObject.getPropertyCount(); i++) {
				item = (SoapPrimitive) containerObject.getProperty(i);
				languages.add(new Language(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Collection<String> getVersions() {
		return versions;
	}

	public Collection<Language> getLanguages() {
		return languages;
	}

	/**
	 * True only when the server answers status "ok"; any exception gives false.
	 */
	public boolean save(String xml) {
		boolean result = false;
		final String METHOD_NAME = "Save";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create property for xml:
		PropertyInfo propXml = new PropertyInfo();
		propXml.setName("xml");
		propXml.setValue(xml);
		propXml.setType(String.class);
		request.addProperty(propXml);

		// Create property for databaseName:
		PropertyInfo propDbName = new PropertyInfo();
		propDbName.setName("databaseName");
		propDbName.setValue(database);
		propDbName.setType(String.class);
		request.addProperty(propDbName);

		// Add the property to request object:
		request.addProperty(loginData.toPropertyInfo());
		// Create SOAP Envelope from web service:
		SoapSerializationEnvelope envelope =
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		// Call:
		CustomHttpTransport httpTransport =
				new CustomHttpTransport(loginData.getUrl());

		try {
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Get the response:
			SoapObject response = (SoapObject) envelope.getResponse();
			String status =
					((SoapPrimitive) ((SoapObject) response
							.getProperty("sitecore")).getProperty("status"))
							.toString();
			if ("ok".equalsIgnoreCase(status)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
}
