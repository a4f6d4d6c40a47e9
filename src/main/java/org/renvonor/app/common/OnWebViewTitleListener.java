/*
 * Callback for a tap on an article title, given its nid.
 */
package org.renvonor.app.common;

public interface OnWebViewTitleListener {
	public void onTitleClick(int nid);
}
