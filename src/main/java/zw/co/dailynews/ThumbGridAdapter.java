/*
 * Subclasses only name the zoom activity and say where an item's thumbnail URL is. The base class
 * supplies the count, items, ids and recycled cell views. Picasso loads each cell's image
 * asynchronously, showing a placeholder until it arrives.
 */
package zw.co.dailynews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * A grid of thumbnails: each cell shows its item's thumbnail, and a tap starts the zoom activity
 * with the item as the serializable extra "image".
 */
public abstract class ThumbGridAdapter<T extends Serializable> extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private java.util.List<T> items;
    private Class<?> zoom;

    protected ThumbGridAdapter(Context context, java.util.List<T> items, Class<?> zoom) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.zoom = zoom;
    }

    /** The URL of the item's thumbnail. */
    protected abstract String thumb(T item);

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated. A recycled one keeps its layout and gets a new image and a
        // new click listener below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_thumb, parent, false);
        }
        // Final, so the click listener captures this position's item.
        final T item = items.get(position);
        ImageView thumb = convertView.findViewById(R.id.thumb);
        // Picasso cancels any pending load aimed at the same ImageView, so a recycled cell does
        // not later receive an earlier item's thumbnail.
        Picasso.with(context).load(thumb(item)).placeholder(R.drawable.default_image).into(thumb);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, zoom);
                intent.putExtra("image", item);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
