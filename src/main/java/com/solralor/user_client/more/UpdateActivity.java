/*
 * Shows release notes for a newer version: a background thread downloads a version string and a
 * description text, wraps them with a download link into an HTML string, and hands it to the UI
 * thread to render.
 */
package com.solralor.user_client.more;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.UrlConfig;

public class UpdateActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		// 新开个线程联网取新版本说明，界面线程上不能联网
		new Thread(new Runnable() {
			public void run() {
				String desc = UrlConfig.getUrlContent("http://www.app-vendor.example/android/client/desc.txt");
				String ver = UrlConfig.getUrlContent("http://www.app-vendor.example/android/client/version.txt");
				final TextView tv = (TextView) findViewById(R.id.update_app_text);
				final String text = "<html><body><br/><h3>新版本"+ver+"</h3></br>"+
								"新版本更新简介:<br/>"+desc+"<br/>"+
								"点击下面的链接下载,下载成功后在状态栏,选取后安装,不断确认后成功:<br/>"+
								"<h1>https://www.app-vendor.example/android/client/UserClient.apk </h1></p><br/></body></html>";
				// Views may only be changed on the UI thread, so the parsed HTML is posted there
				// once both downloads have returned.
				runOnUiThread(new Runnable() {
					public void run() {
						tv.setText(Html.fromHtml(text));
					}
				});
			}
		}).start();
		
	}
}
