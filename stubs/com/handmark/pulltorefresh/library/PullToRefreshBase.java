// Stand-in for the pull-to-refresh library's base view: a text header above the refreshable view,
// shown while the list is pulled down from its top and kept as "加载中..." while refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean dragging;
	private float startY;
	private int pulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		// pulling from the start is the only mode
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isHeaderShown() {
		return header.getVisibility() == VISIBLE;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - startY > touchSlop && isAtTop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || (ev.getY() - startY > touchSlop && isAtTop());
			if (dragging) {
				pulled = Math.max(0, (int) (ev.getY() - startY));
				showHeader(pulled, pulled > headerHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging && pulled > headerHeight) {
				refreshing = true;
				showHeader(headerHeight, "加载中...");
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				header.setVisibility(GONE);
			}
			dragging = false;
			pulled = 0;
			return true;
		}
		return false;
	}

	private void showHeader(int height, String text) {
		header.setText(text);
		header.getLayoutParams().height = height;
		header.setVisibility(VISIBLE);
		header.requestLayout();
	}

	/** True when the refreshable view shows its first item at the very top. */
	private boolean isAtTop() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			View first = list.getChildAt(0);
			return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
		}
		return !refreshableView.canScrollVertically(-1);
	}
}
