/*
 * Exercises the rules directly, without screens: bean parsing, the local tables through
 * SqlliteUtils, the date and number helpers in StringUtils, the app's fetch methods with their
 * saved copies, and paging for favourites and search. failsWith runs a fetch that must throw
 * AppException, lets the exception make its toast, and compares that toast with the expected
 * string resource. Each kind of failure is therefore told apart by its message.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.common.StringUtils;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the screens rest on: parsing, the local tables, dates, saved copies and paging.
 */
public class RulesTest extends AppTest {

	@Test
	public void beansParseServerJson() throws Exception {
		Article article = new Article();
		article.parseJSON(ShareTest.ARTICLE_JSON);
		// A null authorid parses to -1, and an article with no mainimage gives an empty share
		// string.
		assertEquals(-1, article.getSecondaryAuthor());
		assertEquals("", article.getShare());

		// Giving authorid the value 3 and adding mainimage just before the closing "}]" fills both
		// fields.
		article.parseJSON(ShareTest.ARTICLE_JSON.replace("\"authorid\":null", "\"authorid\":3")
				.replace("}]", ",\"mainimage\":\"http://h/m.png\"}]"));
		assertEquals(3, article.getSecondaryAuthor());
		assertEquals("http://h/m.png", article.getShare());

		try {
			// Renaming the body key has to throw, so body is required.
			new Article().parseJSON(ShareTest.ARTICLE_JSON.replace("\"body\"", "\"text\""));
			fail("an article without body parsed");
		} catch (JSONException expected) {
		}
		try {
			// This summary has every field except username and taxonomy, and it has to throw.
			new SummaryList("[{\"nid\":1,\"title\":\"t\",\"created\":\"c\",\"changed\":\"c\",\"summary\":\"s\",\"useruid\":1}]");
			fail("a summary without username and taxonomy parsed");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void localTablesKeepOneSummaryPerNidAndDropEveryDuplicateFav() {
		SqlliteUtils db = new SqlliteUtils(app);
		// insertSummary returns the nid when it adds a row and -1 when the nid already exists. The
		// first row is kept unchanged.
		assertEquals(7, db.insertSummary(7, "冬至前后", "饺子", 1, "2026-12-01T09:30:00", "c", "张晓明", "2026-12"));
		assertEquals(-1, db.insertSummary(7, "冬至", "汤圆", 2, "2026-12-02T09:30:00", "c", "李静怡", "2026-12"));
		assertEquals("冬至前后", db.getSummary(7).getTitle());
		assertEquals("c", db.getSummary(7).getChanged());
		// Asking for a nid that is not stored returns a summary whose nid is 0.
		assertEquals(0, db.getSummary(99).getNid());

		db.insert(7, "饺子", "冬至前后");
		db.insert(7, "饺子", "冬至前后");
		db.insert(8, "书摊", "旧书摊的主人");
		// The same nid was inserted twice, and one deleteFav removes both copies, leaving only nid
		// 8.
		db.deleteFav(7);
		Cursor c = db.select("select nid from fav");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(8, c.getInt(0));
	}

	@Test
	public void friendlyTimeAndToInt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		long day = 24 * 3600 * 1000L;
		assertEquals("刚刚", StringUtils.friendly_time(f.format(new Date(now))));
		String minutes = StringUtils.friendly_time(f.format(new Date(now - 5 * 60 * 1000L)));
		// just after midnight, five minutes ago is yesterday
		assertTrue(minutes, minutes.equals("5分钟前") || minutes.equals("昨天"));
		// Fixing the time at noon makes the result depend only on the day difference, not on the
		// current hour. Two days back gives one label, five days back gives a day count, and an
		// old date falls back to the date itself.
		assertEquals("前天", StringUtils.friendly_time(f.format(new Date(now - 2 * day)).substring(0, 10) + "T12:00:00"));
		assertEquals("5天前", StringUtils.friendly_time(f.format(new Date(now - 5 * day)).substring(0, 10) + "T12:00:00"));
		assertEquals("2020-01-02", StringUtils.friendly_time("2020-01-02T08:00:00"));
		// Text that cannot be parsed as a date is returned unchanged.
		assertEquals("不是日期", StringUtils.friendly_time("不是日期"));

		// toInt accepts an Integer or a numeric String. Non-numeric text and null both give 0.
		assertEquals(2, StringUtils.toInt(2));
		assertEquals(3, StringUtils.toInt("3"));
		assertEquals(0, StringUtils.toInt("x"));
		assertEquals(0, StringUtils.toInt(null));
	}

	@Test
	public void savedCopiesServeOfflineAndFailuresHaveTheirKind() throws Exception {
		// These online fetches save copies that the same calls return once offline: 12 summaries,
		// the related list "3,5" and the author.
		assertEquals("雪落下的声音", app.getSummaryList(0, 0, true).getSummaryList().get(0).getTitle());
		assertEquals(12, app.getArticle(12, true).getNid());
		JSONObject author = app.getAuthor(3);
		assertEquals("王立群", author.getString("username"));

		offline();
		assertEquals(12, app.getSummaryList(0, 0, true).getSummaryList().size());
		assertEquals("3,5", app.getArticle(12, true).getRelated());
		assertEquals("王立群", app.getAuthor(3).getString("username"));
		// Nid 11 was never fetched in this test, so offline it fails with the no-network message.
		failsWith(() -> app.getArticle(11, false), app.getString(R.string.network_not_connected));
	}

	@Test
	public void serverErrorsHaveTheirKind() throws Exception {
		// Nid 404 is expected to get status 404, which is formatted into the status-code message.
		// The stopped server then gives the connection-error message instead.
		failsWith(() -> app.getArticle(404, true), app.getString(R.string.http_status_code_error, 404));
		server.stop();
		failsWith(() -> app.getArticle(12, true), app.getString(R.string.http_exception_error));
	}

	private interface Fetch {
		Object run() throws AppException;
	}

	private void failsWith(Fetch fetch, String message) {
		try {
			fetch.run();
			fail("fetched");
		} catch (AppException e) {
			// makeToast shows the exception's message, which is then read back from the latest
			// toast.
			e.makeToast(app);
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void favouritesAndSearchPageNewestFirst() throws Exception {
		SqlliteUtils db = new SqlliteUtils(app);
		for (int nid = 1; nid <= 12; nid++) {
			db.insert(nid, "摘要" + nid, "标题" + nid);
		}
		// Favourites page newest first: offset 0 with a limit of 10 starts at nid 12, and offset
		// 10 returns the last two, nids 2 and 1.
		List<ArticleSummary> page = app.getFavList(0, 10, false).getSummaryList();
		assertEquals(10, page.size());
		assertEquals(12, page.get(0).getNid());
		page = app.getFavList(10, 10, false).getSummaryList();
		assertEquals(2, page.size());
		assertEquals(1, page.get(1).getNid());

		db.insertSummary(1, "雪", "北方的冬天", 1, "2026-11-02T09:00:00", "c", "张晓明", "2026-11");
		db.insertSummary(2, "夜班公交", "下雪的夜里", 2, "2026-12-02T09:00:00", "c", "李静怡", "2026-12");
		db.insertSummary(3, "图书馆", "安静", 2, "2026-12-05T09:00:00", "c", "李静怡", "2026-12");
		// The search term matches nid 1 by its title and nid 2 by its summary, but not nid 3. The
		// newer nid 2 comes first, with its taxonomy filled in.
		List<ArticleSummary> hits = app.getSearchList("雪").getSummaryList();
		assertEquals(2, hits.size());
		assertEquals(2, hits.get(0).getNid());
		assertEquals("2026-12", hits.get(0).getTaxonomy());
		// A quote and a percent sign give no hits, rather than an error or every row.
		assertEquals(0, app.getSearchList("'%").getSummaryList().size());
	}
}
