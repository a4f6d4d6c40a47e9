// Stand-in for the sharing SDK's Renren platform: only its name, which the share carries as an extra.
package cn.sharesdk.renren;

public class Renren {
	public static final String NAME = "Renren";
}
