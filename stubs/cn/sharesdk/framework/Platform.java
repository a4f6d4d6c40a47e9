// Stand-in for the sharing SDK's platform: share() hands the title, text and URL to Android's own
// ACTION_SEND chooser, with the platform name as the "platform" extra.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

public class Platform {
	public static class ShareParams {
		private String title;
		private String text;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}

	private final Context context;
	private final String name;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void share(ShareParams params) {
		String text = params.text == null ? "" : params.text;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, params.url == null ? text : text + " " + params.url);
		send.putExtra("platform", name);
		// callers pass the application context, so the activities need a task of their own
		send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooser = Intent.createChooser(send, params.title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
