/*
 * Shows one article passed in as the Serializable "article" extra: its photo, title, byline, HTML
 * body in a WebView, and the recent comments that came with it. A loading overlay appears first
 * and is hidden only when the WebView reports the page finished; if no article arrived, the
 * overlay turns into an error message. The options menu appears only when an article is present
 * and lets the user share the article link or open the comment form. The article is saved and
 * restored with the instance state so the menu handlers still have it.
 */
package zw.co.dailynews.articles;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import zw.co.dailynews.BaseActivity;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.comments.Post;
import zw.co.dailynews.dao.NewsArticle;

public class Detail extends BaseActivity {

	private NewsArticle article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
        getSupportActionBar().setHomeButtonEnabled(true);

		findViewById(R.id.feedback).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.feedback_title)).setText("Loading");
		((TextView)findViewById(R.id.feedback_message)).setText("Preparing article...");

		// A missing extra leaves article null, which sends onCreate to the error branch and keeps
		// the options menu empty.
		article = (NewsArticle)getIntent().getSerializableExtra("article");
		if(article != null) {

            // sendHit receives the article title.
            sendHit(article.Title);

			ImageView photoView = findViewById(R.id.photo);
			// Online, Thumb is a URL; offline it is a local file path, as in the list rows.
			if(!MyApplication.offlineMode) {

                Picasso.with(this).load(article.Thumb).placeholder(R.drawable.default_image).into(photoView);
            }
			else {

                Picasso.with(this).load(new File(article.Thumb)).placeholder(R.drawable.default_image).into(photoView);
            }

			((TextView) findViewById(R.id.title)).setText(article.Title);

			// An empty byline gives an empty label instead of a bare "By ".
			if(!article.ByLine.isEmpty())
				((TextView) findViewById(R.id.byline)).setText("By " + article.ByLine);
			else
				((TextView) findViewById(R.id.byline)).setText("");

			// The CSS string resource goes in the head, and every "[GoogleAd]" marker is removed
			// from the body before rendering.
			String html = "<html><head>" + getString(R.string.css) + "</head><body>" + article.Body.replace("[GoogleAd]","") + "</body></html>";

			WebView webView = findViewById(R.id.story);
			webView.getSettings().setJavaScriptEnabled(true);
			// An alpha of 1 out of 255 makes the background almost fully transparent, so the
			// layout behind shows through.
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			// The overlay stays up until this callback, so it covers the body while the body
			// renders.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					findViewById(R.id.feedback).setVisibility(View.GONE);
				}
			});
			// Relative links and image paths in the body resolve against the portal base URL, and
			// no history URL is given.
			webView.loadDataWithBaseURL("http://www.portal.example/", html, "text/html", "utf-8", null);

			// Recent comments appear only online and only when the article has at least one
			// comment; otherwise the whole section is hidden.
			if(article.CommentCount > 0 && !MyApplication.offlineMode) {

				LinearLayout commentsList = findViewById(R.id.comments_list);

				for(int i=0; i<article.RecentComments.size(); i++) {

					View row = getLayoutInflater().inflate(R.layout.row_recent_comment, null);
					((TextView)row.findViewById(R.id.name)).setText(article.RecentComments.get(i).Name);
					((TextView)row.findViewById(R.id.comment)).setText(article.RecentComments.get(i).Comment);

					commentsList.addView(row);
				}

				// The button that opens the full list is hidden at 5 comments or fewer. With 8
				// comments, for example, it stays, and a tap opens the comments List activity with
				// the article id and title.
				if(article.CommentCount <= 5) {
					findViewById(R.id.view_comments).setVisibility(View.GONE);
				} else {

					findViewById(R.id.view_comments).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							Intent intent = new Intent(Detail.this, zw.co.dailynews.comments.List.class);
							intent.putExtra("id", article.Id);
							intent.putExtra("title", article.Title);
							startActivity(intent);
						}
					});
				}
			}
			else {
				findViewById(R.id.recent_comments).setVisibility(View.GONE);
			}
		} else {

			// The spinner is hidden but the overlay stays visible, now carrying the error text.
			findViewById(R.id.recent_comments).setVisibility(View.GONE);
			findViewById(R.id.feedback_activity).setVisibility(View.GONE);
			((TextView)findViewById(R.id.feedback_title)).setText("Error");
			((TextView)findViewById(R.id.feedback_message)).setText("Could not load article");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. With no article
		// there is nothing to share or comment on.
		if(article != null)
			getMenuInflater().inflate(R.menu.menu_article, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share_article:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// Shares the article's Url as plain text, with the title as subject, through the
				// system chooser.
				sendIntent.putExtra(Intent.EXTRA_TEXT, article.Url);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.Title);
				startActivity(Intent.createChooser(sendIntent, "Share"));
				return super.onOptionsItemSelected(item);

			case R.id.add_comment:
				// The comment form receives the article id and title, and returning true marks the
				// item handled.
				Intent intent = new Intent(this, Post.class);
				intent.putExtra("id", article.Id);
				intent.putExtra("title", article.Title);
				startActivity(intent);

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the article so onRestoreInstanceState can put it back after the activity is
		// recreated.
		savedInstanceState.putSerializable("article", article);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the views were already filled from the intent extra; only
		// the field that the menu handlers use is replaced.
		article = (NewsArticle)savedInstanceState.getSerializable("article");
	}
}
