/*
 * Application object that, at start, seeds the default theme and registers the activity tracker
 * and the crash handler; screens then ask it for settings, network state and data. Server data
 * goes through fetch, which keeps one file per request in the cache folder and returns that copy
 * when no refresh is wanted or the device is offline; open does the HTTP request and readAll
 * drains the stream. Favourites and search results come from the local SQLite tables through
 * query, which builds the same SummaryList type the server lists use.
 */
package org.renvonor.app;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.Base;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.SqlliteUtils;

/**
 * The application: saved settings, network state, and the data of the content server and of the
 * local tables.
 */
public class AppContext extends Application {

	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/**
	 * Set when the favourites change, so the lists showing them reload.
	 */
	public boolean alertFav = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Seeds the theme only on first run, so a theme picked later is never overwritten.
		if (!containsProperty("perf_theme")) {
			setProperty("perf_theme", "theme_light");
		}
		// Registered before any screen exists, so AppManager sees every created activity and the
		// crash handler can find the current one.
		registerActivityLifecycleCallbacks(AppManager.getAppManager());
		// getAppExceptionHandler reads the default handler in its constructor, which runs before
		// this set, so crashes with no open screen still reach the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
	}

	public boolean containsProperty(String key) {
		return AppConfig.getAppConfig(this).contains(key);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public boolean isNetworkConnected() {
		NetworkInfo ni = getActiveNetwork();
		// Connecting counts as online here, while getNetworkType needs a finished connection.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * @return NETTYPE_NONE, NETTYPE_WIFI or NETTYPE_MOBILE
	 */
	public int getNetworkType() {
		NetworkInfo ni = getActiveNetwork();
		if (ni == null || !ni.isConnected()) {
			return NETTYPE_NONE;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Whether article images load off Wi-Fi; on unless the setting says "false".
	 */
	public boolean isLoadImage() {
		// An unset key gives null, which differs from "false", so images load by default.
		return !"false".equals(getProperty(AppConfig.CONF_LOAD_IMAGE));
	}

	/**
	 * @param limit 0 for the whole list
	 */
	public SummaryList getSummaryList(int offset, int limit, boolean isRefresh) throws AppException {
		// The copy name carries both numbers, so each page is cached apart: offset 20 and limit 10
		// use summarylist_20_10.
		String json = fetch("summarylist_" + offset + "_" + limit, "/api/summaries?offset=" + offset
				+ "&limit=" + limit, isRefresh);
		try {
			return new SummaryList(json);
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	public Article getArticle(int nid, boolean isRefresh) throws AppException {
		String json = fetch("article_" + nid, "/api/article?nid=" + nid, isRefresh);
		Article article = new Article();
		try {
			article.parseJSON(json);
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return article;
	}

	public JSONObject getAuthor(int uid) throws AppException {
		// Always asks for a refresh, so the saved copy is used only when offline.
		String json = fetch("author_" + uid, "/api/author?uid=" + uid, true);
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	/**
	 * The favourites, newest first.
	 */
	public SummaryList getFavList(int offset, int limit, boolean isRefresh) throws AppException {
		// Arguments are bound in placeholder order, so limit comes before offset: offset 0, limit
		// 10 gives "limit 10 offset 0".
		return query("select nid,title,summary from fav order by fid desc limit ? offset ?",
				String.valueOf(limit), String.valueOf(offset));
	}

	/**
	 * The cached summaries whose title or summary holds the key, newest first.
	 */
	public SummaryList getSearchList(String key) throws AppException {
		// The percent signs let the key match anywhere in the text; it is bound as an argument,
		// not joined into the SQL.
		String like = "%" + key + "%";
		return query("select * from summary where title like ? or summary like ? order by created desc",
				like, like);
	}

	private SummaryList query(String sql, String... args) {
		SqlliteUtils sqlu = new SqlliteUtils(this);
		Cursor c = sqlu.getReadableDatabase().rawQuery(sql, args);
		SummaryList list = new SummaryList();
		while (c.moveToNext()) {
			ArticleSummary as = new ArticleSummary();
			as.setNid(c.getInt(c.getColumnIndex("nid")));
			as.setTitle(c.getString(c.getColumnIndex("title")));
			as.setSummary(c.getString(c.getColumnIndex("summary")));
			// The fav query returns only nid, title and summary, so getColumnIndex gives -1 for
			// created there and the remaining columns are read only for summary rows.
			int created = c.getColumnIndex("created");
			if (created >= 0) {
				as.setCreated(c.getString(created));
				as.setUseruid(c.getInt(c.getColumnIndex("useruid")));
				as.setUsername(c.getString(c.getColumnIndex("username")));
				as.setTaxonomy(c.getString(c.getColumnIndex("taxonomy")));
			}
			list.AddSummary(as);
		}
		c.close();
		sqlu.close();
		return list;
	}

	/**
	 * The saved copy where one is wanted (no refresh, or no network) and kept; else a fresh fetch,
	 * saved for later.
	 */
	private String fetch(String copyName, String path, boolean isRefresh) throws AppException {
		File copy = new File(getCacheDir(), copyName);
		boolean online = isNetworkConnected();
		try {
			// No refresh, or offline, with a copy: the copy is returned. Online with a refresh: a
			// new fetch. Offline with no copy: network(null), which makeToast shows as no network.
			if ((!isRefresh || !online) && copy.exists()) {
				return new String(readAll(new FileInputStream(copy)), Base.UTF8);
			}
			if (!online) {
				throw AppException.network(null);
			}
			// The setting overrides the default server; the tests point it at a local stub.
			String server = containsProperty(AppConfig.CONF_SERVER) ? getProperty(AppConfig.CONF_SERVER)
					: AppConfig.DEFAULT_SERVER;
			byte[] data = readAll(open(server + path));
			// The copy is written only after the whole body has been read, so a failed download
			// leaves the old copy in place.
			FileOutputStream out = new FileOutputStream(copy);
			out.write(data);
			out.close();
			return new String(data, Base.UTF8);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	public static Bitmap getNetBitmap(String url) throws AppException {
		// open throws for a failed connection or a non-200 reply; a body that cannot be decoded
		// gives a null bitmap.
		InputStream in = open(url);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private static InputStream open(String url) throws AppException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and twenty per read before an IOException, which becomes a
			// network failure.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			// AppException is not an IOException, so this passes the catch below unchanged; a 404
			// reaches the user as the status-code message with 404.
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw AppException.http(code);
			}
			return conn.getInputStream();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads 4096 bytes at a time until end of stream, and the finally closes the stream
			// even when a read fails.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * A writable folder for saved images, ending in a separator.
	 */
	public String getSaveImagePath() {
		File dir = new File(getFilesDir(), "images");
		// Both a new and an existing folder give the same path.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
