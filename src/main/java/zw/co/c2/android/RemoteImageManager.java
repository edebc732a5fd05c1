/*
 * Keeps one lazily created instance whose only method passes the URL and target view to Picasso,
 * which fetches and sets the image asynchronously.
 */
package zw.co.c2.android;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Process-wide singleton that loads remote images into views, handing the work on to Picasso.
 */
public class RemoteImageManager {

	private static RemoteImageManager mInstance = null;

	private RemoteImageManager() {
	}

	public static RemoteImageManager getInstance() {
		if (mInstance == null) {
			mInstance = new RemoteImageManager();
		}
		return mInstance;
	}

	public void addImage(ImageView view, String url) {
		Picasso.with(view.getContext()).load(url).into(view);
	}
}
