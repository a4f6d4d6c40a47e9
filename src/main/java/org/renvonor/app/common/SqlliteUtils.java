/*
 * Manages a local SQLite database with three tables: cached article summaries keyed by nid,
 * favourites and annotations. The insert and delete methods open the writable database and close
 * it when done. select returns a Cursor and leaves closing it to the caller. getSummary rebuilds
 * an ArticleSummary from a row of the summary table.
 */
package org.renvonor.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.renvonor.app.bean.ArticleSummary;

public class SqlliteUtils extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "renvonor";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with an older
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * These column names and the table constants below must match the names written out in the SQL
	 * in onCreate.
	 */
	private static final String FIELD_NID = "nid";
	private static final String FIELD_TITLE = "title";
	private static final String FIELD_ANNOTXT = "annotxt";
	private static final String FIELD_SUMMARY = "summary";
	private static final String FIELD_CREATED = "created";
	private static final String FIELD_CHANGED = "changed";
	private static final String FIELD_USERUID = "useruid";
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_TAXONOMY = "taxonomy";
	private static final String FIELD_AID = "aid";
	private static final String FIELD_FAV_ID = "fid";
	public static final String FAVOURITE_TABLE = "fav";
	public static final String ANNOTATION_TABLE = "anno";
	public static final String SUMMARY_TABLE="summary";
	public SqlliteUtils(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db) {

		// nid is the primary key, so a second insertSummary for the same nid fails and db.insert
		// returns -1.
		String createSummary = "Create table summary(nid integer primary key,title text,created text,changed text,summary text,useruid integer,username text,taxonomy text);";
		// fid autoincrements, so the same nid can be added as a favourite more than once.
		String createFav = "Create table fav(fid INTEGER PRIMARY KEY AUTOINCREMENT,nid integer,title text,summary text);";
		String createAnno = "Create table anno(aid INTEGER PRIMARY KEY AUTOINCREMENT,nid integer,annotxt text);";
		db.execSQL(createSummary);
		db.execSQL(createFav);
		db.execSQL(createAnno);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all three tables and recreates them, so every stored summary, favourite
		// and annotation is lost.
		String sql = "DROP TABLE IF EXISTS " + SUMMARY_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + FAVOURITE_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + ANNOTATION_TABLE;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * The database stays open because the returned Cursor reads from it; the caller must close the
	 * Cursor.
	 */
	public Cursor select(String sql) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cr = db.rawQuery(sql, null);
		return cr;
	}

	public long insert(int nid, String summary, String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NID, nid);
		cv.put(FIELD_TITLE, title);
		cv.put(FIELD_SUMMARY, summary);
		// Returns the new fid row id, or -1 if the insert fails.
		long ret = db.insert(FAVOURITE_TABLE, null, cv);
		db.close();
		return ret;
	}

	public long insertSummary(int nid, String title, String summary,
			int useruid, String created, String changed, String username,
			String taxonomy) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NID, nid);
		cv.put(FIELD_TITLE, title);
		cv.put(FIELD_SUMMARY, summary);
		cv.put(FIELD_USERUID, useruid);
		cv.put(FIELD_CREATED, created);
		cv.put(FIELD_CHANGED, changed);
		cv.put(FIELD_USERNAME, username);
		cv.put(FIELD_TAXONOMY, taxonomy);
		long ret = db.insert(SUMMARY_TABLE, null, cv);
		db.close();
		return ret;
	}

	public ArticleSummary getSummary(int nid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from summary where nid=" + nid;
		Cursor c = db.rawQuery(sql, null);
		ArticleSummary ret = new ArticleSummary();
		// nid is the summary table's primary key, so this loop runs at most once; with no match
		// the result keeps its defaults, nid 0 and null strings.
		while (c.moveToNext()) {
			ret.setNid(c.getInt(c.getColumnIndex(FIELD_NID)));
			ret.setUsername(c.getString(c.getColumnIndex(FIELD_USERNAME)));
			ret.setUseruid(c.getInt(c.getColumnIndex(FIELD_USERUID)));
			ret.setCreated(c.getString(c.getColumnIndex(FIELD_CREATED)));
			ret.setChanged(c.getString(c.getColumnIndex(FIELD_CHANGED)));
			ret.setTitle(c.getString(c.getColumnIndex(FIELD_TITLE)));
			ret.setSummary(c.getString(c.getColumnIndex(FIELD_SUMMARY)));
			ret.setTaxonomy(c.getString(c.getColumnIndex(FIELD_TAXONOMY)));			
		}
		c.close();
		return ret;
	}

	public long insertAnno(int nid, String annotxt) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NID, nid);
		cv.put(FIELD_ANNOTXT, annotxt);
		// Each annotation gets its own autoincrement aid, so one nid can have many annotations.
		long ret = db.insert(ANNOTATION_TABLE, null, cv);
		db.close();
		return ret;
	}

	public void deleteFav(int nid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + FAVOURITE_TABLE + " where " + FIELD_NID
				+ "=" + nid;
		// Removes every favourite row with this nid, including any duplicates.
		db.execSQL(sql);
		db.close();
	}
}
