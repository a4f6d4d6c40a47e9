// Stand-in for the sharing SDK's one-click share screen: show() shares straight away through the
// chosen platform, which hands it to Android's own ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setSilent(boolean silent) {
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		ShareSDK.getPlatform(context, platform).share(params);
	}
}
