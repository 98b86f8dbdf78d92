/*
 * Holds the user name, password and server address for the web service and normalizes them on
 * construction. getUrl builds the service endpoint from the base URL, and the credentials become a
 * ksoap2 PropertyInfo, either as a nested SoapObject or as an XML string.
 */
package eu.talrerio.sitecore.bo;

import android.text.TextUtils;
import android.util.Xml;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class LoginData {

	private String baseUrl;
	private String userName;
	private String password;

	/**
	 * All three arguments must be non-null, since the normalizing calls below dereference userName
	 * and url.
	 */
	public LoginData(String userName, String password, String url) {
		this.userName = userName;
		this.password = password;
		this.baseUrl = url;

		// "admin" becomes "sitecore\admin", and a name that already has the prefix is left as it
		// is.
		if (!this.userName.startsWith("sitecore\\")) {
			this.userName = "sitecore\\" + this.userName;
		}
		// Only one trailing slash is removed: "host/" gives "host" and "host//" gives "host/".
		if (baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		if (!(baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
			baseUrl = "http://" + baseUrl;
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getUrl() {
		return baseUrl + "/sitecore/shell/WebService/service.asmx";
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Setters bypass the normalization that the constructor applies.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Transforms this object to a SoapObject to be used as credentials to the
	 * webservice.
	 * 
	 * @return the PropertyInfo that represents the credentials SoapObject.
	 */
	public PropertyInfo toPropertyInfo() {
		PropertyInfo propPassword = new PropertyInfo();
		propPassword.setName("Password");
		propPassword.setValue(password);
		propPassword.setType(String.class);

		PropertyInfo propUserName = new PropertyInfo();
		propUserName.setName("UserName");
		propUserName.setValue(userName);
		propUserName.setType(String.class);

		PropertyInfo propCredentials = new PropertyInfo();
		propCredentials.setName("credentials");
		// Password is added before UserName, which fixes the order of the children in the
		// serialized element.
		SoapObject credentials = new SoapObject("http://sitecore.net/visual/",
				"credentials");
		credentials.addProperty(propPassword);
		credentials.addProperty(propUserName);

		propCredentials.setValue(credentials);

		return propCredentials;
	}

	/**
	 * Transforms this object to an XML marked up version of the credentials.
	 * 
	 * @return the PropertyInfo that holds the credentials as XML.
	 */
	public PropertyInfo toXmlPropertyInfo() {

		PropertyInfo propCredentials = new PropertyInfo();
		propCredentials.setName("credentials");
		// Both values are HTML-encoded, so a password "a<b" is sent as "a&lt;b" and cannot break
		// the markup.
		propCredentials
				.setValue("<credentials><Password>" + TextUtils.htmlEncode(password)
						+ "</Password><UserName>" + TextUtils.htmlEncode(userName) + "</UserName></credentials>");
		propCredentials.setType(Xml.class);

		return propCredentials;
	}
}
