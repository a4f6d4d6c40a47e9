/*
 * Main activity showing two paged article lists: the summary list in the main area and the
 * favourites list in a side drawer. Each list is wired to an adapter, a footer and a Handler;
 * loads run on a background Thread that posts a Message whose what is the item count (or -1 on
 * error), obj the SummaryList or AppException, arg1 the action and arg2 the data type. The Handler
 * then merges the data on the UI thread through handleLvData or handleFavLVData and sets the
 * list's tag to a paging state. The next scroll-to-end load is gated on that tag.
 */
package org.renvonor.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppException;
import org.renvonor.app.R;
import org.renvonor.app.adapter.ListViewFavAdapter;
import org.renvonor.app.adapter.ListViewSummaryAdapter;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.bean.SummaryList;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.common.StringUtils;
import org.renvonor.app.common.UIHelper;
import org.renvonor.app.widget.PullToRefreshListView;

public class Main extends BaseActivity {
	private ImageButton mHead_side;
	private ProgressBar mHeadProgress;
	private DrawerLayout mDrawerLayout;
	
	private AppContext appContext;// 全局Context
	/**
	 * Running total of items returned by the server, not the size of lvSummaryData; a scroll load
	 * uses it as the next offset. Duplicates dropped while merging still count here.
	 */
	private int lvSummaryDataCount = 0;
	private PullToRefreshListView lvSummary;
	private ListViewSummaryAdapter lvSummaryAdapter;
	private List<ArticleSummary> lvSummaryData = new ArrayList<ArticleSummary>();
	private View lvSummary_footer;
	private TextView lvSummary_foot_more;
	private ProgressBar lvSummary_foot_progress;
	/**
	 * Created in initSummaryListViewData on the UI thread, so handleMessage runs there and list
	 * mutations stay on that thread even though loads run on worker threads.
	 */
	private Handler lvSummaryHandler;

	private int currentOffset = 0;
	// fav items
	private int lvFavDataCount = 0;
	private PullToRefreshListView lvFav;
	private ListViewFavAdapter lvFavAdapter;
	private List<ArticleSummary> lvFavData = new ArrayList<ArticleSummary>();
	private View lvFav_footer;
	private TextView lvFav_foot_more;
	private ProgressBar lvFav_foot_progress;
	/**
	 * Only assigned when the side button is clicked (initFavListViewData), so it stays null until
	 * the drawer has been opened once.
	 */
	private Handler lvFavHandler;

	private int currentFavOffset = 0;
	
	/**
	 * Theme value captured in onCreate; onResume compares it with the stored property to detect a
	 * theme change made elsewhere.
	 */
	private String mCurrentTheme;

	@Override  
	public void onResume(){ 
		// A changed theme restarts the activity, since applySettings runs only in onCreate before
		// the layout is inflated.
		if( !mCurrentTheme.equals(appContext.getProperty("perf_theme"))){
			// Cleared before finishing so the favourites reload below is skipped for this
			// instance; the restarted activity starts fresh.
			appContext.alertFav = false;
			finish();  
			Intent intent = new Intent(this,Main.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// The flag is set outside this class; when set, the favourites list is reloaded from
		// offset 0 as a refresh and the flag is consumed.
		if (appContext.alertFav) {
			// 2 = 刷新
			loadFavList(0,10,lvFavHandler,UIHelper.LISTVIEW_ACTION_REFRESH);
			appContext.alertFav = false;
		}
	      super.onResume();  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		UIHelper.applySettings(this);
		setContentView(R.layout.main);
		
		appContext = (AppContext) getApplication();
		
		mCurrentTheme = appContext.getProperty("perf_theme");
		
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		// Order matters: both list views and their footers must exist before
		// initSummaryListViewData builds a handler that holds references to them.
		initHeadView();
		initSummaryListView();
		initFavListView();
		initSummaryListViewData();
	}

	private void initHeadView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mHead_side = (ImageButton) findViewById(R.id.main_head_side);
		mHead_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the favourites handler on every click, but only fetches data when the
				// favourites list is still empty; later updates come from pull-to-refresh,
				// scrolling or the alertFav flag.
				initFavListViewData();
				UIHelper.ToastMessage(v.getContext(), "side clicked");
			    mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});

	}
	
	private void initFavListView() {
		lvFavAdapter = new ListViewFavAdapter(this, lvFavData,
				R.layout.fav_listitem);
		lvFav_footer = getLayoutInflater().inflate(R.layout.favlist_footer,
				null);
		lvFav_foot_more = (TextView) lvFav_footer
				.findViewById(R.id.listfav_foot_more);
		lvFav_foot_progress = (ProgressBar) lvFav_footer
				.findViewById(R.id.listfav_foot_progress);
		lvFav = (PullToRefreshListView) findViewById(R.id.fav_list);
		lvFav.addFooterView(lvFav_footer);// 添加底部视图 必须在setAdapter前
		lvFav.setAdapter(lvFavAdapter);
		
		
		lvFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvFav_footer)
					return;

				// A row may be a bare TextView carrying the ArticleSummary in its tag, or a layout
				// whose title TextView carries it; a row with no tag is ignored.
				ArticleSummary as = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					as = (ArticleSummary) view.getTag();
				} else {
					TextView article = (TextView) view
							.findViewById(R.id.fav_listitem_title);
					as = (ArticleSummary) article.getTag();
				}
				if (as == null)
					return;

				// 跳转到文章详情界面
				UIHelper.showArticleDetail(view.getContext(), as);
			}

		});

		lvFav.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own scroll state even when
				// the early return below fires.
				lvFav.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvFavData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the user reached the
					// bottom; any exception from the lookup is treated as not at the end.
					if (view.getPositionForView(lvFav_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 列表状态: 1 = 可加载更多, 2 = 加载中
				int lvDataState = StringUtils.toInt(lvFav.getTag());
				// Only the MORE state triggers a load; switching to LOADING blocks repeated
				// requests until the handler sets a new state. Example: 10 items loaded, so the
				// offset is 10 and rows 10 to 19 are requested.
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					lvFav.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvFav_foot_more.setText(R.string.load_ing);
					lvFav_foot_progress.setVisibility(View.VISIBLE);
					// 下一页偏移量
					currentFavOffset = lvFavDataCount;
					// 3 = 滚动加载
					loadFavList(currentFavOffset, 10, lvFavHandler,UIHelper.LISTVIEW_ACTION_SCROLL);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvFav.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvFav.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
					// A pull-to-refresh always reloads the first page of 10 and replaces the list
					// in handleFavLVData.
					loadFavList(0, 10, lvFavHandler,UIHelper.LISTVIEW_ACTION_REFRESH);
			}
		});		
	}

	private void initSummaryListView() {
		lvSummaryAdapter = new ListViewSummaryAdapter(this, lvSummaryData,
				R.layout.summary_listitem);
		lvSummary_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvSummary_foot_more = (TextView) lvSummary_footer
				.findViewById(R.id.listview_foot_more);
		lvSummary_foot_progress = (ProgressBar) lvSummary_footer
				.findViewById(R.id.listview_foot_progress);
		lvSummary = (PullToRefreshListView) findViewById(R.id.summary_list);
		lvSummary.addFooterView(lvSummary_footer);// 添加底部视图 必须在setAdapter前
		lvSummary.setAdapter(lvSummaryAdapter);
		
		
		lvSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvSummary_footer)
					return;

				ArticleSummary as = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					as = (ArticleSummary) view.getTag();
				} else {
					TextView article = (TextView) view
							.findViewById(R.id.summary_listitem_title);
					as = (ArticleSummary) article.getTag();
				}
				if (as == null)
					return;

				// 跳转到文章详情界面
				UIHelper.showArticleDetail(view.getContext(), as);
			}

		});

		lvSummary.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvSummary.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvSummaryData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvSummary_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 列表状态: 1 = 可加载更多, 2 = 加载中
				int lvDataState = StringUtils.toInt(lvSummary.getTag());
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					lvSummary.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvSummary_foot_more.setText(R.string.load_ing);
					lvSummary_foot_progress.setVisibility(View.VISIBLE);
					// 下一页偏移量
					currentOffset = lvSummaryDataCount;
					// 3 = 滚动加载
					loadSummaryList(currentOffset, 10, lvSummaryHandler,UIHelper.LISTVIEW_ACTION_SCROLL);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvSummary.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvSummary.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
					loadSummaryList(0, 10, lvSummaryHandler,UIHelper.LISTVIEW_ACTION_REFRESH);
			}
		});		
	}
	
	/**
	 * fav listview
	 * 动作: 1 = 初始化, 2 = 刷新, 3 = 滚动加载, 4 = 切换
	 * @param what 加载结果
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 */
	private void handleFavLVData(int what, Object obj, int objtype, int actiontype) {
		// Counts items not already shown, and only for a refresh; it picks the toast text below.
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		switch (actiontype) {
		case UIHelper.LISTVIEW_ACTION_INIT:
		case UIHelper.LISTVIEW_ACTION_REFRESH:
		case UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG:
			switch (objtype) {
			case UIHelper.LISTVIEW_DATATYPE_SUMMARY:
				SummaryList nlist = (SummaryList) obj;
				// Init and refresh reset the running count to this page's size, so the next scroll
				// starts right after the first page.
				lvFavDataCount = what;
				if (actiontype == UIHelper.LISTVIEW_ACTION_REFRESH) {
					// An item counts as new when no shown item has the same id. Example: shown ids
					// {1,2,3}, fetched {4,1,2}, so newdata is 1. With nothing shown, every fetched
					// item counts.
					if (lvFavData.size() > 0) {
						for (ArticleSummary as1 : nlist.getSummaryList()) {
							boolean b = false;
							for (ArticleSummary as2 : lvFavData) {
								if (as1.getId() == as2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// The previous contents are replaced outright by the fetched page, and the offset
				// returns to 0.
				lvFavData.clear();// 先清空再追加
				currentFavOffset = 0;
				lvFavData.addAll(nlist.getSummaryList());
				break;
			}
			if (actiontype == UIHelper.LISTVIEW_ACTION_REFRESH) {
				if (newdata > 0) {
					UIHelper.ToastMessage(this, R.string.fav);
				} else {
					UIHelper.ToastMessage(this, R.string.no_fav);
				}
			}
			break;
		case UIHelper.LISTVIEW_ACTION_SCROLL:
			switch (objtype) {
			case UIHelper.LISTVIEW_DATATYPE_SUMMARY:
				SummaryList list = (SummaryList) obj;
				// Adds the page size to the running total, so the next scroll offset moves past
				// this page.
				lvFavDataCount += what;
				if (lvFavData.size() > 0) {
					for (ArticleSummary as1 : list.getSummaryList()) {
						boolean b = false;
						for (ArticleSummary as2 : lvFavData) {
							// Scroll pages are deduplicated by nid, unlike the id comparison used
							// on refresh, and only unseen items are appended.
							if (as1.getNid() == as2.getNid()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvFavData.add(as1);
					}
				} else {
					lvFavData.addAll(list.getSummaryList());
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * plain summary list view
	 * 动作: 1 = 初始化, 2 = 刷新, 3 = 滚动加载, 4 = 切换
	 * @param what 加载结果
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		
		switch (actiontype) {
		case UIHelper.LISTVIEW_ACTION_INIT:
		case UIHelper.LISTVIEW_ACTION_REFRESH:
		case UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG:
			switch (objtype) {
			case UIHelper.LISTVIEW_DATATYPE_SUMMARY:
				SummaryList nlist = (SummaryList) obj;
				// Same reset-and-replace flow as the favourites list, but refresh reports the
				// number of new items in the toast.
				lvSummaryDataCount = what;
				if (actiontype == UIHelper.LISTVIEW_ACTION_REFRESH) {
					if (lvSummaryData.size() > 0) {
						for (ArticleSummary as1 : nlist.getSummaryList()) {
							boolean b = false;
							for (ArticleSummary as2 : lvSummaryData) {
								if (as1.getId() == as2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvSummaryData.clear();// 先清空再追加
				currentOffset = 0;
				lvSummaryData.addAll(nlist.getSummaryList());
				break;
			}
			if (actiontype == UIHelper.LISTVIEW_ACTION_REFRESH) {
				if (newdata > 0) {
					// Example: 3 unseen items gives the new-data message followed by 3.
					UIHelper.ToastMessage(this, getString(R.string.new_data_toast_message) + newdata);
				} else {
					UIHelper.ToastMessage(this, R.string.no_update);
				}
			}
			break;
		case UIHelper.LISTVIEW_ACTION_SCROLL:
			switch (objtype) {
			case UIHelper.LISTVIEW_DATATYPE_SUMMARY:
				SummaryList list = (SummaryList) obj;
				// With 10 already counted and a scroll page of 7, the running total becomes 17.
				lvSummaryDataCount += what;
				if (lvSummaryData.size() > 0) {
					for (ArticleSummary as1 : list.getSummaryList()) {
						boolean b = false;
						for (ArticleSummary as2 : lvSummaryData) {
							if (as1.getNid() == as2.getNid()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvSummaryData.add(as1);
					}
				} else {
					lvSummaryData.addAll(list.getSummaryList());
				}
				break;
			}
			break;
		}
	}

	/**
	 * fav list view handler
	 * 列表状态: 1 = 可加载更多, 3 = 已全部加载, 4 = 无数据
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getFavLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is an item count. The page size picks the paging state: a
				// short page (e.g. 7 of 10) marks the list FULL, and an exact page marks MORE so
				// scrolling can load again.
				if (msg.what >= 0) {
					handleFavLVData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Main.this);
				}
				// Checked last so an empty adapter shows the empty state whatever branch ran
				// above, including after an error.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				// The footer spinner is hidden for every outcome, which ends the LOADING state
				// shown by the scroll listener.
				progress.setVisibility(ProgressBar.GONE);
				// arg1 carries the action from the loader. A refresh closes the pull header with
				// an updated-at time and jumps to the top; a catalog change closes it without
				// text.
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * plain summary list view handler
	 * 列表状态: 1 = 可加载更多, 3 = 已全部加载, 4 = 无数据
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Main.this);
				}
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == UIHelper.LISTVIEW_ACTION_REFRESH) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	
	private void initSummaryListViewData() {
		lvSummaryHandler = this.getLvHandler(lvSummary, lvSummaryAdapter,
				lvSummary_foot_more, lvSummary_foot_progress, 10);
		// Only the first call loads; a recreated handler reuses data already held.
		if (lvSummaryData.isEmpty()) {
				loadSummaryList(0, 10, lvSummaryHandler,UIHelper.LISTVIEW_ACTION_INIT);
		}
	}
	
	private void initFavListViewData() {
		lvFavHandler = this.getFavLvHandler(lvFav, lvFavAdapter,
				lvFav_foot_more, lvFav_foot_progress, 10);
		if (lvFavData.isEmpty()) {
				loadFavList(0, 10, lvFavHandler,UIHelper.LISTVIEW_ACTION_INIT);
		}
	}

	/**
	 * 加载收藏文章列表
	 * @param offset
	 * @param limit
	 * @param handler
	 * @param action
	 */
	private void loadFavList(final int offset,final int limit,final Handler handler, final int action) {
		new Thread() {
			public void run() {
				// arg1, arg2, what and obj are filled in before sending, and the handlers read
				// them as action, data type, count and payload.
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == UIHelper.LISTVIEW_ACTION_REFRESH)
					isRefresh = true;
				try {
						// isRefresh is true only for a refresh, and is passed to getFavList for
						// every action.
						SummaryList list = appContext.getFavList(offset,limit,isRefresh);
						msg.what = list.getSummaryList().size();
						msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = UIHelper.LISTVIEW_DATATYPE_SUMMARY;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 加载普通文章概要列表
	 * @param offset
	 * @param limit
	 * @param handler
	 * @param action
	 */
	private void loadSummaryList(final int offset,final int limit,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				try {
					if (action == UIHelper.LISTVIEW_ACTION_REFRESH)
						isRefresh = true;
					
					SummaryList list = appContext.getSummaryList(offset,limit,isRefresh);
					msg.what = list.getSummaryList().size();
					msg.obj = list;
					// Each fetched article is also written to the local summary table when its nid
					// is not already there, so repeated loads do not insert duplicate rows.
					if (msg.what > 0) {
						SqlliteUtils sqlu = new SqlliteUtils(Main.this);
						for (ArticleSummary as : list.getSummaryList()) {
							// The cursor is only tested for a first row; an empty result means the
							// nid is absent.
							Cursor c = sqlu.select("select nid from summary where nid=" + as.getNid());
							if (!c.moveToNext())
								sqlu.insertSummary(as.getNid(), as.getTitle(), as.getSummary(),
										as.getUseruid(), as.getCreated(), as.getChanged(),
										as.getUsername(), as.getTaxonomy());
							// Each cursor is closed inside the loop, and the helper is closed
							// after the loop.
							c.close();
						}
						sqlu.close();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = UIHelper.LISTVIEW_DATATYPE_SUMMARY;
				// Sent whether the load succeeded or failed, so the footer spinner and paging
				// state are always updated.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
