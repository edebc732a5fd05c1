/*
 * Adapts the generic thumbnail grid to one gallery's images. Each cell's image URL is read from
 * the image's Thumb field, and a tap opens this package's Zoom activity.
 */
package zw.co.dailynews.galleries;

import android.content.Context;

import zw.co.dailynews.ThumbGridAdapter;
import zw.co.dailynews.dao.GalleryImage;

/**
 * Thumbnails of one gallery's images; a tap opens the image in Zoom.
 */
public class ThumbAdapter extends ThumbGridAdapter<GalleryImage> {

    public ThumbAdapter(Context context, java.util.List<GalleryImage> images) {
        super(context, images, Zoom.class);
    }

    @Override
    protected String thumb(GalleryImage image) {
        return image.Thumb;
    }
}
