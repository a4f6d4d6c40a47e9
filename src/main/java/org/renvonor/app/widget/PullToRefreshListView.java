/*
 * ListView with a header row hidden by negative top padding equal to its measured height.
 * onTouchEvent follows a downward drag that begins while the first visible row is the header, and
 * shows the header by half the finger distance. It moves the state through DONE, PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH; lifting the finger in the release state switches to REFRESHING and calls
 * the listener. The header then stays open until the caller calls onRefreshComplete. The scroll
 * callbacks keep mFirstItemIndex current for the touch handling.
 */
package org.renvonor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表: a ListView whose header row (position 0) is hidden until the list, at its top,
 * is pulled down. Releasing past the header's height calls the OnRefreshListener.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;// 头部隐藏
	private static final int PULL_TO_REFRESH = 1;// 下拉中, 未到刷新距离
	private static final int RELEASE_TO_REFRESH = 2;// 松开即刷新
	private static final int REFRESHING = 3;// 正在加载
	/**
	 * With a 60 px header the finger must travel 120 px before a release refreshes.
	 */
	private static final int RATIO = 2;// finger distance per pixel of header

	private LinearLayout mHeader;
	private TextView mTipsText;
	private TextView mUpdateText;
	private int mHeaderHeight;
	private int mState = DONE;
	private boolean mRecording = false;// 是否记录了下拉起点
	private int mStartY;
	private int mFirstItemIndex = 0;
	private OnRefreshListener mRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Ten density-independent pixels in screen pixels, e.g. 30 at density 3.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mTipsText = new TextView(context);
		mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTipsText.setTextColor(0xFF666666);
		mTipsText.setGravity(Gravity.CENTER);
		mTipsText.setPadding(0, pad, 0, pad / 4);
		mUpdateText = new TextView(context);
		mUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mUpdateText.setTextColor(0xFF999999);
		mUpdateText.setGravity(Gravity.CENTER);
		mUpdateText.setPadding(0, 0, 0, pad);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.addView(mTipsText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeader.addView(mUpdateText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Measured with no limits so the height is known before layout; the hiding padding and the
		// release threshold both depend on it.
		mHeader.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();

		// Added as a row that cannot be selected, so taps on it do nothing.
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
		changeHeaderView(DONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mFirstItemIndex = view.getFirstVisiblePosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if the list was already at its top when the finger went down.
			mRecording = mFirstItemIndex == 0;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during the gesture, the distance is counted from that
			// point, not from where the finger went down.
			if (!mRecording && mFirstItemIndex == 0) {
				// 滚动到顶部后才开始记录
				mRecording = true;
				mStartY = y;
			}
			if (mRecording && mState != REFRESHING) {
				// Trace: header 60, start at 100, finger at 230 gives (130)/2 = 65, so
				// RELEASE_TO_REFRESH and top padding 5.
				int distance = (y - mStartY) / RATIO;
				if (distance > 0) {
					changeHeaderView(distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeader.setPadding(0, distance - mHeaderHeight, 0, 0);
					setSelection(0);// keep the header in view while pulling
				} else if (mState != DONE) {
					changeHeaderView(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never refreshes; only a real finger lift does.
			if (mState == RELEASE_TO_REFRESH && action == MotionEvent.ACTION_UP
					&& mRefreshListener != null) {
				changeHeaderView(REFRESHING);
				mRefreshListener.onRefresh();
			} else if (mState != REFRESHING) {
				changeHeaderView(DONE);
			}
			mRecording = false;
			break;
		}
		// The ListView still gets every event, so ordinary scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/** Sets the header text and padding for the given state. */
	private void changeHeaderView(int state) {
		mState = state;
		switch (state) {
		case DONE:
			mTipsText.setText("下拉刷新");
			// Padding of minus the header's height pushes it fully out of view.
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		case PULL_TO_REFRESH:
			mTipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mTipsText.setText("松开刷新");
			break;
		case REFRESHING:
			mTipsText.setText("正在加载...");
			// Zero padding shows the whole header while the load runs.
			mHeader.setPadding(0, 0, 0, 0);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 刷新完成: shows the given update time and hides the header. */
	public void onRefreshComplete(String update) {
		mUpdateText.setText(update);
		onRefreshComplete();
	}

	/** 刷新完成: hides the header. */
	public void onRefreshComplete() {
		changeHeaderView(DONE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
