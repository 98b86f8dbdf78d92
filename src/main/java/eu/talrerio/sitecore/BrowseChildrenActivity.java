/*
 * Shows the child items at the current level of the item tree as a list, and lets the user go one
 * level deeper, edit an item or rename it. The path title and the children come from the shared
 * SitecoreServiceImpl singleton. Each descent calls navigateTo on it, and navigateBack in
 * onDestroy undoes that step, so each screen on the back stack matches one step of the service
 * path. A tap on an item with children loads the next level in a background task and opens a new
 * instance of this activity. A long press offers two actions: editing, which loads the item's
 * fields and opens EditItemActivity, or a rename done in place.
 */
package eu.talrerio.sitecore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eu.talrerio.sitecore.bo.Item;
import eu.talrerio.sitecore.lazylist.LazyAdapter;
import eu.talrerio.sitecore.services.SitecoreServiceImpl;

import java.util.Collection;

public class BrowseChildrenActivity extends Activity {

	public ListView lstChildren;
	public LazyAdapter adapter;
	/**
	 * The adapter's array holds the same Item objects as this collection, so a rename done through
	 * the adapter is also seen in the collection kept across a rotation.
	 */
	private Collection<Item> children;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsechildren);

        TextView txtPath = (TextView)findViewById(R.id.txtPath);
        txtPath.setText(SitecoreServiceImpl.getInstance().getPath());

    	// The list of children is read once here. Later navigation opens a new activity rather
    	// than refreshing this list, so a screen recreated on a rotation keeps the list it showed.
    	lstChildren = (ListView)findViewById(R.id.list);
        
        // After a rotation, the previous instance hands its list back here. Null means a fresh
        // start, so the list is read from the service, which holds this level as the caller loaded
        // it just before starting the activity.
        children = (Collection<Item>)getLastNonConfigurationInstance();
        if (children == null) {
        	children = SitecoreServiceImpl.getInstance().getChildren();
        }
        // The adapter gets an array snapshot of the items plus the base URL from the login data,
        // so later changes to the collection's size do not reach the list.
        adapter = new LazyAdapter(this, children.toArray(new Item[children.size()]), SitecoreServiceImpl.getInstance().getLoginData().getBaseUrl());
        lstChildren.setAdapter(adapter);
        
        lstChildren.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LazyAdapter adapter = (LazyAdapter) parent.getAdapter();
				final Item item = (Item)adapter.getItem(position);
				// Only items that report children can be opened. For any other item, a toast
				// points the user to the long-press menu.
				if (item.isHasChildren()) {
					final ProgressDialog dialog = ProgressDialog.show(BrowseChildrenActivity.this, "", "Loading...", true);
			        new AsyncTask<Void, Void, Void>() {
				        @Override
				        protected Void doInBackground(Void... arg0) {
				        	// navigateTo must run before loadChildren so that the next screen's
				        	// path already includes this item. Item steps pass false, while
				        	// BrowseDatabasesActivity passes true for a database step.
				        	SitecoreServiceImpl.getInstance().navigateTo(item.getName(), false);
				        	SitecoreServiceImpl.getInstance().loadChildren(item.getId());
				        	return null;
				        }
	
				        protected void onPostExecute(Void result) {
				        	dialog.dismiss();
							// The next level is a new instance of this same activity. Its onCreate
							// reads the children just loaded, and its onDestroy undoes this
							// navigateTo.
							Intent myIntent = new Intent(BrowseChildrenActivity.this, BrowseChildrenActivity.class);
			            	startActivityForResult(myIntent, 0);
				        }
				        
			    	}.execute();
				} else {
	                Toast.makeText(getBaseContext(), "The item has no children. Press longer to view other options", Toast.LENGTH_LONG).show();
				}
			}
        });
    	
        lstChildren.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LazyAdapter adapter = (LazyAdapter) parent.getAdapter();
				final Item item = (Item)adapter.getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(BrowseChildrenActivity.this);
				builder.setTitle("Select action for \"" + item.getName() + "\"");
				builder.setCancelable(true);
				// The index of each label is the which value switched on below: 0 edits and 1
				// renames.
				CharSequence[] items = {"Edit", "Rename"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Editing follows the same navigate-then-load order as a descent, but
							// loads the item's fields, which EditItemActivity then reads from the
							// service.
							final ProgressDialog dialog2 = ProgressDialog.show(BrowseChildrenActivity.this, "", "Loading...", true);
					        new AsyncTask<Void, Void, Void>() {
						        @Override
						        protected Void doInBackground(Void... arg0) {
						        	SitecoreServiceImpl.getInstance().navigateTo(item.getName(), false);
						        	SitecoreServiceImpl.getInstance().loadFields(item.getId());
						        	return null;
						        }
	
						        protected void onPostExecute(Void result) {
						        	dialog2.dismiss();
									Intent myIntent = new Intent(BrowseChildrenActivity.this, EditItemActivity.class);
					            	startActivityForResult(myIntent, 0);
						        }
						        
					    	}.execute();
							break;
						case 1:
							// A second dialog holds a text box filled with the current name.
							// Nothing is sent until OK is pressed, and cancelling leaves the item
							// unchanged.
							AlertDialog.Builder builder = new AlertDialog.Builder(BrowseChildrenActivity.this);
							builder.setTitle("New name for \"" + item.getName() + "\"");
							final EditText txtNewName = new EditText(BrowseChildrenActivity.this);
							txtNewName.setText(item.getName());
							// The box wraps its content in width and has a fixed height of 25
							// pixels.
							txtNewName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 25));
							builder.setView(txtNewName);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
						        	final ProgressDialog dialog2 = ProgressDialog.show(BrowseChildrenActivity.this, "", "Executing...", true);
									new AsyncTask<Void, Void, String>() {
								        @Override
								        protected String doInBackground(Void... arg0) {
								        	// The rename runs off the UI thread. As onPostExecute
								        	// reads it, a null return means success and any other
								        	// string is the message to show.
								        	return SitecoreServiceImpl.getInstance().rename(item.getId(), txtNewName.getText().toString());
								        }

										@Override
								        protected void onPostExecute(String errorMessage) {
								        	dialog2.dismiss();
								        	if (errorMessage == null) {
										        // On success, the Item held by the adapter is
										        // renamed in place and the list is redrawn, without
										        // reloading from the service.
										        item.setName(txtNewName.getText().toString());
										        adapter.notifyDataSetChanged();
									            Toast.makeText(BrowseChildrenActivity.this, "Renamed to \"" + txtNewName.getText() + "\"", Toast.LENGTH_LONG).show();
								        	} else {
                                                Toast.makeText(BrowseChildrenActivity.this, errorMessage, Toast.LENGTH_LONG).show();
								        	}
								        }
								        
							    	}.execute();
								}
							});
							builder.setCancelable(true);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true consumes the long press, so the short-click listener does not
				// fire as well.
				return true;
			}
        });

    }

    /**
     * Keeps this level's children for the screen recreated on a rotation: once a deeper level was
     * opened, the service holds that level's children, not this one's.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return children;
    }

    /**
     * This undoes the navigateTo that was done before this activity was started, unless the
     * activity is only being recreated, as on a rotation. Leaving it out would let the service path
     * drift from the screens on the stack.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isChangingConfigurations()) {
			SitecoreServiceImpl.getInstance().navigateBack();
		}
	}
}
