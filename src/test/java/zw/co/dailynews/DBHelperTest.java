/*
 * Unit tests of the local database helper, each on a database opened from the Robolectric
 * application. Articles are inserted, found by id, section and search term, updated and deleted,
 * and weather rows are found and deleted by city. Each update or delete is also tried on a row
 * that is not there, where it must return false.
 */
package zw.co.dailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication()).open();

    /**
     * Reads the title at the cursor's current row, so the helper's queries must return cursors
     * already on their first row.
     */
    private static String title(Cursor c) {
        return c.getString(c.getColumnIndex(DBHelper.KEY_TITLE));
    }

    @Test
    public void findsUpdatesAndDeletesArticles() {
        // The returned row id is kept because getArticle and deleteArticle take it, while the
        // other lookups use the article's own id.
        long row = db.insertArticle("5", "Maize prices", "2024-01-02 10:00:00", "A", "s", "Maize prices rose", "3", "/p.png", "1", "");
        db.insertArticle("6", "Cup final", "2024-01-01 10:00:00", "B", "s", "A goal late on", "0", "/q.png", "2", "");

        assertEquals("Maize prices", title(db.getArticlebyID("5")));
        Cursor section = db.getArticlesByNewsSection("2");
        assertEquals(1, section.getCount());
        assertEquals("Cup final", title(section));
        Cursor found = db.Search("goal");
        assertEquals(1, found.getCount());
        assertEquals("Cup final", title(found));
        // A word found in neither article gives an empty cursor, not null.
        assertEquals(0, db.Search("rugby").getCount());

        assertTrue(db.updateArticle("5", "Maize prices fall", "2024-01-02 10:00:00", "A", "s", "x", "3", "/p.png", "1", ""));
        assertEquals("Maize prices fall", title(db.getArticle(row)));
        // An unknown article id changes no row, so the update returns false.
        assertFalse(db.updateArticle("7", "None", "", "", "", "", "", "", "", ""));

        assertTrue(db.deleteArticle(row));
        assertEquals(0, db.getArticlebyID("5").getCount());
        // The row is already gone, so a second delete finds nothing and returns false.
        assertFalse(db.deleteArticle(row));
    }

    @Test
    public void findsAndDeletesWeatherByCity() {
        db.insertWeather("Harare", "28", "15", "sun");
        db.insertWeather("Mutare", "24", "14", "rain");

        Cursor c = db.getWeatherByCity("Mutare");
        assertEquals(1, c.getCount());
        assertEquals("rain", c.getString(c.getColumnIndex(DBHelper.KEY_ICON)));
        assertTrue(db.deleteWeather("Harare"));
        assertEquals(0, db.getWeatherByCity("Harare").getCount());
        assertEquals(1, db.getWeather().getCount());
        assertFalse(db.deleteWeather("Harare"));
    }
}
