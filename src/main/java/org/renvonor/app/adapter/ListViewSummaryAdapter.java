/*
 * Binds article summaries to rows of the layout passed in, filling the title, the summary and a
 * created time formatted by StringUtils.friendly_time. Row views are reused through a ListItemView
 * holder kept in each row's tag.
 */
package org.renvonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvonor.app.R;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.StringUtils;

public class ListViewSummaryAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<ArticleSummary> listItems;
	private Context context;
	
	/**
	 * Holder for the three text views, looked up once when a row is first inflated.
	 */
	static class ListItemView {
		public TextView title;
		public TextView summary;
		public TextView created;
	}

	public ListViewSummaryAdapter(Context context, List<ArticleSummary> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
        if (convertView == null) {
            // The given layout must contain the three summary_listitem ids; findViewById returns
            // null for a missing one, and the setText calls below would then throw.
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.title = (TextView) convertView.findViewById(R.id.summary_listitem_title);
            listItemView.summary = (TextView) convertView.findViewById(R.id.summary_listitem_summary);
            listItemView.created = (TextView) convertView.findViewById(R.id.summary_listitem_created);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }
        ArticleSummary as = listItems.get(position);
        listItemView.title.setText(as.getTitle());
        // Stores the summary as the title's tag, replacing the one from any earlier use of the
        // row.
        listItemView.title.setTag(as);
        listItemView.summary.setText(as.getSummary());
        // Passes the raw created string to friendly_time on every bind, so a reused row always
        // shows the current item's time.
        listItemView.created.setText(StringUtils.friendly_time(as.getCreated()));
        
		
		return convertView;
	}

}
