/*
 * Shows search results for a query passed in the fragment arguments, filling a ListView page by
 * page. A GetNews task fetches the first page from onCreateView. Another fetches the next page
 * when the list is scrolled to its end while loadMore is set, and another fetches page 0 again on
 * swipe-to-refresh. Each task builds its page off the UI thread, from the JSON search service or,
 * in offline mode, from the local database. It then appends the page to articleList on the UI
 * thread and picks the feedback panel to show. pageIndex, loadMore and isNetworkProblem are shared
 * between the listeners and the tasks.
 */
package zw.co.dailynews.articles;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.BaseFragment;
import zw.co.dailynews.DBHelper;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;
import zw.co.dailynews.dao.NewsArticleComment;

public class Search extends BaseFragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The most recent load task, kept so that refresh and onDestroy can cancel it while it runs.
     */
    GetNews getNews;
    ListView listView;
    Adapter adapter;
    RelativeLayout feedback;
    ImageView feedback_icon;
    TextView feedback_title, feedback_message;
    ProgressBar feedback_activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page to request; doInBackground sends its value and then increments it, so after the
     * first request it holds 1.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Set only after an online page comes back full. The scroll listener clears it before starting
     * the next load, so repeated onScroll calls at the end of the list start one task, not
     * several.
     */
    Boolean loadMore = false;
    String query;
    /**
     * Set when the JSON fetch returns null, and cleared once the no-connection message has been
     * shown.
     */
    Boolean isNetworkProblem = false;
    /**
     * Backing list shared with the adapter; tasks append to it and refresh clears it, so the
     * adapter is notified after each change.
     */
    private java.util.List<NewsArticle> articleList = new ArrayList<NewsArticle>();

    /**
     * Stores the query and section number as arguments, which onCreateView and onAttach read back;
     * a fragment built another way has no arguments for them to read.
     */
    public static Search newInstance(int sectionNumber, String query) {
        Search fragment = new Search();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView();
        View rootView = inflater.inflate(R.layout.activity_list,
                container, false);
        query = getArguments().getString("query");
        swipeRefreshLayout = rootView.findViewById(R.id.mainRelativeLayout);
        feedback = rootView.findViewById(R.id.feedback);
        feedback_icon = rootView.findViewById(R.id.feedback_icon);
        feedback_title = rootView.findViewById(R.id.feedback_title);
        feedback_message = rootView.findViewById(R.id.feedback_message);
        feedback_activity = rootView.findViewById(R.id.feedback_activity);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset paging before clearing the list, so the new task asks for page 0 and
                // refills it from empty. A load still running is cancelled, so its page is not
                // added.
                if (getNews != null && getNews.getStatus() != AsyncTask.Status.FINISHED) {
                    getNews.cancel(true);
                }
                pageIndex = 0;
                articleList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showFeedback(0, "Loading", "Refreshing search results...");
                getNews = new GetNews();
                getNews.execute();
            }
        });

        listView = rootView.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, e.g. first 10 plus 8 visible is
                // at least 18 total. An empty list (0 + 0 >= 0) also counts, but loadMore blocks a
                // load until a full page has arrived.
                boolean load = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (loadMore && load) {
                    loadMore = false;
                    getNews = new GetNews();
                    getNews.execute();
                }
            }
        });

        // Starts the first page at once, with the spinner showing until onPostExecute hides it.
        showFeedback(0, "Loading", "Fetching articles...");
        getNews = new GetNews();
        getNews.execute();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendHit("Search Results");
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity or the cast throws ClassCastException; it is told which
        // section is now attached.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from running against the views of a destroyed fragment.
        if (getNews != null && getNews.getStatus() != AsyncTask.Status.FINISHED) {
            getNews.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * An icon of 0 means still loading, so the progress spinner is shown in place of an icon; any
     * other value is used as a drawable resource id.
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

    /**
     * Loads one page, which onPostExecute adds to articleList. The Boolean result is not read by
     * onPostExecute, which decides what to show from the list size and flags.
     */
    private class GetNews extends AsyncTask<Void, Void, Boolean> {
        private java.util.List<NewsArticle> page = new ArrayList<NewsArticle>();

        @Override
        protected Boolean doInBackground(Void... voids) {
            // If encoding throws, url stays empty and pageIndex is not advanced, since the
            // increment comes after the encode call in the expression.
            String url = "";
            try {
                // The query is form-encoded, so "harare news" on the first page gives
                // kw=harare+news&pg=0&sz=20; the post-increment sends the current pageIndex and
                // leaves the next one behind.
                url = "http://api.portal.example/api/v2/SearchArticles?kw=" +
                        URLEncoder.encode(query, "UTF-8") + "&pg=" + pageIndex++ + "&sz=" + pageSize;
            } catch (Exception ex) {
                Log.d("DEBUG", ex.toString());
            }
            Log.d("DEBUG", url);
            JSONObject json;
            if (!MyApplication.offlineMode) {
                json = JSONUtils.GetJSON(url);
                if (json != null) {
                    // optBoolean gives false when the key is absent, so a reply without success is
                    // handled like a failed search.
                    if (json.optBoolean("success")) {
                        JSONObject result = json.optJSONObject("result");
                        JSONArray news = result.optJSONArray("articles");
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject jsonArticle = news.optJSONObject(i);
                            NewsArticle article = new NewsArticle();
                            article.Id = jsonArticle.optInt("id");
                            article.Title = jsonArticle.optString("title");
                            article.Synopsis = jsonArticle.optString("synopsis");
                            article.Date = jsonArticle.optString("date");
                            article.Body = jsonArticle.optString("body");
                            article.ByLine = jsonArticle.optString("byline");
                            article.CommentCount = jsonArticle.optInt("comment_count");
                            JSONObject photo = jsonArticle.optJSONObject("photo");
                            // A missing photo object leaves Thumb null rather than an empty path.
                            article.Thumb = photo == null ? null : photo.optString("path");
                            article.Url = jsonArticle.optString("url");
                            JSONArray recentComments = jsonArticle.optJSONArray("recent_comments");
                            if (recentComments != null) {
                                for (int j = 0; j < recentComments.length(); j++) {
                                    JSONObject jsonComment = recentComments.optJSONObject(j);
                                    NewsArticleComment comment = new NewsArticleComment();
                                    comment.Name = jsonComment.optString("name");
                                    comment.Comment = jsonComment.optString("comment");
                                    article.RecentComments.add(comment);
                                }
                            }
                            page.add(article);
                            //Add an advert
                            if (i % 3 == 0) {
                                NewsArticle advert = new NewsArticle(); // This signifies a break for an advert
                                page.add(advert);
                            }
                            // Checked after each article, so a cancelled task stops parsing early.
                            // Its partial page is never added, because onPostExecute does not run
                            // for a cancelled task.
                            if (isCancelled())
                                break;
                        }
                        // Compares the number of articles returned, not page.size(), which
                        // includes placeholders; 20 of 20 allows another load, 12 does not.
                        loadMore = news.length() == pageSize;
                        // pageIndex is 1 only when page 0 was just requested, so this marks an
                        // empty first page.
                        if (pageIndex == 1 && news.length() == 0) {
                            return false;
                        }
                        return null;
                    } else {
                        //The status was false
                        return false;
                    }
                } else {
                    // There has been a network problem
                    isNetworkProblem = true;
                    return false;
                }
            } else {
                // Offline search reads every matching row from the local database in one pass,
                // with no paging and no placeholders, and leaves loadMore as it was.
                DBHelper db = new DBHelper(getActivity());
                db.open();
                Cursor c = db.Search(query);
                if (c.moveToFirst()) {
                    do {
                        NewsArticle article = new NewsArticle();
                        article.Id = c.getInt(c.getColumnIndex("article_id"));
                        article.Title = c.getString(c.getColumnIndex("title"));
                        article.Synopsis = c.getString(c.getColumnIndex("synopsis"));
                        article.Date = c.getString(c.getColumnIndex("date"));
                        article.Body = c.getString(c.getColumnIndex("content"));
                        article.ByLine = c.getString(c.getColumnIndex("byline"));
                        article.CommentCount = c.getInt(c.getColumnIndex("comment_count"));
                        article.Thumb = c.getString(c.getColumnIndex("photo"));
                        page.add(article);
                    } while (c.moveToNext());
                }
                // Both are closed once all rows are copied into page.
                c.close();
                db.close();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread, so the shared list is changed only here and in the refresh
            // listener.
            articleList.addAll(page);
            hideFeedback();
            listView.setVisibility(View.VISIBLE);
            if (!MyApplication.offlineMode) {
                // Decides from the whole list, not this page: an empty later page or a failed
                // next-page fetch leaves the existing results shown.
                if (articleList.size() == 0) {
                    if (isNetworkProblem) {
                        showFeedback(R.drawable.icon_empty, "No Results", "Could not connect. Please make sure you have a working internet connection");
                        isNetworkProblem = false;
                    } else {
                        showFeedback(R.drawable.icon_empty, "No Results", "Your search did not return any results!");
                    }
                } else {
                    hideFeedback();
                }
            } else {
                if (articleList.size() == 0) {
                    showFeedback(R.drawable.icon_empty, "No offline articles", "Go to sync settings to setup offline articles.");
                } else {
                    hideFeedback();
                }
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // The adapter is created on the first completed load and wraps articleList itself, so
            // later loads need only notifyDataSetChanged.
            if (adapter == null) {
                adapter = new Adapter(getActivity(), articleList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
