/*
 * Displays one cartoon full-screen in a zoomable image view. onCreate reads the Cartoon passed in
 * the intent extra "image", shows a loading panel and starts FetchBitmap on its Zoom URL. The task
 * downloads the bitmap in the background. onPostExecute puts it in the view scaled to fit the
 * screen, or shows an error panel when the download gives null. onDestroy cancels a download still
 * running.
 */
package zw.co.dailynews.cartoons;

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
import zw.co.dailynews.dao.Cartoon;

public class Zoom extends BaseActivity {
    ImageViewTouch imageView;
    RelativeLayout feedback;
    ImageView feedback_icon;
    TextView feedback_title, feedback_message;
    ProgressBar feedback_activity;
    Cartoon image;
    FetchBitmap fetchBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        sendHit("Cartoon");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // The caller must put a Cartoon under "image"; without it image is null and reading
        // image.Zoom below throws.
        image = (Cartoon) getIntent().getSerializableExtra("image");
        feedback = findViewById(R.id.feedback);
        feedback_icon = findViewById(R.id.feedback_icon);
        feedback_title = findViewById(R.id.feedback_title);
        feedback_message = findViewById(R.id.feedback_message);
        feedback_activity = findViewById(R.id.feedback_activity);
        imageView = findViewById(R.id.imageViewTouch);
        showFeedback(0, "Loading", "Downloading image...");
        fetchBitmap = new FetchBitmap();
        fetchBitmap.execute(image.Zoom);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from touching views after the activity is destroyed.
        if (fetchBitmap != null && fetchBitmap.getStatus() != AsyncTask.Status.FINISHED) {
            fetchBitmap.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Every menu item, not only the up button, goes back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed(); // The user clicked the up button
        return true;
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

    private class FetchBitmap extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            return BitmapUtils.getBitmapFromURL(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            hideFeedback();
            if (bitmap == null) {
                showFeedback(R.drawable.icon_empty, "Error", "Could not load image - please try again later.");
            }
            // Runs even when bitmap is null, leaving the view empty behind the error panel.
            imageView.setImageBitmap(bitmap);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }
}
