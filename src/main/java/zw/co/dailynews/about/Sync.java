/*
 * A screen where the user picks news categories with switches and downloads their latest articles
 * for offline reading. onCreateView restores each switch from the default SharedPreferences, and
 * the menu item calls startSync, which turns the checked switches into categoryIds and runs
 * Syncer. Syncer saves the switch states, fetches one page of articles per category, copies each
 * thumbnail into a cache folder and inserts articles the database lacks. Progress and results go
 * through the shared feedback panel. categoryIds is filled on the UI thread before execute and
 * read only by the background loop.
 */
package zw.co.dailynews.about;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.c2.android.JSONUtils;
import zw.co.c2.android.Utils;
import zw.co.dailynews.BaseFragment;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;

public class Sync extends BaseFragment {

    /**
     * Cleared and rebuilt by every startSync call, in switch order, so it holds category IDs 0 to
     * 7 with no duplicates.
     */
    ArrayList<Integer> categoryIds = new ArrayList<Integer>();

    /**
     * Set in onCreateOptionsMenu; Syncer hides it while running and shows it again afterwards, so
     * the menu must exist before a sync starts.
     */
    MenuItem submitButton;
    Switch top_stories, business, sport, entertainment, opinion_and_analysis, world, africa, feature;

    RelativeLayout feedback;
    ProgressBar feedback_activity;
    ImageView feedback_icon;
    TextView feedback_title, feedback_message;
    View rootView;

    /**
     * One preference key per switch: read with a default of false in onCreateView and written in
     * Syncer.onPreExecute.
     */
    String PREFS_TOP = "Sync Top Stories",
            PREFS_BUSINESS = "Sync Business",
            PREFS_SPORT = "Sync Sport",
            PREFS_ENTERTAINMENT = "Sync Entertainment",
            PREFS_OPINION = "Sync Opinion",
            PREFS_WORLD = "Sync World",
            PREFS_AFRICA = "Sync Africa",
            PREFS_FEATURE = "Sync Feature";

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The section number is kept in the arguments so onAttach can report it to MainActivity.
     */
    public static Sync newInstance(int sectionNumber) {
        Sync fragment = new Sync();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView();

        rootView = inflater.inflate(R.layout.activity_sync, container, false);

        setHasOptionsMenu(true);

        //FEEDBACK
        feedback = rootView.findViewById(R.id.feedback);
        feedback_icon = rootView.findViewById(R.id.feedback_icon);
        feedback_title = rootView.findViewById(R.id.feedback_title);
        feedback_message = rootView.findViewById(R.id.feedback_message);
        feedback_activity = rootView.findViewById(R.id.feedback_activity);

        top_stories = rootView.findViewById(R.id.top_stories);
        business = rootView.findViewById(R.id.business);
        sport = rootView.findViewById(R.id.sport);
        entertainment = rootView.findViewById(R.id.entertainment);
        opinion_and_analysis = rootView.findViewById(R.id.opinion_and_analysis);
        world = rootView.findViewById(R.id.world);
        africa = rootView.findViewById(R.id.africa);
        feature = rootView.findViewById(R.id.feature);

        // sharedPreferences is not declared here, so it is inherited from BaseFragment. Because
        // the default is false, every switch starts off on first use.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        top_stories.setChecked(sharedPreferences.getBoolean(PREFS_TOP, false));
        business.setChecked(sharedPreferences.getBoolean(PREFS_BUSINESS, false));
        sport.setChecked(sharedPreferences.getBoolean(PREFS_SPORT, false));
        africa.setChecked(sharedPreferences.getBoolean(PREFS_AFRICA, false));
        entertainment.setChecked(sharedPreferences.getBoolean(PREFS_ENTERTAINMENT, false));
        opinion_and_analysis.setChecked(sharedPreferences.getBoolean(PREFS_OPINION, false));
        world.setChecked(sharedPreferences.getBoolean(PREFS_WORLD, false));
        feature.setChecked(sharedPreferences.getBoolean(PREFS_FEATURE, false));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendHit("Sync offline articles");
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, or the cast throws ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }


    /**
     * Takes no input, publishes progress strings as Object, and returns whether every category was
     * fetched.
     */
    private class Syncer extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Icon 0 makes showFeedback show the spinner rather than an icon.
            showFeedback(0, "Syncing", "Download in progress...");
            submitButton.setVisible(false);

            //Save preferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREFS_TOP, top_stories.isChecked());
            editor.putBoolean(PREFS_BUSINESS, business.isChecked());
            editor.putBoolean(PREFS_SPORT, sport.isChecked());
            editor.putBoolean(PREFS_AFRICA, africa.isChecked());
            editor.putBoolean(PREFS_ENTERTAINMENT, entertainment.isChecked());
            editor.putBoolean(PREFS_OPINION, opinion_and_analysis.isChecked());
            editor.putBoolean(PREFS_WORLD, world.isChecked());
            editor.putBoolean(PREFS_FEATURE, feature.isChecked());
            // States are saved only when a sync actually starts, which means at least one category
            // was checked.
            editor.apply();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Categories are processed in order. The loop ends at the first one that fails, and
            // articles from earlier categories stay inserted.
            for (int i = 0; i < categoryIds.size(); i++) {

                int categoryId = categoryIds.get(i);

                String progress = "Downloading category " + (i + 1) + " of " + categoryIds.size() + " (" + NewsArticle.getCategoryName(categoryId) + ")\n";
                publishProgress(progress);

                // Download articles list
                String url = "http://news.example/api/v2/GetArticles?cid=" + categoryId + "&pg=0&sz=20";
                // Asks for page 0 with 20 articles per category, so a sync fetches one page for
                // each category and no more.
                JSONObject json = JSONUtils.GetJSON(url);

                // A null response or one without success true ends the whole sync with false.
                if (json != null && json.optBoolean("success")) {

                    JSONObject result = json.optJSONObject("result");
                    JSONArray news = result.optJSONArray("articles");

                    // Loop through articles
                    for (int j = 0; j < news.length(); j++) {

                        JSONObject jsonArticle = news.optJSONObject(j);

                        NewsArticle article = new NewsArticle();
                        article.Id = jsonArticle.optInt("id");
                        article.CategoryId = categoryId;
                        article.Title = jsonArticle.optString("title");
                        article.Synopsis = jsonArticle.optString("synopsis");
                        article.Date = jsonArticle.optString("date");
                        article.Body = jsonArticle.optString("body");
                        article.ByLine = jsonArticle.optString("byline");
                        article.CommentCount = jsonArticle.optInt("comment_count");
                        JSONObject photo = jsonArticle.optJSONObject("photo");
                        // An article without a photo object gets an empty thumbnail path.
                        article.Thumb = photo == null ? "" : photo.optString("path");
                        // If DownloadImage throws, the assignment is skipped and Thumb keeps the
                        // remote path. An empty path makes new URL throw MalformedURLException,
                        // which is an IOException and is caught here.
                        try {
                            article.Thumb = DownloadImage(article.Thumb);
                        } catch (IOException e) {
                            Log.d("DEBUG", e.getMessage());
                        }
                        article.Updated = jsonArticle.optString("updated");

                        // The existence check is by article id only: an article already stored is
                        // left unchanged even if its updated field differs.
                        Cursor c = MyApplication.getOpenDatabase().getArticlebyID(String.valueOf(article.Id));
                        Boolean articleExists = c.getCount() > 0;
                        c.close();

                        if (!articleExists) {
                            MyApplication.getOpenDatabase().insertArticle(String.valueOf(article.Id), article.Title, article.Date, article.ByLine, article.Synopsis, article.Body, String.valueOf(article.CommentCount), article.Thumb, String.valueOf(article.CategoryId), article.Updated);
                        }

                        // Example: with two categories and 20 articles, the third article of the
                        // second category reads "Processing category 2 of 2" then "Downloading
                        // article 3 of 20...".
                        progress = "Processing category " + (i + 1) + " of " + categoryIds.size() + " (" + NewsArticle.getCategoryName(categoryIds.get(i)) + ")\n";
                        progress += "Downloading article " + (j + 1) + " of " + news.length() + "...\n";

                        publishProgress(progress);
                    }

                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Runs on the UI thread with the single string passed to publishProgress.
         */
        protected void onProgressUpdate(Object... params) {
            showFeedback(0, "Syncing", params[0].toString());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            submitButton.setVisible(true);
            if (success) {
                showFeedback(R.drawable.icon_complete, "Sync complete", "All offline articles have been synced.");
            } else {
                showFeedback(R.drawable.icon_empty, "Error", "You must be connected to the Internet to sync articles for offline reading.");
            }
        }
    }

    /**
     * Switch order fixes the category IDs. For example, with only business and world checked,
     * categoryIds becomes [1, 5] and progress reads "category 1 of 2" and "category 2 of 2".
     */
    private void startSync() {
        categoryIds.clear();
        if (top_stories.isChecked()) {
            categoryIds.add(0);
        }
        if (business.isChecked()) {
            categoryIds.add(1);
        }
        if (sport.isChecked()) {
            categoryIds.add(2);
        }
        if (entertainment.isChecked()) {
            categoryIds.add(3);
        }
        if (opinion_and_analysis.isChecked()) {
            categoryIds.add(4);
        }
        if (world.isChecked()) {
            categoryIds.add(5);
        }
        if (africa.isChecked()) {
            categoryIds.add(6);
        }
        if (feature.isChecked()) {
            categoryIds.add(7);
        }
        // With nothing checked, a toast is shown, no task runs and the switch states are not
        // saved.
        if (categoryIds.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one news category to sync", Toast.LENGTH_LONG).show();
        } else {
            new Syncer().execute();
        }
    }

    /**
     * The sync button is the add_comment item of menu_submit_comment, and onOptionsItemSelected
     * matches that same id.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit_comment, menu);
        submitButton = menu.findItem(R.id.add_comment);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Starts the sync when the menu button is pressed
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_comment: //Sync button
                startSync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An icon of 0 means work in progress: the spinner is shown and the icon hidden. Any other
     * value is treated as a drawable resource id.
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
     * The file name comes from Utils.cleanFileName applied to the URL. A 10 KB buffered stream is
     * copied in 1 KB chunks, and both streams are closed in finally even when reading fails. The
     * returned path is the folder and name joined with a slash, and Syncer stores it as the
     * thumbnail.
     */
    public String DownloadImage(String fileURL) throws IOException {
        String fileName = Utils.cleanFileName(fileURL);
        URL url = new URL(fileURL);
        InputStream inputStream = new BufferedInputStream(url.openStream(), 10240);
        // Called from the background thread, it uses getActivity() for the internal cache
        // fallback.
        File cacheFolder = getCacheFolder(getActivity());
        File cacheFile = new File(cacheFolder, fileName);
        FileOutputStream outputStream = new FileOutputStream(cacheFile);
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream. Each chunk writes only the dataSize bytes actually
        // read, so a short final read adds no stale bytes.
        int dataSize = 0;
        try {
            while ((dataSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, dataSize);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
        return cacheFolder.toString() + "/" + fileName;
    }

    /**
     * Prefers a "dailynewscache" directory on external storage when it is mounted, creating it if
     * absent. Otherwise it returns the context's internal cache directory.
     */
    public File getCacheFolder(Context context) {
        File cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "dailynewscache");
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        // Fall back to the internal cache when external storage is unavailable
        if (cacheDir == null) {
            return context.getCacheDir();
        } else {
            // If mkdirs did not produce a directory, for example because it was refused, the
            // internal cache is used.
            if (!cacheDir.isDirectory()) {
                cacheDir = context.getCacheDir();
            }
        }
        return cacheDir;
    }

}
