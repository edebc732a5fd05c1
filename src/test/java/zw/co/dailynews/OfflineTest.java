/*
 * With no active network the app starts in offline mode and every screen reads the local database.
 * The first list shows the two inserted articles newest first, and a search finds one by a word in
 * its body. An empty section says so, and galleries and cartoons say they are unavailable offline.
 */
package zw.co.dailynews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zw.co.dailynews.dao.NewsArticle;

public class OfflineTest extends AppTestBase {

    @Test
    public void withNoNetworkTheScreensReadTheDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must happen before launch, because the activity reads the network state once, in
        // onCreate.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DBHelper db = MyApplication.getOpenDatabase();
        db.insertArticle("103", "Older", "2024-03-13 08:15:00", "A", "s", "<p>Rains in Chimanimani</p>", "0", "", "0", "");
        db.insertArticle("101", "Newer", "2024-03-15 09:30:00", "B", "s", "<p>Water in Harare</p>", "2", "", "0", "");

        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The articles were inserted oldest first but are listed newest first, so the list is
        // ordered by date, not by insert order.
        assertEquals("Newer", ((NewsArticle) list.getAdapter().getItem(0)).Title);

        search(activity, "chimanimani");
        // The lower-case query matches a capitalised word in the body, so the search ignores case.
        waitFor(() -> screenText(activity).contains("Older") && !screenText(activity).contains("Newer"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        openSection(activity, 1);
        waitFor(() -> screenText(activity).contains("No offline articles"));
        openSection(activity, 8);
        waitFor(() -> screenText(activity).contains("Galleries are not available in offline mode."));
        openSection(activity, 9);
        waitFor(() -> screenText(activity).contains("Cartoons are not available in offline mode."));
    }
}
