package eu.talrerio.sitecore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void unreachableServerIsRefusedAndUrlAndUserNameAreRemembered() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ActivityController<SitecoreEditorActivity> controller = Robolectric.buildActivity(SitecoreEditorActivity.class).setup();
		SitecoreEditorActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.txtSitecoreUrl)).setText("127.0.0.1:" + closedPort);
		((EditText) activity.findViewById(R.id.txtUserName)).setText("admin");
		((EditText) activity.findViewById(R.id.txtPassword)).setText("b");
		activity.findViewById(R.id.btnLogin).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(activity.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Unable to connect/login, please check the url and credentials", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();

		SitecoreEditorActivity again = Robolectric.buildActivity(SitecoreEditorActivity.class).setup().get();
		assertEquals("127.0.0.1:" + closedPort, ((EditText) again.findViewById(R.id.txtSitecoreUrl)).getText().toString());
		assertEquals("admin", ((EditText) again.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
	}
}
