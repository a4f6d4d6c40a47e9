/*
 * Opens Search from the loaded home screen's search button and checks empty input, a title hit, a
 * summary-only hit, opening a hit, no hits, and going back. Results come from the summaries that
 * the home load saved.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.MainExpandable;
import org.renvonor.app.ui.Search;

/**
 * Searching the cached summaries from home.
 */
public class SearchTest extends AppTest {

	@Test
	public void searchFindsCachedSummariesAndOpensAHit() throws Exception {
		MainExpandable home = HomeTest.launch(app);
		home.findViewById(R.id.main_head_search).performClick();
		Search search = follow(next(home));
		EditText key = search.findViewById(R.id.search_taget);
		ListView results = search.findViewById(R.id.search_results);

		// Pressing go with an empty key only shows a toast.
		search.findViewById(R.id.search_to_go).performClick();
		assertEquals("没有输入阿", toast());

		// a title, and a word only in a summary
		key.setText("书");
		search.findViewById(R.id.search_to_go).performClick();
		// The first term is expected to give two hits and a toast with the count. The next term is
		// found only in a summary.
		waitFor(() -> results.getCount() == 2);
		assertEquals("找到2篇文章", toast());
		key.setText("豆浆");
		search.findViewById(R.id.search_to_go).performClick();
		waitFor(() -> results.getCount() == 1);

		// Result rows have no header, so position 0 is the single hit, nid 9.
		shadowOf(results).performItemClick(0);
		Intent open = next(search);
		assertEquals(ArticleDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(9, open.getIntExtra("nid", 0));

		key.setText("没有这个词");
		search.findViewById(R.id.search_to_go).performClick();
		waitFor(() -> "没有匹配的结果".equals(toast()));
		assertEquals(0, results.getCount());

		// Back starts the home screen rather than only finishing Search.
		search.findViewById(R.id.article_detail_back).performClick();
		assertEquals(MainExpandable.class.getName(), next(search).getComponent().getClassName());
	}
}
