/*
 * Drives the sync screen through the main activity. Syncing the chosen categories must fill the
 * database only for those categories and save their photos as local files. The choice must still
 * be set when the screen opens again, and a failing API must show the connection error.
 */
package zw.co.dailynews.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.DBHelper;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;

public class SyncTest extends AppTestBase {

    private static Sync openSync(MainActivity activity) throws Exception {
        openSection(activity, 10);
        // The fragment swap and its view creation run on the main looper, so the test waits until
        // Sync is in the container and its views are bound.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Sync
                && ((Sync) activity.getSupportFragmentManager().findFragmentById(R.id.container)).submitButton != null);
        assertEquals("Sync offline articles", activity.getSupportActionBar().getTitle());
        return (Sync) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void syncsTheChosenCategoriesWithTheirPhotos() throws Exception {
        MainActivity activity = launch();
        Sync sync = openSync(activity);
        // The sync action is the menu item with this id; with no box checked it only shows a
        // warning.
        shadowOf(activity).clickMenuItem(R.id.add_comment);
        assertEquals("Please select at least one news category to sync", ShadowToast.getTextOfLatestToast());

        sync.business.setChecked(true);
        sync.sport.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.add_comment);
        waitFor(() -> screenText(activity).contains("Sync complete"));

        DBHelper db = MyApplication.getOpenDatabase();
        assertEquals(0, db.getArticlesByNewsSection("0").getCount());
        assertEquals(3, db.getArticlesByNewsSection("2").getCount()); // one has no photo
        Cursor business = db.getArticlesByNewsSection("1");
        assertEquals(2, business.getCount());
        // The photo column holds a path on the device, and the downloaded file there must not be
        // empty.
        assertTrue(new File(business.getString(business.getColumnIndex(DBHelper.KEY_PHOTO))).length() > 0);

        Sync again = openSync(activity);
        // A new Sync fragment starts with the last run's boxes checked, so the choice is stored
        // outside the fragment.
        assertTrue(again.business.isChecked() && again.sport.isChecked() && !again.top_stories.isChecked());
    }

    @Test
    public void aFailingApiShowsTheError() throws Exception {
        MainActivity activity = launch();
        Sync sync = openSync(activity);
        // The API is swapped only after the screen has loaded, so only the sync request meets the
        // 503.
        failApi();
        sync.world.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.add_comment);
        waitFor(() -> screenText(activity).contains("You must be connected to the Internet to sync articles for offline reading."));
    }
}
