/*
 * Lists photo galleries one page of 20 at a time. GetList fetches a page from the galleries API in
 * the background, parses it into Gallery objects with advert entries mixed in, and appends them to
 * galleryList, which the single Adapter shares. Scrolling to the end starts the next page only
 * while loadMore is set, and onPostExecute sets it again only when the page was full. Pull to
 * refresh cancels a running load, empties the list and starts again at page 0, while the feedback
 * panel reports the loading, empty, failed and offline states.
 */
package zw.co.dailynews.galleries;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.BaseFragment;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.Gallery;
import zw.co.dailynews.dao.GalleryImage;

public class List extends BaseFragment
{
	/**
	 * The most recent load, kept so that refresh and onDestroy can cancel it while it runs.
	 */
	GetList getList;
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	private SwipeRefreshLayout swipeRefreshLayout;
	ListView listView;
	
    RelativeLayout feedback;
    TextView feedback_title, feedback_message;
    ImageView feedback_icon;
    ProgressBar feedback_activity;
    
    Adapter adapter;
	
    /**
     * The next page to request. GetList increments it while building the URL, so after the first
     * load it is 1.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Gate for the scroll listener: set only after a load returned a full page, and cleared when
     * the next load starts, so one scroll to the end starts one request.
     */
    Boolean loadMore = false;
	/**
	 * Owned here and handed to the Adapter by reference, so it is cleared and appended in place
	 * and never replaced.
	 */
	private java.util.List<Gallery> galleryList = new ArrayList<Gallery>();
	
	public static List newInstance(int sectionNumber)
	{
		List fragment = new List();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView();
		
		View rootView = inflater.inflate(R.layout.activity_list, container, false);
		
		swipeRefreshLayout = rootView.findViewById(R.id.mainRelativeLayout);
		
        feedback = rootView.findViewById(R.id.feedback);
        feedback_icon = rootView.findViewById(R.id.feedback_icon);
        feedback_title = rootView.findViewById(R.id.feedback_title);
        feedback_message = rootView.findViewById(R.id.feedback_message);
        feedback_activity = rootView.findViewById(R.id.feedback_activity);
		
		// Swipe to Refresh
		
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
			@Override
			public void onRefresh()
			{
                // A refresh starts again at page 0 with an emptied list, which the adapter shares
                // and is told of. A load still running is cancelled, so its page is not added.
                if (getList != null && getList.getStatus() != AsyncTask.Status.FINISHED)
                	getList.cancel(true);
                
                pageIndex = 0;
                                
                galleryList.clear();
                
                if (adapter != null)
                	adapter.notifyDataSetChanged();
                
                showFeedback(0, "Loading", "Refreshing galleries...");
                                
				getList = new GetList();
				getList.execute();
			}
        });
        
		listView = rootView.findViewById(R.id.list);
		
		// Listview scrolling - if scrolled to bottom, download next page...
				
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last row is on screen, e.g. first row 15 plus 6 visible reaches 21
                // total rows.
                boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (loadMore && lastItem)
                {
                	// Cleared before the task starts, so further scroll events while the page
                	// loads do not start a second request.
                	loadMore = false;      
                	
    				getList = new GetList();
    				getList.execute();
                }
            }
        });
                
        // Get the list
        
		showFeedback(0, "Loading", "Fetching galleries...");
                
		getList = new GetList();
		getList.execute();			
		
		return rootView;		        
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		sendHit("Galleries");
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// Precondition: the host must be MainActivity and the arguments must come from
		// newInstance, or the cast or getInt on the next line throws.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
	
	@Override
	public void onDestroy()
	{
		// Stops a load that is still running so its results are not applied after the fragment is
		// gone.
		if (getList != null && getList.getStatus() != AsyncTask.Status.FINISHED)
    	{
			getList.cancel(true);
        }
        
		super.onDestroy();
	}
	
    /**
     * Same panel handling as the activities: 0 gives a spinner and any other drawable id gives a
     * fixed icon.
     */
    private void showFeedback(int icon, String title, String message)
    {
    	feedback.setVisibility(RelativeLayout.VISIBLE);
    	        
        if (icon == 0)
        {
        	feedback_activity.setVisibility(View.VISIBLE);
        	feedback_icon.setVisibility(View.GONE);
        }
        else
        {
        	feedback_activity.setVisibility(View.GONE);
        	feedback_icon.setVisibility(View.VISIBLE);        
    		feedback_icon.setImageResource(icon);
        }    		
    	
    	feedback_title.setText(title);
    	feedback_message.setText(message);
    }
    
    private void hideFeedback()
    {
    	feedback.setVisibility(RelativeLayout.GONE);
    }	
    
    private class GetList extends AsyncTask<Void, Void, JSONObject>
    {
		@Override
		protected JSONObject doInBackground(Void... params)
		{		
			// pageIndex is read and incremented even in offline mode, so each run moves on a page.
			// With pageSize 20, the first run requests pg=0&sz=20.
			String url = "http://www.portal.example/api/v2/GetGalleries?pg=" + (pageIndex++) + "&sz=" + pageSize;

			// Offline mode yields no JSON, and onPostExecute checks the flag itself rather than
			// relying on the null.
			if (MyApplication.offlineMode)
				return null;
			else
				return JSONUtils.GetJSON(url);
		}
		
    	@Override
    	protected void onPostExecute(JSONObject json)
    	{	
        	// Hidden first and shown again below only for an error, empty or offline state.
        	hideFeedback();
        	
        	listView.setVisibility(View.VISIBLE);
    		        	
	    	if (!MyApplication.offlineMode)
	    	{    		
    	    	if (json != null && json.optBoolean("success"))
    	    	{
    	    		// Expects a result object holding a galleries array whenever success is true.
    	    		JSONArray galleries = json.optJSONObject("result").optJSONArray("galleries");
    	    		
    	    		for (int i = 0; i < galleries.length(); i++)
    	    		{
    	    			JSONObject jsonGallery = galleries.optJSONObject(i);				    			
    	    			Gallery gallery = new Gallery();				    			
    	    			gallery.Id = jsonGallery.optInt("id");
    	    			gallery.Title = jsonGallery.optString("title");
    	    			gallery.Description = jsonGallery.optString("description");				    			
    	    			gallery.Date = jsonGallery.optString("date");				    			
    	    			// Only the thumb's zoompath is kept, as the row thumbnail URL.
    	    			gallery.Thumb = jsonGallery.optJSONObject("thumb").optString("zoompath");
    	    			gallery.Url = jsonGallery.optString("url");

    	    			// Loop through the images
    	    			JSONArray images = jsonGallery.optJSONArray("images");				    			
    	    			
    	    			// A gallery without an images array gets no images added here.
    	    			if (images != null)
    	    			{
	    	    			for (int j = 0; j < images.length(); j++)
	    	    			{
	    	    				JSONObject jsonImage = images.optJSONObject(j);				    			
	    	    				GalleryImage image = new GalleryImage();
	    	    				image.Thumb = jsonImage.optString("sqthumbpath");
	    	    				image.Zoom = jsonImage.optString("zoom");	    	    				
	    	    				gallery.Images.add(image);
	    	    			}
    	    			}

    	    			galleryList.add(gallery);
    	    			
    	    			// Insert an 'advert' entry (Id 0) every 3 galleries
    	    			
    	    			if (i % 3 == 0)
    	    			{
    	    				// i % 3 == 0 holds for i = 0, 3, ..., 18, so an advert follows the
    	    				// 1st, 4th, 7th gallery and so on, and a full page of 20 gains 7
    	    				// adverts. The new Gallery is left with Id 0, which Adapter draws as
    	    				// an advert.
    	    				Gallery advert = new Gallery();
    	    				galleryList.add(advert);
    	    			}
    	    			
    					if (isCancelled())
	    	        		break;					
    	    		}
    	    		
    	    		// A full page of 20 allows scrolling to load more, while a page of, say, 7
    	    		// galleries means the end was reached.
    	    		loadMore = (galleries.length() == pageSize);
    	    		
    	    		// pageIndex is 1 only right after the first page, so an empty first page shows
    	    		// the error panel while an empty later page changes nothing.
    	    		if (pageIndex == 1 && galleries.length() == 0)
    	            {
    	            	showFeedback(R.drawable.icon_empty, "Error", "Could not load galleries - please try again later.");
    	    		}
    	    	}
    	        else
    	        {
    	        	// A failed request shows the error only when nothing is listed yet; otherwise
    	        	// the rows already loaded stay visible.
    	        	if (galleryList.size() == 0)
    	        		showFeedback(R.drawable.icon_empty, "Error", "Could not load galleries - please try again later.");
    	        	else
    	        		hideFeedback();
    	        }
	    	}
	    	else
	    	{
	    		if (galleryList.size() == 0)
	        		showFeedback(R.drawable.icon_empty, "Offline", "Galleries are not available in offline mode.");
	    		else
	    			hideFeedback();
	    	}
	    	
	        // Ends the pull-to-refresh spinner after any load, whether it came from a refresh or
	        // from scrolling.
	        if (swipeRefreshLayout.isRefreshing())
	        	swipeRefreshLayout.setRefreshing(false);	        
	        
	        // Created on the first completed load and reused afterwards, since it already reads
	        // galleryList directly.
	        if (adapter == null)
	        {
	        	adapter = new Adapter(getActivity(), galleryList);
	        	listView.setAdapter(adapter);
	        }
	        else
	        {
	        	adapter.notifyDataSetChanged();
	        }
        }
    }
}
