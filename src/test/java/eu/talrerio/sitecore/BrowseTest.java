/*
 * Robolectric tests of browsing the item tree against the local test server that AppTestBase
 * starts for each test. They open the master database through the login and database screens, then
 * check each level's path label and row texts. They also check that tapping a childless item
 * answers with a toast, and that a level's path survives the activity being rebuilt. Closing a
 * child level must set the path held by the SitecoreServiceImpl singleton back to its parent. Row
 * icons are fetched off the UI thread, so the tests wait for them.
 */
package eu.talrerio.sitecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import eu.talrerio.sitecore.services.SitecoreServiceImpl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	@Test
	public void choosingADatabaseListsTheChildrenOfItsRoot() throws Exception {
		// openDatabase logs in as admin, taps the database row and returns the first level with
		// its activity already set up.
		BrowseChildrenActivity root = openDatabase("master").get();
		assertEquals("/master", ((TextView) root.findViewById(R.id.txtPath)).getText().toString());
		// rows reads only the rows the ListView has laid out, in screen order.
		assertEquals(Arrays.asList("content", "system"), rows(root.lstChildren));
	}

	@Test
	public void tappingItemsWalksTheTreeAndClosingALevelGoesBack() throws Exception {
		ActivityController<BrowseChildrenActivity> rootController = openDatabase("master");
		BrowseChildrenActivity root = rootController.get();
		tap(root, root.lstChildren, "system");
		// tap returns as soon as the toast count rises, so this toast is the answer to tapping
		// "system".
		assertEquals("The item has no children. Press longer to view other options", ShadowToast.getTextOfLatestToast());
		// A childless item must not start another level.
		assertNull(shadowOf(root).peekNextStartedActivity());

		tap(root, root.lstChildren, "content");
		ActivityController<BrowseChildrenActivity> content = next(root, BrowseChildrenActivity.class);
		assertEquals("/master/content", ((TextView) content.get().findViewById(R.id.txtPath)).getText().toString());
		assertEquals(Arrays.asList("Home"), rows(content.get().lstChildren));
		// The path must still show after the activity is destroyed and built again.
		content.recreate(); // as a rotation does
		assertEquals("/master/content", ((TextView) content.get().findViewById(R.id.txtPath)).getText().toString());

		content.pause().stop().destroy();
		// Destroying the child level must have moved the singleton's path back up, before the
		// parent is rebuilt.
		assertEquals("/master", SitecoreServiceImpl.getInstance().getPath());
		rootController.recreate();
		assertEquals("/master", ((TextView) rootController.get().findViewById(R.id.txtPath)).getText().toString());
		assertEquals(Arrays.asList("content", "system"), rows(rootController.get().lstChildren));
	}

	@Test
	public void rowsShowTheIconsThatTheServerServes() throws Exception {
		BrowseChildrenActivity root = openDatabase("master").get();
		// Row 0 is "content" and row 1 is "system", as the first test checks.
		ImageView content = (ImageView) root.lstChildren.getChildAt(0).findViewById(R.id.imgContentItem);
		ImageView system = (ImageView) root.lstChildren.getChildAt(1).findViewById(R.id.imgContentItem);
		// The icons arrive from the thread pool and are shown in onPostExecute, so waitFor keeps
		// running the main looper until both centre pixels match.
		waitFor(() -> centre(content.getDrawable()) == 0xff1565c0 && centre(system.getDrawable()) == 0xffc62828);
		// waitFor returns quietly after ten seconds, so these asserts report which icon failed.
		assertEquals(0xff1565c0, centre(content.getDrawable()));
		assertEquals(0xffc62828, centre(system.getDrawable()));
	}

	/**
	 * Samples the middle pixel; the cast holds for a drawable set from a Bitmap.
	 */
	private static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
