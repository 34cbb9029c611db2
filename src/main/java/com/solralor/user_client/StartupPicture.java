package com.solralor.user_client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.TerminalInfoObj;

/**
 * The launcher: shows the splash while it restores what the app keeps between runs (the logged-on
 * user, the phone's terminal info), then opens the guide on the first run or the main screen,
 * passing on the push extras it was started with.
 */
public class StartupPicture extends MyActivity {
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_picture);

		DatabaseService dbs = new DatabaseService(this);
		dbs.findAllLogonInfo("logoninfo");
		dbs.findAllTerminalInfo("client_terminalinfo");
		if (TerminalInfoObj.getInstance().getMac_id() == null) {
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			TerminalInfoObj.getInstance().setMac_id(androidId == null ? "未知" : androidId);
			TerminalInfoObj.getInstance().setOs_type(1);
			TerminalInfoObj.getInstance().setOs_version(Build.VERSION.RELEASE);
			TerminalInfoObj.getInstance().setType("user_client");
			dbs.saveTerminalInfo();
		}
		dbs.close();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				SharedPreferences settings = getSharedPreferences("is_navigation", 0);
				Intent intent;
				if (settings.getBoolean("navigation_item", false)) {
					intent = new Intent(StartupPicture.this, SolralorUserClientMainActivity.class);
				} else {
					settings.edit().putString("navigation_next", "Main").commit();
					intent = new Intent(StartupPicture.this, NavigationActivity.class);
				}
				intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
				intent.putExtra("pushMessage", getIntent().getStringExtra("pushMessage"));
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}
}
