/*
 * Shows the fields of the item the service last loaded in an expandable list, and lets the user
 * switch version and language and then save. init builds the list, the version spinner and the
 * language spinner from the service's current state. onCreate calls it with firstTime true, and a
 * spinner change that reloads the fields calls it again with false, so the listeners are attached
 * once while the adapters are rebuilt each time. Saving turns the adapter's edits into XML and
 * sends it from a background task, and onDestroy steps the service path back.
 */
package eu.talrerio.sitecore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eu.talrerio.sitecore.bo.Field;
import eu.talrerio.sitecore.bo.Language;
import eu.talrerio.sitecore.components.EditItemListAdapter;
import eu.talrerio.sitecore.services.SitecoreService;
import eu.talrerio.sitecore.services.SitecoreServiceImpl;

import java.util.Collection;

public class EditItemActivity extends Activity {
	
	/**
	 * Replaced on every init. The checkbox listener and saveItem read this field rather than a
	 * captured copy, so they always reach the newest adapter.
	 */
	private EditItemListAdapter adapter;
	// Set on every init, so the version listener reads the list of the version spinner's adapter.
	private String[] versionsStr;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edititem);
        init(true);
    }
	
    private void init(boolean firstTime) {

    	final SitecoreService service = SitecoreServiceImpl.getInstance();
    	

        TextView txtItemPath = (TextView)findViewById(R.id.txtItemPath);
        txtItemPath.setText(service.getPath());

    	ExpandableListView lstFields = (ExpandableListView)findViewById(R.id.list);

        Collection<Field> fields = service.getFields();
        this.adapter = new EditItemListAdapter(this, fields);
        CheckBox cbxStandardFields = (CheckBox)findViewById(R.id.cbxStandardFields);
        // The new adapter takes the checkbox's current state, so a reload keeps the user's choice
        // about standard fields.
        adapter.setDisplayStandardFields(cbxStandardFields.isChecked());
        lstFields.setAdapter(adapter);
        
        
        Spinner spnVersions = (Spinner)findViewById(R.id.spnVersions);
        versionsStr = service.getVersions().toArray(new String[service.getVersions().size()]);
        // The spinner selects the entry equal to the service's current version. If no entry
        // matches, index 0 stays selected; if several match, the last one wins.
        int versionStrIdx = 0;
        for (int i = 0; i < versionsStr.length; i++) {
        	if (versionsStr[i].equals(service.getVersion())) {
        		versionStrIdx = i;
        	}
        }
        ArrayAdapter<String> adapterVersions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, versionsStr);
        adapterVersions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnVersions.setAdapter(adapterVersions);
        // Setting the selection can fire onItemSelected. The listener only reloads when the chosen
        // entry differs from the service's version, so restoring the current one triggers no load.
        spnVersions.setSelection(versionStrIdx);
        adapterVersions.notifyDataSetChanged();

        Spinner spnLanguages = (Spinner)findViewById(R.id.spnLanguages);
        // Names are copied from the Language objects in the service's iteration order. The index
        // of the one equal to the current language is kept, or 0 if none matches.
        final String[] languagesStr = new String[service.getLanguages().size()];
        int languagesStrIdx = 0;
        int i = 0;
        for (Language language : service.getLanguages()) {
        	languagesStr[i] = language.getName();
        	if (service.getLanguage().equals(language.getName())) {
        		languagesStrIdx = i;
        	}
        	i++;
        }
        ArrayAdapter<String> adapterLanguages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languagesStr);
        adapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLanguages.setAdapter(adapterLanguages);
        spnLanguages.setSelection(languagesStrIdx);
        adapterLanguages.notifyDataSetChanged();

        // Listeners are attached on the first pass only. On later passes the same views keep the
        // listeners they already have.
        if (firstTime) {
			lstFields.setGroupIndicator(null);
			cbxStandardFields.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					adapter.setDisplayStandardFields(isChecked);
				}
			});
			spnVersions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
		            // Example: with versions 1, 2 and 3 and version 2 current, picking 3 calls
		            // loadFields for the loaded item in the current language and version 3.
		            // init(false) then rebuilds the list and the spinners from what the service
		            // reports.
		            if (!service.getVersion().equals(versionsStr[position])) {
		            	final ProgressDialog dialog = ProgressDialog.show(EditItemActivity.this, "", "Loading...", true);
				        new AsyncTask<Void, Void, Void>() {
					        @Override
					        protected Void doInBackground(Void... arg0) {
					        	service.loadFields(service.getLoadedItemId(), service.getLanguage(), versionsStr[position]);
					        	return null;
					        }
	
					        protected void onPostExecute(Void result) {
					        	dialog.dismiss();
					        	init(false);
					        }
					        
				    	}.execute();
		            }
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
			spnLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
		            if (!service.getLanguage().equals(languagesStr[position])) {
		            	final ProgressDialog dialog = ProgressDialog.show(EditItemActivity.this, "", "Loading...", true);
				        new AsyncTask<Void, Void, Void>() {
					        @Override
					        protected Void doInBackground(Void... arg0) {
					        	// A language change passes only the item id and the language,
					        	// without the version argument that the version listener passes.
					        	service.loadFields(service.getLoadedItemId(), languagesStr[position]);
					        	return null;
					        }
	
					        protected void onPostExecute(Void result) {
					        	dialog.dismiss();
					        	init(false);
					        }
					        
				    	}.execute();
		            }
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
        }
    	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.edititem_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		boolean doClose = false;
	    // Handle item selection
	    switch (item.getItemId()) {
	    // There is no break here: save-and-close sets doClose and falls through to the save case,
	    // so both menu items go through saveItem.
	    case R.id.itm_save_and_close:
	    	doClose = true;
	    case R.id.itm_save:
	    	saveItem(doClose);
	        break;
	    default:
	        // Any other menu id goes to the default handling, and its result is returned.
	        returnValue = super.onOptionsItemSelected(item);
	    }
	    return returnValue;
	}

    private void saveItem(final boolean doClose) {
    	final ProgressDialog dialog = ProgressDialog.show(EditItemActivity.this, "", "Saving...", true);
        new AsyncTask<Void, Void, Boolean>() {
	        @Override
	        protected Boolean doInBackground(Void... arg0) {
	    		// toXml runs on the background thread. A null result means no field changed, and
	    		// that null is passed on to onPostExecute without calling save.
	    		String xml = EditItemActivity.this.adapter.toXml();
	    		return (xml == null ? null : SitecoreServiceImpl.getInstance().save(xml));
	        }

	        protected void onPostExecute(Boolean result) {
	        	dialog.dismiss();
	        	// There are three outcomes: null means nothing was saved, while true and false
	        	// report the save result. The screen closes only after a save attempt and only
	        	// when doClose was requested, even if the save failed.
	        	if (result == null) {
		            Toast.makeText(EditItemActivity.this, "No changes found; not saving", Toast.LENGTH_LONG).show();
	        	} else {
		        	if (result) {
		        		Toast.makeText(EditItemActivity.this, "Item saved successfully", Toast.LENGTH_LONG).show();
		        	} else {
		        		Toast.makeText(EditItemActivity.this, "An error occurred while saving", Toast.LENGTH_LONG).show();
		        	}
		        	if (doClose) {
			        	EditItemActivity.this.finish();
		        	}
	        	}
	        }
	        
    	}.execute();    	
    }
    
    /**
     * This undoes the navigateTo done before the activity was opened, unless the activity is only
     * being recreated, as on a rotation.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isChangingConfigurations()) {
			SitecoreServiceImpl.getInstance().navigateBack();
		}
	}
}
