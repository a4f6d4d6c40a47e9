// Stand-in for the sharing SDK's WeChat Moments platform: its name, which the share carries as an
// extra, and its share parameters, which are the plain ones.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
