/*
 * Shows a flat list of favourite article summaries loaded in pages from AppContext.getFavList.
 * loadFavList fetches on a new thread and posts the result to a Handler from getLvHandler, which
 * appends the items, advances currentOffset and redraws. A refresh action clears the list first,
 * and the constructor starts with a refresh load of 10 items at offset 0.
 */
package org.renvonor.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppException;
import org.renvonor.app.R;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.UIHelper;

public class FavoriteListAdapter extends BaseAdapter {
	private List<ArticleSummary> articles;
    private Activity activity;
    private Handler listHandler;
    private Typeface tf;
    /**
     * Number of favourites appended so far; it is public so a caller can pass it as the next
     * offset to loadList.
     */
    public int currentOffset;
    
    public FavoriteListAdapter(Activity activity) {
    	this.activity = activity;
    	tf = Typeface.createFromAsset(activity.getAssets(), "hwxh.ttf");
    	currentOffset = 0;
    	articles = new ArrayList<ArticleSummary>();
    	listHandler = this.getLvHandler();
        loadFavList(0, 10, listHandler, UIHelper.LISTVIEW_ACTION_REFRESH);
	}
    
	@Override
	public int getCount() {
        return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void loadList(int offset, int limit, int action) {
		// A new Handler per call binds to the calling thread's Looper, so call this from a thread
		// that has one, normally the UI thread.
		Handler mh = this.getLvHandler();
		loadFavList(offset, limit, mh, action);
	}
	
	private void loadFavList(final int offset, final int limit, final Handler handler, final int action) {
		// action 2 means a full refresh
		if (action == UIHelper.LISTVIEW_ACTION_REFRESH) {
			// A refresh empties the list and resets the offset before the fetch, on the UI thread,
			// so the list is not laid out from a half-cleared list.
			articles.clear();
			currentOffset = 0;
			notifyDataSetChanged();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = action == UIHelper.LISTVIEW_ACTION_REFRESH;
				try {
	                AppContext mcontext = (AppContext)(activity.getApplication());
	                SummaryList list = mcontext.getFavList(offset, limit, isRefresh);
					msg.what = list.getSummaryList().size(); 
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 carries the action back, but the handler reads only what and obj.
				msg.arg1 = action;
				msg.arg2 = UIHelper.LISTVIEW_DATATYPE_SUMMARY;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler getLvHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// An empty page appends nothing. Otherwise currentOffset grows by the number of
				// items added, so a page of 10 moves it from 10 to 20.
				if (msg.what > 0) {
					SummaryList nlist = (SummaryList) msg.obj;
					List<ArticleSummary> summarys = nlist.getSummaryList();
					for (ArticleSummary as : summarys) {
						articles.add(as);
					}
					currentOffset += msg.what;
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					e.makeToast(activity);
				}
				
				// Runs after successes, empty results and errors alike.
				FavoriteListAdapter.this.notifyDataSetChanged();
			}
			
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleSummary as = articles.get(position);
	    LayoutInflater inflater = LayoutInflater.from(activity);
	    // Inflates a fresh row on each call without reusing convertView; the title and the summary
	    // views both carry the summary as their tag.
	    View layout = inflater.inflate(R.layout.fav_listitem, null);

		TextView title = (TextView) layout.findViewById(R.id.fav_listitem_title);				
		title.setTag(as);
		title.setText(as.getTitle());
		title.setTypeface(tf);
		TextView summary = (TextView) layout.findViewById(R.id.fav_listitem_summary);
		summary.setText(as.getSummary().trim());
		summary.setTag(as);
		summary.setTypeface(tf);
		
		return layout;
	}

}
