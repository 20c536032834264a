package com.rallevio.gunplablog;

import android.app.Activity;

/**
 * Superclass of every screen of the app.
 */
public class BaseActivity extends Activity {
}
