/*
 * Shows one help entry's title and answer under the shared top bar, with the next button hidden
 * and back finishing the screen. HelpActivity passes both values in as the extras "helptitle" and
 * "helpdetail".
 */
package com.solralor.user_client.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class HelpDetailActivity extends MyActivity{

	private View btn_back;
	private View btn_next;

	private TextView tvHelpdetail;
	private TextView tvHelp;
	private TextView tvTitle;
	private String helptitle;
	private String helpdetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdetail);
		MobclickAgent.onEvent(this, Constants.FUNC_HELPDETAIL);
		tvHelp = (TextView) findViewById(R.id.textViewHelpTitle);
		tvHelpdetail = (TextView) findViewById(R.id.textViewHelpDetail);

		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);

		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next.setVisibility(View.GONE);
		tvTitle.setText("帮助详情");
		
		Intent intent = this.getIntent();  //获取已有的intent对象
		// Both extras are expected: getExtras returns null when the starting intent carried none,
		// and getSerializable on it would then throw.
		Bundle bundle = intent.getExtras(); 
		// A key that is absent from the bundle yields null, which setText shows as empty text.
		helptitle = (String) bundle.getSerializable("helptitle");
		helpdetail = (String) bundle.getSerializable("helpdetail");
		
		tvHelp.setText(helptitle);
		tvHelpdetail.setText(helpdetail);
		/* 返回键监听 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
