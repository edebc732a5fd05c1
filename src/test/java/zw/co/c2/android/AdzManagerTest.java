/*
 * Robolectric tests for the advert manager singleton. One checks that a shown advert's picture and
 * click link belong to the same numbered advert. The other checks that restoring acts only on a
 * view whose tag holds an Adz, and that it rewires that view's click and image.
 */
package zw.co.c2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zw.co.dailynews.AppTestBase;

public class AdzManagerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AdzManager manager = AdzManager.getInstance();

    @Test
    public void getAdvertShowsOneOfTheAdvertsAndLinksToIt() {
        ImageView view = new ImageView(app);
        manager.getAdvert(app, view, false);
        view.performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String link = intent.getDataString();
        assertTrue(link, link.matches("http://www\\.advertiser\\.example/\\?src=hifa0[1-9]"));
        // The link's last character is the advert number, and the expected drawable is looked up
        // by name from it, so the link and the picture must agree.
        int advert = app.getResources().getIdentifier("ad0" + link.charAt(link.length() - 1), "drawable", app.getPackageName());
        assertEquals(advert, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void restoreAdvertActsOnlyOnAViewTaggedWithAnAdz() throws Exception {
        manager.clear();
        ImageView view = new ImageView(app);
        assertFalse(manager.restoreAdvert(view));

        AdzManager.Adz ad = manager.new Adz(app, view);
        ad.url = "http://www.advertiser.example/?src=restored";
        ad.file_path = "http://www.portal.example/images/photo1.png";
        view.setTag(ad);
        assertTrue(manager.restoreAdvert(view));
        view.performClick();
        assertEquals(ad.url, shadowOf(app).getNextStartedActivity().getDataString());
        // The image loads asynchronously, so the test runs the main looper until a drawable is
        // set.
        waitFor(() -> view.getDrawable() != null);
    }
}
