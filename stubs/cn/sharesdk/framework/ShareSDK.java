// Stand-in for the sharing SDK's entry point: no set-up is needed, and a platform is only a name
// whose shares go to Android's own ACTION_SEND chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
