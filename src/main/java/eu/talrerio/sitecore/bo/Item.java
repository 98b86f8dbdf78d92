/*
 * Represents one entry of an item listing: the id and icon path come from attributes, the name
 * from the element text, and the haschildren attribute sets a flag. getIconImage loads the icon
 * over HTTP on first use and keeps it both on the instance and in a static map keyed by full URL,
 * so items sharing an icon fetch it once.
 */
package eu.talrerio.sitecore.bo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.ksoap2.serialization.SoapPrimitive;

public class Item {

	/**
	 * Shared by all Item instances; entries are never removed.
	 */
	private static final HashMap<String, Bitmap> CACHED_IMAGES = new HashMap<String, Bitmap>();

	private final String icon;
	private final String id;
	private String name;
	private final boolean hasChildren;
	private Bitmap iconImage;

	public Item(SoapPrimitive item) {
		id = item.getAttribute("id").toString();
		name = item.toString();
		icon = item.getAttributeAsString("icon");
		// Only the exact text "1" counts, so a missing attribute or any other value gives false.
		hasChildren = item.hasAttribute("haschildren") && "1".equals(item.getAttribute("haschildren").toString());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * On a malformed URL or an IOException the trace is printed and null is returned with nothing
	 * cached, so a later call tries again.
	 */
	public synchronized Bitmap getIconImage(String baseUrl) {
		if (iconImage == null) {
			String url = baseUrl + getIcon();
			if (CACHED_IMAGES.containsKey(url)) {
				iconImage = CACHED_IMAGES.get(url);
			} else {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setDoInput(true);
					conn.connect();

					iconImage = BitmapFactory.decodeStream(conn
							.getInputStream());

					// A null decode result is stored as well, so later lookups for this URL return
					// null without fetching.
					CACHED_IMAGES.put(url, iconImage);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iconImage;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	@Override
	public String toString() {
		return name;
	}

}
