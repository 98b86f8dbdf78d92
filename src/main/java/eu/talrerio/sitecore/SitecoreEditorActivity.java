/*
 * Collects a server URL, a user name and a password, and logs in through the service singleton. On
 * success it loads the database list and opens BrowseDatabasesActivity. The URL and user name are
 * stored in this activity's private preferences when login is pressed and restored into the form
 * in onCreate; the password is not stored.
 */
package eu.talrerio.sitecore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import eu.talrerio.sitecore.bo.LoginData;
import eu.talrerio.sitecore.services.SitecoreServiceImpl;

public class SitecoreEditorActivity extends Activity {
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        EditText txtSitecoreUrl = (EditText)findViewById(R.id.txtSitecoreUrl);
        EditText txtUserName = (EditText)findViewById(R.id.txtUserName);

        // Both fields stay empty when nothing has been stored yet.
        txtSitecoreUrl.setText(getPreferences(MODE_PRIVATE).getString("sitecoreurl", ""));
        txtUserName.setText(getPreferences(MODE_PRIVATE).getString("username", ""));
    }
    
    public void doLogin(View view) {
        final EditText txtSitecoreUrl = (EditText)findViewById(R.id.txtSitecoreUrl);
        final EditText txtUserName = (EditText)findViewById(R.id.txtUserName);
        final EditText txtPassword = (EditText)findViewById(R.id.txtPassword);

        final ProgressDialog dialog = ProgressDialog.show(SitecoreEditorActivity.this, "", "Attempting to login...", true);
        
    	// The preferences are written before the login attempt, so the entered URL and user name
    	// are kept even when the login fails.
    	SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
    	e.putString("sitecoreurl", txtSitecoreUrl.getText().toString());
    	e.putString("username", txtUserName.getText().toString());
    	e.commit();
    	
        new AsyncTask<Void, Void, String>() {
        	
	        @Override
	        protected String doInBackground(Void... arg0) {
	        	// A null result tells onPostExecute that the login worked; otherwise it holds the
	        	// message to show.
	        	String result = null;
	            if (SitecoreServiceImpl.getInstance().login(new LoginData(txtUserName.getText().toString(), txtPassword.getText().toString(), txtSitecoreUrl.getText().toString()))) {
		        	// The database list is loaded here on the background thread, so
		        	// BrowseDatabasesActivity can read it from the service in its onCreate.
		        	SitecoreServiceImpl.getInstance().loadDatabases();
	            } else {
	            	dialog.dismiss();
	                result = "Unable to connect/login, please check the url and credentials";
	            }
	            return result;
	        }

			@Override
	        protected void onPostExecute(String errorMessage) {
				dialog.dismiss();
	            if (errorMessage == null) {
					Intent myIntent = new Intent(SitecoreEditorActivity.this, BrowseDatabasesActivity.class);
	            	// The next screen opens only after both the login and the database load have
	            	// returned.
	            	startActivityForResult(myIntent, 0);
	            } else {
	                Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
	            }
	        }
	        
    	}.execute();
    }
}
