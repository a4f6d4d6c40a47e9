// Stand-in for the sharing SDK's Tencent Weibo platform: only its name, which the share carries as an extra.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
