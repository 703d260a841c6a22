/*
 * Shared base for the app's activities, passing onCreate straight to Activity.
 */
package com.mc.caronline.activity.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
