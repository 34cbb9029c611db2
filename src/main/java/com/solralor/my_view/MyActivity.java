package com.solralor.my_view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: no window title (each layout has its own title bar), registered with
 * MyApplication so exit() can close it, and counted by the analytics.
 */
public class MyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is set, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This pairs with the call in onPause. The analytics measures a screen's time between the
		// two.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Deregister here so that exit() does not keep destroyed screens.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
