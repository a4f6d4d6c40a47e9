/*
 * Shows one author's profile from the launching Intent's extras: portrait, name, HTML description,
 * that author's article summaries from the local summary table, and contact rows. onCreate
 * inflates the layout, calls setPortrait to start a background portrait load, then initData fills
 * both lists on the UI thread. The portrait thread returns its result through a Handler, which
 * sets the image or, on failure, shows an error toast and closes the activity.
 */
package org.renvonor.app.ui;

import android.content.ClipboardManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.adapter.ListViewContacts;
import org.renvonor.app.adapter.ListViewTitleAdapter;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.ContactInfo;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.FileUtils;
import org.renvonor.app.common.ImageUtils;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.common.UIHelper;

public class Author extends BaseActivity {
	private SummaryList mTitleRelated;
	private List<ArticleSummary> mTitleRelatedList = new ArrayList<ArticleSummary>();
	private List<ContactInfo> mContactInfo = new ArrayList<ContactInfo>();
	private ListViewContacts mLvContacts;
	private ListViewTitleAdapter mLvTitleAdapter;
	private ListView mTitleList;
	private ListView mContactList;
	private ImageView mPortrait;
	private TextView mUserDesc;
	private TextView mUserName;
	private ImageButton mAuthorBack;
	private ClipboardManager clipboard;
	private Typeface tf;

	@SuppressWarnings("deprecation")
	public void setPortrait(String url) {
		// Created on the UI thread during onCreate, so handleMessage runs there and may touch
		// mPortrait. A result with what 1 but a null bitmap also takes the error path.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					mPortrait.setImageBitmap((Bitmap) msg.obj);
				} else {
					UIHelper.ToastMessage(Author.this, R.string.err_portrait);
					Author.this.finish();
				}
			}
		};
		// extract the first http(s) URL from the given text
		String re1 = ".*?";
		String re2 = "((?:http|https)(?::\\/{2}[\\w]+)(?:[\\/|\\.]?)(?:[^\\s\"]*))";
		Pattern p = Pattern.compile(re1 + re2, Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL);
		Matcher m = p.matcher(url);
		if (m.find()) {
			final String imageUrl = m.group(1);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Bitmap bmp = null;
					String filename = FileUtils.getFileName(imageUrl);
					try {
						// use the cached copy if present, otherwise download and cache it
						String filepath = getFilesDir() + File.separator
								+ filename;
						File file = new File(filepath);
						// The cached file in the app's files directory is named by
						// FileUtils.getFileName(imageUrl). If reading it gives null, the network
						// download below is tried.
						if (file.exists()) {
							bmp = ImageUtils.getBitmap(
									mPortrait.getContext(), filename);
						}

						if (bmp == null) {
							bmp = AppContext.getNetBitmap(imageUrl);
							if (bmp != null) {
								// A failed cache write is only logged; the downloaded bitmap is
								// still sent and shown.
								try {
									ImageUtils.saveImage(
											mPortrait.getContext(),
											filename, bmp);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						msg.what = 1;
						msg.obj = bmp;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mLvTitleAdapter = new ListViewTitleAdapter(Author.this,
				mTitleRelatedList, R.layout.title_listitem);

		SqlliteUtils sqlu = new SqlliteUtils(this);

		// The userUid extra, defaulting to 327, is concatenated into the query; rows come newest
		// first.
		Cursor c = sqlu
				.select("select nid,title,created,useruid,summary,username from summary where useruid="
						+ String.valueOf(getIntent().getIntExtra("userUid",
								327)) + " order by created desc");

		mTitleRelated = new SummaryList();

		while (c.moveToNext()) {
			ArticleSummary as = new ArticleSummary();
			as.setNid(c.getInt(c.getColumnIndex("nid")));
			as.setTitle(c.getString(c.getColumnIndex("title")));
			as.setCreated(c.getString(c.getColumnIndex("created")));
			as.setUseruid(c.getInt(c.getColumnIndex("useruid")));
			as.setUsername(c.getString(c.getColumnIndex("username")));
			as.setSummary(c.getString(c.getColumnIndex("summary")));
			mTitleRelated.AddSummary(as);
		}

		c.close();
		sqlu.close();

		// The list is refilled in place rather than replaced because the adapter built above holds
		// this same list object.
		mTitleRelatedList.clear();

		mTitleRelatedList.addAll(mTitleRelated.getSummaryList());

		mTitleList = (ListView) findViewById(R.id.author_related_list);

		mTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is either the TextView itself or a layout holding article_title; the
				// ArticleSummary is read from that view's tag. A row without a tag does nothing.
				ArticleSummary as;
				if (view instanceof TextView) {
					as = (ArticleSummary) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.article_title);
					as = (ArticleSummary) tv.getTag();
				}

				if (as != null) {
					UIHelper.showArticleDetail(view.getContext(), as);
				}
			}
		});
		mTitleList.setAdapter(mLvTitleAdapter);
		// Called after setAdapter, so the helper sees the filled adapter.
		UIHelper.setListViewHeightBasedOnChildren(mTitleList);

		// A fresh list is made before the contacts adapter is built, and the click listener
		// indexes this same list. Rows go email, WX, Weibo with empty ones skipped, so position 0
		// is WX when there is no email.
		mContactInfo = new ArrayList<ContactInfo>();
		String uemail;
		// The literal string "null" is treated as no value, the same as an empty string.
		if (getIntent().getStringExtra("userEmail").equals("null")) {
			uemail = "";
		} else {
			uemail = getIntent().getStringExtra("userEmail");
		}
		if (!uemail.equals("")) {
			ContactInfo cemail = new ContactInfo();
			cemail.ContactType = 0;
			cemail.ContactTxt = uemail;
			mContactInfo.add(cemail);
		}
		String uWX;
		if (getIntent().getStringExtra("userWeixin").equals("null")) {
			uWX = "";
		} else {
			uWX = getIntent().getStringExtra("userWeixin");
		}
		if (!uWX.equals("")) {
			ContactInfo cWX = new ContactInfo();
			cWX.ContactType = 1;
			cWX.ContactTxt = uWX;
			mContactInfo.add(cWX);
		}
		String uWeibo;
		if (getIntent().getStringExtra("userWeibo").equals("null")) {
			uWeibo = "";
		} else {
			uWeibo = getIntent().getStringExtra("userWeibo");
		}
		if (!uWeibo.equals("")) {
			ContactInfo cWB = new ContactInfo();
			cWB.ContactType = 2;
			cWB.ContactTxt = uWeibo;
			mContactInfo.add(cWB);
		}
		mLvContacts = new ListViewContacts(Author.this, mContactInfo,
				R.layout.contactinfo);
		mContactList = (ListView) findViewById(R.id.contact_list);
		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes mContactInfo directly. ContactType 0, 1 and 2 open
				// the email, WX and WB dialogs; any other type does nothing.
				ContactInfo ci = mContactInfo.get(position);
				if (ci.ContactType == 0) {
					UIHelper.ShowDialog(Author.this, UIHelper.DIALOG_TYPE_EMAIL, ci.ContactTxt);
				} else if (ci.ContactType == 1) {
					UIHelper.ShowDialog(Author.this, UIHelper.DIALOG_TYPE_WX, ci.ContactTxt);
				} else if (ci.ContactType == 2) {
					UIHelper.ShowDialog(Author.this, UIHelper.DIALOG_TYPE_WB, ci.ContactTxt);
				}
			}
		});
		mContactList.setDivider(this.getResources().getDrawable(R.drawable.cut_off_line_avatar));
		mContactList.setAdapter(mLvContacts);
		UIHelper.setListViewHeightBasedOnChildren(mContactList);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIHelper.applySettings(this);
		setContentView(R.layout.author_new);

		mPortrait = ((ImageView) findViewById(R.id.author_portrait));
		// The portrait loads on its own thread while initData runs, so either may finish first.
		setPortrait(getIntent().getStringExtra("userPic"));
		initData();

		mPortrait.setFocusable(true);
		mPortrait.setFocusableInTouchMode(true);
		mPortrait.requestFocus();
		mPortrait.requestFocusFromTouch();
		mUserDesc = (TextView) findViewById(R.id.author_desc);
		mUserDesc
				.setText(Html.fromHtml(getIntent().getStringExtra("userDesc")));
		mUserDesc.setTypeface(tf);
		mUserName = (TextView) findViewById(R.id.author_name_txt);
		mUserName.setText(getIntent().getStringExtra("userName"));
		mUserName.setTypeface(tf);
		mAuthorBack = (ImageButton) findViewById(R.id.article_author_back);
		mAuthorBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button goes to home through UIHelper.showHome rather than simply
				// finishing.
				UIHelper.showHome(Author.this);
			}
		});
	}
}
