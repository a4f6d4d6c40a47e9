/*
 * Static helpers for the app's Android screens: they start activities with extras, apply saved
 * brightness and theme settings, build dialogs and toasts, size a ListView, and set up a WebView.
 * The WebView setup registers JavaScript bridge objects whose callbacks lead back into this
 * class's launchers (image zoom, author, annotation, article detail). That makes the context given
 * to addWebViewListener the context every later launch uses. showAnno and showAuthor additionally
 * cast it to ArticleDetail. The class holds no mutable state; every field is a constant.
 */
package org.renvonor.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvonor.app.AppContext;
import org.renvonor.app.AppManager;
import org.renvonor.app.R;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.ui.Annotation;
import org.renvonor.app.ui.ArticleDetail;
import org.renvonor.app.ui.Author;
import org.renvonor.app.ui.ImageZoomDialog;
import org.renvonor.app.ui.MainExpandable;
import org.renvonor.app.ui.Search;
import org.renvonor.app.ui.SettingDialog;
import org.renvonor.app.ui.ShareDialog;
import org.json.JSONObject;

public class UIHelper {

	
	public static final int LISTVIEW_DATATYPE_SUMMARY = 1;

	/**
	 * Codes are distinct only within each prefix group, so a value should be compared only against
	 * members of its own group, for example LISTVIEW_DATA_FULL against the other LISTVIEW_DATA_
	 * codes.
	 */
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	/**
	 * These values select the branch in ShowDialog; any other int falls through the switch and
	 * yields a dialog with only the cancel button.
	 */
	public static final int DIALOG_TYPE_EMAIL = 0;
	public static final int DIALOG_TYPE_WB = 1;
	public static final int DIALOG_TYPE_WX = 2;

    /**
     * A complete style element defining a justify class: 15px text with 22px line height,
     * first-line indent of 2em, and images shown as centered blocks capped at 95% width with a
     * 100px minimum in each direction.
     */
    public static final String DETAIL_STYLE = "<style>"
			+ ".justify{"
			+ "font-size:15px; "
			+ "text-align:justify; "
			+ "text-justify:inter-ideograph; "
			+ "width:98%;margin:0 auto; "
			+ " padding:5px; "
			+ "line-height:22px;"
			+ "vertical-align:middle;"
			+ "font-family:arial, '新宋体', sans-serif, '宋体';"
			+ "}"
			+ ".justify dl{width:100%;text-align:center;}"
			+ ".justify dl dd{font-weight:bold;}"
			+ ".justify img{"
			+ "margin:5px auto 6px auto;"
			+ "max-width:95%;"
			+ "box-shadow:0 0 4px rgba(0,0,0,.12);"
			+ "min-width:100px;"
			+ "min-height:100px;"
			+ "display:block;"
			+ "}"
			+ ".justify p{"
			+ "text-indent:2em; "
			+ "text-align:justify;"
			+ "text-justify:distribute-all-lines; "
			+ "text-align-last:justify;"
			+ "zoom:1;"
			+ "vertical-align:baseline;"
			+ "}"
			+ "</style>";

	/**
	 * 显示设置页面
	 * 
	 * @param context
	 */
	public static void showSettingDialog(Context context) {
		Intent intent = new Intent(context, SettingDialog.class);
		context.startActivity(intent);
	}

	/**
	 * 显示分享对话框
	 * 
     * @param context
     * @param toshare
     * @param summary
     */
	public static void showShareDialog(Context context,
			Article toshare, ArticleSummary summary) {
		// Both objects go into the same intent under the keys article and summary, so the
		// receiving activity must read those exact keys.
		Intent intent = new Intent(context, ShareDialog.class);
		intent.putExtra("article", toshare);
		intent.putExtra("summary", summary);
		context.startActivity(intent);
	}

	/**
	 * 应用程序亮度与日间/夜间主题设置
	 * 
	 * @param activity
	 */
	public static void applySettings(Activity activity) {
		// The cast assumes the manifest's application class is AppContext; any other Application
		// type throws ClassCastException here.
		AppContext appContext = (AppContext) activity.getApplication();
		// 从设置中获取是否设置了亮度
		if (appContext.containsProperty("perf_brightness")) {
			// 手动设置了亮度值
			int brightness = Integer.parseInt(appContext
					.getProperty("perf_brightness"));
			// 获取Activity的Window
			Window mWindow = activity.getWindow();
			// 获取Window的LayoutParams
			WindowManager.LayoutParams mParams = mWindow.getAttributes();
			// 设置当前screenBrightness值为手动设置的亮度值
			mParams.screenBrightness = brightness / 255f;
			// 重新设置
			mWindow.setAttributes(mParams);
		}
		// 应用程序设置为日间/夜间模式
		if (appContext.containsProperty("perf_theme")) {
			// Only the exact value theme_light selects the light theme; any other stored value,
			// including an empty one, selects the dark theme.
			if (appContext.getProperty("perf_theme").equals("theme_light")) {
				// setTheme affects only views inflated afterwards, so callers should run
				// applySettings before setContentView.
				activity.setTheme(R.style.Theme_Default);
			} else {
				activity.setTheme(R.style.Theme_Dark);
			}
		} else {
			//默认
			activity.setTheme(R.style.Theme_Default);
		}
	}

	/**
	 * Returns a listener rather than finishing now, so a view can be wired to close the given
	 * activity when it is clicked.
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	public static void showHome(Activity activity) {
		// The current activity is finished right after MainExpandable starts, so Back from the
		// home screen does not return to it.
		Intent intent = new Intent(activity, MainExpandable.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 发送App异常崩溃报告
	 * 
	 * @param cont
	 * @param crashReport
	 */
	public static void sendAppCrashReport(final Context cont,
			final String crashReport) {
		// Both buttons end with AppExit, so the app always closes once the user answers this
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_error);
		builder.setMessage(cont.getString(R.string.app_error_message) + crashReport);
		builder.setPositiveButton(R.string.submit_report, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 发送错误报告邮件后关闭应用
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type restricts the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "bugreport@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "示例刊物客户端 - 错误报告");
				i.putExtra(Intent.EXTRA_TEXT, crashReport);
				// The chooser is started before AppExit runs, so the email app is launched first
				// and the application then closes.
				cont.startActivity(Intent.createChooser(i, "发送错误报告"));
				// 退出
				AppManager.getAppManager().AppExit(cont);
			}
		});
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 退出
				AppManager.getAppManager().AppExit(cont);
			}
		});
		builder.show();
	}

	/**
	 * 显示文章详情
	 * 
	 * @param context
	 */
	public static void showArticleDetail(Context context, ArticleSummary as) {
		Intent intent = new Intent(context, ArticleDetail.class);
		// CLEAR_TOP brings an existing ArticleDetail to the front and removes activities above it
		// instead of stacking another copy. NEW_TASK lets this call work from a non-Activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The nid extra is set by all three detail launchers; only this overload also passes the
		// summary object.
		intent.putExtra("nid", as.getNid());
		intent.putExtra("summary", as);
		context.startActivity(intent);
	}

	/**
	 * 显示文章搜索
	 *
	 * @param context
     */
	public static void showSearch(Context context) {
		Intent intent = new Intent(context, Search.class);
		context.startActivity(intent);
	}

	/**
	 * 显示文章详情
	 * 
	 * @param context
	 */
	public static void showArticleDetailR(Context context, int nid, int from) {
		Intent intent = new Intent(context, ArticleDetail.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("nid", nid);
		// The from value is passed through unchanged, so the detail screen gets both the article
		// id and the origin code given by the page script.
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * 显示文章详情
	 * 
	 * @param context
	 */
	public static void showArticleDetail(Context context, int nid) {
		Intent intent = new Intent(context, ArticleDetail.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("nid", nid);
		context.startActivity(intent);
	}

	

	/**
	 * WebView 图片预览实现JS接口类
	 * 
	 * @param cxt
	 * @param wv
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    public static void addWebViewListener(final Context cxt, WebView wv) {
		// 设置WebView是否支持Javascript
		final WebSettings settings = wv.getSettings();
		// JavaScript must be enabled or the page scripts could not reach the bridge objects
		// registered below under their string names.
		settings.setJavaScriptEnabled(true); 

		/**
		 * wv嵌入js后，实质上相同于在在wv中写了一个WebViewImageListener.onImageClick(bigImageUrl)实例
		 */
		wv.addJavascriptInterface(new OnWebViewImageListener() {

			@JavascriptInterface  
			public void onImageClick(String bigImageUrl) {
				if (bigImageUrl != null) {
					showImageZoomDialog(cxt, bigImageUrl);
				}
			}

		}, "mWebViewImageListener");
		
		// Only positive author ids open the author screen. showAuthor casts cxt to ArticleDetail,
		// so this bridge works only in a WebView set up with that activity as context.
		wv.addJavascriptInterface(new OnWebViewAuthorListener() {
			
			@JavascriptInterface 
			public void onAuthorClick(int useruid) {
				if (useruid > 0) {
					showAuthor(cxt, useruid);
				}
			}
		}, "mWebViewAuthorListener");

		// annoid is 1-based, matching showAnno's annos[annoid-1] lookup, so values of zero or
		// below are dropped here.
		wv.addJavascriptInterface(new OnWebViewAnnotationListener() {

			@JavascriptInterface
			public void onAnnotationClick(int annoid, String title) {
				if (annoid > 0) {
					showAnno(cxt, annoid, title);
				}
			}
		}, "mWebViewAnnotationListener");

		// Two title bridges exist: the R variant also forwards a from code, the plain one forwards
		// only nid; both ignore non-positive ids.
		wv.addJavascriptInterface(new OnWebViewTitleListenerR() {

			@JavascriptInterface
			public void onTitleClick(int nid, int from) {
				if (nid > 0) {
					showArticleDetailR(cxt, nid, from);
				}
			}
		}, "mWebViewTitleListenerR");

		wv.addJavascriptInterface(new OnWebViewTitleListener() {

			@JavascriptInterface
			public void onTitleClick(int nid) {
				if (nid > 0) {
					showArticleDetail(cxt, nid);
				}
			}
		}, "mWebViewTitleListener");
	}
	
	
	public static void doAnno(){
		String txt="<a href=\"annotation://1\">退出</a>";
		String re1="(<)";	// Any Single Character 1
        String re2="(a)";	// Variable Name 1
        String re3="(\\s+)";	// White Space 1
        String re4="(href)";	// Word 1
        String re5="(=)";	// Any Single Character 2
        String re6="(\")";	// Any Single Character 3
        String re7="(annotation)";	// Word 2
        String re8="(:)";	// Any Single Character 4
        String re9="(\\/)";	// Any Single Character 5
        String re10="(\\/)";	// Any Single Character 6
        String re11="(\\d+)";	// Integer Number 1
        String re12="(\")";	// Any Single Character 7
        String re13="(>)";	// Any Single Character 8
        String re14="(.*?)";	// Non-greedy match on filler
        String re15="(<\\/a>)";	// Variable Name 2
        
        Pattern p = Pattern.compile(re1+re2+re3+re4+re5+re6+re7+re8+re9+re10+re11+re12+re13+re14+re15,Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        Matcher m = p.matcher(txt);
        
        String ret = "";
        
        
        if (m.find())
        {
            String c1=m.group(1);
            String anchor=m.group(2);
            String ws1=m.group(3);
            String word1=m.group(4);
            String c2=m.group(5);
            String c3=m.group(6);
            String word2=m.group(7);
            String c4=m.group(8);
            String c5=m.group(9);
            String c6=m.group(10);
            String int1=m.group(11);
            String c7=m.group(12);
            String c8=m.group(13);
            String c9=m.group(15);
            String tag1=m.group(14);
            
            ret = "("+c1.toString()+")("+anchor.toString()+")("+ws1.toString()+")("+word1.toString()+")("+c2.toString()+")("+c3.toString()+")("+word2.toString()+")("+c4.toString()+")("+c5.toString()+")("+c6.toString()+")("+int1.toString()+")("+c7.toString()+")("+c8.toString()+")("+tag1.toString()+")\n"+c9;
        }
	}

	/**
	 *  查看注释
	 * 
	 * @param context
	 *            上下文
	 * @param annoid
	 *            注释序号(从1开始)
	 * @param title
	 *            注释标题
	 */
	public static void showAnno(Context context, int annoid, String title) {
		// The context must be an ArticleDetail, since the annotation text is read from its
		// annotation field.
		ArticleDetail ar = (ArticleDetail) context;

		// Annotations are stored as one string joined by "::", and the 1-based annoid picks a
		// segment. With "a::b::c" and annoid 2, annos[1] is "b". An id above the segment count
		// throws ArrayIndexOutOfBoundsException.
		String[] annos = ar.annotation.split("::");

		Intent intent = new Intent(context, Annotation.class);
		intent.putExtra("anno", annos[annoid-1]);
		intent.putExtra("title", title);


		context.startActivity(intent);
	}

	/**
	 *  查看作者
	 * 
	 * @param context
	 *            上下文
	 * @param useruid
	 *            作者id
	 */
	public static void showAuthor(Context context, int useruid) {
		// Same precondition as showAnno: only an ArticleDetail context is accepted, and its
		// application is cast to AppContext to fetch author data.
		ArticleDetail ar = (ArticleDetail)context;

		AppContext ac = (AppContext)ar.getApplication();
		JSONObject jo;

		// Any exception in this block, whether from getAuthor, a null result or a missing JSON
		// key, skips the launch and shows the failure toast instead.
		try {
			jo = ac.getAuthor(useruid);

			Intent intent = new Intent(context, Author.class);
			intent.putExtra("userName",jo.getString("username"));
			intent.putExtra("userUid",jo.getInt("useruid"));
			intent.putExtra("userEmail",jo.getString("email"));
			intent.putExtra("userWeibo",jo.getString("weibo"));
			intent.putExtra("userWeixin",jo.getString("userweixin"));
			intent.putExtra("userDesc",jo.getString("usersignature"));
			intent.putExtra("userPic",jo.getString("userpictuer"));

			context.startActivity(intent);
		} catch (Exception e) {
			ToastMessage(context,"获取作者信息失败,网络故障?");
		}
	}
	
	
	/**
	 * 根据所有子项的高度设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the layout is left untouched.
        if (listAdapter == null) {
            return;
        }
 
        int totalHeight = 0;
        // Each row is built with a null convertView and measured with spec 0 (UNSPECIFIED), so
        // every row reports its natural height whatever the list's width.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count minus one of them. Three 50px rows
        // with a 2px divider give 150 + 2*2 = 154. An empty adapter gives max(0, -1) = 0, so the
        // height becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
	
	
	
	
	/**
	 * 图片查看器
	 * 
	 * @param context
	 *            上下文
	 * @param bigImageUrl
	 *            图片地址
	 */
	public static void showImageZoomDialog(Context context, String bigImageUrl) {
		Intent intent = new Intent(context, ImageZoomDialog.class);
		intent.putExtra("img_url", bigImageUrl);
		context.startActivity(intent);
	}

	/**
	 * 获取webviewClient对象
	 * 
	 * @return
	 */
	public static WebViewClient getWebViewClient() {
		// Setting any WebViewClient, even one with no overrides, makes links open inside the
		// WebView rather than in an external browser.
		return new WebViewClient() {
		};
	}

	/**
	 * One builder serves all three contact types: each case sets its own title, message and copy
	 * button, and every dialog shares the cancel button below.
	 */
	public static void ShowDialog(final Context caller, int type, final String address){
		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		switch(type)
		{
			case DIALOG_TYPE_EMAIL:
				builder.setTitle("电子邮件");
				builder.setMessage("发封电子邮件交流你对文章的看法.");
				builder.setPositiveButton("复制邮件地址", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The address is copied with a label that differs per type (email, wb,
						// wx); the dialog closes after a confirmation toast.
						ClipboardManager clipboard =(ClipboardManager) caller.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData textCd =ClipData.newPlainText("email", address);
						clipboard.setPrimaryClip(textCd);
						ToastMessage(caller,R.string.clip_copied);
						dialog.dismiss();
					}
				});

				break;
			case DIALOG_TYPE_WB:

				builder.setTitle("关注微博");
				builder.setMessage("通过微博交流你对文章的看法.");
				builder.setPositiveButton("复制微博地址", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						ClipboardManager clipboard =(ClipboardManager) caller.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData textCd =ClipData.newPlainText("wb", address);
						clipboard.setPrimaryClip(textCd);

						ToastMessage(caller,R.string.clip_copied);
						dialog.dismiss();
					}
				});

				break;
			case DIALOG_TYPE_WX:

				builder.setTitle("微信联络");
				builder.setMessage("通过微信号交流你对文章的看法.");
				builder.setPositiveButton("复制微信号码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						ClipboardManager clipboard =(ClipboardManager) caller.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData textCd =ClipData.newPlainText("wx", address);
						clipboard.setPrimaryClip(textCd);

						ToastMessage(caller,R.string.clip_copied);
						dialog.dismiss();
					}
				});

				break;
		}

		// Set after the switch, so the cancel button appears even when type matched no case.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * 短暂显示Toast提示(来自res)
	 * 
	 * @param msg
	 */
	public static void ToastMessage(Context cont, int msg) {
		// This overload takes a string resource id; passing a plain number that is not a resource
		// id fails at lookup.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短暂显示Toast提示(来自String)
	 * 
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		// The duration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(cont, msg, time).show();
	}
}
