// Stand-in for the sharing SDK's WeChat platform: only its name, which the share carries as an extra.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
