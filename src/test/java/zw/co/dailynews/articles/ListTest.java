package zw.co.dailynews.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;

public class ListTest extends AppTestBase {

    @Test
    public void showsArticlesWithAdvertRowsAndLoadsTheNextPageAtTheEnd() throws Exception {
        MainActivity activity = launch();
        List list = List.newInstance(0, 0);
        list.pageSize = 2;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();

        // page 0: 101, advert, 102; the end of the list is in view, so page 1: 103, advert
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 5);
        ListAdapter rows = list.listView.getAdapter();
        int[] ids = {101, 0, 102, 103, 0};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((NewsArticle) rows.getItem(i)).Id);
        }
        assertEquals("Heavy rains cut off roads in Manicaland", ((NewsArticle) rows.getItem(3)).Title);
    }

    @Test
    public void aRefreshShowsTheFirstPageOnce() throws Exception {
        MainActivity activity = launch();
        List list = (List) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(4, refreshTwice(list.getView(), () -> list.getNews));
    }

    @Test
    public void anArticleWithoutAPhotoIsListed() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 2);
        waitFor(() -> screenText(activity).contains("Chess team heads for the Africa championships"));
    }

    @Test
    public void aFailingApiShowsCouldNotLoad() throws Exception {
        failApi();
        MainActivity activity = launch();
        waitFor(() -> screenText(activity).contains("Could not load articles - please try again later."));
    }
}
