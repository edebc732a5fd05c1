package zw.co.dailynews.galleries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;

public class GalleriesTest extends AppTestBase {

    /** Taps the row or cell and starts the activity that it asks for. */
    public static <T extends Activity> T tap(Activity activity, int listId, int position, Class<T> started) {
        AdapterView<?> list = activity.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(started, intent).setup().get();
    }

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
    public void aGalleryWithNoPhotosSaysSo() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 8);
        waitFor(() -> screenText(activity).contains("Victoria Falls in flood"));
        assertTrue(screenText(tap(activity, R.id.list, 2, Detail.class)).contains("No photos"));
    }
}
