/*
 * Runs the main screen: a pull-to-refresh expandable list of article summaries, a loading page in
 * a web view, and a side drawer with favourites, a settings panel and contact icons. onCreate
 * wires every view and listener. The list starts behind the loading page in switcher child 0 until
 * cancelLoading shows the list or errorLoading shows the error image. A pull from the top reloads
 * the summary adapter with list clicks turned off, and those two methods turn clicks back on.
 * onResume reloads the favourites only when AppContext.alertFav is raised.
 */
package org.renvonor.app.ui;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.adapter.ExpandableSummaryAdapter;
import org.renvonor.app.adapter.FavoriteListAdapter;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.ScrollWebview;
import org.renvonor.app.common.UIHelper;

public final class MainExpandable extends ExpandableListActivity {

    private ImageButton mHead_side;
    private ImageButton mHead_search;
    private ImageView mHeader;
    private ImageView mCopyEmail;
    private ImageView mCopyWb;
    private ImageView mCopyWx;
    /**
     * Holds the group last expanded by the group click handler. It starts at 0, so the first tap
     * on any other group collapses group 0 before expanding the new one.
     */
    public int expandFlag = 0;
    private PullToRefreshExpandableListView mPullRefreshListView;
    private ExpandableSummaryAdapter mAdapter;
    private AppContext appContext;
    /**
     * Main area switcher: child 0 holds the loading page and child 1 is shown by cancelLoading.
     */
    private ViewSwitcher vs;
    /**
     * Side panel switcher, flipped between child 0 and child 1 by the setting and back buttons.
     */
    private ViewSwitcher mSwitcher;
    private ImageButton mSideSetting;
    private ImageButton mSideBack;
    private ScrollWebview mLoading;
    private Button mErrors;
    private ListView mPullRefreshFav;
    private FavoriteListAdapter mFavAdapter;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onResume() {
        // The flag is cleared after the reload, so later resumes skip it until alertFav is set
        // again.
        if (appContext.alertFav) {
            // refresh only when needed
            mFavAdapter.loadList(0, 10, UIHelper.LISTVIEW_ACTION_REFRESH);
            appContext.alertFav = false;
        }
        super.onResume();
    }

    /**
     * Leaves the loading page by showing child 1 of vs, and turns list clicks back on after
     * onRefresh turned them off.
     */
    public void cancelLoading() {
        vs.setDisplayedChild(1);
        mPullRefreshListView.setClickable(true);
    }

    /**
     * Keeps vs on child 0 but swaps the loading web view for the error image, then turns list
     * clicks back on. The views are looked up again by id rather than read from mLoading.
     */
    public void errorLoading() {
        ImageView img = (ImageView) findViewById(R.id.errors_img);
        img.setVisibility(View.VISIBLE);
        ScrollWebview web = (ScrollWebview) findViewById(R.id.article_list_webview);
        web.setVisibility(View.GONE);
        mPullRefreshListView.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Fetched first because the theme lookup below and the refresh and resume handlers all
        // read it.
        appContext = (AppContext) this.getApplication();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.sidebar_shadow, Gravity.START);

        mHead_side = (ImageButton) findViewById(R.id.main_head_side);
        mHead_side.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mHead_search = (ImageButton) findViewById(R.id.main_head_search);
        mHead_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UIHelper.showSearch(MainExpandable.this);
            }

        });

        // prepare divs
        vs = (ViewSwitcher) findViewById(R.id.main_summary_list);
        mLoading = (ScrollWebview) findViewById(R.id.article_list_webview);
        // The loading page is built inline. It uses the light stylesheet by default and the dark
        // one when perf_theme is theme_dark, and it adds the icon font sheet in both cases so the
        // spinning refresh icon renders.
        String stylesheet = "<link href=\"file:///android_asset/htmlstyle.css\" rel=\"stylesheet\">";
        if (appContext.getProperty("perf_theme").equals("theme_dark")) {
            stylesheet = "<link href=\"file:///android_asset/htmlstyle_dark.css\" rel=\"stylesheet\">";
        }
        stylesheet += "<link href=\"file:///android_asset/css/font-awesome.min.css\" rel=\"stylesheet\">";
        String lbody = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + stylesheet + "</head><body>" + "<div id=\"article\"><div class=\"article_body\"><i class=\"fa fa-refresh fa-gl fa-spin\"></i> 加载中... " + "</div></div></body></html>";
        mLoading.loadDataWithBaseURL(null, lbody, "text/html", "utf-8", null);
        // Child 0 (the loading page) stays visible until cancelLoading or errorLoading switches it.
        vs.setDisplayedChild(0);
        // The error image starts hidden, and errorLoading is what reveals it.
        ImageView img = (ImageView) findViewById(R.id.errors_img);
        img.setVisibility(View.GONE);
        mErrors = (Button) findViewById(R.id.errors_btn);
        mErrors.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry finishes this activity and starts a fresh instance, which runs all of
                // onCreate again, loading page included.
                finish();
                Intent intent = new Intent(MainExpandable.this, MainExpandable.class);
                startActivity(intent);
            }
        });

        mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);

        // Set the indicator for the first level
        mPullRefreshListView.getRefreshableView().setGroupIndicator(null);

        // Group rows and child rows share the same divider drawable.
        mPullRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.listview_divider_line));
        mPullRefreshListView.getRefreshableView().setChildDivider(getResources().getDrawable(R.drawable.listview_divider_line));

        // Click the title back to TOP
        mHeader = (ImageView) findViewById(R.id.main_head_logo);
        mHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls back only when the list is past its first position and no refresh is
                // running. The 1 passed below is a pixel offset from the top.
                if (mPullRefreshListView.getRefreshableView().getLastVisiblePosition() > 0 && !mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.getRefreshableView().smoothScrollToPositionFromTop(0, 1);
                }
            }
        });

        //main list view listener
        mPullRefreshListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Taps during a refresh are ignored. Otherwise the ArticleSummary is read from the
                // tag on the row's title view, which relies on the adapter having stored it there.
                // Returning true marks the click handled in either case.
                if (!mPullRefreshListView.isRefreshing()) {
                    TextView tv = (TextView) v.findViewById(R.id.article_title);
                    ArticleSummary oa = (ArticleSummary) tv.getTag();
                    UIHelper.showArticleDetail(MainExpandable.this, oa);
                }
                return true;
            }
        });

        mPullRefreshListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A tap on a new group closes the previous one. Example: with expandFlag 0,
                // tapping group 2 collapses 0, expands and selects 2, and sets expandFlag to 2;
                // tapping 2 again only toggles it. Returning true blocks the list's default
                // toggle, so this code alone decides.
                if (!mPullRefreshListView.isRefreshing()) {
                    if (expandFlag != groupPosition) {
                        parent.collapseGroup(expandFlag);
                        parent.expandGroup(groupPosition);
                        parent.setSelectedGroup(groupPosition);
                        expandFlag = groupPosition;
                    } else {
                        if (parent.isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);
                        }
                    }
                }
                return true;
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Only a pull from the start shows the header, which matches the PULL_FROM_START
                // mode set below.
                if (mPullRefreshListView.isHeaderShown()) {
                    // refreshing the view, disable click
                    if (appContext.isNetworkConnected()) {
                        // Clicks stay off until cancelLoading or errorLoading sets them back on.
                        mPullRefreshListView.setClickable(false);
                        mAdapter.loadFromOffset(0, UIHelper.LISTVIEW_ACTION_REFRESH);
                    } else {
                        Toast.makeText(MainExpandable.this, "没有网络连接", 2).show();
                        // With no network the pull is ended at once, so the refresh indicator does
                        // not stay up.
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter receives the pull view itself.
        mAdapter = new ExpandableSummaryAdapter(this, mPullRefreshListView);

        setListAdapter(mAdapter);

        mPullRefreshFav = (ListView) findViewById(R.id.fav_list);

        mPullRefreshFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Favourite rows follow the same pattern: the ArticleSummary is read from the tag
                // on the row's title view.
                TextView tv = (TextView) view.findViewById(R.id.fav_listitem_title);
                ArticleSummary oa = (ArticleSummary) tv.getTag();
                UIHelper.showArticleDetail(MainExpandable.this, oa);
            }

        });

        // Reloaded from onResume whenever appContext.alertFav is set.
        mFavAdapter = new FavoriteListAdapter(this);

        mPullRefreshFav.setAdapter(mFavAdapter);

        mSwitcher = (ViewSwitcher) findViewById(R.id.side_switcher);
        // The side panel opens on child 0. The setting button shows child 1 and the back button
        // returns to child 0.
        mSwitcher.setDisplayedChild(0);

        mSideSetting = (ImageButton) findViewById(R.id.side_setting);
        mSideSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitcher.setDisplayedChild(1);
            }
        });

        mSideBack = (ImageButton) findViewById(R.id.side_setting_back);
        mSideBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSwitcher.setDisplayedChild(0);
            }
        });

        // Each contact icon opens a UIHelper dialog with its dialog type constant and the account
        // text to show.
        mCopyEmail = (ImageView) findViewById(R.id.pop_email);
        mCopyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.ShowDialog(MainExpandable.this, UIHelper.DIALOG_TYPE_EMAIL, "contact@mail.example");
            }

        });

        mCopyWx = (ImageView) findViewById(R.id.pop_wx);
        mCopyWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.ShowDialog(MainExpandable.this, UIHelper.DIALOG_TYPE_WX, "sample_wx_account");
            }
        });

        mCopyWb = (ImageView) findViewById(R.id.pop_wb);
        mCopyWb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.ShowDialog(MainExpandable.this, UIHelper.DIALOG_TYPE_WB, "示例账号");
            }
        });

    }

}
