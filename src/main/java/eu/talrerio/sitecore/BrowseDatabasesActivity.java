/*
 * Lists the database names the service loaded after login. A tap prepares browsing of the chosen
 * database and then opens BrowseChildrenActivity. The service singleton carries the state between
 * screens: this screen steps the service path into the database, loads that database's languages
 * and the children of its root item, and the next screen reads those results.
 */
package eu.talrerio.sitecore;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.talrerio.sitecore.services.SitecoreServiceImpl;

import java.util.Collection;

public class BrowseDatabasesActivity extends ListActivity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Collection<String> children = SitecoreServiceImpl.getInstance().getDatabases();
        // The names are read from the service once, in onCreate, and shown through the
        // browsedatabases row layout.
        setListAdapter(new ArrayAdapter<String>(this, R.layout.browsedatabases, children.toArray(new String[children.size()])));
        ListView lstChildren = getListView();
        // Typing on the list filters the shown names. The click handler asks the adapter for the
        // item at the tapped position, so a tap still picks the right name while a filter is
        // active.
        lstChildren.setTextFilterEnabled(true);
        
        lstChildren.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
				final String db = adapter.getItem(position);
				final ProgressDialog dialog = ProgressDialog.show(BrowseDatabasesActivity.this, "", "Loading...", true);
		        new AsyncTask<Void, Void, Void>() {
			        @Override
			        protected Void doInBackground(Void... arg0) {
			        	// These three calls run in this order on one background thread. The dialog
			        	// closes and the next screen opens only after all of them return.
			        	SitecoreServiceImpl.getInstance().navigateTo(db, true);
			        	SitecoreServiceImpl.getInstance().loadLanguages(db);
			        	// start browsing at the root item of the selected database
			        	SitecoreServiceImpl.getInstance().loadChildren("{11111111-1111-1111-1111-111111111111}", db);
			        	return null;
			        }

			        protected void onPostExecute(Void result) {
			        	dialog.dismiss();
						Intent myIntent = new Intent(BrowseDatabasesActivity.this, BrowseChildrenActivity.class);
		            	startActivityForResult(myIntent, 0);
			        }
			        
		    	}.execute();
			}
        });

    }
}
