/*
 * Launches the app against the stub API and checks that the first section shows its title, a
 * headline, and a byline with a comment count. It then picks section 2 from the drawer and checks
 * that its title and stories replace the first ones.
 */
package zw.co.dailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTopStoriesAndSwitchesSectionFromTheDrawer() throws Exception {
        MainActivity activity = launch();
        assertEquals("Top Stories", activity.getSupportActionBar().getTitle());
        assertTrue(screenText(activity).contains("Harare council unveils plan to end water rationing"));
        assertTrue(screenText(activity).contains("By Tendai Moyo\n7 comments"));

        openSection(activity, 2);
        waitFor(() -> screenText(activity).contains("Warriors name squad for regional cup qualifiers"));
        assertEquals("Sport", activity.getSupportActionBar().getTitle());
        assertFalse(screenText(activity).contains("Harare council"));
    }
}
