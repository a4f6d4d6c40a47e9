/*
 * Shows a dialog-style settings activity for screen brightness, font size and light or dark theme,
 * reading saved values from the AppContext properties perf_brightness, perf_font and perf_theme.
 * Each change is sent as a broadcast with action ACTION: the extra under ACTION_KEY names the
 * setting, and a second extra under that name carries the value. Brightness and font are also
 * saved here, while the theme buttons only broadcast and close. The theme is set before
 * setContentView so the layout inflates with it, and initFontButtons or initFontButtonsDark draws
 * the font buttons to match.
 */
package org.renvonor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.renvonor.app.AppContext;
import org.renvonor.app.R;
import org.renvonor.app.common.UIHelper;

/**
 * Setting brightness, font size and theme
 */
public class SettingDialog extends BaseActivity {
	
	// BroadcastReceiver ACTION and KEY
	public static final String ACTION = "SettingDialog.action";
	/**
	 * ACTION_KEY holds one of the three names below, and the value travels in an extra keyed by
	 * that same name, e.g. action=font with font=b.
	 */
	public static final String ACTION_KEY = "action";
	public static final String ACTION_NAME_BRIGHTNESS = "brightness";
	public static final String ACTION_NAME_FONT = "font";
	public static final String ACTION_NAME_THEME = "theme";
	
	// Brightness of current window, default 0
	private int mBrightness;
	// current font size
	private String mCurrentFont;
	private SeekBar mSeekBar;
	private View mFakebg;
	private ImageButton mFontSmall;
	private ImageButton mFontMid;
	private ImageButton mFontBig;
	private ImageButton mToggleDark;
	private ImageButton mToggleLight;
	// Font: s, m, b
	public static final String SMALL_FONT = "s";
	public static final String MID_FONT = "m";
	public static final String BIG_FONT = "b";

	private AppContext mContext;
	/**
	 * Theme name read at start, or theme_light when none is stored.
	 */
	private String theme;

	  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Init mBrightness
		mContext = (AppContext)getApplication();
		if(mContext.containsProperty("perf_brightness")){
			// A stored value that is not an integer makes parseInt throw here. With nothing
			// stored, the slider starts at 0.
			mBrightness = Integer.parseInt(mContext.getProperty("perf_brightness"));
		} else {
			mBrightness = 0;
		}
		
		if (mContext.containsProperty("perf_theme")) {
			theme = mContext.getProperty("perf_theme");
			// Any stored value other than theme_light selects the dark dialog style.
			if (theme.equals("theme_light")) {
				setTheme(R.style.Dialog_Default);
			} else {
				setTheme(R.style.Dialog_Dark);
			}
		}else {
			theme = "theme_light";
			setTheme(R.style.Dialog_Default);
		}
		setContentView(R.layout.setting_dialog);
		
		mFakebg = findViewById(R.id.fake_bg);
		// The backdrop view gets the click listener built by UIHelper.finish.
		mFakebg.setOnClickListener(UIHelper.finish(this));
		mSeekBar = (SeekBar) findViewById(R.id.seeklight);
		// 0 - 255
		mSeekBar.setMax(255);
		mSeekBar.setProgress(mBrightness);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving and broadcasting happen once, when the drag ends, not on every step.
				Intent intent = new Intent(ACTION);
				intent.putExtra(ACTION_KEY, ACTION_NAME_BRIGHTNESS);
				intent.putExtra(ACTION_NAME_BRIGHTNESS, mSeekBar.getProgress());
				// Save settings in local config
				mContext.setProperty("perf_brightness", String.valueOf(mSeekBar.getProgress()));
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 0.0 - 1.0
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Progress maps linearly onto the window's 0.0 to 1.0 brightness, e.g. 128 gives
				// about 0.502. Only this window changes while the user drags.
				lp.screenBrightness = progress / 255f;
				getWindow().setAttributes(lp);
			}
		});
		
		// 3 font size buttons, the chosen size is highlighted
		mFontSmall = (ImageButton) findViewById(R.id.font_small);
		mFontMid = (ImageButton) findViewById(R.id.font_mid);
		mFontBig = (ImageButton) findViewById(R.id.font_big);
		
		mFontSmall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the size already chosen does nothing. Otherwise the theme decides which
				// button style is drawn.
				if(!mCurrentFont.equals(SMALL_FONT)){
					if(theme.equals("theme_dark")){
						initFontButtonsDark(SMALL_FONT);
					} else {
						initFontButtons(SMALL_FONT);
					}
				}
			}
		});
		
		mFontMid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mCurrentFont.equals(MID_FONT)){
					if(theme.equals("theme_dark")){
						initFontButtonsDark(MID_FONT);
					} else {
						initFontButtons(MID_FONT);
					}
					
				}
			}
		});
		
		mFontBig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mCurrentFont.equals(BIG_FONT)){
					if(theme.equals("theme_dark")){
						initFontButtonsDark(BIG_FONT);
					} else {
						initFontButtons(BIG_FONT);
					}
				}
			}
		});
		
		// Drawing the initial buttons also sets mCurrentFont, which the click handlers above
		// compare against, and broadcasts the starting size. With no stored size the middle one is
		// used.
		if(mContext.containsProperty("perf_font")){
			if(theme.equals("theme_dark")){
				initFontButtonsDark(mContext.getProperty("perf_font"));
			} else {
				initFontButtons(mContext.getProperty("perf_font"));
			}
		} else {
			if(theme.equals("theme_dark")){
				initFontButtonsDark(MID_FONT);
			} else {
				initFontButtons(MID_FONT);
			}
		}
		
		mToggleDark = (ImageButton) findViewById(R.id.toggle_dark);
		mToggleLight = (ImageButton) findViewById(R.id.toggle_light);

		mToggleDark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The theme buttons close the dialog and broadcast the new theme without storing
				// it here.
				finish();
				Intent intent = new Intent(ACTION);
				intent.putExtra(ACTION_KEY, ACTION_NAME_THEME);
				intent.putExtra(ACTION_NAME_THEME, "theme_dark");
				sendBroadcast(intent);
			}
		});
		
		mToggleLight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(ACTION);
				intent.putExtra(ACTION_KEY, ACTION_NAME_THEME);
				intent.putExtra(ACTION_NAME_THEME, "theme_light");
				sendBroadcast(intent);
			}
		});


		// Only the dark theme swaps the panel background; the light theme keeps the layout's
		// image.
		if (theme.equals("theme_dark")) {
			((ImageView)findViewById(R.id.setting_bg)).setImageResource(R.drawable.font_setting_background_dark);
		} 

	}
	  
	/**
	 * Sizes s, m and b highlight the matching light button; any other string changes no background
	 * but is still stored and broadcast. The property is written when mCurrentFont is null or
	 * differs from size, so repeating the current size skips the write. Example: the first call
	 * with m stores m, and a later tap on big stores b. Every call ends with a font broadcast.
	 */
	public void initFontButtons(String size){
		if(size.equals("s")){
			mFontSmall.setBackgroundResource(R.drawable.font_small);
			mFontMid.setBackgroundResource(R.drawable.font_mid_t);
			mFontBig.setBackgroundResource(R.drawable.font_side_t);
		} 
		
		if(size.equals("m")){
			mFontSmall.setBackgroundResource(R.drawable.font_side_t);
			mFontMid.setBackgroundResource(R.drawable.font_mid);
			mFontBig.setBackgroundResource(R.drawable.font_side_t);
		}
		
		if(size.equals("b")){
			mFontSmall.setBackgroundResource(R.drawable.font_side_t);
			mFontMid.setBackgroundResource(R.drawable.font_mid_t);
			mFontBig.setBackgroundResource(R.drawable.font_big);
		}
		
		if(mCurrentFont == null){
			mCurrentFont = size;
			mContext.setProperty("perf_font", size);
		}
		
		if(!mCurrentFont.equals(size)){
			mContext.setProperty("perf_font", size);
		}
		
		mCurrentFont = size;
		
		Intent intent = new Intent(ACTION);
		intent.putExtra(ACTION_KEY, ACTION_NAME_FONT);
		intent.putExtra(ACTION_NAME_FONT, size);
		sendBroadcast(intent);
	}
	
	/**
	 * Dark counterpart of initFontButtons: only the chosen button gets a dark highlight, and the
	 * other two have their background cleared with 0. Saving and broadcasting follow the same
	 * rules.
	 */
	public void initFontButtonsDark(String size){
		if(size.equals("s")){
			mFontSmall.setBackgroundResource(R.drawable.font_small_t_dark);
			mFontMid.setBackgroundResource(0);
			mFontBig.setBackgroundResource(0);
		} 
		
		if(size.equals("m")){
			mFontSmall.setBackgroundResource(0);
			mFontMid.setBackgroundResource(R.drawable.font_mid_t_dark);
			mFontBig.setBackgroundResource(0);
		}
		
		if(size.equals("b")){
			mFontSmall.setBackgroundResource(0);
			mFontMid.setBackgroundResource(0);
			mFontBig.setBackgroundResource(R.drawable.font_big_t_dark);
		}
		
		if(mCurrentFont == null){
			mCurrentFont = size;
			mContext.setProperty("perf_font", size);
		}
		
		if(!mCurrentFont.equals(size)){
			mContext.setProperty("perf_font", size);
		}
		
		mCurrentFont = size;
		Intent intent = new Intent(ACTION);
		intent.putExtra(ACTION_KEY, ACTION_NAME_FONT);
		intent.putExtra(ACTION_NAME_FONT, size);
		sendBroadcast(intent);
	}
}
