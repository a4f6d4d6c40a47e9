/*
 * Binds a list of ContactInfo entries to rows that show an icon chosen by contact type and the
 * contact text in the bundled font. getView reuses convertView through a ListItemView holder kept
 * in the row's tag.
 */
package org.renvonor.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.renvonor.app.R;
import org.renvonor.app.bean.ContactInfo;

public class ListViewContacts extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<ContactInfo> listItems;
	private Context context;
	private Typeface tf;
	
	/**
	 * Holder that caches a row's child views, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ListItemView {
		public ImageView clogo;
		public TextView ctxt;
		public ImageView cadd;
	}

	public ListViewContacts(Context context, List<ContactInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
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
            // Inflates the contactinfo layout and sets the text font once for each newly created
            // row.
            convertView = listContainer.inflate(R.layout.contactinfo, null);
            listItemView = new ListItemView();
            listItemView.clogo = (ImageView) convertView.findViewById(R.id.ctype_logo);
            listItemView.ctxt = (TextView) convertView.findViewById(R.id.ctxt);
            listItemView.ctxt.setTypeface(tf);
            listItemView.cadd = (ImageView) convertView.findViewById(R.id.cbtn);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }
        ContactInfo ci = listItems.get(position);
        // Types 0, 1 and 2 pick the mail, weixin and weibo icons. Any other type sets no image, so
        // a reused row keeps the icon it showed before.
        if (ci.ContactType == 0) {
        	listItemView.clogo.setImageResource(R.drawable.mail);
        } else if (ci.ContactType == 1) {
        	listItemView.clogo.setImageResource(R.drawable.weixin);
        } else if (ci.ContactType == 2) {
        	listItemView.clogo.setImageResource(R.drawable.weibo);
        }
        // Set on every call; for a newly inflated row this is what stores the holder for later
        // reuse.
        convertView.setTag(listItemView);
        
        //set content
        listItemView.ctxt.setText(ci.ContactTxt);
        
		return convertView;
	}

}
