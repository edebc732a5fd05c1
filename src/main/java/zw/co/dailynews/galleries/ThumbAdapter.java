package zw.co.dailynews.galleries;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import zw.co.dailynews.R;
import zw.co.dailynews.dao.GalleryImage;

/**
 * Thumbnails of one gallery's images; a tap opens the image in Zoom.
 */
public class ThumbAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private java.util.List<GalleryImage> images;

    public ThumbAdapter(Context context, java.util.List<GalleryImage> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_thumb, parent, false);
        }
        final GalleryImage image = images.get(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
        Picasso.with(context).load(image.Thumb).placeholder(R.drawable.default_image).into(thumb);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Zoom.class);
                intent.putExtra("image", image);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
