/*
 * Feeds an expandable list with an item's fields grouped by section, and collects the user's edits
 * back as XML. The constructor sorts fields into two TreeMaps keyed by section, one with every
 * field and one without standard fields. getFields picks between them by the display flag, and
 * every group and child lookup goes through it, so positions depend on that flag. Child rows are
 * built once per child id and kept in createdInputs, whose EditTexts toXml reads to find changed
 * values.
 */
package eu.talrerio.sitecore.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import eu.talrerio.sitecore.R;
import eu.talrerio.sitecore.bo.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class EditItemListAdapter extends BaseExpandableListAdapter {

	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	private boolean isDisplayStandardFields = false;

	/**
	 * Maps a child id (Field.hashCode) to the EditText made for that field, for the adapter's
	 * lifetime; fields with equal hash codes share one entry.
	 */
	private TreeMap<Long, EditText> createdInputs;

	private TreeMap<String, Collection<Field>> fields;
	private TreeMap<String, Collection<Field>> fieldsNonStandard;

	public EditItemListAdapter(Activity activity, Collection<Field> fields) {
		super();
		this.createdInputs = new TreeMap<Long, EditText>();
		this.fields = new TreeMap<String, Collection<Field>>();
		this.fieldsNonStandard = new TreeMap<String, Collection<Field>>();

		// Every field goes into fields, but only non-standard ones go into fieldsNonStandard, so a
		// section holding only standard fields has no group while they are hidden.
		for (Field field : fields) {
			if (!this.fields.containsKey(field.getSection())) {
				this.fields.put(field.getSection(), new ArrayList<Field>());
			}
			this.fields.get(field.getSection()).add(field);

			if (!field.isStandardField()) {
				if (!this.fieldsNonStandard.containsKey(field.getSection())) {
					this.fieldsNonStandard.put(field.getSection(),
							new ArrayList<Field>());
				}
				this.fieldsNonStandard.get(field.getSection()).add(field);
			}
		}
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The key array follows TreeMap order, so sections appear alphabetically and children in
		// insertion order; the array is rebuilt on every call.
		return getFields().get(getFields().keySet().toArray()[groupPosition])
				.toArray()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id depends only on field and item ids, so it stays the same when toggling the flag
		// shifts positions, which matches hasStableIds returning true.
		return getChild(groupPosition, childPosition).hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each field keeps the row made for it, as its input holds what the user typed; a recycled
		// convertView may be another field's row.
		View vi;
		if (createdInputs.containsKey(getChildId(groupPosition, childPosition))) {
			// Relies on the EditText being a direct child of the row's root view in the layout.
			vi = (View) createdInputs.get(getChildId(groupPosition, childPosition)).getParent();
		} else {
			vi = inflater.inflate(R.layout.edititem_item, null);

			TextView text = (TextView) vi.findViewById(R.id.txtLabel);
			EditText val = (EditText) vi.findViewById(R.id.txtEditValue);

			createdInputs.put(getChildId(groupPosition, childPosition), val);
			Field field = (Field) getChild(groupPosition, childPosition);
			String label = field.getTitle();
			// A title "Text" with name "body" gives "Text (body)", while a blank title gives just
			// "body".
			if (label == null || label.trim().equals("")) {
				label = field.getName();
			} else {
				label = label + " (" + field.getName() + ")";
			}

			text.setText(label);
			val.setText(field.getValue());
		}
		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getFields().get(getFields().keySet().toArray()[groupPosition])
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getFields().keySet().toArray()[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return getFields().keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View vi = convertView;
		// Group rows hold no state, so a recycled view is reused with only its label reset.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.edititem_group, null);
		}

		TextView text = (TextView) vi.findViewById(R.id.txtGroupLabel);
		text.setText(getGroup(groupPosition).toString());

		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public boolean isDisplayStandardFields() {
		return isDisplayStandardFields;
	}

	public void setDisplayStandardFields(boolean isDisplayStandardFields) {
		this.isDisplayStandardFields = isDisplayStandardFields;
		// Makes the list query counts and views again from the other map.
		this.notifyDataSetChanged();
	}

	public TreeMap<String, Collection<Field>> getFields() {
		return isDisplayStandardFields() ? fields : fieldsNonStandard;
	}

	/**
	 * Builds an XML document of all edited fields whose value changed.
	 * 
	 * @return the XML, or null if nothing changed.
	 */
	public String toXml() {

		StringBuffer buffer = new StringBuffer();
		boolean hasChanges = false;

		buffer.append("<sitecore>");
		// Only the currently displayed map is walked, so edits to standard fields are skipped
		// while those fields are hidden.
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {

				long childId = getChildId(i, j);
				// Children never shown have no input and cannot have changed.
				if (createdInputs.containsKey(childId)) {
					String s;
					if (createdInputs.get(childId).getText() != null) {
						s = createdInputs.get(childId).getText().toString();
					} else {
						s = null;
					}
					Field field = (Field) getChild(i, j);
					// A stored null value with an empty text box counts as a change, since "" does
					// not equal null.
					if (field != null && s != null
							&& !s.equals(field.getValue())) {

						// Storing the new value means a later call reports this field again only
						// if it is edited again.
						field.setValue(s);

						// A null attribute is written as the text null, because string
						// concatenation turns null into "null".
						buffer.append("<field itemid=\"" + escapeXml(field.getItemId())
								+ "\" ");
						buffer.append("language=\"" + escapeXml(field.getLanguage())
								+ "\" ");
						buffer.append("version=\"" + escapeXml(field.getVersion()) + "\" ");
						buffer.append("fieldid=\"" + escapeXml(field.getFieldId())
								+ "\" ");
						buffer.append("name=\"" + escapeXml(field.getName()) + "\" ");
						buffer.append("title=\"" + escapeXml(field.getTitle()) + "\" ");
						buffer.append("type=\"" + escapeXml(field.getType()) + "\" ");
						buffer.append("source=\"" + escapeXml(field.getSource()) + "\" ");
						buffer.append("section=\"" + escapeXml(field.getSection()) + "\" ");
						buffer.append("tooltip=\"" + escapeXml(field.getTooltip())
								+ "\" ");

						buffer.append("><value>");
						buffer.append(escapeXml(field.getValue()));
						buffer.append("</value></field>");
						hasChanges = true;
					}
				}
			}
		}
		buffer.append("</sitecore>");

		// Null tells the caller there is nothing to save.
		if (hasChanges) {
			return buffer.toString();
		} else {
			return null;
		}
	}

	// Escapes XML special characters; null is passed through unchanged.
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The & is replaced first so the entities added afterwards are not escaped again: "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
