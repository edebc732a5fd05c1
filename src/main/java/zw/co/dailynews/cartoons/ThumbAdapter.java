/*
 * Adapts the generic thumbnail grid to Cartoon items; each cell's image URL is read from the
 * cartoon's Thumb field.
 */
package zw.co.dailynews.cartoons;

import android.content.Context;

import zw.co.dailynews.ThumbGridAdapter;
import zw.co.dailynews.dao.Cartoon;

/**
 * Thumbnails of the cartoons; a tap opens the cartoon in Zoom.
 */
public class ThumbAdapter extends ThumbGridAdapter<Cartoon> {

    public ThumbAdapter(Context context, java.util.List<Cartoon> cartoons) {
        super(context, cartoons, Zoom.class);
    }

    @Override
    protected String thumb(Cartoon cartoon) {
        return cartoon.Thumb;
    }
}
