/*
 * Runs the search screen. A query typed into the input is sent to SearchListAdapter.loadList
 * either by pressing Enter or by tapping the go button, and each result row opens the article it
 * carries. Both paths hide the soft keyboard first, and the button path also refuses empty text
 * with a toast. The back image returns to the home screen.
 */
package org.renvonor.app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.renvonor.app.R;
import org.renvonor.app.adapter.SearchListAdapter;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.UIHelper;

/**
 * The search activity
 */
public class Search extends BaseActivity {
	
	private EditText mTarget;
	private Button mTogo;
	private SearchListAdapter mSearchAdapter;
	private ListView mSearchResult;
	private ImageView mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mBack = (ImageView) findViewById(R.id.article_detail_back);
		
		mTarget = (EditText) findViewById(R.id.search_taget);
		// The input uses a font loaded from the app's assets.
		Typeface tf = Typeface.createFromAsset(getAssets(), "hwxh.ttf");
		mTarget.setTypeface(tf);
		mTarget.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// ENTER
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){ 
					// Only the key-down of Enter with a real key event runs a search. Returning
					// true below consumes every editor action, including those with a null event.
					InputMethodManager in = (InputMethodManager) Search.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mSearchAdapter.loadList(mTarget.getText().toString());
	            }  
	            return true;  
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				UIHelper.showHome(Search.this);
			}
		});
		
		mTogo = (Button) findViewById(R.id.search_to_go);
		
		mTogo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty query shows a toast and loads nothing.
				if (mTarget.getText().toString().equals("")){
					Toast.makeText(Search.this, "没有输入阿", 3).show();
				}else{
					InputMethodManager in = (InputMethodManager) Search.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					mSearchAdapter.loadList(mTarget.getText().toString());
				}
			}
		});
		
		// Search results
		mSearchResult = (ListView) findViewById(R.id.search_results);
		
		// Created after the listeners above that use it. This works because those listeners can
		// only fire once onCreate has returned.
		mSearchAdapter = new SearchListAdapter(this);
		
		mSearchResult.setDivider(getResources().getDrawable(R.drawable.listview_divider_line));
		
		mSearchResult.setAdapter(mSearchAdapter);
		
		mSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ArticleSummary is read from the tag on the result row's title view.
                TextView tv = (TextView) view.findViewById(R.id.summary_listitem_title);
                ArticleSummary oa = (ArticleSummary) tv.getTag();
                UIHelper.showArticleDetail(Search.this, oa);
            }
        });
	}

}
