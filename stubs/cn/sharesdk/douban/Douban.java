// Stand-in for the sharing SDK's Douban platform: only its name, which the share carries as an extra.
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}
