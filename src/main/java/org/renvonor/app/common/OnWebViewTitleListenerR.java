/*
 * Callback for a tap on a title, given the nid and a position.
 */
package org.renvonor.app.common;

public interface OnWebViewTitleListenerR {
	public void onTitleClick(int nid, int position);
}
