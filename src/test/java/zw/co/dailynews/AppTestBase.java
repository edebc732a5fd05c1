/*
 * Base class for the app's Robolectric tests, plus the helpers they use to drive the UI. Before
 * each test a local API is started on free ports, and the JVM proxy properties send the app's HTTP
 * and HTTPS traffic to it. After each test it, and any failing server, is stopped. The helpers run
 * the main looper until a condition holds, launch the main activity, tap rows, pick drawer
 * sections, trigger pull-to-refresh, submit searches and gather the visible screen text that most
 * assertions match against.
 */
package zw.co.dailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import newsapi.NewsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Starts the news API replacement from stubs/ for each test, and points the app's hosts at it
 * through the HTTP and HTTPS proxy settings; its certificate is trusted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which Conscrypt as first provider breaks
public abstract class AppTestBase {

    protected NewsApi.Servers api;
    private HttpServer failing;

    @Before
    public void startApi() throws Exception {
        // Port 0 lets the system pick free ports, so the tests do not collide with anything
        // already listening.
        api = NewsApi.start(0);
        // The default socket factory is process-wide, so every HTTPS connection made after this
        // trusts the replacement's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(NewsApi.tls().getSocketFactory());
        // HTTPS requests through a proxy first open a CONNECT tunnel, so the HTTPS proxy port is
        // pointed at the replacement's tunnel listener.
        useProxy(api.http().getAddress().getPort(), api.tunnel().getLocalPort());
    }

    /** Puts a failing API in place of the replacement: every request answers 503. */
    public void failApi() throws Exception {
        api.stop();
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 means no body, so the response ends after the headers.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        useProxy(failing.getAddress().getPort(), failing.getAddress().getPort());
    }

    private static void useProxy(int httpPort, int httpsPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(httpsPort));
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** Runs the main looper, where AsyncTask and Picasso finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep plus 50 ms of looper time. The sleep gives
        // background threads real time to work, and idleFor runs the results they posted to the
        // main thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a condition that became true in the last round still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Starts the launcher activity and waits for its first screen to load. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first list shows a Fetching message while it loads, so its absence marks the first
        // screen as loaded.
        waitFor(() -> !screenText(activity).contains("Fetching"));
        return activity;
    }

    /** Taps the row or cell and starts the activity that it asks for. */
    public static <T extends Activity> T tap(Activity activity, int listId, int position, Class<T> started) {
        AdapterView<?> list = activity.findViewById(listId);
        // The cell is built fresh from the adapter, not found on screen, so the click runs the
        // listener that the adapter attached to it.
        list.getAdapter().getView(position, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started intents instead of starting them, so the test builds the
        // started activity from the intent itself.
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** Chooses a section from the navigation drawer. */
    public static void openSection(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
    }

    /** Pulls the list down to refresh it, as the swipe does. */
    public static void refresh(View root) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so this support-library
        // private field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.mainRelativeLayout))).onRefresh();
    }

    /**
     * Refreshes the shown list, and again once the first refresh has fetched its page but not yet
     * shown it; returns the rows when the last load is shown. The list must empty at once, and
     * the page that the second refresh replaces must not be added.
     */
    public static int refreshTwice(View root, Supplier<AsyncTask<?, ?, ?>> load) throws Exception {
        AbsListView list = root.findViewById(R.id.list);
        refresh(root);
        // The list must already be empty right after a refresh.
        assertEquals(0, list.getCount());
        // Blocks until the first load's background work is done. Its result is posted to the main
        // looper, which has not run yet.
        load.get().get();
        // The fetched page must not be shown yet, since its posted result has not run.
        assertEquals(0, list.getAdapter().getCount());
        refresh(root);
        // load is asked again on every round, because the second refresh starts a new task.
        waitFor(() -> load.get().getStatus() == AsyncTask.Status.FINISHED);
        return list.getAdapter().getCount();
    }

    /** Submits a query in the action bar's search view. */
    public static void search(MainActivity activity, String query) {
        // The action bar is a Toolbar under the appcompat id, so the search item is found on its
        // menu.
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
        // A hidden view and everything under it are skipped, so only text a user could see is
        // collected.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is included; empty texts add no
        // blank line.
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
