/*
 * Binds a list of Gallery items to list rows, turning each item whose Id is 0 into an advert row
 * and every other item into a gallery row with title, relative date, description, photo count and
 * thumbnail. The list belongs to the caller, so changes made there appear after
 * notifyDataSetChanged. Tapping a gallery row opens Detail with that gallery passed as the
 * "gallery" extra.
 */
package zw.co.dailynews.galleries;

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

import zw.co.c2.android.Utils;
import zw.co.dailynews.MyApplication;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.Gallery;

public class Adapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;	
	/**
	 * Held by reference, not copied: getCount and getView read whatever the owner has put in it at
	 * that moment.
	 */
	private java.util.List<Gallery> galleryList = null;
	
	public Adapter(Context context, java.util.List<Gallery> galleryList)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);		
		this.galleryList = galleryList;        
	}
	
    @Override
    public int getCount()
    {
        return galleryList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return galleryList.get(position);    
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Gallery gallery = galleryList.get(position);
		
		// Only a default; it is replaced below by the recycled row's holder or a fresh one.
		ViewHolder holder = new Adapter.ViewHolder();
		
		if (gallery.Id == 0)
		{		
			// An 'advert' row
			
			if (convertView != null)
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The holder's view tag records which layout a recycled row came from, so a row built
			// as a gallery row is inflated again here instead of reused, because its holder has no
			// adView.
			if (convertView == null || !holder.view.equalsIgnoreCase("advert"))
			{
				convertView = inflater.inflate(R.layout.row_advert, null);
				
				holder = new ViewHolder();	
				holder.adView = convertView.findViewById(R.id.adView);
				
				holder.view = "advert";
				convertView.setTag(holder);
			}
			
			// Only load admobs' ad when not in offline mode
			
			if (!MyApplication.offlineMode)
			{
	            AdRequest adRequest = new AdRequest.Builder().build();
	            holder.adView.loadAd(adRequest);
			}
		}
		else
		{
			// A 'normal' gallery row
			
			if (convertView != null)
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Likewise, an advert row handed back for a gallery item lacks the text and image
			// views, so a fresh row_gallery is inflated.
			if (convertView == null || !holder.view.equalsIgnoreCase("article"))
			{
				convertView = inflater.inflate(R.layout.row_gallery, null);
					
				holder = new ViewHolder();
				holder.title = convertView.findViewById(R.id.titles);
				holder.date = convertView.findViewById(R.id.dates);
				holder.count = convertView.findViewById(R.id.photos);
				holder.description = convertView.findViewById(R.id.description);
				holder.thumb = convertView.findViewById(R.id.imageview1);
				
				holder.view = "article";
				convertView.setTag(holder);
			}
				
			holder.title.setText(gallery.Title);
			holder.date.setText(Utils.timeAgo(gallery.Date));
			holder.description.setText(gallery.Description);
			
			// Photo count label: 0 images hides it, 1 reads "One photo", and 5 reads "5 photos".
			if (gallery.Images.size() == 0)
			{
				holder.count.setVisibility(View.GONE);
			}
			else if (gallery.Images.size() == 1)
			{
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText("One photo");
			}
			else
			{
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(gallery.Images.size() + " photos");
			}
			
			// The default image shows until this gallery's thumbnail loads, so a recycled row does
			// not keep showing its previous thumbnail meanwhile.
			Picasso.with(convertView.getContext())
				.load(gallery.Thumb)
				.placeholder(R.drawable.default_image)
				.into(holder.thumb);
			
			// Set on every bind so that a recycled row opens the gallery it now shows, captured
			// through the final local.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, Detail.class);
					intent.putExtra("gallery", gallery);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	public class ViewHolder
	{		
		/**
		 * Set to "advert" or "article" when the row is inflated and checked in getView before a
		 * row is reused.
		 */
		String view = "";
		AdView adView;
		TextView title;
		TextView date;
		TextView count;
		TextView description;
		ImageView thumb;		
	}
}
