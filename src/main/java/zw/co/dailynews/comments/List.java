/*
 * Shows an article's comments in a paged list fetched from a web API, with pull-to-refresh and
 * automatic loading of the next page when the user scrolls to the bottom. Each fetch runs in a
 * GetComments task, and its result is appended to commentList, the single list the Adapter
 * displays. The refresh listener, the scroll listener and the task share the fields pageIndex,
 * loadMore and getComments, and only one task is kept referenced at a time. A feedback panel
 * covers the list with a spinner while loading, or with an icon and message on error.
 */
package zw.co.dailynews.comments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.BaseActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticleComment;

public class List extends BaseActivity {

    /**
     * Read from the "id" intent extra, 0 when absent, and sent as the aid query parameter.
     */
    int articleId;

    RelativeLayout feedback;
    ImageView feedback_icon;
    TextView feedback_title;
    TextView feedback_message;
    ProgressBar feedback_activity;

    SwipeRefreshLayout swipeRefreshLayout;
    GetComments getComments;
    ListView listView;
    Adapter adapter;
    ArrayList<NewsArticleComment> commentList = new ArrayList<NewsArticleComment>();
    /**
     * Next zero-based page to request; the task increments it as it builds each URL, so after the
     * first request it is 1.
     */
    int pageIndex = 0;
    int pageSize = 50;
    /**
     * Set only by a completed fetch: true when the last page came back full, which is what lets
     * the scroll listener start another fetch.
     */
    Boolean loadMore = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        articleId = getIntent().getIntExtra("id", 0);
        String articleTitle = getIntent().getStringExtra("title");

        sendHit(articleTitle + " Comments");

        feedback = findViewById(R.id.feedback);
        feedback_icon = findViewById(R.id.feedback_icon);
        feedback_title = findViewById(R.id.feedback_title);
        feedback_message = findViewById(R.id.feedback_message);
        feedback_activity = findViewById(R.id.feedback_activity);

        showFeedback(0, "Loading", "Fetching comments...");

        swipeRefreshLayout = findViewById(R.id.mainRelativeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A task still in flight is cancelled so that its page is not appended to the list
                // cleared below.
                if (getComments != null && getComments.getStatus() != AsyncTask.Status.FINISHED) {
                    getComments.cancel(true);
                }
                // Resetting the page and clearing the list before fetching makes a refresh start
                // again from page 0 instead of appending to what is shown.
                pageIndex = 0;
                commentList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showFeedback(0, "Loading", "Refreshing comments...");
                getComments = new GetComments();
                getComments.execute();
            }
        });

        listView = findViewById(R.id.list);

        getComments = new GetComments();
        getComments.execute();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last item is on screen; for example, 40 first visible plus 10
                // visible against 50 total gives 50 >= 50.
                Boolean load = (firstVisibleItem + visibleItemCount) >= totalItemCount;
                if (loadMore && load) {
                    // Cleared before starting the fetch because onScroll fires repeatedly while
                    // scrolling, and without this one reach of the bottom would start several
                    // requests.
                    loadMore = false;
                    getComments = new GetComments();
                    getComments.execute();
                }
            }
        });

    }

    /**
     * Cancels an unfinished fetch so that its result is not delivered to a destroyed activity's
     * views.
     */
    public void onDestroy() {
        if (getComments != null && getComments.getStatus() != AsyncTask.Status.FINISHED)
            getComments.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * An icon of 0 means busy: the spinner is shown in place of an icon. Any other value is used
     * as a drawable resource.
     */
    private void showFeedback(int icon, String title, String message) {
        feedback.setVisibility(View.VISIBLE);
        if (icon == 0) {
            feedback_activity.setVisibility(View.VISIBLE);
            feedback_icon.setVisibility(View.GONE);
        } else {
            feedback_activity.setVisibility(View.GONE);
            feedback_icon.setVisibility(View.VISIBLE);
            feedback_icon.setImageResource(icon);
        }
        feedback_title.setText(title);
        feedback_message.setText(message);
    }

    private void hideFeedback() {
        feedback.setVisibility(View.GONE);
    }

    private class GetComments extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // The post-increment sends the current page and then advances pageIndex, so the first
            // request asks for pg=0&sz=50 and leaves pageIndex at 1.
            String url = "http://news-api.example/api/v2/GetComments?aid=" + articleId + "&pg=" + (pageIndex++) + "&sz=" + pageSize;
            Log.d("DEBUG", url);
            return JSONUtils.GetJSON(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The panel is hidden first so that a success leaves the list visible; each failure
            // branch below shows it again with an error.
            hideFeedback();

            if (json == null)
                showFeedback(R.drawable.icon_empty, "Error", "Could not load comments - please try again later.");

            else if (json.optBoolean("success")) {
                JSONArray comments = json.optJSONObject("result").optJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject commentJson = comments.optJSONObject(i);
                    NewsArticleComment comment = new NewsArticleComment();
                    comment.Id = commentJson.optInt("id");
                    comment.Name = commentJson.optString("name");
                    comment.Comment = commentJson.optString("message");
                    comment.Date = commentJson.optString("date");
                    commentList.add(comment);
                }
                // A full page suggests more may follow: 50 results enable another load, while 37
                // results stop paging.
                loadMore = comments.length() == pageSize;
                // pageIndex is 1 only after the first page's request, so this reports an empty
                // first page, while an empty later page just ends paging.
                if (pageIndex == 1 && comments.length() == 0)
                    showFeedback(R.drawable.icon_empty, "Error", "Could not load comments - please try again later.");

                // The adapter is created once around commentList; later pages change that same
                // list and only need a change notification.
                if (adapter == null) {
                    adapter = new Adapter(List.this, commentList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else
                showFeedback(R.drawable.icon_empty, "Error", "Could not load comments - please try again later.");

            // Stops the pull-to-refresh spinner whatever the outcome.
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);

        }
    }
}
