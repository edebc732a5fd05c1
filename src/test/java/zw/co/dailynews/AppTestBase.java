package zw.co.dailynews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the news API replacement from stubs/ for each test, and points the app's hosts at it
 * through the HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected HttpServer api;

    @Before
    public void startApi() throws Exception {
        useApi(NewsApi.start(0));
    }

    /** Puts a failing API in place of the replacement: every request answers 503. */
    public void failApi() throws Exception {
        api.stop(0);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        useApi(failing);
    }

    private void useApi(HttpServer server) {
        api = server;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopApi() {
        api.stop(0);
    }

    /** Runs the main looper, where AsyncTask and Picasso finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Starts the launcher activity and waits for its first screen to load. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !screenText(activity).contains("Fetching"));
        return activity;
    }

    /** Taps the row or cell and starts the activity that it asks for. */
    public static <T extends Activity> T tap(Activity activity, int listId, int position, Class<T> started) {
        AdapterView<?> list = activity.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** Chooses a section from the navigation drawer. */
    public static void openSection(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
    }

    /** Submits a query in the action bar's search view. */
    public static void search(MainActivity activity, String query) {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /** The texts of the activity's window that a user sees, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
