/*
 * Shows one news category as a paged list: the GetNews task loads articles and feeds them to
 * Adapter through the shared articleList. Online, each task fetches one page as JSON, appends its
 * articles with advert placeholders mixed in, and sets loadMore when a full page arrived;
 * scrolling to the bottom then starts the next page. Offline, the task reads the category's saved
 * articles from the local database and sorts them instead. pageIndex, loadMore and getNews are
 * shared between the UI callbacks and the task, and pull-to-refresh resets the page and the list
 * before reloading from page 0.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.BaseFragment;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;
import zw.co.dailynews.dao.NewsArticleComment;

public class List extends BaseFragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * The category id and section number travel in the arguments bundle and are read back in
	 * onCreateView and onAttach, so they survive the fragment being recreated.
	 */
	public static List newInstance(int sectionNumber, int categoryId) {

		List fragment = new List();
		Bundle args = new Bundle();
		args.putInt("categoryId", categoryId);
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	int categoryId;
	ListView listView;
	Adapter adapter;
	GetNews getNews;

	/**
	 * Next page number to request; GetNews reads it and then increments it, so after the first
	 * request it is 1.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * True only when the last page came back full. The scroll listener clears it before starting a
	 * load, so one reach to the bottom starts at most one request.
	 */
	Boolean loadMore = false;

	RelativeLayout feedback;
	ProgressBar feedback_activity;
	ImageView feedback_icon;
	TextView feedback_title;
	TextView feedback_message;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Owned here and handed to Adapter once; every load appends to it and refresh clears it.
     */
    private java.util.List<NewsArticle> articleList = new ArrayList<NewsArticle>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView();

		View rootView = inflater.inflate(R.layout.activity_list, container, false);
		categoryId = getArguments().getInt("categoryId");

        swipeRefreshLayout = rootView.findViewById(R.id.mainRelativeLayout);

		feedback = rootView.findViewById(R.id.feedback);
		feedback_icon = rootView.findViewById(R.id.feedback_icon);
		feedback_title = rootView.findViewById(R.id.feedback_title);
		feedback_message = rootView.findViewById(R.id.feedback_message);
		feedback_activity = rootView.findViewById(R.id.feedback_activity);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // A load still running is cancelled, so its page is not added
                        if(getNews != null && getNews.getStatus() != AsyncTask.Status.FINISHED) {
                            getNews.cancel(true);
                        }
                        // Page 0 is requested again and the old rows are dropped at once, so the
                        // list empties while the new page loads.
                        pageIndex = 0;
                        articleList.clear();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        showFeedback(0, "Loading", "Refreshing articles...");
                        getNews = new GetNews();
                        getNews.execute();
                    }
                }
        );

		listView = rootView.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// True when the last row is on screen; for example, first visible 15 plus 10
				// visible reaches a total of 25.
				boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;

				if(loadMore && lastItem) {

					// Cleared before the task starts because onScroll fires repeatedly while the
					// list sits at its end.
					loadMore = false;

                    Log.d("LOAD MORE ARTICLES", "");

					getNews = new GetNews();
					getNews.execute();
				}
			}
		});

		showFeedback(0, "Loading", "Fetching articles...");
		getNews = new GetNews();
		getNews.execute();

		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
        // sendHit receives the category name looked up from the id.
        sendHit(NewsArticle.getCategoryName(categoryId));
    }

	@Override
	public void onAttach(Activity activity) {

        // Tells the host which section is attached; the cast throws ClassCastException if the host
        // is not a MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public void onDestroy() {

		// A running task is cancelled so it does not deliver results to a destroyed fragment.
		if(getNews != null && getNews.getStatus() != AsyncTask.Status.FINISHED) {
			getNews.cancel(true);
		}

		super.onDestroy();
	}

    private void showFeedback(int icon, String title, String message) {

        feedback.setVisibility(View.VISIBLE);

        // An icon of 0 shows the progress indicator instead
        if(icon == 0) {
            feedback_activity.setVisibility(View.VISIBLE);
            feedback_icon.setVisibility(View.GONE);
        }
        else {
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
	 * Loads one page per run. An AsyncTask instance can be executed only once, so every load
	 * creates a new one.
	 */
	private class GetNews extends AsyncTask<Void, Void, JSONObject> {

        @Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject json = null;

			// pageIndex++ puts the current value in the URL and then advances it on this
			// background thread. For example, with pageIndex 0 the request carries pg=0&sz=20 and
			// pageIndex becomes 1.
			String url = "http://www.portal.example/api/v2/GetArticles?cid=" +categoryId+"&pg="+pageIndex++ +"&sz="+pageSize;
			
			Log.d("DEBUG", url);

            // Offline, no request is made and null is returned; onPostExecute then reads the
            // database.
            if(!MyApplication.offlineMode) {

                json = JSONUtils.GetJSON(url);
            }
			
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject json) {

			Log.d("ARTICLES", "ON POST");

			// The overlay is hidden up front and shown again below only for an error or an empty
			// result.
			hideFeedback();
			listView.setVisibility(View.VISIBLE);
				
			if(!MyApplication.offlineMode) {

				// Articles are added only when the response has success set to true.
				if (json != null && json.optBoolean("success")) {
					
					JSONArray news = json.optJSONObject("result").optJSONArray("articles");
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
						// An article without a photo object keeps a null Thumb.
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

						// Each article is appended before the advert that may follow it. Adverts
						// follow the articles at i = 0, 3, 6 and so on, so a 20-article page gets
						// 7 adverts and the first article of every page is followed by one.
						articleList.add(article);

						// An empty article marks an advert slot
						if(((i % 3) == 0)) {

							NewsArticle advert = new NewsArticle();
							articleList.add(advert);
						}

						// Stops adding items once the task has been cancelled.
						if (isCancelled()) break;
					}
						
					// For example, 20 articles with pageSize 20 allow another page, while 12 means
					// the category ran out and scrolling stops loading.
					loadMore = news.length() == pageSize;

					// pageIndex is 1 only after the request for page 0, so this catches a first
					// page that came back empty.
					if(pageIndex == 1 && news.length() == 0) {
						showFeedback(R.drawable.icon_empty, "Error", "Could not load articles - please try again later.");
					}
				}
				else {

					// A failed request shows the error only when nothing is listed yet; otherwise
					// the earlier pages stay. loadMore is left unchanged here.
					if(articleList.size() == 0) {
						showFeedback(R.drawable.icon_empty, "Error", "Could not load articles - please try again later.");
					}
					else {
						hideFeedback();
					}
				}
			}
			else {

				// Runs on the UI thread and appends every saved row for the category on each call.
				// Offline there are no advert slots and loadMore is never set.
				Cursor c = MyApplication.getOpenDatabase().getArticlesByNewsSection(String.valueOf(categoryId));
				if(c.moveToFirst()) {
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

						articleList.add(article);
					}
					while(c.moveToNext());
				}
				else {

					if(articleList.size() == 0) {
						showFeedback(R.drawable.icon_empty, "No offline articles", "Go to sync settings to setup offline articles.");
					}
					else {
						hideFeedback();
					}
				}
				// Closed after reading, on both the filled and the empty path.
				c.close();

				// Newest first
				Collections.sort(articleList, new Comparator() {

					public int compare(Object o1, Object o2) {

						NewsArticle p1 = (NewsArticle) o1;
						NewsArticle p2 = (NewsArticle) o2;
						// Compares the date strings as text, ignoring case, with p2 first so
						// larger strings sort to the top.
						return p2.Date.compareToIgnoreCase(p1.Date);
					}
				});
			}

            // Ends the pull-to-refresh spinner once any result, online or offline, has been
            // handled.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

			// The adapter is created on the first result and keeps the same articleList, so later
			// results only need notifyDataSetChanged.
			if(adapter == null) {

				adapter = new Adapter(getActivity(), articleList);
				listView.setAdapter(adapter);
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
    }
}
