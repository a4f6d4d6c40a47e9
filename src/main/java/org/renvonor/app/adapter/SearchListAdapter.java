/*
 * Backs a list view with article summaries found by a keyword search. loadList stores the key and
 * calls Search, which empties the list at once and then fetches results on a worker thread through
 * the application's AppContext. The worker posts one Message to a Handler built by getLvHandler,
 * which appends the summaries, raises currentOffset, shows a toast and refreshes the view. getView
 * renders each row with a font loaded once from assets.
 */
package org.renvonor.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppException;
import org.renvonor.app.R;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.UIHelper;

public class SearchListAdapter extends BaseAdapter {

	private List<ArticleSummary> articles;
	private Activity activity;
	private Handler listHandler;
	/**
	 * Running total of summaries received, e.g. 0 before any result and 4 after a search that
	 * returns four.
	 */
	public int currentOffset;
	private String key;
	private Typeface tf;

	public SearchListAdapter(Activity a) {
		this.activity = a;
		currentOffset = 0;
		articles = new ArrayList<ArticleSummary>();
		listHandler = this.getLvHandler();
		 // Loaded once here and reused for the title and summary of every row built in getView.
		 tf = Typeface.createFromAsset(
		 this.activity.getAssets(), "hwxh.ttf");
	}

	public int getCount() {
		return articles.size();
	}

	public Object getItem(int position) {
		return articles.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void loadList(String Key) {
		// A Handler built with no Looper binds to the calling thread, so loadList must run on a
		// thread with a Looper, normally the UI thread, for results to be handled there.
		Handler mh = this.getLvHandler();
		this.key=Key;
		Search(Key, mh);
	}

	private void Search(final String Key, final Handler handler) {

		// Clearing and notifying before the thread starts removes old results from view while the
		// new search runs.
		articles.clear();
		notifyDataSetChanged();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext mcontext = (AppContext) activity
							.getApplication();
					SummaryList list = mcontext.getSearchList(Key);
					// what carries the result count, so zero means no matches and -1 below marks a
					// failure.
					msg.what = list.getSummaryList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = 3;
				msg.arg2 = UIHelper.LISTVIEW_DATATYPE_SUMMARY;
				// Both the success path and the AppException path send exactly one message.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A positive count appends the results, -1 shows the exception's own toast, and
				// any other value, in practice zero, shows the no-match toast.
				if (msg.what > 0) {
					SummaryList nlist = (SummaryList) msg.obj;
					for (ArticleSummary as1 : nlist.getSummaryList()) {
						articles.add(as1);
					}
					currentOffset += msg.what;
					Toast.makeText(activity, "找到" + msg.what + "篇文章",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {

					((AppException) msg.obj).makeToast(activity);
				} else {
					Toast.makeText(activity, "没有匹配的结果",
							5).show();
				}
				// The refresh runs in every branch, so the list view matches articles after any
				// outcome.
				notifyDataSetChanged();
			}
		};
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleSummary as = articles.get(position);
		LayoutInflater listContainer = LayoutInflater.from(activity);
		View layout = listContainer.inflate(R.layout.summary_listitem, null);
		TextView title = (TextView) layout
				.findViewById(R.id.summary_listitem_title);
		// Both text views carry the summary as their tag, so code holding either view can get the
		// row's data back with getTag.
		title.setTag(as);
		title.setText(as.getTitle());
		title.setTypeface(tf);
		TextView summary = (TextView) layout
				.findViewById(R.id.summary_listitem_summary);
		// getSummary must not return null here, because the text is trimmed before it is shown.
		summary.setText(as.getSummary().trim());
		summary.setTag(as);
		summary.setTypeface(tf);


		return layout;
	}

	/**
	 * Colors only the first occurrence of Key, white text on red; e.g. result "abcde" and Key "cd"
	 * give start 2 and end 4, which spans "cd". If Key is absent, indexOf gives -1 and the text
	 * comes back unstyled.
	 */
	private SpannableStringBuilder getHighLight(String result, String Key) {
		int start = result.indexOf(Key);
		int end = start + Key.length();
		SpannableStringBuilder style = new SpannableStringBuilder(result);
		if (start >= 0) {
			style.setSpan(new BackgroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

}
