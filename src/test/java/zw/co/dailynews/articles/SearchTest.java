package zw.co.dailynews.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;

public class SearchTest extends AppTestBase {

    @Test
    public void aKeywordFindsTheMatchingArticlesOrNone() throws Exception {
        MainActivity activity = launch();
        search(activity, "TOBACCO");
        waitFor(() -> screenText(activity).contains("Auction floors open with record first-day sales"));
        assertFalse(screenText(activity).contains("Harare council"));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        search(activity, "zebra");
        waitFor(() -> screenText(activity).contains("Your search did not return any results!"));
    }

    @Test
    public void noAnswerFromTheApiSaysSo() throws Exception {
        MainActivity activity = launch();
        failApi();
        search(activity, "tobacco");
        waitFor(() -> screenText(activity).contains("Could not connect. Please make sure you have a working internet connection"));
    }
}
