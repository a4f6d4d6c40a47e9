package org.renvonor.app.ui;

import android.app.Activity;

/**
 * Base of the app's screens; AppManager keeps track of them through the application's activity
 * callbacks.
 */
public class BaseActivity extends Activity {
}
