/*
 * Shows an advertising page from the title, content and detail extras of the launching intent, as
 * a web page when a detail URL is given and as plain text otherwise.
 */
package com.solralor.user_client.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class CouponadDetailActivity extends MyActivity {
	private View btn_back;
	private View btn_next;
	private String adTitle;
	private String adContent;
	private String adDetail;
	private TextView tvTitle;
	private TextView tvAdTitle;
	private TextView tvAdContent;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponad);
		// Records an analytics event for this function each time the screen is created.
		MobclickAgent.onEvent(CouponadDetailActivity.this, Constants.FUNC_COUPONAD);
		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);
		tvTitle = (TextView)findViewById(R.id.top_content);
		btn_next.setVisibility(View.GONE);
		tvTitle.setText("活动页面");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvAdTitle = (TextView)findViewById(R.id.textViewCadTitle);
		tvAdContent = (TextView)findViewById(R.id.textViewCadcontent);
		webView =(WebView)findViewById(R.id.webViewCouponad);
		Intent intent = this.getIntent();
		// The launching intent must supply adTitle, adContent and adDetail as string extras, since
		// the bundle and adDetail are dereferenced directly.
		Bundle bundle = intent.getExtras();
		// Read with getSerializable and cast, which also accepts values put with putString.
		adTitle =(String)bundle.getSerializable("adTitle");
		adContent = (String)bundle.getSerializable("adContent");
		adDetail =  (String)bundle.getSerializable("adDetail");
		tvAdTitle.setText(adTitle);
		// no detail URL: show the plain text content instead of the web page
		if(adDetail.equals("")){
			tvAdContent.setVisibility(View.VISIBLE);
			tvAdContent.setText(adContent);
			webView.setVisibility(View.GONE);
		}else{
			tvAdContent.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// loadUrl is given adDetail as-is, so it must be a URL the WebView can open.
			webView.loadUrl(adDetail);
			
		}
		
	}
}
