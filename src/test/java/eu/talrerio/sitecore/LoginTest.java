/*
 * Robolectric tests of the login screen and LoginData. An unreachable server and a wrong password
 * both give the same refusal toast and start no other screen. The URL and user name are remembered
 * for the next time the screen opens, but the password is not. The right password opens the
 * database list from the server. LoginData adds a scheme, the web service path and a domain prefix
 * where they are missing.
 */
package eu.talrerio.sitecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import eu.talrerio.sitecore.bo.LoginData;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	private static final String REFUSED = "Unable to connect/login, please check the url and credentials";

	@Test
	public void unreachableServerIsRefusedAndUrlAndUserNameAreRemembered() throws Exception {
		int closedPort;
		// Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
		// so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		login("127.0.0.1:" + closedPort, "admin", "b");
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());

		// A new instance of the login screen must fill in the URL and user name from the failed
		// attempt, while the password stays empty.
		SitecoreEditorActivity again = Robolectric.buildActivity(SitecoreEditorActivity.class).setup().get();
		assertEquals("127.0.0.1:" + closedPort, ((EditText) again.findViewById(R.id.txtSitecoreUrl)).getText().toString());
		assertEquals("admin", ((EditText) again.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
	}

	@Test
	public void rightPasswordOpensTheDatabasesAndAWrongOneIsRefused() throws Exception {
		SitecoreEditorActivity wrong = login(url, "admin", "wrong");
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// A wrong password must not move on to the database list.
		assertNull(shadowOf(wrong).peekNextStartedActivity());

		BrowseDatabasesActivity databases = next(login(url, "admin", "b"), BrowseDatabasesActivity.class).get();
		// The database names come in the order the server sends them.
		assertEquals(Arrays.asList("master", "web"), rows(databases.getListView()));
	}

	@Test
	public void loginDataCompletesUrlAndUserName() {
		LoginData bare = new LoginData("admin", "b", "cms.example/");
		assertEquals("http://cms.example", bare.getBaseUrl());
		assertEquals("http://cms.example/sitecore/shell/WebService/service.asmx", bare.getUrl());
		assertEquals("sitecore\\admin", bare.getUserName());
		// A given scheme and an already prefixed user name are kept as they are.
		LoginData full = new LoginData("sitecore\\editor", "b", "https://cms.example");
		assertEquals("https://cms.example", full.getBaseUrl());
		assertEquals("sitecore\\editor", full.getUserName());
	}
}
