package zw.co.dailynews.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;

public class SearchTest extends AppTestBase {

    @Test
    public void aKeywordFindsTheMatchingArticlesOrNone() throws Exception {
        MainActivity activity = launch();
        search(activity, "TOBACCO");
        waitFor(() -> screenText(activity).contains("Auction floors open with record first-day sales"));
        assertFalse(screenText(activity).contains("Harare council"));
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        NewsArticle found = (NewsArticle) shadowOf(activity).getNextStartedActivity().getSerializableExtra("article");
        assertEquals("http://www.portal.example/news/104", found.Url);

        search(activity, "chess"); // an article without a photo
        waitFor(() -> screenText(activity).contains("Chess team heads for the Africa championships"));

        search(activity, "zebra");
        waitFor(() -> screenText(activity).contains("Your search did not return any results!"));
    }

    @Test
    public void aRefreshShowsTheResultsOnce() throws Exception {
        MainActivity activity = launch();
        search(activity, "tobacco");
        waitFor(() -> screenText(activity).contains("Auction floors open with record first-day sales"));
        Search found = (Search) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, refreshTwice(found.getView(), () -> found.getNews));
    }

    @Test
    public void noAnswerFromTheApiSaysSo() throws Exception {
        MainActivity activity = launch();
        failApi();
        search(activity, "tobacco");
        waitFor(() -> screenText(activity).contains("Could not connect. Please make sure you have a working internet connection"));
    }
}
