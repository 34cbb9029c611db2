/*
 * Lets the user view and change the two drunk numbers held by the CustomerInfo singleton. onCreate
 * fills both fields from CustomerInfo, and each plus icon opens AddContactActivity with index 1 or
 * 2; onStart then copies a picked number from UserInfo into the matching field. Saving reads both
 * fields into drunkNumber1 and drunkNumber2 and starts a worker thread. The worker sends them to
 * the server with the logged-in mobile and stores the parsed reply in ret. It reports through
 * myHandler, which on success writes the numbers back to CustomerInfo and the database and shows a
 * dialog that closes the screen.
 */
package com.solralor.user_client.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.model.UserInfo;
import com.solralor.user_client.order.AddContactActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置“喝多了”呼出号码
 */
public class DrunkNumberActivity extends MyActivity {

	private View btn_back;
	private View btn_next;
	private View btn_save;
	private AlertDialog alert_dlg;

	private TextView tvSave;
	private TextView tvTitle;
	/**
	 * Parsed server reply, written by the worker before it posts code 4 and read by the handler
	 * for that code: "f" gets the failure alert and "s" the success path.
	 */
	private String ret;

	private EditText etDrunkNumber1;
	private EditText etDrunkNumber2;

	private ImageView add_userinfo1;
	private ImageView add_userinfo2;

	private DatabaseService dbs = null;
	
	/**
	 * Both numbers, first loaded from CustomerInfo, then overwritten from the fields on each save;
	 * the worker sends these, and the handler copies them back into CustomerInfo on success.
	 */
	private String drunkNumber1;
	private String drunkNumber2;
	/**
	 * Message codes in arg1: 0 closes the wait popup, 1 is a network failure, 2 shows the wait
	 * popup, and 4 handles the server reply stored in ret. Any other code (3 is sent on an
	 * exception) falls through to default, which shows the failure text in an alert.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the user has left the screen, only the wait popup is closed: no dialog is shown
			// for a finished activity.
			if (msg.arg1 != 0 && isFinishing())
				return;
			switch (msg.arg1) {
			case 0:
				AppSetting.closeWaitPopup(); // 关闭等待提示框
				break;

			case 1:
				// 联网失败提示
				AppSetting.showAlertPopup(DrunkNumberActivity.this,
						"联网失败,请稍后再试", true, true, true);
				break;
			case 2:
				// 等待提示
				AppSetting.showWaitPopup(DrunkNumberActivity.this, "正在设置“喝多了”呼出号码...");
				break;
			case 4:
				// A reply other than "f" or "s" shows nothing; the screen stays open, and the wait
				// popup has already been closed by code 0.
				if (ret.equals("f")) {
					AppSetting.showAlertPopup(DrunkNumberActivity.this, "“喝多了”呼出号码设置失败！", true,
							true, true);
				} else if (ret.equals("s")) {
					// 统计事件ID：m07_s003_0004_0001, “喝多了”呼出号码设置成功
					MobclickAgent.onEvent(DrunkNumberActivity.this, Constants.FUNC_DRUNKSETED);

					// 将用户账户信息中的“喝多了”呼出号码替换为设置的号码，并修改数据库
					CustomerInfo.getInstance().setDrunknumber1(drunkNumber1);
					CustomerInfo.getInstance().setDrunknumber2(drunkNumber2);
					// The database is opened only on success, once; onDestroy closes it if it was
					// opened.
					if (dbs == null)
						dbs = new DatabaseService(DrunkNumberActivity.this);
					dbs.updateLogonInfo();
					
					// 显示成功提示
					View layout = LayoutInflater.from(DrunkNumberActivity.this)
							.inflate(R.layout.alert_popup, null);
					ImageView imageClose = (ImageView) layout
							.findViewById(R.id.imageClose);
					TextView messageText = (TextView) layout
							.findViewById(R.id.message);
					ImageView imageLogo = (ImageView) layout
							.findViewById(R.id.imageLogo);
					imageLogo.setImageDrawable(getResources().getDrawable(
							R.drawable.succeed));
					messageText.setText("“喝多了”呼出号码设置成功");
					// The close icon and a tap anywhere on the layout both cancel the dialog and
					// finish the activity. alert_dlg is assigned below before either listener can
					// run, since the listeners fire only on a tap.
					imageClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							alert_dlg.cancel();
							DrunkNumberActivity.this.finish();
						}
					});
					layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							alert_dlg.cancel();
							DrunkNumberActivity.this.finish();
						}
					});
					// The custom layout is set as the window content after show(), once the dialog
					// has created its window.
					alert_dlg = new AlertDialog.Builder(DrunkNumberActivity.this)
							.create(); // 创建对话框
					alert_dlg.show();
					Window window = alert_dlg.getWindow(); // 得到对话框窗口
					window.setContentView(layout);
				}
				break;
			default:
				AppSetting.showAlertPopup(DrunkNumberActivity.this,
						"“喝多了”呼出号码设置失败！", true, true, true);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drunknumber);
		// 统计事件ID：m07_s003_0004, “喝多了”呼出号码设置
		MobclickAgent.onEvent(this, Constants.FUNC_DRUNKSET);
		
		btn_back = this.findViewById(R.id.top_back);
		btn_next = this.findViewById(R.id.top_next);
		btn_save = this.findViewById(R.id.top_save);

		tvSave = (TextView) this.findViewById(R.id.top_save_text);
		tvSave.setText("保存");

		tvTitle = (TextView) this.findViewById(R.id.top_content);
		tvTitle.setText("喝多了");

		add_userinfo1 = (ImageView)this.findViewById(R.id.add_userinfo1);
		add_userinfo2 = (ImageView)this.findViewById(R.id.add_userinfo2);
		
		btn_next.setVisibility(View.GONE);
		btn_save.setVisibility(View.VISIBLE);

		etDrunkNumber1 = (EditText) this.findViewById(R.id.editTextDrunkNumber1);
		etDrunkNumber2 = (EditText) this.findViewById(R.id.editTextDrunkNumber2);
		drunkNumber1 = CustomerInfo.getInstance().getDrunknumber1();
		drunkNumber2 = CustomerInfo.getInstance().getDrunknumber2();
		etDrunkNumber1.setText(drunkNumber1);
		etDrunkNumber2.setText(drunkNumber2);
		
		// The index extra tells AddContactActivity which field the picked contact is for; onStart
		// reads the pick back.
		add_userinfo1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DrunkNumberActivity.this, AddContactActivity.class);
				intent.putExtra("on_the_way", "activity");
				intent.putExtra("index", "1");
				startActivity(intent);
			}
		});
		
		add_userinfo2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DrunkNumberActivity.this, AddContactActivity.class);
				intent.putExtra("on_the_way", "activity");
				intent.putExtra("index", "2");
				startActivity(intent);
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DrunkNumberActivity.this.finish();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The fields are read on the main thread before the worker starts, and the
					// worker sends the values stored in these two fields.
					drunkNumber1 = etDrunkNumber1.getText().toString();
					drunkNumber2 = etDrunkNumber2.getText().toString();
					
					new Thread(new Runnable() { // 新开个线程联网
						public void run() {
							// 等待提示
							Message msgStart = new Message();
							msgStart.arg1 = 2;
							myHandler.sendMessage(msgStart);
							try {
								// Builds the request from the logged-in mobile and both numbers as
								// typed, empty ones included.
								String retUrl = UrlConfig.setDrunknumber(LogonInfoObj
										.getInstance().getMobile(),
										drunkNumber1, drunkNumber2);
								String retJson = UrlConfig.getUrlContent(retUrl);
								if (retJson != null) {
									ret = UrlConfig.parseBack(retJson);
									// 关闭等待提示
									Message msgClose = new Message();
									// Code 0 is queued before 4, so the wait popup closes before
									// the result is handled.
									msgClose.arg1 = 0;
									myHandler.sendMessage(msgClose);
									Message msgView = new Message();
									msgView.arg1 = 4;
									myHandler.sendMessage(msgView);
								} else { // 网络异常
									Message msgNetErr = new Message();
									msgNetErr.arg1 = 1;
									myHandler.sendMessage(msgNetErr);
									// 关闭等待提示
									Message msgClose = new Message();
									msgClose.arg1 = 0;
									myHandler.sendMessage(msgClose);
								}
							} catch (Exception e) {
								// Code 3 has no case of its own and falls to the handler's default
								// failure alert.
								Message msgErr = new Message();
								msgErr.arg1 = 3;
								myHandler.sendMessage(msgErr);
								// 关闭等待提示
								Message msgClose = new Message();
								msgClose.arg1 = 0;
								myHandler.sendMessage(msgClose);
								Log.e(e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();

				} catch (Exception e) {
					Log.e("喝多了亲情号码设置异常："+e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		// onStart also runs on return from AddContactActivity. When SysConfig.is_contact_add is
		// set, phone_index 1 fills the first field with UserInfo's number and 2 fills the second;
		// any other index fills neither. Both flags are cleared either way, so a pick is applied
		// only once.
		if (SysConfig.is_contact_add) {
			if(SysConfig.phone_index == 1){
				etDrunkNumber1.setText(UserInfo.getInstance().getPhonenum());
			}else if(SysConfig.phone_index == 2){
				etDrunkNumber2.setText(UserInfo.getInstance().getPhonenum());
			}
			SysConfig.phone_index = 0;
			SysConfig.is_contact_add = false;
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbs != null)
			dbs.close();
	}

}
