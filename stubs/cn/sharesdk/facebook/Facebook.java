// Stand-in for the sharing SDK's Facebook platform: only its name, which the share carries as an extra.
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
