/*
 * Callback for a tap on an author, given the author's uid.
 */
package org.renvonor.app.common;

public interface OnWebViewAuthorListener {
	public void onAuthorClick(int uid);
}
