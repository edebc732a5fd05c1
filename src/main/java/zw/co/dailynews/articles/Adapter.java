/*
 * Binds a list of NewsArticle items to ListView rows using two row layouts: an advert row for
 * items whose Id is 0 and an article row for every other item. The list reference passed in is
 * kept rather than copied here, so the owner can append items and call notifyDataSetChanged to
 * refresh. Rows are recycled through a ViewHolder tag that records which layout a row holds.
 * Tapping an article row opens Detail with the whole article as a Serializable extra.
 */
package zw.co.dailynews.articles;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;

import zw.co.c2.android.Utils;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticle;

public class Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, and getCount and getView read it on every pass, so items the owner
     * appends show on the next notifyDataSetChanged.
     */
    private java.util.List<NewsArticle> articleList = null;

	public Adapter(Context context, java.util.List<NewsArticle> list) {
		this.context = context;
	    inflater = LayoutInflater.from(context);
        this.articleList = list;
	}
	
	public int getCount() {
        return articleList.size();
	}
	
	public Object getItem(int position) {
        return articleList.get(position);
	}
	
	/**
	 * The position doubles as the id, so an item's id changes whenever items before it are added
	 * or removed.
	 */
	public long getItemId(int position) {
        return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        if(articleList.size() != 0 && articleList != null) {

            final NewsArticle article = articleList.get(position);

            ViewHolder holder = new ViewHolder();
            // Articles with no id are placeholders for adverts
            if(article.Id == 0) {

                // A recycled row may hold either layout, and its tag records which one.
                if(convertView != null) {
                    holder = (ViewHolder)convertView.getTag();
                }
                // Re-inflates when there is no row to reuse or the reused row is an article row,
                // because an article row has no adView to fill.
                if (convertView == null || !holder.view.equalsIgnoreCase("advert")) {

                    convertView = inflater.inflate(R.layout.row_advert, null);
                    holder = new ViewHolder();

                    holder.adView = convertView.findViewById(R.id.adView);

                    holder.view = "advert";

                    convertView.setTag(holder);
                }

                // A fresh ad request is sent every time the row is bound, while offline advert
                // rows get no request at all.
                if(!MyApplication.offlineMode) {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    holder.adView.loadAd(adRequest);
                }
            }
            else {

                String by = article.ByLine;
                if(convertView != null) {
                    holder = (ViewHolder)convertView.getTag();
                }
                // An advert row lacks the text and image views, so it is never reused for an
                // article.
                if (convertView == null || !holder.view.equalsIgnoreCase("article")) {

                    convertView = inflater.inflate(R.layout.row_article, null);
                    holder = new ViewHolder();

                    holder.title = convertView.findViewById(R.id.titles);
                    holder.date = convertView.findViewById(R.id.dates);
                    holder.synopsis = convertView.findViewById(R.id.synopsis);
                    holder.by = convertView.findViewById(R.id.by);
                    holder.comment_count = convertView.findViewById(R.id.comments);
                    holder.thumb = convertView.findViewById(R.id.imageview1);

                    holder.view = "article";

                    convertView.setTag(holder);
                }

                holder.title.setText(article.Title);
                holder.date.setText(Utils.timeAgo(article.Date));
                holder.synopsis.setText(article.Synopsis);

                // A blank or whitespace-only byline hides the label; otherwise the label reads "By
                // " followed by the byline.
                if(by.trim().isEmpty()) {

                    holder.by.setVisibility(View.GONE);
                } else {

                    holder.by.setVisibility(View.VISIBLE);
                    holder.by.setText("By " + by);
                }

                // Visibility is set on every branch because a recycled row may carry the previous
                // article's state; for example 0 hides the label, 1 gives "One comment" and 4
                // gives "4 comments".
                if(article.CommentCount == 0) {

                    holder.comment_count.setVisibility(View.GONE);
                }
                else if(article.CommentCount == 1) {

                    holder.comment_count.setVisibility(View.VISIBLE);
                    holder.comment_count.setText("One comment");
                }
                else {

                    holder.comment_count.setVisibility(View.VISIBLE);
                    holder.comment_count.setText(article.CommentCount + " comments");
                }

                // Online, Thumb is loaded as a URL; offline it is treated as a local file path.
                // The default image shows until loading ends.
                if(!MyApplication.offlineMode) {

                    Picasso.with(convertView.getContext()).load(article.Thumb).placeholder(R.drawable.default_image).into(holder.thumb);
                }
                else {

                    Picasso.with(convertView.getContext()).load(new File(article.Thumb)).placeholder(R.drawable.default_image).into(holder.thumb);
                }

                // The listener is replaced on each bind, so a recycled row opens the article it
                // now shows, which the final local captures.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, Detail.class);
                        intent.putExtra("article", article);
                        context.startActivity(intent);
                    }
                });
            }
        }

        return convertView;
    }

    public class ViewHolder
    {
        TextView title;
        TextView date;
        TextView synopsis;
        TextView by;
        TextView comment_count;
        ImageView thumb;
        AdView adView;

        /**
         * Names the layout the row was inflated with, "advert" or "article"; it starts empty and
         * is set right after inflation.
         */
        String view = "";
    }
}
