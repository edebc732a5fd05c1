/*
 * Shows cartoons as a grid of thumbnails, fetched page by page from a JSON service. The first page
 * is requested from onCreateView, the next when the grid is scrolled to its end while loadMore is
 * set, and page 0 again on swipe-to-refresh. A GetCartoons task only downloads the JSON in the
 * background. Parsing, appending to cartoonList and choosing the feedback message all happen in
 * onPostExecute on the UI thread. In offline mode no request is made, and an offline message is
 * shown while the list is empty.
 */
package zw.co.dailynews.cartoons;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.BaseFragment;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.Cartoon;

public class List extends BaseFragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Latest load task, kept so that refresh and onDestroy can cancel it while it runs.
     */
    GetCartoons getCartoons;
    GridView listView;
    ThumbAdapter adapter;
    RelativeLayout feedback;
    ImageView feedback_icon;
    TextView feedback_title, feedback_message;
    ProgressBar feedback_activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page to request; doInBackground sends its value and then increments it.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Set when a parsed page is full, and cleared by the scroll listener before it starts the next
     * task, so one end-of-grid scroll starts only one load.
     */
    Boolean loadMore = false;
    private java.util.List<Cartoon> cartoonList = new ArrayList<Cartoon>();

    public static List newInstance(int sectionNumber) {
        List fragment = new List();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView();
        View rootView = inflater.inflate(R.layout.activity_gallery,
                container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.mainRelativeLayout);
        feedback = rootView.findViewById(R.id.feedback);
        feedback_icon = rootView.findViewById(R.id.feedback_icon);
        feedback_title = rootView.findViewById(R.id.feedback_title);
        feedback_message = rootView.findViewById(R.id.feedback_message);
        feedback_activity = rootView.findViewById(R.id.feedback_activity);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset before the list is cleared, so the refresh starts again from
                // page 0. A load still running is cancelled, so its page is not added.
                if (getCartoons != null && getCartoons.getStatus() != AsyncTask.Status.FINISHED) {
                    getCartoons.cancel(true);
                }
                pageIndex = 0;
                cartoonList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showFeedback(0, "Loading", "Refreshing cartoons...");
                getCartoons = new GetCartoons();
                getCartoons.execute();
            }
        });

        listView = rootView.findViewById(R.id.thumbs);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible cell reaches the item count, e.g. 12 + 8 >= 20.
                boolean load = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (loadMore && load) {
                    loadMore = false;
                    getCartoons = new GetCartoons();
                    getCartoons.execute();
                }
            }
        });

        showFeedback(0, "Loading", "Fetching cartoons...");
        getCartoons = new GetCartoons();
        getCartoons.execute();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendHit("Cartoons");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from touching views after the fragment is destroyed.
        if (getCartoons != null && getCartoons.getStatus() != AsyncTask.Status.FINISHED) {
            getCartoons.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Icon 0 shows the spinner; any other value is used as a drawable resource id.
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

    private class GetCartoons extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Post-increment: the first call sends pg=0 and leaves pageIndex at 1.
            String url = "http://www.portal.example/api/v2/GetCartoons?pg=" + pageIndex++ + "&sz=" + pageSize;
            Log.d("DEBUG", url);
            JSONObject json = null;
            // In offline mode this returns null without a request, and onPostExecute then takes
            // its offline branch.
            if (!MyApplication.offlineMode)
                json = JSONUtils.GetJSON(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            hideFeedback();
            listView.setVisibility(View.VISIBLE);
            if (!MyApplication.offlineMode) {
                // A null reply or a reply whose success is false or missing counts as a failed
                // page.
                if (json != null && json.optBoolean("success")) {
                    JSONArray cartoons = json.optJSONObject("result").optJSONArray("cartoons");
                    for (int i = 0; i < cartoons.length(); i++) {
                        JSONObject jsonCartoon = cartoons.optJSONObject(i);
                        Cartoon cartoon = new Cartoon();
                        cartoon.Id = jsonCartoon.optInt("id");
                        // optString yields an empty string when the key is missing, so Thumb and
                        // Zoom are never null here.
                        cartoon.Thumb = jsonCartoon.optString("sqthumbpath");
                        cartoon.Zoom = jsonCartoon.optString("zoom");
                        cartoonList.add(cartoon);
                        if (isCancelled())
                            break;
                    }
                    // 20 cartoons out of a page size of 20 allows another page; any fewer marks
                    // the end. A failed page leaves loadMore unchanged.
                    loadMore = cartoons.length() == pageSize;
                    // pageIndex is 1 only right after page 0, so this flags an empty first page.
                    if (pageIndex == 1 && cartoons.length() == 0) {
                        showFeedback(R.drawable.icon_empty, "Error", "Could not load cartoons - please try again later.");
                    }
                } else {
                    // A failed later page keeps the cartoons already shown; the error appears only
                    // when there are none.
                    if (cartoonList.size() == 0) {
                        showFeedback(R.drawable.icon_empty, "Error", "Could not load cartoons - please try again later.");
                    } else {
                        hideFeedback();
                    }
                }
            } else {
                if (cartoonList.size() == 0) {
                    showFeedback(R.drawable.icon_empty, "Offline", "Cartoons are not available in offline mode.");
                } else {
                    hideFeedback();
                }
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // The adapter is made once over cartoonList itself; later pages only notify it.
            if (adapter == null) {
                adapter = new ThumbAdapter(getActivity(), cartoonList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
