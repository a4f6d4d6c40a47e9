// Stand-in for the sharing SDK's share helper; the app only constructs it.
package cn.sharesdk.onekeyshare;

public class ShareCore {
	public ShareCore() {
	}
}
