/*
 * Form for posting a comment on an article, with name, email and comment text; the name and email
 * are kept in default shared preferences and filled in on the next visit. The submit menu item
 * calls submitComment, which checks that all three fields are filled, packs them with the article
 * id into a multipart body and hands it to a SubmitComment task. That task hides the keyboard and
 * the submit item, saves the name and email, and posts the body. It then either shows a thank-you
 * panel, or restores the submit item and shows an error toast.
 */
package zw.co.dailynews.comments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.c2.android.Utils;
import zw.co.dailynews.BaseActivity;
import zw.co.dailynews.R;

public class Post extends BaseActivity {

    MenuItem submitButton;
    EditText name;
    EditText email;
    EditText comment;

    RelativeLayout feedback;
    ImageView feedback_icon;
    TextView feedback_title;
    TextView feedback_message;
    ProgressBar feedback_activity;

    SharedPreferences sharedPreferences;

    /**
     * Taken from the "id" intent extra, 0 when absent, and sent as the id form part.
     */
    int articleId = 0;
    /**
     * Preference keys under which the last used name and email are stored.
     */
    String PREFS_NAME = "Comments Name";
    String PREFS_EMAIL = "Comments Email";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_comment);

        getSupportActionBar().setHomeButtonEnabled(true);

        articleId = getIntent().getIntExtra("id", 0);
        String articleTitle = getIntent().getStringExtra("title");

        sendHit(articleTitle + ": Post a comment");

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        comment = findViewById(R.id.comment);

        feedback = findViewById(R.id.feedback);
        feedback_icon = findViewById(R.id.feedback_icon);
        feedback_title = findViewById(R.id.feedback_title);
        feedback_message = findViewById(R.id.feedback_message);
        feedback_activity = findViewById(R.id.feedback_activity);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty-string default leaves the fields blank on first use.
        name.setText(sharedPreferences.getString(PREFS_NAME, ""));
        email.setText(sharedPreferences.getString(PREFS_EMAIL, ""));
    }

    private void clearErrors() {
        name.setError(null);
        email.setError(null);
        comment.setError(null);
    }

    /**
     * Marks an empty field with the required-field error and moves focus to it; text made only of
     * spaces counts as filled.
     */
    private Boolean validateField(EditText field) {
        Boolean ok = true;
        if (field.getText().toString().isEmpty()) {
            field.setError(getString(R.string.error_field_required));
            field.requestFocus();
            ok = false;
        }
        return ok;
    }

    public void submitComment() {
        clearErrors();

        // The && chain stops at the first empty field, so only that field gets an error and focus;
        // with name filled and email empty, comment is not checked.
        if (validateField(name) && validateField(email) && validateField(comment)) {
            MultipartEntity entity = new MultipartEntity();
            try {
                // The part names id, name, email and story are the form fields the server
                // receives; the comment text travels as story.
                entity.addPart("id", new StringBody(String.valueOf(articleId)));
                entity.addPart("name", new StringBody(name.getText().toString(), Charset.forName("UTF-8")));
                entity.addPart("email", new StringBody(email.getText().toString(), Charset.forName("UTF-8")));
                entity.addPart("story", new StringBody(comment.getText().toString(), Charset.forName("UTF-8")));
                new SubmitComment().execute(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit_comment, menu);
        // Kept so the task can hide the button while posting and show it again after a failure.
        submitButton = menu.findItem(R.id.add_comment);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_comment:
                submitComment();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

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

    private class SubmitComment extends AsyncTask<MultipartEntity, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.hideKeyboard(Post.this);
            showFeedback(0, "Working", "Submitting your comment");
            // Hiding the submit item prevents a second post while this one is running.
            submitButton.setVisible(false);

            // The name and email are saved before the request is sent, so they are remembered even
            // when posting fails.
            sharedPreferences.edit().putString(PREFS_NAME, name.getText().toString()).apply();
            sharedPreferences.edit().putString(PREFS_EMAIL, email.getText().toString()).apply();
        }

        @Override
        protected JSONObject doInBackground(MultipartEntity... p) {
            String url = "https://news-api.example/api/v2/SubmitComment?";
            return JSONUtils.PostJSON(url, p[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Only a "result" value equal to "success", ignoring case, counts as posted; a missing
            // response or any other value is a failure.
            if (result == null || !result.optString("result").equalsIgnoreCase("success")) {
                hideFeedback();
                Toast.makeText(Post.this, "Could not post comment - please try again", Toast.LENGTH_LONG).show();
                submitButton.setVisible(true);
            } else {
                // On success the submit item stays hidden, so the same comment cannot be posted
                // again from this screen.
                showFeedback(R.drawable.icon_complete, "Thank you", "Your comment has been submitted");
            }
        }
    }

}
