/*
 * Shows the photos of one gallery in a grid backed by ThumbAdapter. The gallery arrives as the
 * serialized "gallery" extra that Adapter puts on its intent. When the gallery has no images, the
 * feedback panel covers the empty grid with a notice instead.
 */
package zw.co.dailynews.galleries;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zw.co.dailynews.BaseActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.Gallery;

public class Detail extends BaseActivity
{
	private Gallery gallery;
	GridView gridView;
	
    RelativeLayout feedback;
    TextView feedback_title, feedback_message;
    ImageView feedback_icon;
    ProgressBar feedback_activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		// The key must match the "gallery" extra written by Adapter, and the analytics title sent
		// next is taken from this object.
		gallery = (Gallery)getIntent().getSerializableExtra("gallery");
		
		sendHit(gallery.Title);
		
		gridView = findViewById(R.id.thumbs);
		
        feedback = findViewById(R.id.feedback);
        feedback_icon = findViewById(R.id.feedback_icon);
        feedback_title = findViewById(R.id.feedback_title);
        feedback_message = findViewById(R.id.feedback_message);
        feedback_activity = findViewById(R.id.feedback_activity);
		
		ThumbAdapter adapter = new ThumbAdapter(this, gallery.Images);

	    gridView.setAdapter(adapter);	
	    
	    if (gallery.Images.size() == 0)
	    {
	    	showFeedback(R.drawable.icon_empty, "No photos", "There are no photos in this gallery");
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item, the home button included, closes the screen as Back does, and the event
		// is reported as handled.
		onBackPressed();			
		return true;
	}	
	
    /**
     * An icon of 0 means work is in progress, so the spinner shows in place of the icon. Any other
     * drawable id shows that image with no spinner.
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
}
