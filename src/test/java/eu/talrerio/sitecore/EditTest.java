/*
 * Robolectric tests of changing items: renaming through the long-press dialog, and the field
 * editor. The editor must show the latest version grouped by section, add standard fields on
 * request, and reload when the version or language spinner changes. Save and save-and-close must
 * send only changed values. Each test gets a fresh server from AppTestBase, so renames and saves
 * made in one test are gone in the next. State also flows through the SitecoreServiceImpl
 * singleton, which one test drives directly.
 */
package eu.talrerio.sitecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.talrerio.sitecore.bo.Field;
import eu.talrerio.sitecore.components.EditItemListAdapter;
import eu.talrerio.sitecore.services.SitecoreServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the expandable list lay out every row, because the helpers read rows with
 * getChildAt, which covers only laid-out rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EditTest extends AppTestBase {

	/**
	 * Expected rows of Home as first opened: a section name, then that section's fields as
	 * label=value.
	 */
	private static final List<String> HOME_EN_2 = Arrays.asList("Data", "Page title (Title)=Welcome home", "Text=Hello again",
			"Navigation", "Menu title=Start");

	@Test
	public void renameKeepsTheNewNameOrShowsTheServersRefusal() throws Exception {
		BrowseChildrenActivity root = openDatabase("master").get();
		// Row 1 is "system"; rename waits for the toast that the server's answer produces.
		rename(root, 1, "System X");
		assertEquals("Renamed to \"System X\"", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("content", "System X"), rows(root.lstChildren));

		// A name of only a space must be refused with the server's error text, and the list must
		// keep the old name.
		rename(root, 1, " ");
		assertEquals("The name must not be blank", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("content", "System X"), rows(root.lstChildren));
		// A fresh login reads the list from the server again, proving the rename was stored there
		// and not only in this list.
		assertEquals(Arrays.asList("content", "System X"), rows(openDatabase("master").get().lstChildren));
	}

	@Test
	public void editShowsTheLatestVersionBySectionAndStandardFieldsOnRequest() throws Exception {
		// Row 0 of the level below content is Home; edit chooses the first option in its
		// long-press dialog.
		EditItemActivity editor = edit(openHomeLevel(), 0).get();
		assertEquals("/master/content/Home", ((TextView) editor.findViewById(R.id.txtItemPath)).getText().toString());
		assertEquals(HOME_EN_2, fields(editor));

		// Checking the box puts the Appearance section with its standard field ahead of the
		// others.
		editor.findViewById(R.id.cbxStandardFields).performClick();
		List<String> all = new ArrayList<String>(Arrays.asList("Appearance", "Sortorder (__Sortorder)=100"));
		all.addAll(HOME_EN_2);
		assertEquals(all, fields(editor));

		// The system item has no Danish version; none of Home's versions may stay for it.
		SitecoreServiceImpl.getInstance().loadFields("{13D6D6C6-C50B-4BBD-B331-2B04F1A58F21}", "da");
		// The version must reset to "1" and the version list be emptied, because Home's versions
		// are left in the singleton from the editor above.
		assertEquals("1", SitecoreServiceImpl.getInstance().getVersion());
		assertTrue(SitecoreServiceImpl.getInstance().getVersions().isEmpty());
	}

	@Test
	public void choosingAVersionOrALanguageReloadsTheFields() throws Exception {
		EditItemActivity editor = edit(openHomeLevel(), 0).get();
		((Spinner) editor.findViewById(R.id.spnVersions)).setSelection(0);
		// Choosing a spinner entry reloads the fields asynchronously, so the test waits until the
		// rows change; position 0 holds an older version than the one opened.
		waitFor(() -> !fields(editor).equals(HOME_EN_2));
		assertEquals(Arrays.asList("Data", "Page title (Title)=Welcome", "Text=Hello & welcome", "Navigation", "Menu title=Home"),
				fields(editor));

		((Spinner) editor.findViewById(R.id.spnLanguages)).setSelection(1);
		// Position 1 of the languages spinner gives the Danish values.
		waitFor(() -> fields(editor).contains("Menu title=Hjem"));
		assertEquals(Arrays.asList("Data", "Page title (Title)=Velkommen", "Text=Hej", "Navigation", "Menu title=Hjem"),
				fields(editor));
	}

	@Test
	public void aLanguageWithMoreVersionsOpensAtItsLatest() throws Exception {
		// Row 0 of the root level is "content".
		EditItemActivity editor = edit(openDatabase("master").get(), 0).get();
		((Spinner) editor.findViewById(R.id.spnLanguages)).setSelection(1);
		waitFor(() -> fields(editor).contains("Page title (Title)=Alt indhold"));
		assertEquals(Arrays.asList("Data", "Page title (Title)=Alt indhold"), fields(editor));
		// The spinner's items are version numbers as strings, and the latest must be selected
		// after the language changes.
		assertEquals("2", ((Spinner) editor.findViewById(R.id.spnVersions)).getSelectedItem());
	}

	@Test
	public void saveSendsTheChangesAndSaveAndCloseCloses() throws Exception {
		BrowseChildrenActivity level = openHomeLevel();
		ActivityController<EditItemActivity> editor = edit(level, 0);
		// Expanding, collapsing and expanding another section lets rows be reused for other
		// fields; such reuse must not count as an edit.
		ExpandableListView list = (ExpandableListView) editor.get().findViewById(R.id.list);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.collapseGroup(0); // the list may now hand this section's rows to the next one's fields
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		fields(editor.get()); // shows every row, as a user scrolling through would
		// With nothing typed, Save must only toast and leave the editor open.
		save(editor.get(), R.id.itm_save);
		assertEquals("No changes found; not saving", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.get().isFinishing());

		// Row 2 is Text, counting section rows as in HOME_EN_2; the ampersand and angle brackets
		// must survive the trip through the saved XML.
		value(editor.get(), 2).setText("Fish & <chips>");
		save(editor.get(), R.id.itm_save);
		assertEquals("Item saved successfully", ShadowToast.getTextOfLatestToast());
		// Closing the editor and opening it again makes it read the fields from the server, so the
		// saved value must come back from there.
		editor.pause().stop().destroy();

		ActivityController<EditItemActivity> again = edit(level, 0);
		assertEquals("Text=Fish & <chips>", fields(again.get()).get(2));
		// Row 4 is Menu title; save-and-close must finish the activity once the save succeeds.
		value(again.get(), 4).setText("Top");
		save(again.get(), R.id.itm_save_and_close);
		assertEquals("Item saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void toXmlHoldsOnlyChangedFieldsEscaped() {
		// A plain Activity is enough as the adapter's context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditItemListAdapter adapter = new EditItemListAdapter(activity, Arrays.asList(field("{F1}", "Title"), field("{F2}", "Text")));
		// Passing null for the recycled view and the parent makes the adapter inflate new rows;
		// only the Title row is kept to edit.
		View title = adapter.getChildView(0, 0, false, null, null);
		// The Text row exists but stays unchanged, so it must not appear in the XML.
		adapter.getChildView(0, 1, false, null, null);
		// Before any edit there is nothing to send.
		assertNull(adapter.toXml());

		((EditText) title.findViewById(R.id.txtEditValue)).setText("<\"R&D\">");
		// Only the changed field is sent, with each attribute and the value escaped; an apostrophe
		// becomes &apos; and a quote &quot;.
		assertEquals("<sitecore><field itemid=\"{I}\" language=\"en\" version=\"1\" fieldid=\"{F1}\" name=\"Title\" "
				+ "title=\"Q&amp;A\" type=\"text\" source=\"\" section=\"Data\" tooltip=\"&apos;t&apos;\" >"
				+ "<value>&lt;&quot;R&amp;D&quot;&gt;</value></field></sitecore>", adapter.toXml());
		// A second call gives null again, so after one toXml call the edit no longer counts as a
		// change.
		assertNull(adapter.toXml());
	}

	/**
	 * Builds a Field from a SoapObject shaped like one field of an item's fields answer, with "v"
	 * as its stored value.
	 */
	private static Field field(String fieldId, String name) {
		SoapObject soap = new SoapObject("", "field");
		String[][] attributes = {{"itemid", "{I}"}, {"language", "en"}, {"version", "1"}, {"fieldid", fieldId}, {"name", name},
				{"title", "Q&A"}, {"type", "text"}, {"source", ""}, {"section", "Data"}, {"tooltip", "'t'"}};
		for (String[] attribute : attributes) {
			soap.addAttribute(attribute[0], attribute[1]);
		}
		PropertyInfo value = new PropertyInfo();
		value.setName("value");
		value.setValue(new SoapPrimitive("v"));
		soap.addProperty(value);
		return new Field(soap);
	}

	/** The level below master/content, which lists Home. */
	private BrowseChildrenActivity openHomeLevel() throws InterruptedException {
		BrowseChildrenActivity root = openDatabase("master").get();
		tap(root, root.lstChildren, "content");
		return next(root, BrowseChildrenActivity.class).get();
	}

	/**
	 * The long-press dialog lists the item's actions: index 0 opens the editor and index 1
	 * renames.
	 */
	private static void longPressAndChoose(BrowseChildrenActivity level, int row, int action) {
		level.lstChildren.getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	private static void rename(BrowseChildrenActivity level, int row, String name) throws InterruptedException {
		longPressAndChoose(level, row, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		int toasts = ShadowToast.shownToastCount();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	private static ActivityController<EditItemActivity> edit(BrowseChildrenActivity level, int row) throws InterruptedException {
		longPressAndChoose(level, row, 0);
		// The editor is started from the dialog's answer, so the test waits for its intent before
		// next() builds it.
		waitFor(() -> shadowOf(level).peekNextStartedActivity() != null);
		return next(level, EditItemActivity.class);
	}

	private static void save(EditItemActivity editor, int menuItem) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		// The toast count rising marks the end of the save, whether or not anything was sent.
		shadowOf(editor).clickMenuItem(menuItem);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Opens every section; each row as the section's name, or as a field's label = the value it shows. */
	private static List<String> fields(EditItemActivity editor) {
		ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.list);
		// Every group is expanded so that each field gets a row.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Section header rows have a group label; field rows don't, and instead show a label
			// and an edit box.
			TextView group = (TextView) row.findViewById(R.id.txtGroupLabel);
			rows.add(group != null ? group.getText().toString() : ((TextView) row.findViewById(R.id.txtLabel)).getText() + "="
					+ ((EditText) row.findViewById(R.id.txtEditValue)).getText());
		}
		return rows;
	}

	private static EditText value(EditItemActivity editor, int row) {
		// The row index counts section header rows too, matching the positions in fields().
		return (EditText) ((ExpandableListView) editor.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.txtEditValue);
	}
}
