/*
 * Callback for a tap on an annotation, given its id and text.
 */
package org.renvonor.app.common;

public interface OnWebViewAnnotationListener {
	public void onAnnotationClick(int annotationId, String annotationText);
}
