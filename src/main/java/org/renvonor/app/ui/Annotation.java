/*
 * Displays a note's title and text, both read from string extras on the launching intent, in a
 * layout whose background and text colors follow the stored "perf_theme" property; an image view
 * in the layout gets a click listener built by UIHelper for this activity.
 */
package org.renvonor.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.common.UIHelper;

public class Annotation extends BaseActivity {
	private TextView mAnno;
	private TextView mTitle;
	private ImageView mFake;
	private LinearLayout mBG;
	private AppContext appContext;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotation);

		mBG = (LinearLayout) this.findViewById(R.id.anno_bg);
		mAnno = (TextView) this.findViewById(R.id.annotationView);
		mTitle = (TextView) this.findViewById(R.id.annotationTitle);

		// 加载主题
		appContext = (AppContext) getApplication();
		// If no theme property is stored, none of the three views is restyled, so the layout's own
		// background and colors stay.
		if (appContext.containsProperty("perf_theme")) {
			String theme = appContext.getProperty("perf_theme");
			// Any value other than "theme_light" takes the dark branch, which also sets both text
			// views to the same dark color.
			if (theme.equals("theme_light")) {
				mBG.setBackground(this.getResources().getDrawable(R.drawable.notes_background));
			} else {
				mBG.setBackground(this.getResources().getDrawable(R.drawable.notes_background_d));
				mTitle.setTextColor(Color.parseColor("#121213"));
				mAnno.setTextColor(Color.parseColor("#121213"));
			}
		}

		mAnno.setText(getIntent().getStringExtra("anno"));
		mTitle.setText("注释 :" + getIntent().getStringExtra("title"));

		mFake = (ImageView) this.findViewById(R.id.anno_fake);
		mFake.setOnClickListener(UIHelper.finish(this));
	}
}
