/*
 * Lets the user edit a phone number kept in CustomerInfo, fill it in from the contact screen, and
 * save it to the server. Saving follows the same flow as the feedback screen: a worker thread
 * calls UrlConfig.setMessagenumber with the logged-in mobile and posts arg1 codes to myHandler. On
 * an "s" reply, the handler writes the number into CustomerInfo, refreshes the logon record
 * through DatabaseService and saves it in the "settings" preferences. Only then does it show the
 * success dialog. onStart picks up a number chosen in AddContactActivity through the
 * SysConfig.is_contact_add flag.
 */
package com.solralor.user_client.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class MessageNumberActivity extends MyActivity {
	private View btn_back;
	private View btn_next;
	private View btn_save;
	private ImageView add_userinfo;
	private EditText etMessageNumber;

	private TextView tvSave;
	private TextView tvTitle;
	private AlertDialog alert_dlg;
	/**
	 * Starts as the value from CustomerInfo and is reset from the text field on each save; the
	 * worker sends this value and case 4 stores it on success.
	 */
	private String messageNumber;
	private String ret;

	/**
	 * Stays null until the first successful save.
	 */
	private DatabaseService dbs = null;
	/*
	 * msgid=0 进程：关闭等待条 msgid=1 错误：网络连接错误 msgid=2 进程：打开等待条，等待条文字：正在设置“在路上号码
	 * msgid=3 错误：“在路上号码设置异常 msgid=4 处理服务器返回结果 msgid=other 错误：号码设置失败提示
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Same arg1 protocol as FeedbackActivity. Code 3 goes to default.
			// Once the user has left the screen, only the wait popup is closed: no dialog is shown
			// for a finished activity.
			if (msg.arg1 != 0 && isFinishing())
				return;
			switch (msg.arg1) {
			case 0:
				AppSetting.closeWaitPopup();
				break;
			case 1:
				AppSetting.showAlertPopup(MessageNumberActivity.this, "联网失败,请稍后再试",
						true, true, true);
				break;
			case 2:
				AppSetting.showWaitPopup(MessageNumberActivity.this, "正在设置“在路上”号码...");
				break;
			case 4:
				// On failure an alert is shown and the screen stays open; a reply other than "f"
				// or "s" shows nothing.
				if (ret.equals("f"))
					AppSetting.showAlertPopup(MessageNumberActivity.this,
							"“在路上”号码设置失败", true, true, true);
				else if (ret.equals("s")) {
					// 友盟
					MobclickAgent.onEvent(MessageNumberActivity.this,
							Constants.FUNC_MESSAGESETTED);

					
					// Local state changes only after the reply is "s", in the order memory,
					// database, then preferences.
					CustomerInfo.getInstance().setMessagenumber(messageNumber);
					// One dbs serves every save; onDestroy closes it.
					if (dbs == null)
						dbs = new DatabaseService(MessageNumberActivity.this);
					dbs.updateLogonInfo();
					SharedPreferences settings = getSharedPreferences(
							"settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("messageNumber", messageNumber);
					// commit writes the preferences to storage before returning.
					editor.commit();

					View layout = LayoutInflater.from(
							MessageNumberActivity.this).inflate(
							R.layout.alert_popup, null);
					ImageView imageClose = (ImageView) layout
							.findViewById(R.id.imageClose);
					TextView messageText = (TextView) layout
							.findViewById(R.id.message);
					ImageView imageLogo = (ImageView) layout
							.findViewById(R.id.imageLogo);
					imageLogo.setImageDrawable(getResources().getDrawable(
							R.drawable.succeed));
					messageText.setText("“在路上”号码设置成功");

					// As in FeedbackActivity, tapping the icon or the layout cancels the dialog
					// and finishes the screen.
					imageClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							alert_dlg.cancel();
							finish();
						}
					});

					layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							alert_dlg.cancel();
							finish();
						}
					});

					alert_dlg = new AlertDialog.Builder(
							MessageNumberActivity.this).create();
					alert_dlg.show();
					Window window = alert_dlg.getWindow();
					window.setContentView(layout);

				}
				break;
			// Reached on exception code 3. Code 0 follows at once and closes the wait popup, not
			// this alert.
			default:
				AppSetting.showAlertPopup(MessageNumberActivity.this,
						"“在路上”号码设置失败！", true, true, true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagenumber);
		// 友盟
		MobclickAgent.onEvent(MessageNumberActivity.this, Constants.FUNC_MESSAGESET);

		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);
		btn_save = findViewById(R.id.top_save);
		add_userinfo = (ImageView) findViewById(R.id.add_userinfo);

		tvSave = (TextView) findViewById(R.id.top_save_text);
		tvSave.setText("保存");

		tvTitle = (TextView) findViewById(R.id.top_content);
		tvTitle.setText("在路上");

		btn_next.setVisibility(View.GONE);
		btn_save.setVisibility(View.VISIBLE);

		etMessageNumber = (EditText) findViewById(R.id.editTextMessageNumber);
		// If getMessagenumber returns null, the field shows empty.
		messageNumber = CustomerInfo.getInstance().getMessagenumber();
		etMessageNumber.setText(messageNumber);

		add_userinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MessageNumberActivity.this,
						AddContactActivity.class);
				// The chosen number does not come back as an activity result; onStart reads it
				// from UserInfo when SysConfig.is_contact_add is set.
				intent.putExtra("on_the_way", "activity");
				startActivity(intent);
			}
		});

		/* 返回键监听 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/* 保存键监听 */
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					messageNumber = etMessageNumber.getText().toString();
					// Only an empty string is refused; no network check runs here, so when offline
					// the outcome comes from the request as code 1 or 3.
					if (messageNumber.equals(""))
						AppSetting.showMyToast(MessageNumberActivity.this,
								"请输入亲情号码!");
					else {
						// 启动新线程提交号码
						new Thread(new Runnable() {
							// Posts 2, then 0 and 4 on a reply, 1 and 0 on a null reply, or 3 and
							// 0 on an exception.
							public void run() {
								Message msgStart = new Message();
								msgStart.arg1 = 2;
								myHandler.sendMessage(msgStart);
								try {
									String res = UrlConfig
											.getUrlContent(UrlConfig
													.setMessagenumber(
															LogonInfoObj
																	.getInstance()
																	.getMobile(),
															messageNumber));
									if (res != null) {
										// Set before codes 0 and 4 are posted, so the handler
										// reads this reply.
										ret = UrlConfig.parseBack(res);

										Message msgClose = new Message();
										msgClose.arg1 = 0;
										myHandler.sendMessage(msgClose);

										Message msgView = new Message();
										msgView.arg1 = 4;
										myHandler.sendMessage(msgView);
									} else {
										Message msgNetErr = new Message();
										msgNetErr.arg1 = 1;
										myHandler.sendMessage(msgNetErr);

										Message msgClose = new Message();
										msgClose.arg1 = 0;
										myHandler.sendMessage(msgClose);
									}
								} catch (Exception e) {
									Message msgErr = new Message();
									msgErr.arg1 = 3;
									myHandler.sendMessage(msgErr);

									Message msgClose = new Message();
									msgClose.arg1 = 0;
									myHandler.sendMessage(msgClose);

									Log.e(e.getMessage());
									e.printStackTrace();
								}
							}
						}).start();
					}
				} catch (Exception e) {
					Log.e("“在路上”号码设置设置异常：" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	protected void onStart() {
		// onStart runs after onCreate and on each return to this screen, so a contact picked in
		// AddContactActivity replaces the typed text once; clearing the flag stops later starts
		// from overwriting edits.
		if (SysConfig.is_contact_add) {
			etMessageNumber.setText(UserInfo.getInstance().getPhonenum());
			SysConfig.is_contact_add = false;
		}
		super.onStart();
	}

	/**
	 * Closes the database service only if a successful save created it.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dbs != null)
			dbs.close();

	}
}
