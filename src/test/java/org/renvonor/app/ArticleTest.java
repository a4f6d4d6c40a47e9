/*
 * Robolectric tests that open articles from the home screen against the stub server and drive the
 * detail page: its built HTML, a failing refresh, the favourite toggle with the fav table and home
 * drawer, image zoom, the author screen, annotations, related links and the bars that hide on
 * scroll. Each screen is started by following the intent the previous one launched. The page is
 * checked through the last HTML loaded into the WebView, and its JavaScript bridges are called
 * directly by their registered names. waitFor runs the main looper while background loads finish.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.OnWebViewAnnotationListener;
import org.renvonor.app.common.OnWebViewAuthorListener;
import org.renvonor.app.common.OnWebViewImageListener;
import org.renvonor.app.common.OnWebViewTitleListener;
import org.renvonor.app.common.OnWebViewTitleListenerR;
import org.renvonor.app.common.ScrollWebview;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.ui.Annotation;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.Author;
import org.renvonor.app.ui.ImageZoomDialog;
import org.renvonor.app.ui.MainExpandable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An article opened from home, its favourite, image, author, annotation and related
 * links.
 */
public class ArticleTest extends AppTest {

	/** Taps the home row of this month's issue that shows the article, and waits for its page. */
	static ArticleDetail openFromHome(MainExpandable home, int nid) throws Exception {
		ExpandableListView list = home.getExpandableListView();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Searches group 0, this month's issue, for the child whose nid matches.
		int child = 0;
		while (((ArticleSummary) groups.getChild(0, child)).getNid() != nid) {
			child++;
		}
		// The flat position is child + 1 because the expanded group's own row is position 0.
		list.performItemClick(groups.getChildView(0, child, false, null, list), child + 1, child);
		ArticleDetail article = follow(next(home));
		// The page counts as loaded once the body div opens with a paragraph.
		waitFor(() -> page(web(article)).contains("article_body\">" + "<p>"));
		return article;
	}

	static ArticleDetail open(Context app, int nid) throws Exception {
		return openFromHome(HomeTest.launch(app), nid);
	}

	static ScrollWebview web(ArticleDetail article) {
		return article.findViewById(R.id.article_detail_webview);
	}

	@Test
	public void articlePageIsBuiltFromServerAndCachedSummary() throws Exception {
		// This font setting is what the text zoom of 110 asserted below comes from.
		app.setProperty("perf_font", "b");
		MainExpandable home = HomeTest.launch(app);
		ExpandableListView list = home.getExpandableListView();
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
		ArticleDetail article = follow(next(home));
		waitFor(() -> page(web(article)).contains("article_body\"><p>"));

		String page = page(web(article));
		// Image links in the page are built from the configured server address, here the local
		// stub.
		String base = "http://127.0.0.1:" + server.getPort();
		assertTrue(page.contains("<h1>雪落下的声音</h1>"));
		assertTrue(page.contains("id=\"main-image\" src=\"" + base + "/images/main2.png\""));
		assertTrue(page.contains("<div class=\"summary\"><p>今年的第一场雪来得很晚"));
		assertTrue(page.contains("onAuthorClick(2)\" class=\"author\">李静怡</a>"));
		assertTrue(page.contains("onAuthorClick(3)\" class=\"author\">王立群</a>"));
		assertTrue(page.contains("class=\"bimg\" onClick=\"javascript:mWebViewImageListener.onImageClick('" + base
				+ "/images/body1.png')\""));
		assertTrue(page.contains("瑞雪 <a href=\"#\" class=\"button black big\" onClick=\"javascript:mWebViewAnnotationListener.onAnnotationClick(1,'瑞雪')\">*</a>"));
		assertTrue(page.contains("相关文章"));
		assertTrue(page.contains("骑车上班的人"));
		assertTrue(page.contains("夜班公交"));
		assertTrue(page.contains("end_icon.png"));
		assertEquals(110, web(article).getSettings().getTextZoom());

		// the refresh button fetches again
		server.stop();
		// With the server down, a fetch that reaches the network fails inside open with a cause
		// attached, so makeToast picks http_exception_error and not the no-network message.
		article.findViewById(R.id.article_detail_refresh).performClick();
		waitFor(() -> app.getString(R.string.http_exception_error).equals(toast()));

		article.findViewById(R.id.article_detail_back).performClick();
		// Back starts the home screen and finishes the article.
		assertEquals(MainExpandable.class.getName(), next(article).getComponent().getClassName());
		assertTrue(article.isFinishing());
	}

	@Test
	public void favouriteToggleStoresItAndHomeDrawerReloads() throws Exception {
		// The controller is kept so the test can pause and resume home later.
		ActivityController<MainExpandable> homeScreen = Robolectric.buildActivity(MainExpandable.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		MainExpandable home = homeScreen.get();
		// Two groups mean the home list has loaded.
		waitFor(() -> home.getExpandableListView().getExpandableListAdapter().getGroupCount() == 2);
		ArticleDetail article = openFromHome(home, 11);
		ImageView star = article.findViewById(R.id.footer_bookmark);
		// The article is not yet a favourite, so the star starts plain.
		assertEquals(R.drawable.bookmark_normal, shadowOf(star.getBackground()).getCreatedFromResId());

		star.performClick();
		assertEquals(app.getString(R.string.add_to_favourite), toast());
		assertEquals(R.drawable.bookmark_red, shadowOf(star.getBackground()).getCreatedFromResId());
		// The toggle writes the row at once and sets the flag that tells lists to reload.
		assertEquals(1, favRows(11));
		assertTrue(app.alertFav);

		// back on home, the drawer's list shows it
		homeScreen.pause().resume();
		ListView favs = home.findViewById(R.id.fav_list);
		// The count leaves out header rows, so exactly one favourite row is expected.
		waitFor(() -> favs.getCount() - favs.getHeaderViewsCount() == 1);
		assertEquals("年终的账本", ((ArticleSummary) favs.getAdapter().getItem(favs.getHeaderViewsCount())).getTitle());

		star.performClick();
		assertEquals(app.getString(R.string.remove_from_favourite), toast());
		assertEquals(R.drawable.bookmark_normal, shadowOf(star.getBackground()).getCreatedFromResId());
		assertEquals(0, favRows(11));
	}

	private int favRows(int nid) {
		// Counts rows for the nid straight from the fav table, so the check does not depend on any
		// screen.
		Cursor c = new SqlliteUtils(app).select("select count(*) from fav where nid=" + nid);
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void tappedImageOpensInZoomDialogAndTapCloses() throws Exception {
		ArticleDetail article = open(app, 12);
		// The bridge is called directly, standing in for the click the page's onClick would make.
		String url = "http://127.0.0.1:" + server.getPort() + "/images/body1.png";
		this.<OnWebViewImageListener>js(web(article), "mWebViewImageListener").onImageClick(url);
		Intent zoom = next(article);
		assertEquals(url, zoom.getStringExtra("img_url"));

		ImageZoomDialog dialog = follow(zoom);
		ImageView image = dialog.findViewById(R.id.image_zoom_view);
		// The image loads on a background thread and reaches the view through the dialog's
		// Handler, so the test waits for the drawable.
		waitFor(() -> image.getDrawable() != null);
		// A tap on the image finishes the viewer.
		image.performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void tappedAuthorShowsProfileContactsAndArticles() throws Exception {
		ArticleDetail article = open(app, 12);
		this.<OnWebViewAuthorListener>js(web(article), "mWebViewAuthorListener").onAuthorClick(2);
		Author author = follow(next(article));
		assertEquals("李静怡", ((TextView) author.findViewById(R.id.author_name_txt)).getText().toString());
		assertEquals("文化记者，喜欢读书和旅行。",
				((TextView) author.findViewById(R.id.author_desc)).getText().toString().trim());
		ImageView portrait = author.findViewById(R.id.author_portrait);
		// The portrait counts as loaded when its bitmap has the stub image's width.
		waitFor(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 16);

		// email and Weixin; the Weibo "null" gives no row
		ListView contacts = author.findViewById(R.id.contact_list);
		assertEquals(2, contacts.getAdapter().getCount());
		ListView titles = author.findViewById(R.id.author_related_list);
		// Six related titles from the stub data.
		assertEquals(6, titles.getAdapter().getCount());

		// Row 1 is the Weixin contact; confirming the dialog copies its id to the clipboard.
		shadowOf(contacts).performItemClick(1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("lijingyi_wx", clip.getPrimaryClip().getItemAt(0).getText().toString());

		server.stop();
		// getAuthor always refreshes, so with the server stopped the tap fails even though the
		// device is online.
		this.<OnWebViewAuthorListener>js(web(article), "mWebViewAuthorListener").onAuthorClick(1);
		assertEquals("获取作者信息失败,网络故障?", toast());
	}

	@Test
	public void tappedAnnotationShowsItsPartAndTapCloses() throws Exception {
		ArticleDetail article = open(app, 12);
		// Passes the annotation index and the word it belongs to.
		this.<OnWebViewAnnotationListener>js(web(article), "mWebViewAnnotationListener").onAnnotationClick(2, "丰年");
		Annotation anno = follow(next(article));
		assertEquals("第二条注释", ((TextView) anno.findViewById(R.id.annotationView)).getText().toString());
		// The title is the fixed label followed by the word.
		assertEquals("注释 :丰年", ((TextView) anno.findViewById(R.id.annotationTitle)).getText().toString());
		anno.findViewById(R.id.anno_fake).performClick();
		assertTrue(anno.isFinishing());
	}

	@Test
	public void relatedLinksOpenTheirArticleAndBackReturns() throws Exception {
		ArticleDetail article = open(app, 12);
		assertTrue(page(web(article)).contains("mWebViewTitleListener.onTitleClick(3)"));
		// Only the intent's nid is checked; that screen is not started.
		this.<OnWebViewTitleListener>js(web(article), "mWebViewTitleListener").onTitleClick(3);
		assertEquals(3, next(article).getIntExtra("nid", 0));

		// This bridge carries the article to open, 5, and the one to go back to, 12.
		this.<OnWebViewTitleListenerR>js(web(article), "mWebViewTitleListenerR").onTitleClick(5, 12);
		ArticleDetail related = follow(next(article));
		waitFor(() -> page(web(related)).contains("<h1>夜班公交</h1>"));
		related.findViewById(R.id.article_detail_back).performClick();
		Intent back = next(related);
		assertEquals(ArticleDetail.class.getName(), back.getComponent().getClassName());
		// Back from a related article starts the detail for the article it came from, not home.
		assertEquals(12, back.getIntExtra("nid", 0));
		assertNotNull(back);
	}

	@Test
	public void scrollingDownHidesTheBarsAndUpShowsThem() throws Exception {
		ArticleDetail article = open(app, 12);
		ScrollWebview web = web(article);
		View header = article.findViewById(R.id.article_detail_hdr);
		long t = SystemClock.uptimeMillis();
		// a gesture taken over by another view ends in a cancel with no history
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 50, 300, 0));
		// Finger moving up from 400 to 300 scrolls the content down, which hides both bars.
		web.dispatchTouchEvent(drag(t, 400, 300));
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.article_detail_footer).getVisibility());
		// Finger moving down brings the header back.
		web.dispatchTouchEvent(drag(t, 300, 380));
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	/** A finger moving from one height to another, in one event. */
	private static MotionEvent drag(long t, float from, float to) {
		MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, from, 0);
		// addBatch makes the first height a history sample and the second the current position, so
		// one event carries the whole movement.
		move.addBatch(t + 10, 50, to, 1, 1, 0);
		return move;
	}
}
