/*
 * Stores favorite blog posts, videos and images in three SQLite tables through one shared static
 * connection. createDatabase opens it and makes the blog table, and it must run before any other
 * method, the youtube and flickr table calls included. Every kind has exist, insert, select and
 * delete calls, all going through the private exist, insert and select helpers.
 */
package com.rallevio.gunplablog.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.bean.FlickrVo;
import com.rallevio.gunplablog.bean.YouTubeVo;

import java.util.ArrayList;

/**
 * 즐겨찾기 데이터베이스. Lists come back newest first.
 */
public class DatabaseHelper {

	/**
	 * Column names in the order the BlogVo constructor takes them. insert pairs them with values
	 * by position, and selectBlog reads cursor columns by the same indexes.
	 */
	private static final String[] BLOG = {"title", "description", "link", "comment", "author", "pubDate", "thumbnail"};
	/**
	 * duration arrives as an int, is stored through its text form in an INTEGER column, and is
	 * read back with getInt.
	 */
	private static final String[] YOUTUBE = {"id", "title", "content", "link", "name", "thumbnailUrl", "duration"};
	// id is the rowid, given to each new row.
	private static final String[] FLICKR = {"id", "server", "imageUrl"};

	/**
	 * Set only by createDatabase; every other method reads it.
	 */
	private static SQLiteDatabase db;

	public static void createDatabase(Context context) {
		db = context.openOrCreateDatabase("gunplablog.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run on each start without losing rows. The blog table has no
		// key, so one link can hold several rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS blog (title TEXT, description TEXT, link TEXT, comment TEXT, author TEXT, pubDate TEXT, thumbnail TEXT)");
	}

	public static void createYouTubeTable() {
		db.execSQL("CREATE TABLE IF NOT EXISTS youtube (id TEXT, title TEXT, content TEXT, link TEXT, name TEXT, thumbnailUrl TEXT, duration INTEGER)");
	}

	public static void createFlickrTable() {
		// INTEGER PRIMARY KEY makes id an alias of the rowid, so the database assigns ids on
		// insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS flickr (id INTEGER PRIMARY KEY, server TEXT, imageUrl TEXT)");
	}

	public static boolean existBlog(String link) {
		return exist("blog", "link", link);
	}

	public static String insertBlog(String title, String description, String link, String comment, String author, String pubDate, String thumbnail) {
		return insert("blog", BLOG, title, description, link, comment, author, pubDate, thumbnail);
	}

	public static ArrayList<BlogVo> selectBlog() {
		ArrayList<BlogVo> list = new ArrayList<BlogVo>();
		Cursor c = select("blog", BLOG);
		while (c.moveToNext()) {
			// Indexes follow BLOG, the column list given to select.
			list.add(new BlogVo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
		}
		c.close();
		return list;
	}

	public static void deleteBlog(String link) {
		// Removes every row with this link, duplicates included.
		db.delete("blog", "link=?", new String[] {link});
	}

	public static void updateBlogThumbnail(String link, String thumbnail) {
		ContentValues values = new ContentValues();
		values.put("thumbnail", thumbnail);
		// Changes the thumbnail of every row with this link; a link that isn't stored changes
		// nothing.
		db.update("blog", values, "link=?", new String[] {link});
	}

	public static boolean existYouTube(String id) {
		return exist("youtube", "id", id);
	}

	public static String insertYouTube(String id, String title, String content, String link, String name, String thumbnailUrl, int duration) {
		return insert("youtube", YOUTUBE, id, title, content, link, name, thumbnailUrl, duration);
	}

	public static ArrayList<YouTubeVo> selectYouTube() {
		ArrayList<YouTubeVo> list = new ArrayList<YouTubeVo>();
		Cursor c = select("youtube", YOUTUBE);
		while (c.moveToNext()) {
			list.add(new YouTubeVo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getInt(6)));
		}
		c.close();
		return list;
	}

	public static void deleteYouTube(String id) {
		db.delete("youtube", "id=?", new String[] {id});
	}

	public static boolean existFlickr(String imageUrl) {
		return exist("flickr", "imageUrl", imageUrl);
	}

	/**
	 * secret and farm are not kept. A null id gets the next rowid.
	 */
	public static String insertFlickr(String id, String server, String secret, String farm, String imageUrl) {
		// Passes only the three values FLICKR names. For flickr the returned rowid is the new id.
		return insert("flickr", FLICKR, id, server, imageUrl);
	}

	public static ArrayList<FlickrVo> selectFlickr() {
		ArrayList<FlickrVo> list = new ArrayList<FlickrVo>();
		Cursor c = select("flickr", FLICKR);
		while (c.moveToNext()) {
			// id comes back as the rowid's text, e.g. "7", which is the form deleteFlickr takes.
			list.add(new FlickrVo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public static void deleteFlickr(String id) {
		db.delete("flickr", "id=?", new String[] {id});
	}

	private static boolean exist(String table, String column, String value) {
		Cursor c = db.query(table, null, column + "=?", new String[] {value}, null, null, null);
		// True when at least one row matches; moveToFirst is false on an empty result.
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	/**
	 * Returns the new row's rowid, or null when the insert fails.
	 */
	private static String insert(String table, String[] columns, Object... values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			// Each value is stored as its toString text, and null stays SQL NULL, e.g. duration 95
			// goes in as "95". values must be at least as long as columns.
			cv.put(columns[i], values[i] == null ? null : values[i].toString());
		}
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		long rowId = db.insert(table, null, cv);
		return rowId == -1 ? null : String.valueOf(rowId);
	}

	private static Cursor select(String table, String[] columns) {
		return db.query(table, columns, null, null, null, null, "rowid DESC");
	}
}
