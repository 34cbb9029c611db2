/*
 * Hosts three tab screens, a call screen, an online screen and an estimate screen, switched by a
 * custom row of three clickable layouts. The online tab is shown first, and when this screen is
 * started from SearchAddrActivity with a chosen place it receives that place's title, details and
 * point. Clicking a layout selects its tab by tag and swaps the pressed and unpressed drawables,
 * so only the chosen layout looks pressed.
 */
package com.solralor.user_client.driver;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.solralor.user_client.R;

/**
 * TabActivity控制类
 */
public class TabFindDriver extends TabActivity implements View.OnClickListener {
	
	private TabHost mHost;
	private View on_call_layout;
	private View on_online_layout;
	private View on_money_layout;
	private TextView on_call_text;
	private TextView on_money_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_find_driver);
		mHost = getTabHost();
		on_call_layout=findViewById(R.id.on_call_layout);
		on_online_layout=findViewById(R.id.on_online_layout);
		on_money_layout=findViewById(R.id.on_money_layout);
		on_call_text=(TextView)findViewById(R.id.on_call_text);
		on_money_text=(TextView)findViewById(R.id.on_money_text);
		on_call_layout.setOnClickListener(this);
		on_online_layout.setOnClickListener(this);
		on_money_layout.setOnClickListener(this);
		
		Intent intent = getIntent();
		String title=intent.getStringExtra("title");
		String details=intent.getStringExtra("details");
		String point=intent.getStringExtra("point");
		
		// These tab tags must match the strings passed to setCurrentTabByTag in onCreate and
		// onClick.
		mHost.addTab(mHost.newTabSpec("Call400").setIndicator("Call400")
				.setContent(new Intent(this, Call400Activity.class)));
		
		// The place extras are forwarded only when the title is not empty; otherwise the online
		// tab opens without them.
		if(title!=null && !title.equals("")){
			Intent onlineIntent=new Intent(this, OnlineActivity.class);
			onlineIntent.putExtra("title", title);
			onlineIntent.putExtra("details", details);
			onlineIntent.putExtra("point", point);
			mHost.addTab(mHost.newTabSpec("Online").setIndicator("Online")
					.setContent(new Intent(onlineIntent)));
		}else{
			mHost.addTab(mHost.newTabSpec("Online").setIndicator("Online")
					.setContent(new Intent(this, OnlineActivity.class)));
		}
		
		mHost.addTab(mHost.newTabSpec("Estimate").setIndicator("Estimate")
				.setContent(new Intent(this, EstimateActivity.class)));
		// The online tab is selected however this screen was started.
		mHost.setCurrentTabByTag("Online");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.on_call_layout:
			on_call_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_call_d));
			on_online_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_online_u));
			on_money_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_money_u));
			// The selected label turns orange (247,127,25) and the other label turns white; the
			// online layout has no label field, so only its background changes.
			on_call_text.setTextColor(Color.rgb(247, 127, 25));
			on_money_text.setTextColor(Color.rgb(255, 255, 255));
			mHost.setCurrentTabByTag("Call400");
			break;
		case R.id.on_online_layout:
			on_call_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_call_u));
			on_online_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_online_d));
			on_money_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_money_u));
			on_call_text.setTextColor(Color.rgb(255, 255, 255));
			on_money_text.setTextColor(Color.rgb(255, 255, 255));
			mHost.setCurrentTabByTag("Online");
			break;
		case R.id.on_money_layout:
			on_call_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_call_u));
			on_online_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_online_u));
			on_money_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.on_money_d));
			on_call_text.setTextColor(Color.rgb(255, 255, 255));
			on_money_text.setTextColor(Color.rgb(247, 127, 25));
			mHost.setCurrentTabByTag("Estimate");
			break;
		default:
			break;
		}
	}
	
}
