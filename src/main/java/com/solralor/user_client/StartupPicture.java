package com.solralor.user_client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.coupon.CouponadObj;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.HelpInfo;
import com.solralor.user_client.db.TerminalInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.SdcardFile;
import com.solralor.user_client.utils.UrlConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the splash while it restores what the app keeps between runs (the logged-on
 * user, the phone's terminal info), then opens the guide on the first run or the main screen,
 * passing on the push extras it was started with. Meanwhile a worker refreshes the help entries
 * and the coupon ads when the server's markers are newer than the ones kept on the SD card.
 */
public class StartupPicture extends MyActivity {
	/**
	 * The splash lasts 2 s whatever the worker below is doing. The worker is not waited for.
	 */
	private static final int SPLASH_TIME = 2000;
	private static final String SITE = "http://www.service-host.example/android/client/";
	private static final String DIR = "SolralorUserClient/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_picture);

		DatabaseService dbs = new DatabaseService(this);
		// These load the saved user and terminal info into their singletons before the null check
		// below reads them.
		dbs.findAllLogonInfo("logoninfo");
		dbs.findAllTerminalInfo("client_terminalinfo");
		// A null mac id means no terminal info was saved, so the phone's info is built here and
		// saved once.
		if (TerminalInfoObj.getInstance().getMac_id() == null) {
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			TerminalInfoObj.getInstance().setMac_id(androidId == null ? "未知" : androidId);
			TerminalInfoObj.getInstance().setOs_type(1);
			TerminalInfoObj.getInstance().setOs_version(Build.VERSION.RELEASE);
			TerminalInfoObj.getInstance().setType("user_client");
			dbs.saveTerminalInfo();
		}
		dbs.close();

		// The network and SD-card work runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				checkInfo();
			}
		}).start();

		// This Handler is made on the main thread, so the screen switch runs there after
		// SPLASH_TIME.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SharedPreferences settings = getSharedPreferences("is_navigation", 0);
				Intent intent;
				// An unset navigation_item means a first run: the guide shows and is told to go on
				// to the main screen.
				if (settings.getBoolean("navigation_item", false)) {
					intent = new Intent(StartupPicture.this, SolralorUserClientMainActivity.class);
				} else {
					// NavigationActivity reads this value. Only "More" keeps it from opening the
					// main screen.
					settings.edit().putString("navigation_next", "Main").commit();
					intent = new Intent(StartupPicture.this, NavigationActivity.class);
				}
				// The push extras are copied so the next screen sees the push that launched the
				// app.
				intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
				intent.putExtra("pushMessage", getIntent().getStringExtra("pushMessage"));
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}

	/**
	 * The help text ("title:answer" lines, GBK) into the helpinfo table; the coupon ads
	 * ("title|link|picture URL" lines) into CouponadObj and the couponadinfo table, which keeps
	 * the titles of at most five; then the kept marker is replaced by the server's. The ads are
	 * fetched when the server's marker is newer, or when this process holds no pictures yet.
	 */
	private void checkInfo() {
		DatabaseService dbs = new DatabaseService(this);
		try {
			// downFile must answer 0 before the file is read. Otherwise the kept help table stays
			// as it is.
			if (UrlConfig.checkHelpInfo() && SdcardFile.downFile(SITE + "helpinfo.txt", DIR, "helpinfo.txt") == 0) {
				List<HelpInfo> helps = SdcardFile.readHelpFile(DIR + "helpinfo.txt");
				// The table is emptied only after the file was read, so a failure while reading
				// leaves it intact.
				dbs.truncateTable("helpinfo");
				for (HelpInfo help : helps) {
					// Each entry passes through the HelpInfo singleton, which saveHelpInfo stores.
					HelpInfo.getInstance().setTitle(help.getTitle());
					HelpInfo.getInstance().setAnswer(help.getAnswer());
					dbs.saveHelpInfo();
				}
				// The marker is fetched last, so any earlier failure makes the next launch check
				// again.
				SdcardFile.downFile(SITE + "help.txt", DIR, "help.txt");
			}
			// With no pictures in memory, the ads are fetched whatever the marker says.
			String ads = CouponadObj.getInstance().getMaps() == null || UrlConfig.checkCouponInfo() ? UrlConfig.getUrlContent(SITE + "couponinfo.txt") : null;
			if (ads != null) {
				String[] lines = ads.trim().split("\n");
				String[] titles = new String[lines.length];
				String[] details = new String[lines.length];
				List<Bitmap> maps = new ArrayList<Bitmap>();
				for (int i = 0; i < lines.length; i++) {
					// "|" is escaped because split takes a regex. A line with fewer than three
					// parts throws and ends the whole refresh.
					String[] ad = lines[i].split("\\|");
					titles[i] = ad[0];
					details[i] = ad[1];
					InputStream in = SdcardFile.getInputStreamFromUrl(ad[2]);
					// A picture that cannot be decoded adds null, which keeps entry i in line with
					// titles[i] and details[i].
					maps.add(BitmapFactory.decodeStream(in));
					in.close();
				}
				// The singleton is set only after every line succeeded, so a failure keeps the
				// previous ads.
				CouponadObj.getInstance().setTitles(titles);
				CouponadObj.getInstance().setAddetails(details);
				CouponadObj.getInstance().setMaps(maps);
				dbs.truncateTable("couponadinfo");
				dbs.saveCouponadInfo();
				// The marker is saved last, so an earlier failure makes the next launch retry.
				SdcardFile.downFile(SITE + "coupon.txt", DIR, "coupon.txt");
			}
			// This runs whether or not ads were fetched, loading the kept ones.
			dbs.findAllCouponad();
		} catch (Exception e) {
			Log.e("启动检查异常：" + e.getMessage());
		}
		// Closed after the catch, so it also runs after a caught exception.
		dbs.close();
	}
}
