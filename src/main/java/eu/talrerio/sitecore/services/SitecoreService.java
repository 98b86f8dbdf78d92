/*
 * Declares the operations of the content service: navigation over a path of item names, loaders
 * whose results are read back through the matching getters, and rename, login and save calls that
 * report their outcome.
 */
package eu.talrerio.sitecore.services;

import eu.talrerio.sitecore.bo.Field;
import eu.talrerio.sitecore.bo.Item;
import eu.talrerio.sitecore.bo.Language;
import eu.talrerio.sitecore.bo.LoginData;

import java.util.Collection;

public interface SitecoreService {
	/**
	 * Each SOAP action is formed by appending the method name to this namespace.
	 */
	static final String NAMESPACE = "http://sitecore.net/visual/";
	
	LoginData getLoginData();
	Collection<String> getDatabases();
	Collection<Item> getChildren();
	Collection<Field> getFields();
	String getPath();
	String getVersion() ;
	String getLoadedItemId() ;
	String getLanguage();
	Collection<String> getVersions();
	Collection<Language> getLanguages();

	void navigateTo(String itemName, boolean reset);
	void navigateBack();
	void loadDatabases();
	void loadChildren(String parentId, String database);
	void loadChildren(String parentId);
	void loadFields(String id);
	void loadFields(String id, String language);
	void loadFields(String id, String language, String version);
	void loadLanguages(String database);
	
	String rename(String id, String newName);
	boolean login(LoginData loginData);
	boolean save(String xml);
}
