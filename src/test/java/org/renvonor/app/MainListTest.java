/*
 * Runs the flat list screen Main against the stub feed extended by 13 older summaries. The
 * resulting 25 summaries arrive as pages of 10, 10 and 5. Twenty-five favourites are seeded as
 * well, so the drawer's favourites list pages the same way. rows counts data rows only.
 * scrollToFooter stands in for the user reaching the end of a list. The single test takes its
 * steps in order, each one relying on the screen the previous step left behind.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.Main;
import org.renvonor.app.widget.PullToRefreshListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The flat list screen, its pages, its refresh, its drawer of favourites and its theme
 * restart.
 */
public class MainListTest extends AppTest {

	private static int rows(ListView list) {
		// getCount includes header and footer views, so both are subtracted to leave only the data
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void scrollToFooter(ListView list) {
		// A 20000-pixel tall layout puts every row, footer included, in view. The idle
		// scroll-state event that follows is what makes the listener load the next page.
		list.layout(0, 0, 480, 20000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Serves the stub data with 13 older summaries more: three pages of ten. */
	private void serveOlderSummaries() throws Exception {
		// Each copy of the first summary gets a new nid from 101 to 113 and a 2025-01 date. That
		// makes the copies older than every stub summary, so they come last in paging.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		JSONArray summaries = data.getJSONArray("summaries");
		for (int nid = 101; nid <= 113; nid++) {
			summaries.put(new JSONObject(summaries.getJSONObject(0).toString()).put("nid", nid)
					.put("created", "2025-01-01T09:00:00").put("taxonomy", "2025-01"));
		}
		File file = new File("target/older/data.json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The default server is stopped before the rewritten file is served in its place.
		server.stop();
		serve(file);
	}

	@Test
	public void flatListPagesRefreshesAndOpensDrawer() throws Exception {
		serveOlderSummaries();
		SqlliteUtils db = new SqlliteUtils(app);
		for (int nid = 1; nid <= 25; nid++) {
			db.insert(nid, "摘要" + nid, "收藏" + nid);
		}
		ActivityController<Main> screen = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
		Main main = screen.get();
		PullToRefreshListView list = main.findViewById(R.id.summary_list);
		// The first page holds 10 of the 25 summaries.
		waitFor(() -> rows(list) == 10);
		assertTrue(list.getHeight() > 0);

		// the footer in view loads the next page, each page once
		scrollToFooter(list);
		waitFor(() -> rows(list) == 20);
		scrollToFooter(list);
		// The third page holds only the 5 remaining summaries. Waiting for exactly 25 confirms
		// that no page was loaded twice.
		waitFor(() -> rows(list) == 25);

		HomeTest.pull(list, 400);
		waitFor(() -> app.getString(R.string.no_update).equals(toast()));

		// The expected nid of 12 shows that position 1 lands on the newest summary, the first row
		// after the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent open = next(main);
		assertEquals(ArticleDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(12, open.getIntExtra("nid", 0));

		main.findViewById(R.id.main_head_side).performClick();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// the host draws no frames here: step the drawer's slide as drawing would
		for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		ListView favs = main.findViewById(R.id.fav_list);
		waitFor(() -> rows(favs) == 10);
		scrollToFooter(favs);
		waitFor(() -> rows(favs) == 20);
		scrollToFooter(favs);
		waitFor(() -> rows(favs) == 25);

		// Changing the theme property and then pausing and resuming makes the screen finish and
		// start a new Main.
		app.setProperty("perf_theme", "theme_dark");
		screen.pause().resume();
		assertTrue(main.isFinishing());
		assertEquals(Main.class.getName(), next(main).getComponent().getClassName());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
