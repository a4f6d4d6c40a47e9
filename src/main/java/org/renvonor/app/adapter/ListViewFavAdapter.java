/*
 * Binds article summaries to rows of the layout given to the constructor, showing each title and
 * summary. A ListItemView holder is stored in each row's tag, so a reused row skips the view
 * lookups.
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

public class ListViewFavAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<ArticleSummary> listItems;
	private Context context;
	
	/**
	 * Holder for the three text views, found once for each inflated row.
	 */
	static class ListItemView {
		public TextView title;
		public TextView summary;
		public TextView created;
	}

	public ListViewFavAdapter(Context context, List<ArticleSummary> data, int resource) {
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
            // The given layout must contain fav_listitem_title, fav_listitem_summary and
            // fav_listitem_created; otherwise findViewById returns null for them and the setText
            // calls below throw.
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.title = (TextView) convertView.findViewById(R.id.fav_listitem_title);
            listItemView.summary = (TextView) convertView.findViewById(R.id.fav_listitem_summary);
            listItemView.created = (TextView) convertView.findViewById(R.id.fav_listitem_created);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }
        ArticleSummary as = listItems.get(position);
        listItemView.title.setText(as.getTitle());
        // Stores the summary as the title's tag, replacing whatever summary a reused row held
        // before.
        listItemView.title.setTag(as);
        listItemView.summary.setText(as.getSummary());
		
		return convertView;
	}

}
