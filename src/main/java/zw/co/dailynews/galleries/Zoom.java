/*
 * Opens one gallery image full screen with pinch zoom. The "image" extra supplies a GalleryImage
 * whose Zoom URL is downloaded by a background task while a loading panel shows. When the download
 * returns, the bitmap is set on the touch view and fitted to the screen, and an error panel shows
 * if no bitmap came back. Leaving the screen cancels a download that is still running.
 */
package zw.co.dailynews.galleries;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import zw.co.c2.android.BitmapUtils;
import zw.co.dailynews.BaseActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.GalleryImage;

public class Zoom extends BaseActivity
{
	FetchBitmap fetchBitmap;	
	GalleryImage image;
	
    RelativeLayout feedback;
    TextView feedback_title, feedback_message;
    ImageView feedback_icon;
    ProgressBar feedback_activity;
    
	ImageViewTouch imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		// Only this image's Zoom URL is used, passed as the task's single argument at the end of
		// onCreate.
		image = (GalleryImage)getIntent().getSerializableExtra("image");
						
		sendHit("Gallery image");
		
        feedback = findViewById(R.id.feedback);
        feedback_icon = findViewById(R.id.feedback_icon);
        feedback_title = findViewById(R.id.feedback_title);
        feedback_message = findViewById(R.id.feedback_message);
        feedback_activity = findViewById(R.id.feedback_activity);
		
        imageView = findViewById(R.id.imageViewTouch);
	        
    	showFeedback(0, "Loading", "Downloading image...");
    	
		fetchBitmap = new FetchBitmap();
		// Started last, after every view that onPostExecute touches has been looked up.
		fetchBitmap.execute(image.Zoom);
	}
	
	@Override
	protected void onDestroy()
	{
    	// Cancel any downloading of image
    	
    	if (fetchBitmap != null && fetchBitmap.getStatus() != AsyncTask.Status.FINISHED)
    	{
        	fetchBitmap.cancel(true);
        }
    	
        super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		onBackPressed();			
		return true;
	}	
	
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
	
	private class FetchBitmap extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... urls)
		{
			// Reads only the first URL, the single one that execute is given.
			return BitmapUtils.getBitmapFromURL(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			// The panel is hidden once a bitmap came back, and tells of the failure otherwise.
			hideFeedback();
			
			if (bmp == null)
				showFeedback(R.drawable.icon_empty, "Error", "Could not load image - please try again later.");
			
			imageView.setImageBitmap(bmp);
			// Scales the image to fit the view, which is the starting scale for zoom gestures.
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		}
	}
}
