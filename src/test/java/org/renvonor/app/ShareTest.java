/*
 * Opens ShareDialog from an article's forward button and checks the share flow. The dialog saves
 * the article's main image under the save path before its background shows. A platform button
 * sends an ACTION_SEND wrapped in a chooser, naming the platform in an extra, and closes the
 * dialog. An article with no image closes with a toast. The last test builds the dialog straight
 * from parsed beans to check the 140-character post.
 */
package org.renvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;


import org.junit.Test;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.ShareDialog;

/**
 * Sharing an article through the sharing SDK.
 */
public class ShareTest extends AppTest {

	private ShareDialog share(int nid) throws Exception {
		ArticleDetail article = ArticleTest.open(app, nid);
		article.findViewById(R.id.footer_forward).performClick();
		// The dialog is the screen started by the article's forward button.
		return follow(next(article));
	}

	@Test
	public void shareFetchesMainImageThenHandsThePostToTheSdk() throws Exception {
		ShareDialog dialog = share(12);
		// The background shows only after the image has been saved as the nid followed by
		// _mainimg.jpg.
		waitFor(() -> dialog.findViewById(R.id.share_bg).getVisibility() == View.VISIBLE);
		assertTrue(new File(app.getSaveImagePath() + "12_mainimg.jpg").exists());

		dialog.findViewById(R.id.share_weibo).performClick();
		assertTrue(dialog.isFinishing());
		// The send is read from the application's started activities, not from the dialog's.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("雪落下的声音", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The post text starts with what doWeibo builds, and the platform extra names the Weibo
		// platform.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(dialog.doWeibo()));
		assertEquals("SinaWeibo", send.getStringExtra("platform"));
	}

	@Test
	public void articleWithoutImageClosesWithToast() throws Exception {
		ShareDialog dialog = share(9);
		// Nid 9 is expected to have no main image, so the dialog ends without waiting for any
		// click.
		waitFor(() -> dialog.isFinishing());
		assertEquals("获取图片失败", toast());
	}

	/** An article as the server sends it: no Weibo name, so the post names the author. */
	static final String ARTICLE_JSON = "[{\"nid\":12,\"body\":\"<p>正文</p>\",\"related\":\"null\",\"annotation\":\"\","
			+ "\"useruid\":2,\"username\":\"李静怡\",\"usersignature\":\"\",\"userpictuer\":\"\",\"email\":\"\","
			+ "\"weibo\":\"null\",\"userweixin\":\"\",\"authorid\":null,\"authorname\":\"\"}]";

	@Test
	public void weiboPostIsCutTo140Characters() throws Exception {
		Article article = new Article();
		article.parseJSON(ARTICLE_JSON);
		ArticleSummary summary = new ArticleSummary();
		summary.setNid(12);
		summary.setTitle("雪落下的声音");
		summary.setSummary("今年的第一场雪来得很晚。");
		Intent intent = new Intent(app, ShareDialog.class).putExtra("article", article);
		String post = start(ShareDialog.class, intent.putExtra("summary", summary)).doWeibo();
		// The post is the title in brackets, then the summary, then the author's name, the share
		// URL and the nid.
		String suffix = "作者:李静怡 " + ShareDialog.SHARE_URL + "12";
		assertEquals("【雪落下的声音】今年的第一场雪来得很晚。" + suffix, post);

		// A 200-character summary is cut so the whole post is exactly 140 characters. The summary
		// is shortened and ends in "...", and the author and link suffix stays whole.
		summary.setSummary(new String(new char[200]).replace('\0', '长'));
		post = start(ShareDialog.class, intent.putExtra("summary", summary)).doWeibo();
		assertEquals(140, post.length());
		assertTrue(post.endsWith("长长..." + suffix));
	}
}
