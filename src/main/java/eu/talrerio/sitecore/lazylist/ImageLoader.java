package eu.talrerio.sitecore.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import eu.talrerio.sitecore.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images fetched from URLs in ImageViews. Decoded images are kept by URL for the life of the
 * process.
 */
public class ImageLoader {

	/**
	 * Written by pool threads in doInBackground and read on the UI thread, hence the synchronized
	 * wrapper. Entries are never removed.
	 */
	private static final Map<String, Bitmap> CACHED_IMAGES = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * The URL each view waits for. LazyAdapter reuses row views, so a fetch that ends after its
	 * view was given another URL is not shown.
	 */
	private final Map<ImageView, String> waitingViews = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the folder image until the image at url has been fetched off the UI thread.
	 */
	public void DisplayImage(final String url, Activity activity, final ImageView imageView) {
		// This is recorded before the cache check, so a cached hit also overrides a fetch still
		// running for this view. onPostExecute compares against this entry.
		waitingViews.put(imageView, url);
		Bitmap cached = CACHED_IMAGES.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Replaces the image of the URL this reused view showed before.
		imageView.setImageResource(R.drawable.folder);
		// executeOnExecutor lets several rows fetch at once. Plain execute would run them one
		// after another.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				try (InputStream in = new URL(url).openStream()) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// A stream that does not decode gives null and is not cached, so the next
					// display tries again.
					if (bitmap != null) {
						CACHED_IMAGES.put(url, bitmap);
					}
					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(Bitmap bitmap) {
				// A failed fetch leaves the folder image in place.
				if (bitmap != null && url.equals(waitingViews.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
