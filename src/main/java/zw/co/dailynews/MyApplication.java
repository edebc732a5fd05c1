/*
 * Holds process-wide state that the screens share: the offline flag, and a single database helper
 * opened in onCreate before any activity starts.
 */
package zw.co.dailynews;

import android.app.Application;

public class MyApplication extends Application {

    /**
     * Set as MainActivity is created: true when no network is connected. Offline, the lists read
     * the local database instead of the web API.
     */
    public static Boolean offlineMode = false;

    private static DBHelper database;

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DBHelper(this).open();
    }

    /** The one database of the app, opened as the app starts. */
    public static DBHelper getOpenDatabase() {
        return database;
    }
}
