/*
 * Callback for a tap on an image, given its URL.
 */
package org.renvonor.app.common;

public interface OnWebViewImageListener {
	public void onImageClick(String url);
}
