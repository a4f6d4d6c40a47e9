/*
 * Drives the home screen that the package's launch intent opens, served by the stub server that
 * AppTest runs, and checks the month-grouped summary list, pull-to-refresh, the side drawer and
 * the crash report dialog. launch and pull are shared helpers that SearchTest and MainListTest
 * reuse. launch follows the launch intent and blocks until the list has loaded. pull builds a
 * complete drag gesture from touch events. Several checks read only the latest toast, so they wait
 * for the expected text before asserting anything that depends on it.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.renvonor.app.adapter.ExpandableSummaryAdapter;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.MainExpandable;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen, its refresh, its drawer and the crash report.
 */
public class HomeTest extends AppTest {

	/** The launcher's screen, loaded. */
	static MainExpandable launch(Context app) throws Exception {
		// The launch intent is expected to resolve to MainExpandable, which is the type that
		// follow is asked to return here.
		MainExpandable home = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ViewSwitcher vs = home.findViewById(R.id.main_summary_list);
		// Child 1 of the switcher is the loaded list, as opposed to the loading page. Waiting for
		// it means callers can read the adapter without racing the first load.
		waitFor(() -> vs.getDisplayedChild() == 1);
		return home;
	}

	/** Drags a view down from its top by the given distance and lets go. */
	static void pull(View view, int distance) {
		// Every event shares the down time t. Moves are spaced 10 ms apart, and the release comes
		// at t+120, after the last move at t+100.
		long t = SystemClock.uptimeMillis();
		// Starting 5 pixels below the view's top edge keeps the touch inside the view.
		float y = 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move adds a tenth of the distance, computed with integer division. For a
			// distance of 400, y runs 45, 85 and so on up to 405.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + distance * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + distance, 0));
	}

	@Test
	public void homeShowsSummariesByMonthWithThisMonthOpen() throws Exception {
		MainExpandable home = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ViewSwitcher vs = home.findViewById(R.id.main_summary_list);
		// the load may end before the screen is up: the loading page is built all the same
		assertTrue(page(home.findViewById(R.id.article_list_webview)).contains("加载中"));
		waitFor(() -> vs.getDisplayedChild() == 1);

		ExpandableListView list = home.getExpandableListView();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Two groups are expected: the current month, then the stub's 2026-11 group.
		assertEquals(2, groups.getGroupCount());
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), groups.getGroup(0));
		assertEquals("2026-11", groups.getGroup(1));
		// The current month's group is expected to hold 6 children, and only that group starts
		// expanded.
		assertEquals(6, groups.getChildrenCount(0));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		assertEquals("获得12篇文章", toast());
		// The first load also saves what it fetched into the local summary table. The count of 12
		// matches the toast.
		Cursor c = new SqlliteUtils(app).select("select count(*) from summary");
		c.moveToFirst();
		assertEquals(12, c.getInt(0));

		// a load that is not a refresh shows no row twice
		((ExpandableSummaryAdapter) groups).loadFromOffset(0, 0);
		// Loading again from offset 0 returns rows the adapter already has. The no-update toast,
		// together with the child count staying at 6, shows that nothing was appended twice.
		waitFor(() -> "暂无更新".equals(toast()));
		assertEquals(6, groups.getChildrenCount(0));

		// accordion: opening the other month closes this one
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void serverDownShowsErrorAndRetryRestartsHome() throws Exception {
		// The server is stopped before launch, so the first load fails to connect rather than
		// getting an HTTP status. That is why the expected toast is the connection-error string.
		server.stop();
		MainExpandable home = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitFor(() -> home.findViewById(R.id.errors_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.article_list_webview).getVisibility());
		assertEquals(app.getString(R.string.http_exception_error), toast());

		// Retry does not reload in place: it finishes this screen and starts a new MainExpandable.
		home.findViewById(R.id.errors_btn).performClick();
		assertTrue(home.isFinishing());
		assertEquals(MainExpandable.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void pullReloadsAllGroupsOfflineSaysSoAndLogoScrollsUp() throws Exception {
		MainExpandable home = launch(app);
		View pullView = home.findViewById(R.id.pull_refresh_expandable_list);
		// A 400-pixel drag is enough to trigger a refresh. Afterwards both groups hold 6 children,
		// so the refresh reloads every group and not just the open one.
		pull(pullView, 400);
		waitFor(() -> "暂无更新".equals(toast()));
		ExpandableListAdapter groups = home.getExpandableListView().getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals(6, groups.getChildrenCount(0));
		assertEquals(6, groups.getChildrenCount(1));

		offline();
		pull(pullView, 400);
		// The no-network toast is asserted without waiting, so the offline check has run by the
		// time pull returns.
		assertEquals("没有网络连接", toast());

		// the logo scrolls back to the top
		ExpandableListView list = home.getExpandableListView();
		// Selecting flat row 7 scrolls the list away from the top. Idling the looper lets that
		// layout pass run.
		list.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		home.findViewById(R.id.main_head_logo).performClick();
		// Idling for two seconds lets the scroll back to the top finish before the first visible
		// position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void drawerListsFavouritesAndCopiesContacts() throws Exception {
		// The favourite is inserted before launch so the drawer's list finds it on its first load.
		new SqlliteUtils(app).insert(5, "末班车上的乘客不多", "夜班公交");
		MainExpandable home = launch(app);
		ListView favs = home.findViewById(R.id.fav_list);
		// getCount includes header rows, so they are subtracted to count favourites only.
		waitFor(() -> favs.getCount() - favs.getHeaderViewsCount() == 1);
		home.findViewById(R.id.main_head_side).performClick();
		// The first favourite sits directly after the header rows, so its position equals the
		// header count.
		shadowOf(favs).performItemClick(favs.getHeaderViewsCount());
		Intent open = next(home);
		assertEquals(ArticleDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("nid", 0));

		home.findViewById(R.id.side_setting).performClick();
		// The settings button flips the drawer's switcher to child 1, which is where the e-mail
		// entry lives.
		assertEquals(1, ((ViewSwitcher) home.findViewById(R.id.side_switcher)).getDisplayedChild());
		home.findViewById(R.id.pop_email).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("contact@mail.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.clip_copied), toast());
	}

	@Test
	public void crashShowsReportThatMailsItAndEndsTheApp() throws Exception {
		MainExpandable home = launch(app);
		// The exception is left uncaught on a background thread. join makes sure it has been
		// thrown before the test waits for the report dialog.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		// The report text is expected to contain the exception's class name and message.
		assertTrue(shadowOf(report).getMessage().toString().contains("IllegalStateException: boom"));

		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive button sends the report through a chooser that wraps a mail intent carrying
		// the exception text, and it ends the screen.
		Intent chooser = next(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		assertTrue(home.isFinishing());
	}
}
