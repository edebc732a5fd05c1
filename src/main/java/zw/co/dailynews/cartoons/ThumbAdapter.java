package zw.co.dailynews.cartoons;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import zw.co.dailynews.R;
import zw.co.dailynews.dao.Cartoon;

/**
 * Thumbnails of the cartoons; a tap opens the cartoon in Zoom.
 */
public class ThumbAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private java.util.List<Cartoon> cartoons;

    public ThumbAdapter(Context context, java.util.List<Cartoon> cartoons) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cartoons = cartoons;
    }

    public int getCount() {
        return cartoons.size();
    }

    public Object getItem(int position) {
        return cartoons.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_thumb, parent, false);
        }
        final Cartoon cartoon = cartoons.get(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
        Picasso.with(context).load(cartoon.Thumb).placeholder(R.drawable.default_image).into(thumb);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Zoom.class);
                intent.putExtra("image", cartoon);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
