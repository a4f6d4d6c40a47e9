/*
 * Feeds an expandable list of article summaries grouped by taxonomy: group holds the group keys in
 * order, and child maps each key to its summaries. The constructor and loadFromOffset both call
 * loadSummaryList, which fetches summaries on a background thread, inserts rows not yet in the
 * local SQLite summary table, and posts a Message to a Handler created on the calling thread. That
 * handler merges the summaries into group and child, advances currentOffset, expands the group
 * named after the current year-month and ends the pull-to-refresh state. group and child are
 * changed only on the Handler's thread and by the refresh reset, which happens before the thread
 * starts.
 */
package org.renvonor.app.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppException;
import org.renvonor.app.R;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.common.UIHelper;
import org.renvonor.app.ui.MainExpandable;

public class ExpandableSummaryAdapter extends BaseExpandableListAdapter {
	Activity activity;
	/**
	 * Running total of new summaries reported by finished loads; a full refresh sets it back to 0.
	 */
	public int currentOffset;
	/**
	 * Group keys in insertion order; an index into this list is the group position.
	 */
	private List<String> group;
	/**
	 * Children per group key; addInfo creates a key's list at the same time it adds the key to
	 * group.
	 */
	private Map<String, List<ArticleSummary>> child;
	private Handler loadSummaryListHandler;
	private Typeface tf;
	private PullToRefreshExpandableListView listView;
	
	public ExpandableSummaryAdapter(Activity activity, PullToRefreshExpandableListView listView) {
		this.activity = activity;
		this.listView = listView;
		currentOffset = 0;
		// Loads the font asset once per adapter and applies it to every title, date and summary
		// view built below.
		tf = Typeface.createFromAsset(activity.getAssets(), "hwxh.ttf");
		initialData();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = group.get(groupPosition);
		// A group added through addInfo always has a list here, so a valid position finds its
		// children.
		return child.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String key = group.get(groupPosition);
		
		final ArticleSummary as = child.get(key).get(childPosition);
	    LayoutInflater inflater = LayoutInflater.from(activity);
	    // Inflates a new row on every call instead of reusing convertView, so each row gets its
	    // own click listeners bound to its own summary.
	    View layout = inflater.inflate(R.layout.expandable_item, null);

		TextView title = (TextView) layout.findViewById(R.id.article_title);				
		title.setText(as.getTitle());
		title.setTag(as);
		title.setTypeface(tf);
		// Expects created as year-month-day, then 'T' and a time: for "2014-03-05T10:20:00", dd[2]
		// is "05T10:20:00", dt[0] is "05" and the date shows "03-05". A value with fewer than two
		// hyphens throws ArrayIndexOutOfBoundsException.
		String[] dd = as.getCreated().split("-");
		TextView created = (TextView) layout.findViewById(R.id.article_date);
		String[] dt = dd[2].split("T");
		created.setText(dd[1] + "-" + dt[0]);
		created.setTypeface(tf);
		TextView summary = (TextView) layout.findViewById(R.id.article_summary);
		summary.setText(as.getSummary().trim());
		summary.setTypeface(tf);
		// Both the summary and the title open the detail screen for the summary captured in as.
		summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showArticleDetail(v.getContext(), as);
			}
		});
		
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showArticleDetail(v.getContext(), as);
			}
		});
		
		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = group.get(groupPosition);
		return child.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String key = group.get(groupPosition);
	    LayoutInflater inflater = LayoutInflater.from(activity);
	    View layout = inflater.inflate(R.layout.expand_group, null);
	    TextView title= (TextView)layout.findViewById(R.id.group_title);
	    title.setText(key);
	    title.setTypeface(tf);
	    ImageView indicator=(ImageView)layout.findViewById(R.id.group_indicator);
	    // Picks the indicator drawable from the isExpanded flag the list passes in for this draw.
	    if (isExpanded) {
	        indicator.setBackgroundResource(R.drawable.expand_open);
	    } else {
	        indicator.setBackgroundResource(R.drawable.expand_close);
	    }
	    return layout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Called from the constructor, so group, child and the handler exist before the list asks for
	 * any counts.
	 */
	public void initialData() {
		group = new ArrayList<String>();
		child = new HashMap<String, List<ArticleSummary>>();
		loadSummaryListHandler = this.getLvHandler();
		loadSummaryList(0, 10, loadSummaryListHandler, 0);
	}
	
	public void addGroup(String taxonomy) {
		// The linear scan keeps keys unique, and a taxonomy that is already present keeps its
		// original position.
		boolean isExists = false;
		for (int i = 0; i < group.size(); i++) {
			if (group.get(i).equals(taxonomy)) {
				isExists = true;
			}
		}
		if (!isExists) {
			group.add(taxonomy);
		}
	}
	
	private Handler getLvHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Assumes the adapter was built with a MainExpandable activity; any other Activity
				// makes this cast throw.
				MainExpandable mm = (MainExpandable)activity;
				
				// A what of 0 or more comes with a SummaryList and the count of new rows; -1 comes
				// with the AppException.
				if (msg.what >= 0) {
					SummaryList nlist = (SummaryList) msg.obj;
					List<ArticleSummary> summarys = nlist.getSummaryList();
					for (ArticleSummary as : summarys) {
						// A summary already shown in its group is not added again. currentOffset
						// and the toast use only the new-row count.
						boolean b = false;
						if (child.containsKey(as.getTaxonomy())) {
							for (ArticleSummary as2 : child.get(as.getTaxonomy())) {
								if (as2.getNid() == as.getNid()) {
									b = true;
									break;
								}
							}
						}
						if (!b)
							addInfo(as.getTaxonomy(), as);
					}
					// Adds the count of rows newly stored in SQLite, not the number merged here:
					// 10 fetched with 3 new adds 3.
					currentOffset += msg.what;
					if (msg.what > 0) {
						Toast.makeText(activity, "获得" + msg.what + "篇文章", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "暂无更新", Toast.LENGTH_SHORT).show();
					}
					ExpandableSummaryAdapter.this.notifyDataSetChanged();
					Date cDate = new Date();
					// The group whose key equals the current "yyyy-MM", for example "2014-03", is
					// expanded and its position is stored in expandFlag. Every other group is
					// collapsed.
					String grp = new SimpleDateFormat("yyyy-MM").format(cDate);
					for (int i = 0; i < group.size(); i++) {
						if (group.get(i).equals(grp)) {
							listView.getRefreshableView().expandGroup(i);
							mm.expandFlag = i;
						} else {
							listView.getRefreshableView().collapseGroup(i);
						}
					}
					mm.cancelLoading();
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					e.makeToast(activity);
					mm.errorLoading();
				}
				
				// Runs after every message, including errors, so the pull-to-refresh indicator
				// stops.
				listView.onRefreshComplete();
				
			}
			
		};
	}
	
	// Load more
	public void loadFromOffset(int offset, int action) {
		// Each load gets a new Handler bound to the calling thread's Looper, so this must be
		// called from a thread that has one, normally the UI thread.
		loadSummaryListHandler = this.getLvHandler();
		loadSummaryList(offset, 10, loadSummaryListHandler, action);
	}
	
	private void loadSummaryList(final int offset, final int limit, final Handler handler, final int action) {
		// action 2 means a full refresh
		if (action == UIHelper.LISTVIEW_ACTION_REFRESH) {
			// A full refresh empties all groups and resets the offset before fetching, on the UI
			// thread, so the list is not laid out from half-cleared groups.
			group.clear();
			child.clear();
			currentOffset = 0;
			notifyDataSetChanged();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = action == UIHelper.LISTVIEW_ACTION_REFRESH;
				try {
					AppContext appContext = (AppContext) activity.getApplicationContext();
					SummaryList list = appContext.getSummaryList(0, 0, isRefresh);
					// what starts as the fetched size and, when that size is nonzero, is replaced
					// by the number of rows newly inserted into SQLite.
					msg.what = list.getSummaryList().size(); 
					msg.obj = list;
					
					int newCnt = 0;
					// storage to sqlite
					if (msg.what > 0) {
						SqlliteUtils sqlu = new SqlliteUtils(activity);
						final List<ArticleSummary> summarys = list.getSummaryList();
						for (ArticleSummary as : summarys) {
							try {
								// Looks up each nid as an escaped literal. When no row comes back,
								// the summary is new, so it is counted and inserted.
								String sql = "select nid from summary where nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(as.getNid()));
								Cursor c = sqlu.select(sql);
								if (! c.moveToNext()) {
									newCnt++;
									sqlu.insertSummary(as.getNid(), as.getTitle(), as.getSummary(), 
											as.getUseruid(), as.getCreated(), as.getChanged(), 
											as.getUsername(), as.getTaxonomy());
								}
								c.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						sqlu.close();
						msg.what = newCnt;
					}
					
				} catch (AppException e) {
					e.printStackTrace();
					// A failed fetch becomes what = -1 with the exception in obj; the handler
					// shows it as a toast and calls errorLoading.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = offset;
				msg.arg2 = UIHelper.LISTVIEW_DATATYPE_SUMMARY;

				// Posts back to the Handler's thread, so adapter state and views are touched only
				// there.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void addInfo(String taxonomy, ArticleSummary as) {
		// Registers the group first so that group and child stay in step, then appends the summary
		// to its taxonomy's list, creating the list on first use.
		addGroup(taxonomy);
		if (child.containsKey(taxonomy)) {
			child.get(taxonomy).add(as);
		} else {
			List<ArticleSummary> newChildren = new ArrayList<ArticleSummary>();
			newChildren.add(as);
			child.put(taxonomy, newChildren);
		}
    }

}
