/*
 * A runner, not a check: with native graphics Robolectric really renders the views, so the saved
 * PNG shows what the app would draw.
 */
package zw.co.dailynews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program with Robolectric as its host (mvn -q test -Dtest=Start): the news API
 * replacement, then the launcher activity; prints the screen's texts and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        // A fixed two seconds of looper time lets the thumbnails finish loading before the screen
        // is read and drawn.
        long photos = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > photos);
        System.out.println(screenText(activity));

        View root = activity.getWindow().getDecorView();
        // The decor view is laid out by now, so its width and height give a full-screen bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
