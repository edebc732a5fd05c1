/*
 * Static helpers with no shared state: one shows API timestamps relative to now, one turns a URL
 * into a file-system-friendly name, one hides the soft keyboard.
 */
package zw.co.c2.android;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	/**
	 * The API's date text (yyyy-MM-dd HH:mm:ss) as a relative time such as "5 minutes ago". Text
	 * that doesn't parse comes back unchanged.
	 */
	public static String timeAgo(String date) {
		try {
			// Locale.US keeps parsing independent of the device language. The text is read in the
			// device's default time zone.
			long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
			// MINUTE_IN_MILLIS is the smallest unit, so differences under a minute are not shown
			// in seconds.
			return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * A file name made from a URL: letters, digits, dots and dashes stay, every other character
	 * becomes "_" and its four hex digits, so different URLs give different names.
	 */
	public static String cleanFileName(String url) {
		StringBuilder name = new StringBuilder();
		for (char c : url.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-') {
				name.append(c);
			} else {
				// Example: a space (0x20) becomes _0020 and ':' becomes _003a. An underscore is
				// escaped too, as _005f, so an escape can never be mistaken for literal text.
				name.append(String.format(Locale.US, "_%04x", (int) c));
			}
		}
		return name.toString();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused there is no window token to pass, so the call is skipped.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
