/*
 * Shows the logged-in user's account balances in a list. onCreate appends the mobile number from
 * LogonInfoObj to the label text the layout already holds. It then starts a worker thread that
 * requests the account data for that number and passes the response to UrlConfig.parseAccount. The
 * worker never touches views; it posts integer codes in arg1 to myHandler, which runs on the
 * creating thread and shows or closes the wait popup, reports failure, or rebuilds the list from
 * the AccountInfo singleton via getData.
 */
package com.solralor.user_client.customer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountInfoActivity  extends MyActivity {
	private View btnBack;
	private View btnNext;
	private TextView tvTitle;
	private TextView tvMobile;
	private ListView lsAccount;
	private List<Map<String, Object>> mData;
	// arg1: 0 close wait popup, 2 show wait popup, 4 refresh list, other values show network error
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				AppSetting.closeWaitPopup();
				break;
			case 2:
				AppSetting.showWaitPopup(AccountInfoActivity.this,
						"获取帐户信息...");
				break;
			// Rebuilds the adapter on every refresh. The adapter's from-keys txt1 and txt2 fill
			// the row text views, while getData puts no imgtail entry in the rows.
			case 4:
				
				mData = getData();
				SimpleAdapter adapter = new SimpleAdapter(
						AccountInfoActivity.this, mData,
						R.layout.ttp_iterms,
						new String[] { "txt1", "txt2", "imgtail" }, new int[] {
								R.id.textViewOrder, R.id.textViewOrderStatus,
								R.id.imageViewttpNext });
				lsAccount.setAdapter(adapter);
				break;
			// Code 1 and any unlisted code both show the network error alert.
			case 1:
			default:
				AppSetting.showAlertPopup(AccountInfoActivity.this,
						"联网失败,请稍后再试", true, true, true);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		MobclickAgent.onEvent(this, Constants.FUNC_MORE_ACCOUNT);

		btnBack = findViewById(R.id.top_back);
		btnNext = findViewById(R.id.top_next);
		tvTitle = (TextView) findViewById(R.id.top_content);
		btnNext.setVisibility(View.GONE);
		tvTitle.setText("帐户信息");
		tvMobile = (TextView) findViewById(R.id.textViewAccountMobile);
		lsAccount = (ListView) findViewById(R.id.listViewAccountls);
		String strMobile = tvMobile.getText().toString()
				+ LogonInfoObj.getInstance().getMobile();
		tvMobile.setText(strMobile);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountInfoActivity.this.finish();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgStart = new Message();
				msgStart.arg1 = 2;
				myHandler.sendMessage(msgStart);
				try {

					String res = UrlConfig.getUrlContent(UrlConfig
							.getAccount(LogonInfoObj.getInstance().getMobile()));
					// A null response counts as a network failure. In each branch the wait popup
					// is closed first, because the handler processes messages in the order they
					// were sent.
					if (null != res) {
						// parse account info
						UrlConfig.parseAccount(res);
						Message msgClose = new Message();
						msgClose.arg1 = 0;
						myHandler.sendMessage(msgClose);
						// notify view
						Message msgView = new Message();
						msgView.arg1 = 4;
						myHandler.sendMessage(msgView);
					} else {
						Message msgClose = new Message();
						msgClose.arg1 = 0;
						myHandler.sendMessage(msgClose);
						Message msgNetErr = new Message();
						msgNetErr.arg1 = 1;
						myHandler.sendMessage(msgNetErr);
					}
				} catch (Exception e) {
					Message msgClose = new Message();
					msgClose.arg1 = 0;
					myHandler.sendMessage(msgClose);
					Message msgErr = new Message();
					msgErr.arg1 = 1;
					myHandler.sendMessage(msgErr);
					Log.e(e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Builds the list rows in a fixed order with ids 0 to 3 from the values stored in AccountInfo;
	 * remain_point is not shown. The discount row is skipped when the discount is the empty
	 * string, so a discount of "" yields three rows with ids 1, 2 and 3.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map;

		// show discount
		if(!AccountInfo.getInstance().getDiscount().equals("")){
		map = new HashMap<String, Object>();
		map.put("id", "0");
		map.put("txt1", "折扣：");
		map.put("txt2", AccountInfo.getInstance().getDiscount());
		list.add(map);
		}

		// show remain discount 
		map = new HashMap<String, Object>();
		map.put("id", "1");
		map.put("txt1", "畅想卡余额：");
		map.put("txt2", AccountInfo.getInstance().getRemain_discount());
		list.add(map);

		// show remain money
		map = new HashMap<String, Object>();
		map.put("id", "2");
		map.put("txt1", "我的钱包：");
		map.put("txt2", AccountInfo.getInstance().getRemain_money());
		list.add(map);

		// show remain gift
		map = new HashMap<String, Object>();
		map.put("id", "3");
		map.put("txt1", "礼品卡：");
		map.put("txt2", AccountInfo.getInstance().getRemain_gift());
		list.add(map);

		return list;
	}
}
