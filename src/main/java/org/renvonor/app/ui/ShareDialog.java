/*
 * Shows a row of share buttons for one article, built on ShareSDK's OnekeyShare. onCreate reads an
 * Article and an ArticleSummary from the intent and fills one shared OnekeyShare with title, link,
 * summary text and a local image path. It then wires each button to set a platform, often with
 * replaced text, show the share UI and close. A background thread downloads the article's share
 * image and reports to the handler, which saves it and shows the buttons, or toasts and closes on
 * failure. The handler field is assigned before the thread starts because the thread reads it when
 * done.
 */
package org.renvonor.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.IOException;

import org.renvonor.app.AppConfig;
import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.bean.AccessInfo;
import org.renvonor.app.bean.Article;
import org.renvonor.app.bean.ArticleSummary;
import org.renvonor.app.common.ImageUtils;
import org.renvonor.app.common.UIHelper;

public class ShareDialog extends BaseActivity {
	private AppConfig cfgHelper;
	private View mFakeBg;
	private LinearLayout mButtons;
	private ViewSwitcher mViewSwitcher;
	private ImageButton mEmail,mWeibo,mQQWeibo,mRenren,mDouban,mFaceBook,mWeixin,mPyq;
	private Article ar;
	private ArticleSummary as;
	private AccessInfo access;
	private Bitmap bitmap;
	
	public static String SHARE_URL = "http://news.example/share/?id=";
	
	/**
	 * Builds the share text as 【title】, the summary (cut with "..." if too long), then "作者:" with
	 * the author and the share link. With a 40-char suffix and a 12-char prefix, the budget is 85.
	 * A 100-char summary keeps its first 85 chars, so the result is 12+85+3+40 = 140 chars. If the
	 * budget is negative, the loop never runs and only prefix, "..." and suffix remain.
	 */
	public String doWeibo(){
		String author;
		// The weibo field is compared with the literal text "null"; in that case the username
		// becomes the author instead.
		if(ar.getWeibo().equals("null")){
			author=ar.getUsername()+"";
		}else{
			author=ar.getWeibo()+"";
		}
		String weibo_suffix = "作者:"+author+" "+SHARE_URL+as.getNid();
		String  weibo_prefix = "【"+as.getTitle()+"】";
		int weibo_cutlength= 137-weibo_suffix.length()-weibo_prefix.length();
		String weibostr;
		String subsumm = "";
		if(as.getSummary().length()>weibo_cutlength){
		for(int i=0;i<weibo_cutlength;i++){
			subsumm+=""+as.getSummary().charAt(i);
		}
		weibostr = weibo_prefix+subsumm+"..."+weibo_suffix;
		}else{
			weibostr = weibo_prefix+as.getSummary()+weibo_suffix;
		}
		return weibostr;
	}
	private OnekeyShare oks;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// Both extras are dereferenced throughout this method and the listeners, so callers must
		// supply "article" and "summary".
		ar = (Article) getIntent().getSerializableExtra("article");
		as = (ArticleSummary) getIntent().getSerializableExtra("summary");
		mFakeBg = findViewById(R.id.share_fake_bg);
		mFakeBg.setOnClickListener(UIHelper.finish(this));
		mButtons = (LinearLayout) findViewById(R.id.share_bg);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.sharedialog_view_switcher);
		cfgHelper = AppConfig.getAppConfig(this);
		access = cfgHelper.getAccessInfo();
		
		// A single OnekeyShare is mutated by every listener below. Each listener sets its own
		// fields, shows the share UI and finishes, so settings from one click never carry over to
		// another.
		oks = new OnekeyShare();
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(as.getTitle());
		oks.setTitleUrl(SHARE_URL+as.getNid());
		oks.setUrl(SHARE_URL+as.getNid());
		// text是分享文本
		oks.setText(as.getSummary());
		oks.setSilent(false);

		// The same save-dir + nid + "_mainimg.jpg" path is rebuilt in the Moments listener, the
		// handler and the download thread. All four must stay identical for the shared image to be
		// found.
		String filepath = ((AppContext) getApplication()).getSaveImagePath()
                + ar.getNid() + "_mainimg.jpg";
		oks.setImagePath(filepath);
		
		mFaceBook = (ImageButton) findViewById(R.id.share_facebook);
		mFaceBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oks.setPlatform(Facebook.NAME);
				oks.show(getApplicationContext());
				finish();
			}
		});
		mEmail = (ImageButton) findViewById(R.id.share_email);
		mEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Email reuses the length-limited weibo text rather than the plain summary.
				oks.setText(doWeibo());
				oks.setPlatform("Email");
				oks.show(getApplicationContext());
				finish();
			}
		});
		
		mWeibo = (ImageButton) findViewById(R.id.share_weibo);
		mWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oks.setText(doWeibo());
				oks.setPlatform(SinaWeibo.NAME);
				oks.show(getApplicationContext());
				finish();
			}
		});
		mQQWeibo = (ImageButton) findViewById(R.id.share_qq);
		mQQWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oks.setText(doWeibo());
				oks.setPlatform(TencentWeibo.NAME);
				oks.show(getApplicationContext());
				finish();
			}
		});
		mWeixin = (ImageButton) findViewById(R.id.share_weixin);
		mWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WeChat leaves the shared text as the plain summary and only changes the title,
				// adding a suffix that stays in oks if the UI is shown again.
				oks.setTitle(as.getTitle()+"| 示例杂志");
				oks.setPlatform(Wechat.NAME);
				oks.setText(as.getSummary());
				oks.setUrl(SHARE_URL+as.getNid());
				oks.show(getApplicationContext());
				finish();
			}
		});
		mPyq= (ImageButton) findViewById(R.id.share_pyq);
		mPyq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moments skips OnekeyShare and shares straight through the platform with its own
				// params, bracketing the title the same way doWeibo does.
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.setTitle("【" + as.getTitle()+ "】"+ "| 示例杂志");
				sp.setImagePath( ((AppContext) getApplication()).getSaveImagePath()
								+ ar.getNid() + "_mainimg.jpg");
				sp.setUrl(SHARE_URL+as.getNid());
				// 分享文本
				sp.setText( "【" + as.getTitle()+ "】" + "| 示例杂志");
				// share type 4: web page
				sp.setShareType(4); 
				Platform plat = ShareSDK.getPlatform(getApplicationContext(), WechatMoments.NAME); 
			    plat.share(sp);        
			    finish();
			}
		});
		mRenren = (ImageButton) findViewById(R.id.share_renren);
		mRenren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oks.setText(doWeibo());
				oks.setPlatform(Renren.NAME);
				oks.show(getApplicationContext());
				finish();
			}
		});
		mDouban = (ImageButton) findViewById(R.id.share_douban);
		mDouban.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oks.setText(doWeibo());
				oks.setPlatform(Douban.NAME);
				oks.show(getApplicationContext());
				finish();
			}
		});
		// Created in onCreate, so messages are handled on the main thread. Only what == 1 with a
		// non-null bitmap writes the image, points oks at it, hides the switcher and shows the
		// buttons. Any other message toasts and closes.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    bitmap = (Bitmap) msg.obj;
                    String filepath = ((AppContext) getApplication()).getSaveImagePath()
                            + ar.getNid() + "_mainimg.jpg";
                    try {
						// A failed save is only printed; the dialog still proceeds with the same
						// path.
						ImageUtils.saveImageToSD(ShareDialog.this, filepath,bitmap, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    oks.setImagePath(filepath);
                    mViewSwitcher.setVisibility(View.GONE);
                    mButtons.setVisibility(View.VISIBLE);
                } else {
                    UIHelper.ToastMessage(ShareDialog.this, "获取图片失败");
                    finish();
                }
            }
        };
        // Downloads the bitmap from the article's share URL and saves it before reporting back.
        // what is set to 1 even when the download returns null, which the handler then treats as
        // failure.
        new Thread() {
            public void run() {
                Bitmap bmp = null;
                Message msg = new Message();
                
                	String saveImagePath = ((AppContext) getApplication())
                            .getSaveImagePath() + ar.getNid() + "_mainimg.jpg";
                	try {
                    	bmp = AppContext.getNetBitmap(ar.getShare());
                    	if (null != bmp) {
                        	    try {
    								ImageUtils.saveImage(ShareDialog.this, saveImagePath,bmp, 100);
    							} catch (IOException e) {
    	                            e.printStackTrace();
    							}
                    	}
                    msg.what = 1;
                    msg.obj = bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // A message is sent on every path, so the dialog either shows its buttons or
                // closes.
                handler.sendMessage(msg);
            }
        }.start();
	}
	private Handler handler;
}
