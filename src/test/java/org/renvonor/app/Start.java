package org.renvonor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;

import java.io.FileOutputStream;

import org.junit.Test;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.ui.MainExpandable;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): the stub content server on this machine, then the launcher's
 * screen; saves target/home.png and prints the groups and titles the home list shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		MainExpandable home = HomeTest.launch(app);
		View screen = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ExpandableListAdapter groups = home.getExpandableListView().getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			System.out.println(groups.getGroup(g) + (home.getExpandableListView().isGroupExpanded(g) ? " (open)" : ""));
			for (int c = 0; c < groups.getChildrenCount(g); c++) {
				System.out.println("  " + ((ArticleSummary) groups.getChild(g, c)).getTitle());
			}
		}
		System.out.println("screenshot: target/home.png");
	}
}
