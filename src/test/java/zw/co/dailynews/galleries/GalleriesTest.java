package zw.co.dailynews.galleries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;

public class GalleriesTest extends AppTestBase {

    @Test
    public void aGalleryOpensAsAGridAndAPhotoZooms() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 8);
        waitFor(() -> screenText(activity).contains("Harare Agricultural Show\n"));
        assertTrue(screenText(activity).contains("3 photos"));

        Detail gallery = tap(activity, R.id.list, 0, Detail.class);
        assertEquals(3, ((GridView) gallery.findViewById(R.id.thumbs)).getAdapter().getCount());

        Zoom zoom = tap(gallery, R.id.thumbs, 1, Zoom.class);
        waitFor(() -> ((ImageViewTouch) zoom.findViewById(R.id.imageViewTouch)).getDrawable() != null);
        assertTrue(zoom.image.Zoom.endsWith("/images/gallery2.png"));
    }

    @Test
    public void aRefreshShowsTheGalleriesOnce() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 8);
        waitFor(() -> screenText(activity).contains("Victoria Falls in flood"));
        List list = (List) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, refreshTwice(list.getView(), () -> list.getList));
    }

    @Test
    public void aGalleryWithNoPhotosSaysSo() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 8);
        waitFor(() -> screenText(activity).contains("Victoria Falls in flood"));
        assertTrue(screenText(tap(activity, R.id.list, 2, Detail.class)).contains("No photos"));
    }
}
