/*
 * Keeps news articles and per-city weather rows in a local SQLite database through a nested
 * SQLiteOpenHelper. Callers must call open() before any insert, query, update or delete, since db
 * stays null until then, and close() when done. The lookups by row id, article id, section, city
 * and keyword return cursors already moved to their first row, while getAllArticles and getWeather
 * return cursors not yet positioned. Raising the schema version drops and recreates both tables,
 * discarding stored data.
 */
package zw.co.dailynews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper {
	
	// Constants for Articles Table
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ARTICLE_ID = "article_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DATE = "date";
	public static final String KEY_BYLINE = "byline";
	public static final String KEY_SYNOPSIS = "synopsis";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_COMMENT_COUNT = "comment_count";
	public static final String KEY_PHOTO = "photo";
	public static final String KEY_NEWS_SECTION = "news_section";
	public static final String KEY_UPDATED = "updated";
	
	// Constants for Weather Table
	public static final String KEY_ROWID2 = "_rid";
	public static final String KEY_CITY = "city";
	public static final String KEY_HIGH = "high";
	public static final String KEY_LOW = "low";
	public static final String KEY_ICON = "icon";
	
	private static final String TAG = "DBadapter";

	private static final String DATABASE_NAME = "Daily_News_Articles_DB";
	private static final String DATABASE_TABLE = "articles";
	private static final String DATABASE_TABLE_WEATHER = "weather";
	/**
	 * Raising this makes the helper call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * article_id has no unique constraint, so inserting the same article twice stores two rows,
	 * and every such row is matched by updateArticle and getArticlebyID.
	 */
	private static final String DATABASE_CREATE = "create table articles ("
			+ "_id integer primary key autoincrement, "
			+ "article_id char  null, " + "title text  null, "
			+ "date text  null, " + "byline text  null, "
			+ "synopsis text  null, " + "content text  null, "
			+ "comment_count text  null, " + "photo text  null, "
			+ "news_section text  null, " + "updated text  null);";

	/**
	 * city is not unique either; deleteWeather removes every row for that city.
	 */
	private static final String DATABASE_CREATE2 = "create table weather ("
			+ "_rid integer primary key autoincrement, "
			+ " city char  null, " + "high text  null, "
			+ "low text  null, " + "icon text  null);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBHelper(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * onCreate runs only when the database file does not yet exist.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create a Tables in the database
			try {
				db.execSQL(DATABASE_CREATE);
				db.execSQL(DATABASE_CREATE2);
			} catch (SQLException e) {
				// A failed CREATE is printed and not rethrown, so a missing table shows up only in
				// later queries.
				e.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS articles");
			db.execSQL("DROP TABLE IF EXISTS weather");
			// Reusing onCreate gives an upgraded database the same schema as a fresh install.
			onCreate(db);
		}
	}

	// ---opens the database---
	public DBHelper open() throws SQLException {
		// The first call creates the database file, or upgrades it when the version differs.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public Boolean isDataBaseOpen() {
		// Throws NullPointerException if open() was never called.
		return db.isOpen();
	}

	// ---closes the database---
	public void close() {
		// Closes the database from open(); db keeps its reference, so open() must be called again
		// before further use.
		DBHelper.close();
	}

	// ---insert a article into the database---
	public long insertArticle(String article_id, String title, String date,
			String byline, String synopsis, String content,
			String comment_count, String photo, String news_section,
			String updated) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ARTICLE_ID, article_id);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_BYLINE, byline);
		initialValues.put(KEY_SYNOPSIS, synopsis);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_COMMENT_COUNT, comment_count);
		initialValues.put(KEY_PHOTO, photo);
		initialValues.put(KEY_NEWS_SECTION, news_section);
		initialValues.put(KEY_UPDATED, updated);
		// Returns the new row id, or -1 when the insert fails; null arguments are stored as SQL
		// NULL.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---insert a weather into the database---
	public long insertWeather(String city, String high, String low, String icon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CITY, city);
		initialValues.put(KEY_HIGH, high);
		initialValues.put(KEY_LOW, low);
		initialValues.put(KEY_ICON, icon);
		return db.insert(DATABASE_TABLE_WEATHER, null, initialValues);
	}

	// ---deletes a particular article---
	public boolean deleteArticle(long rowId) {
		// rowId is a long, so it is placed straight into the clause; true means at least one row
		// was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---deletes a particular weather---
	public boolean deleteWeather(String city) {
		// String.valueOf turns a null city into the text "null", which matches only rows holding
		// that text.
		return db.delete(DATABASE_TABLE_WEATHER, KEY_CITY + "=?",
				new String[] { String.valueOf(city) }) > 0;
	}

	// ---retrieves all the articles---
	public Cursor getAllArticles() {
		// Unfiltered and unsorted; the caller must move the cursor before reading.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_ARTICLE_ID, KEY_TITLE, KEY_DATE, KEY_BYLINE, KEY_SYNOPSIS,
				KEY_CONTENT, KEY_COMMENT_COUNT, KEY_PHOTO, KEY_NEWS_SECTION,
				KEY_UPDATED }, null, null, null, null, null);
	}

	public Cursor getWeather() {
		return db.query(DATABASE_TABLE_WEATHER, new String[] { KEY_ROWID2,
				KEY_CITY, KEY_HIGH, KEY_LOW, KEY_ICON }, null, null, null,
				null, null);
	}

	// ---retrieves a particular article using its internal id---
	public Cursor getArticle(long rowId) throws SQLException {
		// Matches at most one row by primary key; on no match moveToFirst returns false and the
		// cursor is on no row, so callers must check its count.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ARTICLE_ID, KEY_TITLE, KEY_DATE, KEY_BYLINE,
				KEY_SYNOPSIS, KEY_CONTENT, KEY_COMMENT_COUNT, KEY_PHOTO,
				KEY_NEWS_SECTION, KEY_UPDATED }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves a particular article using its article id---
	public Cursor getArticlebyID(String article_id) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ARTICLE_ID, KEY_TITLE, KEY_DATE, KEY_BYLINE,
				KEY_SYNOPSIS, KEY_CONTENT, KEY_COMMENT_COUNT, KEY_PHOTO,
				KEY_NEWS_SECTION, KEY_UPDATED }, KEY_ARTICLE_ID + "=?",
				new String[] { String.valueOf(article_id) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves a particular weather using its city---
	public Cursor getWeatherByCity(String city) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_WEATHER, new String[] {
				KEY_ROWID2, KEY_CITY, KEY_HIGH, KEY_LOW, KEY_ICON }, KEY_CITY
				+ "=?", new String[] { String.valueOf(city) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns every article whose section equals the argument exactly, positioned on the first.
	 */
	public Cursor getArticlesByNewsSection(String news_section)
			throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ARTICLE_ID, KEY_TITLE, KEY_DATE, KEY_BYLINE,
				KEY_SYNOPSIS, KEY_CONTENT, KEY_COMMENT_COUNT, KEY_PHOTO,
				KEY_NEWS_SECTION, KEY_UPDATED }, KEY_NEWS_SECTION + "=?",
				new String[] { String.valueOf(news_section) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---get Search result---
	public Cursor Search(String keywords) throws SQLException {
		// The leading and trailing % match the keywords anywhere in content: "rain" finds "Heavy
		// rainfall"; SQLite's LIKE ignores ASCII case, and % or _ typed in keywords act as
		// wildcards. Titles are not searched.
		String query = KEY_CONTENT + " LIKE ?";
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ARTICLE_ID, KEY_TITLE, KEY_DATE, KEY_BYLINE,
				KEY_SYNOPSIS, KEY_CONTENT, KEY_COMMENT_COUNT, KEY_PHOTO,
				KEY_NEWS_SECTION, KEY_UPDATED }, query,
				new String[] { "%" + keywords + "%" }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates an article---
	public boolean updateArticle(String article_id, String title, String date,
			String byline, String synopsis, String content,
			String comment_count, String photo, String news_section,
			String updated) {
		// Every column is rewritten, so null arguments overwrite stored values with NULL.
		ContentValues args = new ContentValues();
		args.put(KEY_ARTICLE_ID, article_id);
		args.put(KEY_TITLE, title);
		args.put(KEY_DATE, date);
		args.put(KEY_BYLINE, byline);
		args.put(KEY_SYNOPSIS, synopsis);
		args.put(KEY_CONTENT, content);
		args.put(KEY_COMMENT_COUNT, comment_count);
		args.put(KEY_PHOTO, photo);
		args.put(KEY_NEWS_SECTION, news_section);
		args.put(KEY_UPDATED, updated);
		// Matches by article_id, not row id; true when at least one row changed.
		return db.update(DATABASE_TABLE, args, KEY_ARTICLE_ID + "=?",
				new String[] { String.valueOf(article_id) }) > 0;
	}
}
