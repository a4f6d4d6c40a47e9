// Stand-in for the sharing SDK's Sina Weibo platform: only its name, which the share carries as an extra.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
