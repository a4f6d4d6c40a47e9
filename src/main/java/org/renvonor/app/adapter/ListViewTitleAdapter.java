/*
 * Binds article summaries to rows of the expandable_item layout, showing the title, the summary
 * and a month-day date in the bundled font. A ListItemView holder is stored in each row's tag, so
 * the view lookups and font setup run only when a row is first inflated.
 */
package org.renvonor.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvonor.app.R;
import org.renvonor.app.bean.ArticleSummary;

public class ListViewTitleAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<ArticleSummary> listItems;
	private Context context;
	private Typeface tf;
	
	/**
	 * Holder for the title, summary and date views of one row.
	 */
	static class ListItemView {
		public TextView title;
		public TextView summary;
		public TextView created;
	}

	public ListViewTitleAdapter(Context context, List<ArticleSummary> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		// Loads the font asset once per adapter; it is applied to all three text views of every
		// new row.
		tf = Typeface.createFromAsset(context.getAssets(), "hwxh.ttf");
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
            // Inflates expandable_item whatever resource the constructor was given, and sets the
            // font on the three views only for a newly created row.
            convertView = listContainer.inflate(R.layout.expandable_item, null);
            listItemView = new ListItemView();
            listItemView.title = (TextView) convertView.findViewById(R.id.article_title);
            listItemView.title.setTypeface(tf);
            listItemView.summary = (TextView) convertView.findViewById(R.id.article_summary);
            listItemView.summary.setTypeface(tf);
            listItemView.created = (TextView) convertView.findViewById(R.id.article_date);
            listItemView.created.setTypeface(tf);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }
        ArticleSummary as = listItems.get(position);
        listItemView.title.setText(as.getTitle());
        listItemView.title.setTag(as);
        listItemView.summary.setText(as.getSummary());
        // The title and the summary both carry the current summary as their tag, replacing the
        // values left from any earlier use of the row.
        listItemView.summary.setTag(as);
        // Same split as in the expandable list: "2014-03-05T10:20:00" shows "03-05", and a value
        // with fewer than two hyphens throws ArrayIndexOutOfBoundsException.
        String[] dd = as.getCreated().split("-");
        String[] dt = dd[2].split("T");
        listItemView.created.setText(dd[1] + "-" + dt[0]);
        // Sets the same font again on the date view, which already got it when the row was
        // inflated.
        listItemView.created.setTypeface(tf);
        
		return convertView;
	}

}
