package org.renvonor.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.common.UIHelper;

/**
 * 图片查看器: shows the image of the "img_url" extra fitted to the screen; a tap closes it.
 */
public class ImageZoomDialog extends BaseActivity {
	private ImageView mImage;
	private ProgressBar mProgress;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		// the dialog theme would wrap the content; the viewer takes the whole screen
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mImage = (ImageView) findViewById(R.id.image_zoom_view);
		mProgress = (ProgressBar) findViewById(R.id.image_zoom_progress);
		mImage.setOnClickListener(UIHelper.finish(this));
		findViewById(R.id.image_zoom_root).setOnClickListener(UIHelper.finish(this));

		final String imgUrl = getIntent().getStringExtra("img_url");

		// Created on the main thread, so handleMessage may touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing())
					return;
				mProgress.setVisibility(View.GONE);
				if (msg.what == 1 && msg.obj != null) {
					mImage.setImageBitmap((Bitmap) msg.obj);
				} else {
					UIHelper.ToastMessage(ImageZoomDialog.this, R.string.load_error);
					finish();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.what = 1;
					msg.obj = AppContext.getNetBitmap(imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
