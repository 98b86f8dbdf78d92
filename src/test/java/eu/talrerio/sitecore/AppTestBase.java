package eu.talrerio.sitecore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cms.CmsServer;

/** Starts the server stand-in for each test, and drives the app's screens as a user would. */
public abstract class AppTestBase {
	protected HttpServer server;
	protected String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, so a server already running on 8080 does not clash. Each test
		// gets a fresh server, so renames and saves do not carry over to the next test.
		server = CmsServer.start(0);
		url = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// There is no failure after ten seconds. Callers assert afterwards.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Runs onPostExecute and other posted work. The sleep gives the background threads
			// time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
	}

	/** Types into the login screen and presses Login; returns the screen once it has answered. */
	protected static SitecoreEditorActivity login(String url, String userName, String password) throws InterruptedException {
		SitecoreEditorActivity activity = Robolectric.buildActivity(SitecoreEditorActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.txtSitecoreUrl)).setText(url);
		((EditText) activity.findViewById(R.id.txtUserName)).setText(userName);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		answer(activity, () -> activity.findViewById(R.id.btnLogin).performClick());
		return activity;
	}

	/** Starts the screen that the given one has started, as Android would. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// This takes the intent off the queue, so each start can be followed only once. Without a
		// started activity, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so its extras reach the new screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Taps a row of the list; returns once the screen has answered. */
	protected static void tap(Activity activity, ListView list, String row) throws InterruptedException {
		answer(activity, () -> shadowOf(list).performItemClick(rows(list).indexOf(row)));
	}

	/** Does what the user does and waits until the screen has started another or shown a toast. */
	private static void answer(Activity activity, Runnable userAction) throws InterruptedException {
		// Counted before the action, so only a new toast ends the wait. Peeking leaves the intent
		// in place for next().
		int toasts = ShadowToast.shownToastCount();
		userAction.run();
		waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(activity).peekNextStartedActivity() != null);
	}

	/** Logs in, and taps the database in the list; returns the first level of its tree. */
	protected ActivityController<BrowseChildrenActivity> openDatabase(String database) throws InterruptedException {
		BrowseDatabasesActivity databases = next(login(url, "admin", "b"), BrowseDatabasesActivity.class).get();
		tap(databases, databases.getListView(), database);
		return next(databases, BrowseChildrenActivity.class);
	}

	/** The text that each row of the list shows. */
	protected static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		// Reads only the rows laid out as children, not every row of the adapter. A row not shown
		// gives -1 in tap.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Database rows are plain TextViews. Item rows hold txtContentItem.
			rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.txtContentItem))).getText().toString());
		}
		return rows;
	}
}
