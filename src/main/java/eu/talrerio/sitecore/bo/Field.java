/*
 * Holds one field of an item as read from a SOAP response. The constructor copies ten attributes
 * as strings and takes the value from the element's first child when that child is a primitive.
 * Only the value can change afterwards, through setValue.
 */
package eu.talrerio.sitecore.bo;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Field {

	private String itemId;
	private String language;
	private String version;
	private String fieldId;
	private String name;
	private String title;
	private String type;
	private String source;
	private String section;
	private String tooltip;

	/**
	 * The only mutable attribute; EditItemListAdapter.toXml writes the edited text back here.
	 */
	private String value;

	public Field(SoapObject field) {
		itemId = field.getAttributeAsString("itemid");
		language = field.getAttributeAsString("language");
		version = field.getAttributeAsString("version");
		fieldId = field.getAttributeAsString("fieldid");
		name = field.getAttributeAsString("name");
		title = field.getAttributeAsString("title");
		type = field.getAttributeAsString("type");
		source = field.getAttributeAsString("source");
		section = field.getAttributeAsString("section");
		tooltip = field.getAttributeAsString("tooltip");

		// The value stays null when the element has no children or when its first child is a
		// nested object rather than text.
		if (field.getPropertyCount() > 0
				&& field.getProperty(0) instanceof SoapPrimitive) {
			SoapPrimitive valueSoap = (SoapPrimitive) field.getProperty(0);
			value = valueSoap.toString();
		}
	}

	public String getItemId() {
		return itemId;
	}

	public String getLanguage() {
		return language;
	}

	public String getVersion() {
		return version;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public String getSection() {
		return section;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A name such as "__Created" gives true and "Title" gives false.
	 */
	public boolean isStandardField() {
		return getName().startsWith("__");
	}
	
	@Override
	public int hashCode() {
		// The result mixes the field id with the item id, so the same field on different items
		// usually gets different codes; EditItemListAdapter uses it as the child id.
		return getFieldId().hashCode() * getItemId().hashCode();
	}
	
}
