/*
 * Shows advert images in ImageViews through one lazily created shared instance. getAdvert picks
 * one of nine bundled drawables at random and makes a tap open a matching web link. The adverts
 * queue is worked through one entry at a time: fetchNext requests JSON from the ad server in a
 * FetchJSON task, and onPostExecute stores the returned url and image path on the head entry, tags
 * its view with it, wires it via setupImageView, dequeues it and starts the next fetch. clear
 * cancels a pending task and empties the queue.
 */
package zw.co.c2.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class AdzManager {
	
	/**
	 * Keeps fetchNext to one request in flight; set there, and cleared by clear and after a
	 * non-null result.
	 */
	private Boolean isRunning = false;
	private FetchJSON task;
	private static String ADZ_CODE = "YOUR_ADZ_CODE";
	private static String DEVICE_ID = "android_id";
	private static String REFERER_URL = "http://android.referrer.example";
	private static String FORMAT = "leaderboard";
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static AdzManager mInstance = null;
	/**
	 * Pending entries in request order; the head is the one currentAd points at while its request
	 * runs.
	 */
	private ArrayList<Adz> adverts = new ArrayList<Adz>();
	private Adz currentAd;
	
	private AdzManager() {
    }
	
	public static AdzManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdzManager();
        }
        return mInstance;
    }
	
	/**
	 * Returns true only when the view's tag holds an Adz, which is then rebound through its own
	 * stored image_view; a tag of another type makes the cast throw.
	 */
	public Boolean restoreAdvert(ImageView image_view) {
		Boolean handled = false;
		if (image_view.getTag() != null) {
			Adz ad =  (Adz) image_view.getTag();
			if (ad != null) {
				handled = true;
				setupImageView(ad);
			}
		}
		return handled;		
	}
	
	public Adz getAdvert(Context context, ImageView image_view, Boolean ignoreIfExists) {
		
		Random rand = new Random(); 
		// nextInt(9) gives 0..8, so i is 1..9; i = 3 selects drawable "ad03" and the link suffix
		// ending in 3.
		int i = rand.nextInt(9)+1;
		final String f_url = "http://www.advertiser.example/?src=hifa0"+i;
		final Context ad_context = context;
		
		// getIdentifier returns 0 when no drawable with that name exists in the package.
		int resource_id = context.getResources().getIdentifier("ad0"+i, "drawable", context.getPackageName());
		image_view.setImageResource(resource_id);
		
		image_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
 	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(f_url));
 	    	 	// NEW_TASK lets startActivity launch from a context that is not an Activity.
 	    	 	browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	           ad_context.startActivity(browserIntent);
            }
        });
		
		return null;
	}
	
	public void clear() {		
		// Cancels only a task not yet finished; doInBackground checks isCancelled before it sends
		// the request.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED ) {
			task.cancel(true);
		}	
		isRunning = false;
		adverts.clear();
	}
	
	private void fetchNext() {		
		// Does nothing while a request is running or when the queue is empty.
		if (isRunning == false && adverts.size()!=0) {
			isRunning = true;
			currentAd = adverts.get(0);
			String url = "http://adz.adserver.example/api/fetch?code="+Uri.encode(ADZ_CODE)+"&format="+Uri.encode(FORMAT)+"&url="+Uri.encode(REFERER_URL)+"&tid="+Uri.encode(DEVICE_ID);
			
			this.task = new FetchJSON();
			this.task.execute(new String[] { url });
		}	
	}
	/**
	 * The click handler reads the Adz from the clicked view's tag at click time, so the tag must
	 * be set first, as onPostExecute does before calling this.
	 */
	private void setupImageView(Adz ad) {
		ImageView image_view = ad.image_view;
		final String f_url = ad.file_path;
	
		image_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Adz ad = (Adz) v.getTag();
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
    	 		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	ad.context.startActivity(browserIntent);
            }
        });
		
		RemoteImageManager.getInstance().addImage(image_view, f_url);
		
			
	}

    private class FetchJSON extends AsyncTask<String, Void, JSONObject> {
	    @Override
	    protected JSONObject doInBackground(String... strings) {
	    	
	    	if (isCancelled()) {
	    		return null;
	    	}
	
	    	// Runs on a worker thread; onPostExecute later runs on the UI thread, where the shared
	    	// fields are changed.
	    	return JSONUtils.GetJSON(strings[0]);
	    }
	
	    @Override
	    protected void onPostExecute(JSONObject result) {
	    	
	    	// Only a non-null result updates the head entry and advances the queue.
	    	if (result != null) {
	    		
	    	   	// optString yields an empty string when the key is absent.
	    	   	currentAd.url = result.optString("url");
		       	currentAd.file_path = result.optString("filepath");		
				currentAd.image_view.setTag(currentAd);
				
		       	setupImageView(currentAd);
		       	
		       	currentAd = null;
		       	// The head is removed and isRunning cleared before fetchNext, whose guard would
		       	// otherwise stop the next request.
		       	adverts.remove(0);
		       	
		       	isRunning = false;
		       	
		       	fetchNext();
		       	
	    	}
	    }
    }


	
	/**
	 * Holds an advert's target view and launch context; url and file_path come from the server
	 * response.
	 */
	public class Adz {
		
		public String url;
		public String file_path;
		public ImageView image_view;
		public Context context;
		
		public Adz (Context context, ImageView image_view) {
			this.context = context;
			this.image_view = image_view;
		}

	}
}
