package zw.co.dailynews.cartoons;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;

public class CartoonsTest extends AppTestBase {

    @Test
    public void theCartoonsGridOpensACartoonZoomed() throws Exception {
        MainActivity activity = launch();
        openSection(activity, 9);
        waitFor(() -> activity.findViewById(R.id.thumbs) != null
                && ((GridView) activity.findViewById(R.id.thumbs)).getAdapter() != null);
        assertEquals(3, ((GridView) activity.findViewById(R.id.thumbs)).getAdapter().getCount());

        Zoom zoom = tap(activity, R.id.thumbs, 0, Zoom.class);
        assertEquals(303, zoom.image.Id);
        waitFor(() -> ((ImageViewTouch) zoom.findViewById(R.id.imageViewTouch)).getDrawable() != null);
    }
}
