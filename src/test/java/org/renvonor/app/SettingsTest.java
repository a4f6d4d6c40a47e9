/*
 * Opens article 12 through ArticleTest.open, then the settings dialog from the article's footer.
 * It checks that each setting is stored in the app's properties and applied to the article
 * underneath. The dark toggle ends both screens and restarts the article with the same nid. The
 * second test stores the properties first and checks that a newly started screen applies them.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;


import org.junit.Test;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.Main;
import org.renvonor.app.ui.SettingDialog;

/**
 * The reading settings, saved and applied to the open article, and applied to each
 * screen that opens.
 */
public class SettingsTest extends AppTest {

	@Test
	public void settingsAreSavedAndAppliedToTheOpenArticle() throws Exception {
		ArticleDetail article = ArticleTest.open(app, 12);
		article.findViewById(R.id.footer_font).performClick();
		SettingDialog settings = follow(next(article));

		// The big font is stored as "b" and sets the web view's text zoom to 110.
		settings.findViewById(R.id.font_big).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("b", app.getProperty("perf_font"));
		assertEquals(110, ArticleTest.web(article).getSettings().getTextZoom());

		SeekBar light = settings.findViewById(R.id.seeklight);
		// The value is saved only when tracking stops, so the listener's stop call follows
		// setProgress. 51 is stored as "51" and becomes a window brightness of 51/255 = 0.2.
		light.setProgress(51);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("51", app.getProperty("perf_brightness"));
		assertEquals(0.2f, article.getWindow().getAttributes().screenBrightness, 0.001f);

		settings.findViewById(R.id.toggle_dark).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals("theme_dark", app.getProperty("perf_theme"));
		assertTrue(article.isFinishing());
		// The restart intent keeps nid 12, and the restarted article loads with the dark theme and
		// the dark stylesheet.
		Intent again = next(article);
		assertEquals(12, again.getIntExtra("nid", 0));
		ArticleDetail dark = follow(again);
		waitFor(() -> page(ArticleTest.web(dark)).contains("<h1>雪落下的声音</h1>"));
		assertTrue(page(ArticleTest.web(dark)).contains("htmlstyle_dark.css"));
		assertEquals(R.style.Theme_Dark, dark.getThemeResId());
	}

	@Test
	public void savedSettingsApplyWhenAScreenOpens() throws Exception {
		// Both properties are stored before the screen starts, so they have to be read during
		// start-up.
		app.setProperty("perf_brightness", "51");
		app.setProperty("perf_theme", "theme_dark");
		Main list = start(Main.class, new Intent(app, Main.class));
		assertEquals(0.2f, list.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.style.Theme_Dark, list.getThemeResId());
	}
}
