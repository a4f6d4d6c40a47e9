/*
 * Shows one article in a WebView. It reads the article id from the launching intent and the cached
 * summary from the local SQLite store, then shows a loading page. The full article is fetched on a
 * background thread and posted to a Handler on the UI thread, which rewrites the body HTML, wraps
 * it with the title, main image, summary, author links and related articles, and loads it. A
 * broadcast receiver applies brightness, text size and theme changes. A theme change relaunches
 * the screen with the scroll fraction "sy" so reading resumes at the same place. onCreate must
 * call initView before initData, because the handler and the bookmark code use the views and
 * articleSummary set up there.
 */
package org.renvonor.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppException;
import org.renvonor.app.R;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.ScrollWebview;
import org.renvonor.app.common.SqlliteUtils;
import org.renvonor.app.common.UIHelper;

public class ArticleDetail extends BaseActivity {

    private ViewSwitcher mViewSwitcher;
    private View mSettingView;
    private PopupWindow mSettingPop;
    private ProgressBar mProgressbar;
    private ImageView mBack;
    private ImageView mRefresh;
    private ImageView mFont;
    private ImageView mShare;
    private ImageView mFavorite;
    private ScrollWebview mWebView;
    private FrameLayout mHeader;
    private LinearLayout mFooter;
    private LinearLayout ar_hdr;
    private LinearLayout ar_footr;
    private AppContext mContext;
    /**
     * Assigned on the loader thread before it posts its message, so the handler reads it only
     * after a load has finished.
     */
    public Article articleDetail;
    private ArticleSummary articleSummary;
    private Handler mHandler;
    private BroadcastReceiver mBrecv;
    /**
     * Holds a fraction of the content height: read from the "sy" extra, computed before a theme
     * relaunch, and consumed by jumpToY. The touch listener also writes the raw touch Y here while
     * hiding the bars, so its meaning depends on whichever code wrote it last.
     */
    private float mScrolly;

    private invisibleHandler invisibler;
    private float downY;
    /**
     * Message code that invisibleHandler treats as "hide both bars"; resetHide uses it both to
     * cancel and to queue the message.
     */
    private final int HIDE = 1;

    /**
     * Author details copied from articleDetail each time a load succeeds, before the page is
     * built.
     */
    public String user_email;
    public String user_weibo;
    public String user_weixin;
    public String username;
    public String userdesc;
    public int useruid;
    public String user_pic;
    public String annotation;

    /**
     * Mirrors whether a fav row exists for nid. CheckFavourite sets it and AddFavourite or
     * RemoveFavourite flip it, and the bookmark click uses it to pick which of the two to call.
     */
    private boolean favourited;
    private static final int VIEWSWITCH_TYPE_DETAIL = 1;
    private static final int VIEWSWITCH_TYPE_AUTHOR = 2;
    /**
     * Load-state codes passed to headButtonSwitch when a load starts, succeeds or fails.
     */
    private static final int DATA_LOAD_ING = 1;
    private static final int DATA_LOAD_COMPLETE = 2;
    private static final int DATA_LOAD_FAIL = 3;

    /**
     * Article id from the "nid" extra, default 0; it keys the summary lookup, the article fetch,
     * the related links and the fav table.
     */
    public int nid;
    /**
     * The "from" extra, default 0: with 0 the back button goes home, otherwise it opens the
     * article whose id is this value.
     */
    public int from;

    /**
     * Restarts the 10-second auto-hide timer. Removing pending HIDE messages first keeps at most
     * one queued, so repeated calls push the hide back rather than stacking it; 10000 ms after the
     * last call, invisibleHandler hides both bars.
     */
    public void resetHide() {
        invisibler.removeMessages(HIDE);
        Message msg = invisibler.obtainMessage(HIDE);
        invisibler.sendMessageDelayed(msg, 10000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object doubles as the store for properties such as perf_theme and
        // perf_font and as the source of network state.
        mContext = (AppContext) getApplication();
        from = this.getIntent().getIntExtra("from", 0);

        // 设置theme
        UIHelper.applySettings(this);

        // Runs after UIHelper.applySettings, so any theme set there is already in place when the
        // layout is inflated.
        setContentView(R.layout.article_detail);

        ar_hdr = (LinearLayout) findViewById(R.id.article_detail_hdr);
        ar_footr = (LinearLayout) findViewById(R.id.article_detail_footer);

        // Dispatches on the string under SettingDialog.ACTION_KEY; the new value is read from the
        // extra whose key is that same action name.
        mBrecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getExtras().getString(SettingDialog.ACTION_KEY);
                if (act.equals("brightness")) {
                    int b = intent.getExtras().getInt(act);
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    // Maps a 0–255 level onto the window's 0.0–1.0 brightness; for example 128 /
                    // 255 gives about 0.502.
                    lp.screenBrightness = (float) b / 255;
                    getWindow().setAttributes(lp);
                }

                if (act.equals("font")) {
                    String s = intent.getExtras().getString(act);

                    // Size letters map to WebView text zoom: s is 90%, m is 100%, b is 110%. Any
                    // other letter leaves the zoom unchanged. The handler applies the same mapping
                    // from perf_font after each load.
                    if (s.equals("s"))
                        mWebView.getSettings().setTextZoom(90);
                    if (s.equals("m"))
                        mWebView.getSettings().setTextZoom(100);
                    if (s.equals("b"))
                        mWebView.getSettings().setTextZoom(110);

                }

                if (act.equals("theme")) {
                    String s = intent.getExtras().getString(act);

                    // Saved before relaunching, so the new instance picks the matching stylesheet
                    // in initView and in the handler.
                    mContext.setProperty("perf_theme", s);
                    if (s.equals("theme_light")) {
                        setTheme(R.style.Theme_Default);
                    } else {
                        setTheme(R.style.Theme_Dark);

                    }

                    float positionTopView = mWebView.getTop();

                    float contentHeight = mWebView.getContentHeight();

                    float currentScrollPosition = mWebView.getScrollY();
                    // Converts the current scroll into a fraction of the content height so it
                    // survives the relaunch. For example, top 0, scrollY 1500 and content height
                    // 3000 give 0.5.
                    mScrolly = (currentScrollPosition - positionTopView)
                            / contentHeight;

                    // This instance finishes and a fresh one is started with the same nid and the
                    // fraction as "sy". The new instance reads both in initView, and jumpToY
                    // scrolls back once the article loads.
                    finish();

                    Intent detail = new Intent(ArticleDetail.this,
                            ArticleDetail.class);
                    detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detail.putExtra("nid", nid);
                    detail.putExtra("sy", mScrolly);

                    startActivity(detail);
                }
            }
        };

        // Listens only for the SettingDialog action, and only while this activity exists, since
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(SettingDialog.ACTION);

        // only this app's SettingDialog may send these settings
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(mBrecv, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mBrecv, filter, getPackageName() + ".permission.SETTINGS", null);

        // initView must run first: it finds mWebView and mFavorite and loads articleSummary, and
        // initData and its handler all depend on them.
        initView();
        initData();

        // Compares each move's current Y with the last historical Y in the same batch. A finger
        // moving up (Y decreasing) hides the header and footer; moving down or holding still shows
        // them. For example, hy 400 and y 380 give -20, so the bars hide.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int hcnt = e.getHistorySize();
                    // A move event with no batched history has no earlier sample to compare
                    // against, so it changes nothing.
                    if (hcnt == 0)
                        break;
                    float hy = e.getHistoricalY(hcnt - 1);
                    if (e.getY() - hy < 0) {
                        // hide
                        mScrolly = e.getY();

                        // The isHide check makes visibility change only on a real switch, not on
                        // every move event.
                        if (!isHide) {
                            ar_footr.setVisibility(View.GONE);
                            ar_hdr.setVisibility(View.GONE);
                            isHide = true;

                        }
                    } else {
                        // show
                        if (isHide) {
                            ar_footr.setVisibility(View.VISIBLE);
                            ar_hdr.setVisibility(View.VISIBLE);
                            isHide = false;
                        }

                    }
                }
                // The listener returns true and so consumes the event, so it is forwarded here by
                // hand to keep the WebView scrolling and handling taps.
                mWebView.onTouchEvent(e);
                return true;
            }
        });
        mWebView.setOnScrollChangedCallback(new ScrollWebview.OnScrollChangedCallback() {

            @Override
            public void onScroll(int l, int t) {
            }
        });

    }

    /**
     * True while the touch listener has hidden the bars; it decides whether a move should hide
     * them or show them.
     */
    private boolean isHide = false;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; each instance registers and removes
        // its own receiver.
        unregisterReceiver(mBrecv);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        nid = this.getIntent().getIntExtra("nid", 0);
        // A missing "sy" extra gives 0, the top of the page; jumpToY is only called when the extra
        // is present.
        mScrolly = this.getIntent().getFloatExtra("sy", 0);

        SqlliteUtils sqlu = new SqlliteUtils(this);
        // The locally stored summary supplies the title, summary text and author used in the page
        // header, the share dialog and the fav row.
        articleSummary = sqlu.getSummary(nid);

        // The footer is looked up only for a positive id, so it stays null when the intent carries
        // no nid.
        if (nid > 0) {
            mFooter = (LinearLayout) findViewById(R.id.news_detail_footer);
        }

        mBack = (ImageView) findViewById(R.id.article_detail_back);
        mRefresh = (ImageView) findViewById(R.id.article_detail_refresh);
        mProgressbar = (ProgressBar) findViewById(R.id.article_detail_head_progress);
        mFont = (ImageView) findViewById(R.id.footer_font);
        mShare = (ImageView) findViewById(R.id.footer_forward);
        mFavorite = (ImageView) findViewById(R.id.footer_bookmark);

        mFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSettingDialog(ArticleDetail.this);
            }
        });

        // set font
        mWebView = (ScrollWebview) findViewById(R.id.article_detail_webview);

        // Zoom is allowed but the on-screen zoom buttons are off; the default size of 15 is the
        // base that the 90/100/110 text zoom values scale.
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultFontSize(15);
        UIHelper.addWebViewListener(this, mWebView);

        // Placeholder page with the current theme's stylesheet and a spinning font-awesome icon;
        // it shows until the handler loads the real article into the same WebView.
        String stylesheet = "<link href=\"file:///android_asset/htmlstyle.css\" rel=\"stylesheet\">";
        if (mContext.getProperty("perf_theme").equals("theme_dark"))
            stylesheet = "<link href=\"file:///android_asset/htmlstyle_dark.css\" rel=\"stylesheet\">";
        stylesheet += "<link href=\"file:///android_asset/css/font-awesome.min.css\" rel=\"stylesheet\">";
        String lbody = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + stylesheet
                + "</head><body><div id=\"article\"><div class=\"article_body\"><i class=\"fa fa-refresh fa-gl fa-spin\"></i> 加载中... </div></div></body></html>";

        mWebView.loadDataWithBaseURL(null, lbody, "text/html", "utf-8", null);

        // The listeners are fields initialised with the instance, so they already exist when
        // initView wires them here.
        mBack.setOnClickListener(homeClickListener);
        mFavorite.setOnClickListener(favouriteClickListener);
        mRefresh.setOnClickListener(refreshClickListener);
        mShare.setOnClickListener(shareClickListener);

    }

    /**
     * Builds the HTML tail of the page. An end icon always comes first. If any related article is
     * found, a heading and a divider follow, then a title link, a summary link and a divider for
     * each id. The related ids are a comma list, and the literal text "null" means there are none.
     * Ids with no matching summary row add nothing. For example, "12, 7,x" queries 12 and 7 and
     * skips x.
     */
    private String relatedArticles() {
        String r = articleDetail.getRelated();
        String ret = "";
        // Only the literal text "null", after trimming, is treated as "no related articles".
        if (!r.trim().equals("null")) {
            String[] nids = r.split(",");
            SqlliteUtils sqlu = new SqlliteUtils(this);
            for (int i = 0; i < nids.length; i++) {
                // only numeric ids may go into the query
                if (!nids[i].trim().matches("\\d+"))
                    continue;

                // Each id has passed the digits-only check after trimming; a leading space left in
                // the untrimmed value is harmless in the SQL and in the onClick argument.
                Cursor c = sqlu
                        .select("select nid,title,summary from summary where nid="
                                + nids[i]);
                String theme = mContext.getProperty("perf_theme");
                while (c.moveToNext()) {
                    // The two branches differ in more than colour. The dark summary link calls
                    // mWebViewTitleListenerR with the related id and the current nid, while the
                    // light one calls mWebViewTitleListener with only the related id.
                    if (theme.equals("theme_dark")) {
                        ret += "<h1 style=\"font-size:18px\"><a href=\"#\" style=\"text-decoration:none;color:#e1e1e1\" onClick=\"javascript:mWebViewTitleListener.onTitleClick("
                                + nids[i]
                                + ")\">"
                                + htmlText(c.getString(c.getColumnIndex("title")))
                                + "</a></h1>";
                        ret += "<div class=\"divout\" style=\"font-size:14px\"><a href=\"#\" style=\"text-decoration:none;color:#b8b8b4\" onClick=\"javascript:mWebViewTitleListenerR.onTitleClick("
                                + nids[i]
                                + ","
                                + this.nid
                                + ")\">"
                                + htmlText(c.getString(c.getColumnIndex("summary")))
                                + "</a></div>";
                        // A non-breaking space gives the divider div height, so its repeated
                        // background image shows as a line.
                        ret += "<div style=\"width:100%;float:right;background-image:url('file:///android_asset/cut_off_line_avatar.png');background-repeat:repeat-x\">&nbsp</div>";
                    } else {
                        ret += "<h1 style=\"font-size:18px\"><a href=\"#\" style=\"text-decoration:none;color:#505050\" onClick=\"javascript:mWebViewTitleListener.onTitleClick("
                                + nids[i]
                                + ")\">"
                                + htmlText(c.getString(c.getColumnIndex("title")))
                                + "</a></h1>";
                        ret += "<div class=\"divout\" style=\"font-size:14px\"><a href=\"#\" style=\"text-decoration:none;color:#9e9e96\" onClick=\"javascript:mWebViewTitleListener.onTitleClick("
                                + nids[i]
                                + ")\">"
                                + htmlText(c.getString(c.getColumnIndex("summary")))
                                + "</a></div>";
                        ret += "<div style=\"width:100%;float:right;background-image:url('file:///android_asset/listview_divider_line.png');background-repeat:repeat-x\">&nbsp</div>";

                    }

                }
                // Each cursor is closed before the next id is queried, and the helper is closed
                // once after the loop.
                c.close();
            }
            sqlu.close();
        }

        // The heading and divider appear only when at least one related entry was built, so with
        // none the tail is just the end icon.
        if (mContext.getProperty("perf_theme").equals("theme_dark")) {
            String fret = "<center><img src=\"file:///android_asset/end_icon_dark.png\" /></center><br/>";
            if (!ret.equals("")) {
                fret += "<div style=\"width:100%;font-size:14px\"><center><b>"
                        + "相关文章"
                        + "</b></center></div>";

                fret += "<div style=\"width:100%;float:right;background-image:url('file:///android_asset/cut_off_line_avatar.png');background-repeat:repeat-x\">&nbsp</div>";
            }
            ret = fret + ret;
        } else {
            String fret = "<center><img src=\"file:///android_asset/end_icon.png\" /></center><br/>";
            if (!ret.equals("")) {
                fret += "<div style=\"width:100%;width:100%;font-size:14px\"><center><b>"
                        + "相关文章"
                        + "</b></center></div>";
                fret += "<div style=\"width:100%;float:right;background-image:url('file:///android_asset/listview_divider_line.png');background-repeat:repeat-x\">&nbsp</div>";
            }
            ret = fret + ret;
        }
        return ret;
    }

    /**
     * String.valueOf turns null into the text "null". htmlEncode then escapes markup characters
     * such as <, >, & and quotes, so database text cannot break the surrounding tags or
     * attributes.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Waits 300 ms so the new content has a height before scrolling. The target is top +
     * (contentHeight - top) * mScrolly; with top 0, height 3000 and a fraction of 0.5, it scrolls
     * to 1500.
     */
    private void jumpToY() {
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                float webviewsize = mWebView.getContentHeight()
                        - mWebView.getTop();
                float positionInWV = webviewsize * mScrolly;
                int positionY = Math
                        .round(mWebView.getTop() + positionInWV);
                mWebView.scrollTo(0, positionY);
            }

        }, 300);
    }

    private void initData() {

        // Created on the UI thread, so messages from the loader thread are handled there. what 1
        // means the article loaded, 0 means it was empty, and -1 carries an AppException in obj.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    headButtonSwitch(DATA_LOAD_COMPLETE);
                    String body = articleDetail.getBody();

                    annotation = articleDetail.getAnnotation();
                    useruid = articleDetail.getUseruid();
                    username = articleDetail.getUsername();
                    user_email = articleDetail.getEmail();
                    user_weixin = articleDetail.getUserweixin();
                    user_weibo = articleDetail.getWeibo();
                    userdesc = articleDetail.getUsersignature();
                    user_pic = articleDetail.getUserpicture();
                    boolean isLoadImage;
                    // On Wi-Fi images are always shown; on any other network the user's image
                    // setting decides.
                    if (AppContext.NETTYPE_WIFI == mContext.getNetworkType()) {
                        isLoadImage = true;
                    } else {
                        isLoadImage = mContext.isLoadImage();
                    }
                    if (isLoadImage) {
                        // 过滤掉 img标签的width,height属性
                        body = body.replaceAll(
                                "(<img[^>]*?)\\s+width\\s*=\\s*\\S+", "$1");
                        body = body.replaceAll(
                                "(<img[^>]*?)\\s+height\\s*=\\s*\\S+", "$1");
                        // Each img with a quoted src gets class bimg and an onClick that passes
                        // the src to mWebViewImageListener.onImageClick, so tapping an image
                        // reaches the app.
                        body = body
                                .replaceAll(
                                        "(<img[^>]+src=\")(\\S+)\"",
                                        "$1$2\" class=\"bimg\" onClick=\"javascript:mWebViewImageListener.onImageClick('$2')\"");
                        if (mContext.getProperty("perf_theme").equals(
                                "theme_dark")) {
                            body = body
                                    .replaceAll(
                                            "(<a\\s+href=\"annotation:)(\\/\\/)(\\d+)(\")(>)(.*?)(<\\/a>)",
                                            "$6 <a href=\"#\" class=\"button white big\" onClick=\"javascript:mWebViewAnnotationListener.onAnnotationClick($3,'$6')\">*</a> ");
                        } else {
                            body = body
                                    .replaceAll(
                                            "(<a\\s+href=\"annotation:)(\\/\\/)(\\d+)(\")(>)(.*?)(<\\/a>)",
                                            "$6 <a href=\"#\" class=\"button black big\" onClick=\"javascript:mWebViewAnnotationListener.onAnnotationClick($3,'$6')\">*</a> ");
                        }
                    } else {
                        // Without images, every img tag is removed rather than left to load.
                        body = body.replaceAll("<\\s*img\\s+([^>]*)\\s*>", "");
                    }

                    String stylesheet = "<link href=\"file:///android_asset/htmlstyle.css\" rel=\"stylesheet\">";
                    String jsfile = "<script src=\"file:///android_asset/changeCss.js\"></script>";
                    if (mContext.getProperty("perf_theme").equals("theme_dark"))
                        stylesheet = "<link href=\"file:///android_asset/htmlstyle_dark.css\" rel=\"stylesheet\">";
                    // The primary author comes from the local summary. A second author link is
                    // added only when getSecondaryAuthor returns more than -1, and both links call
                    // onAuthorClick with the author's id.
                    String author = "<a style=\"color:#cf4b43\" onClick=\"javascript:mWebViewAuthorListener.onAuthorClick("
                            + articleSummary.getUseruid()
                            + ")\" class=\"author\">"
                            + htmlText(articleSummary.getUsername()) + "</a>";
                    int secondaryAuthor = articleDetail.getSecondaryAuthor();
                    if (secondaryAuthor > -1) {
                        author += "  <a style=\"color:#cf4b43\" onClick=\"javascript:mWebViewAuthorListener.onAuthorClick("
                                + articleDetail.getSecondaryAuthor()
                                + ")\" class=\"author\">"
                                + htmlText(articleDetail.getSecondaryAuthorName())
                                + "</a>";
                    }
                    // The page is assembled in this order: head with stylesheet and changeCss.js,
                    // title, main image from getShare, summary, author line, rewritten body, then
                    // the related-articles tail.
                    body = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                            + stylesheet
                            + jsfile
                            + "</head><body><div id=\"article\"><h1>"
                            + htmlText(articleSummary.getTitle())
                            + "</h1><img id=\"main-image\" src=\""
                            + htmlText(articleDetail.getShare())
                            + "\"/><div class=\"summary\"><p>"
                            + htmlText(articleSummary.getSummary())
                            + "</p></div><div style=\"font-size:14px\"> \u6587 | "
                            + author
                            + "</div><div class=\"article_body\">"
                            + body
                            + "</div>"
                            + relatedArticles() + "</div></body></html>";

                    System.out.println(body);
                    mWebView.loadDataWithBaseURL(null, body, "text/html",
                            "utf-8", null);
                    // webview监听
                    mWebView.setWebViewClient(UIHelper.getWebViewClient());
                    // back at the place read before a theme change
                    if (getIntent().hasExtra("sy"))
                        jumpToY();

                    // The saved font size is applied again after each load, with the same
                    // letter-to-zoom mapping as the receiver.
                    if (mContext.containsProperty("perf_font")) {
                        String f = mContext.getProperty("perf_font");
                        if (f.equals("s"))
                            mWebView.getSettings().setTextZoom(90);
                        if (f.equals("m"))
                            mWebView.getSettings().setTextZoom(100);
                        if (f.equals("b"))
                            mWebView.getSettings().setTextZoom(110);
                    }

                } else if (msg.what == 0) {
                    // Reached when the article is null or its nid is not positive.
                    headButtonSwitch(DATA_LOAD_FAIL);
                    // 文章为null
                    UIHelper.ToastMessage(ArticleDetail.this,
                            R.string.msg_load_is_null);
                } else if (msg.what == -1 && msg.obj != null) {
                    headButtonSwitch(DATA_LOAD_FAIL);
                    ((AppException) msg.obj).makeToast(ArticleDetail.this);

                }

            }
        };
        // When connected, the loader passes isRefresh as true; when offline it passes false.
        if (mContext.isNetworkConnected()) {
            initData(nid, true);
        } else {
            initData(nid, false);

        }

        // Any theme other than theme_light uses the dark bookmark icons.
        favourited = CheckFavourite();
        String theme = mContext.getProperty("perf_theme");
        if (favourited) {

            if (theme.equals("theme_light"))
                mFavorite.setBackgroundResource(R.drawable.bookmark_red);
            else
                mFavorite.setBackgroundResource(R.drawable.bookmark_red_dark);

        } else {
            if (theme.equals("theme_light"))

                mFavorite.setBackgroundResource(R.drawable.bookmark_normal);
            else
                mFavorite.setBackgroundResource(R.drawable.bookmark_normal_dark);

        }
    }

    // 线程加载文章数据
    private void initData(final int news_id, final boolean isRefresh) {

        // Runs on the calling thread before the loader starts.
        headButtonSwitch(DATA_LOAD_ING);

        // Fetching runs off the UI thread, and the outcome is always delivered through mHandler.
        // It reads the nid field, not the news_id parameter.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    articleDetail = mContext.getArticle(nid, isRefresh);
                    // Success needs both a non-null article and a positive nid; anything else is
                    // reported as empty (0).
                    msg.what = articleDetail != null && articleDetail.getNid() > 0 ? 1
                            : 0;
                    msg.obj = articleDetail;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void headButtonSwitch(int type) {
        switch (type) {
        default:
            return;
        }
    }

    /**
     * A from of 0 returns home; any other value opens that article id.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (from == 0) {
                UIHelper.showHome(ArticleDetail.this);
            } else {
                UIHelper.showArticleDetail(ArticleDetail.this, from);
            }
        }
    };

    /**
     * Passes both the full article and the local summary to the share dialog.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            UIHelper.showShareDialog(ArticleDetail.this, articleDetail,
                    articleSummary);
        }
    };

    /**
     * Always forces a refresh, whatever the network state was at startup.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initData(nid, true);
        }
    };

    private View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (favourited)
                RemoveFavourite();
            else
                AddFavourite();
        }
    };
    private View.OnClickListener authorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Any fav row for nid counts as favourited. The cursor and the helper are closed on both
     * return paths.
     */
    private boolean CheckFavourite() {
        SqlliteUtils sqlu = new SqlliteUtils(this);

        String sql = "select fid from fav where nid=" + nid;
        Cursor c = sqlu.select(sql);
        if (c.getCount() > 0) {
            c.close();
            sqlu.close();

            return true;
        } else {
            c.close();
            sqlu.close();
            return false;
        }
    }

    /**
     * Stores the summary's text and title with nid, updates the icon for the current theme, and
     * sets alertFav on the shared application object.
     */
    private void AddFavourite() {
        SqlliteUtils sqlu = new SqlliteUtils(this);
        sqlu.insert(nid, articleSummary.getSummary(), articleSummary.getTitle());
        sqlu.close();
        favourited = true;
        UIHelper.ToastMessage(this, R.string.add_to_favourite);

        if (mContext.getProperty("perf_theme").equals("theme_light"))
            mFavorite.setBackgroundResource(R.drawable.bookmark_red);
        else
            mFavorite.setBackgroundResource(R.drawable.bookmark_red_dark);
        mContext.alertFav = true;

    }

    /**
     * Deletes the fav row for nid, restores the normal icon for the current theme, and sets
     * alertFav just as AddFavourite does.
     */
    private void RemoveFavourite() {
        SqlliteUtils sqlu = new SqlliteUtils(this);
        sqlu.deleteFav(nid);
        sqlu.close();
        favourited = false;
        UIHelper.ToastMessage(this, R.string.remove_from_favourite);
        if (mContext.getProperty("perf_theme").equals("theme_light"))
            mFavorite.setBackgroundResource(R.drawable.bookmark_normal);
        else
            mFavorite.setBackgroundResource(R.drawable.bookmark_normal_dark);
        mContext.alertFav = true;

    }

    /**
     * On HIDE it hides both bars; any other message code is ignored.
     */
    private class invisibleHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE:
                ar_hdr.setVisibility(View.GONE);
                ar_footr.setVisibility(View.GONE);

                break;

            default:
                break;
            }
        }

    }
}
