package org.renvonor.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position to a callback.
 */
public class ScrollWebview extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ScrollWebview(Context context) {
		super(context);
	}

	public ScrollWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(l, t);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	/**
	 * 滚动回调: the new horizontal and vertical scroll position.
	 */
	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
