/*
 * Shared parent for the app's activities, so every screen can report a hit through one method.
 */
package zw.co.dailynews;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BaseActivity extends AppCompatActivity {

    /** send hit: no analytics service is here, so the screen name only goes to the log */
    public void sendHit(String screenName) {
        Log.i("ScreenHit", screenName);
    }
}
