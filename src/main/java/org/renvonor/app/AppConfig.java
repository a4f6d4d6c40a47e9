/*
 * Reads and writes string settings in the app's private preferences file named by APP_CONFIG.
 * getAppConfig builds a new wrapper on each call, and AppContext's property methods go through it.
 */
package org.renvonor.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.renvonor.app.bean.AccessInfo;

/**
 * The app's saved settings (theme, font, brightness, images, content server), kept across
 * restarts.
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	public static final String CONF_LOAD_IMAGE = "perf_loadimage";
	public static final String CONF_SERVER = "conf_server";
	public static final String DEFAULT_SERVER = "http://news.example";

	private SharedPreferences prefs;

	private AppConfig(Context context) {
		prefs = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public String get(String key) {
		// A key that was never set gives null.
		return prefs.getString(key, null);
	}

	public void set(String key, String value) {
		// commit writes to storage before returning, so a get made right after sees the new value.
		prefs.edit().putString(key, value).commit();
	}

	public AccessInfo getAccessInfo() {
		return new AccessInfo();
	}
}
