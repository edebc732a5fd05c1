/*
 * Fetches an image over HTTP and decodes it in one blocking call.
 */
package zw.co.c2.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * Downloads and decodes the image; null on failure.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// decodeStream reads the body to its end before the finally block disconnects. A
				// body that is not an image makes the decoder return null, not throw.
				return BitmapFactory.decodeStream(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
