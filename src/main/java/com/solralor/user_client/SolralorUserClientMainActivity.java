/*
 * Home screen of the user client: it wires two animated sliding panels and a set of buttons, then
 * routes each tap to another screen, a dialog or a phone call. The order, coupon and my-driver
 * buttons first require a logged-in user (non-empty mobile and status 1) and an available network,
 * otherwise they open LogonActivity with a nextOp extra naming the destination. The message button
 * fetches orders and drivers on a worker thread, then posts a Message that myHandler turns into
 * the on-the-way SMS dialog on the UI thread. That dialog, onStart and the send handler share the
 * number_win field and the dlg field. Two first-press back-key events exit the application.
 */
package com.solralor.user_client;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralin.apps.xmpp.service.AndroidPush;
import com.solralor.my_view.MyActivity;
import com.solralor.my_view.MyApplication;
import com.solralor.user_client.Panel.OnPanelListener;
import com.solralor.user_client.coupon.CouponListActivity;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.driver.TabFindDriver;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.model.UserInfo;
import com.solralor.user_client.more.MoreActivity;
import com.solralor.user_client.mydriver.DriverBaseInfo;
import com.solralor.user_client.mydriver.MyDriverActivity;
import com.solralor.user_client.order.AddContactActivity;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.order.OrderListActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import easing.interpolator.BackInterpolator;
import easing.interpolator.BounceInterpolator;
import easing.interpolator.EasingType.Type;

import java.util.List;

/**
 * Serves as the listener for both panels and for every clickable view; the branch taken in onClick
 * is chosen by view id.
 */
public class SolralorUserClientMainActivity extends MyActivity implements
		OnPanelListener, OnClickListener {
	private Panel topPanel;
	private Panel leftPanel;
	private ImageView findDriver, getCoupon, orderManager, myDriver, call;
	private View btnMessageNumber, btnDrunkNumber, btnMore;
	/**
	 * Reused by each navigation branch in onClick, so it only ever holds the intent most recently
	 * started.
	 */
	public Intent intent;
	private AlertDialog alert_dlg;
	/**
	 * Holds the dialog shown most recently, either the relative-number dialog or the on-the-way
	 * dialog; every cancel handler calls dlg.cancel(), so it closes whichever of the two was
	 * assigned last.
	 */
	private AlertDialog dlg;
	/**
	 * Kept as a field rather than a local so onStart can write a chosen contact number into it
	 * after showOnTheWay has built it.
	 */
	private EditText number_win;
	/**
	 * Counts first-press back key events for the life of this activity; the second one exits.
	 */
	private int backPresses = 0;
	/**
	 * Both lists are written by the worker thread in the message branch and read by showOnTheWay
	 * once the handler message arrives.
	 */
	private List<OrderInfo> orders;
	private List<DriverBaseInfo> drivers;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * runs on the UI thread; arg1 equal to 1 opens the on-the-way dialog and any other value is
	 * ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// 在路上事件
				showOnTheWay();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗体的显示
		setContentView(R.layout.main);
		MobclickAgent.onError(this);
		Log.i("SolralorUserClientMainActivity Start...");
		// Marks navigation_item true in the is_navigation preferences on every creation; commit
		// writes synchronously before layout wiring continues.
		SharedPreferences settings = getSharedPreferences("is_navigation", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("navigation_item", true);
		editor.commit();
		topPanel = (Panel) findViewById(R.id.topPanel);
		topPanel.setOnPanelListener(this);
		// The top panel bounces when it settles, while the left panel below overshoots with a back
		// easing of tension 2.
		topPanel.setInterpolator(new BounceInterpolator(Type.OUT));

		leftPanel = (Panel) findViewById(R.id.leftPanel2);
		leftPanel.setOnPanelListener(this);
		leftPanel.setInterpolator(new BackInterpolator(Type.OUT, 2f));

		findDriver = (ImageView) findViewById(R.id.imageButtonFinddriver);
		getCoupon = (ImageView) findViewById(R.id.imageButtonGetcoupon);
		orderManager = (ImageView) findViewById(R.id.imageButtonOrder);
		myDriver = (ImageView) findViewById(R.id.imageButtonMydriver);
		call = (ImageView) findViewById(R.id.call);
		btnMessageNumber = findViewById(R.id.btnMessageNumber);
		btnDrunkNumber = findViewById(R.id.btnDrunkNumber);
		btnMore = findViewById(R.id.btnMore);

		findDriver.setOnClickListener(this);
		getCoupon.setOnClickListener(this);
		orderManager.setOnClickListener(this);
		myDriver.setOnClickListener(this);

		btnMessageNumber.setOnClickListener(this);
		btnDrunkNumber.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		call.setOnClickListener(this);
		
		// 推送服务
		AndroidPush.start(this, "YOUR_PUSH_APP_ID", false);
				AndroidPush.setAccountAlias(this, "user@mail.example");
		AndroidPush.setNotificationTitle(this, "来自喀喀代驾的新消息");
		System.out.println("ClientId：" + AndroidPush.getClientId(this));
		
	}

	public void onClick(View v) {
		// Each branch records an analytics event before doing its work, so taps are counted even
		// when the login or network check stops them.
		if (v.getId() == R.id.imageButtonFinddriver) {
			MobclickAgent.onEvent(this, Constants.FUNC_DRIVER);
			startTabFindDriver();
		} else if (v.getId() == R.id.imageButtonGetcoupon) {
			MobclickAgent.onEvent(this, Constants.FUNC_COUPON);
			// Login gate: a null or empty mobile, or any status other than 1, sends the user to
			// LogonActivity with nextOp "CouponList" instead.
			if ((LogonInfoObj.getInstance().getMobile() == null || LogonInfoObj
					.getInstance().getMobile().equals(""))
					|| LogonInfoObj.getInstance().getStatus() != 1) {
				intent = new Intent(this, LogonActivity.class);
				intent.putExtra("nextOp", "CouponList");
				startActivity(intent);
			} else if (!AppSetting.isNetworkAvailable(this)) {
				AppSetting.showAlertPopup(this, "当前网络不可用", true, true, true);
			} else {
				intent = new Intent(this, CouponListActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.imageButtonOrder) {
			MobclickAgent.onEvent(this, Constants.FUNC_ORDER);
			// Same login and network gate as the coupon branch, with nextOp "OrderList".
			if ((LogonInfoObj.getInstance().getMobile() == null || LogonInfoObj
					.getInstance().getMobile().equals(""))
					|| LogonInfoObj.getInstance().getStatus() != 1) {
				intent = new Intent(this, LogonActivity.class);
				intent.putExtra("nextOp", "OrderList");
				startActivity(intent);
			} else if (!AppSetting.isNetworkAvailable(this)) {
				AppSetting.showAlertPopup(this, "当前网络不可用", true, true, true);
			} else {
				intent = new Intent(this, OrderListActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.imageButtonMydriver) {
			MobclickAgent.onEvent(this, Constants.FUNC_MYDRIVER);
			// Same login and network gate again, with nextOp "MyDriver".
			if ((LogonInfoObj.getInstance().getMobile() == null || LogonInfoObj
					.getInstance().getMobile().equals(""))
					|| LogonInfoObj.getInstance().getStatus() != 1) {
				intent = new Intent(this, LogonActivity.class);
				intent.putExtra("nextOp", "MyDriver");
				startActivity(intent);
			} else if (!AppSetting.isNetworkAvailable(this)) {
				AppSetting.showAlertPopup(this, "当前网络不可用", true, true, true);
			} else {
				intent = new Intent(this, MyDriverActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btnMessageNumber) {
			MobclickAgent.onEvent(this, Constants.FUNC_MESSAGE);
			// 读取个人信息
			SharedPreferences settings = getSharedPreferences("settings", 0);
			String messageNumber = settings.getString("messageNumber", "");
			String msg = "预约了喀喀代驾服务后,回家路上给他/她发个短信,告诉他/她谁在替您开车,让自己和亲友都放心！登录后,可以到更多处设置。";
			// The dialog path needs a non-empty messageNumber in local settings and a non-empty
			// number in CustomerInfo; if either is missing, the hint text is shown instead.
			if (!messageNumber.equals("")
					&& CustomerInfo.getInstance().getMessagenumber() != null
					&& !CustomerInfo.getInstance().getMessagenumber()
							.equals("")) {
				// Status 0 also gets only the hint; any other status goes on to the network fetch.
				if (LogonInfoObj.getInstance().getStatus() == 0) {
					AppSetting.showAlertPopup(this, msg, true, true, true);
				} else {
					AppSetting.showWaitPopup(this, "信息加载中....");
					// Network calls run off the UI thread; after both lists are parsed, the wait
					// popup is closed and a Message with arg1 1 hands control back to myHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							orders = UrlConfig.parseOrder(UrlConfig
									.getUrlContent(UrlConfig
											.ordering(LogonInfoObj
													.getInstance().getMobile())));
							drivers = UrlConfig
									.parsePositionDriver(UrlConfig
											.getUrlContent(UrlConfig.positionDriver(LogonInfoObj
													.getInstance().getMobile())));
							AppSetting.closeWaitPopup();
							Message msg = new Message();
							msg.arg1 = 1;
							myHandler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				AppSetting.showAlertPopup(this, msg, true, true, true);
			}
		} else if (v.getId() == R.id.btnDrunkNumber) {
			MobclickAgent.onEvent(this, Constants.FUNC_DRUNK);
			// The hint appears only when both relative numbers are empty; if at least one is set,
			// the dialog is built with one row per number.
			if ((CustomerInfo.getInstance().getDrunknumber1() == null || CustomerInfo
					.getInstance().getDrunknumber1().equals(""))
					&& (CustomerInfo.getInstance().getDrunknumber2() == null || CustomerInfo
							.getInstance().getDrunknumber2().equals(""))) {
				String msg = "喝多了怎么回家？设置亲友号码,方便联系，放心到家。亲友手机号。登录后，可以到更多处设置。";
				AppSetting.showAlertPopup(this, msg, true, true, true);
			} else {
				// 弹出电话对话框
				View layout = LayoutInflater.from(this).inflate(
						R.layout.drink_items, null);
				View drink_layout1 = layout.findViewById(R.id.drink_layout_1);
				View drink_layout2 = layout.findViewById(R.id.drink_layout_2);

				Button backButton = (Button) layout
						.findViewById(R.id.backButton);

				// An empty first number hides its row, so the dialog lists only the numbers that
				// exist.
				if (CustomerInfo.getInstance().getDrunknumber1() == null
						|| CustomerInfo.getInstance().getDrunknumber1()
								.equals(""))
					drink_layout1.setVisibility(View.GONE);
				else {
					TextView drink_number_1 = (TextView) layout
							.findViewById(R.id.drink_number_1);
					drink_number_1.setText(CustomerInfo.getInstance()
							.getDrunknumber1());
				}
				if (CustomerInfo.getInstance().getDrunknumber2() == null
						|| CustomerInfo.getInstance().getDrunknumber2()
								.equals(""))
					drink_layout2.setVisibility(View.GONE);
				else {
					TextView drink_number_2 = (TextView) layout
							.findViewById(R.id.drink_number_2);
					drink_number_2.setText(CustomerInfo.getInstance()
							.getDrunknumber2());
				}
				backButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// dlg refers here to the relative-number dialog assigned at the end of
						// this branch.
						dlg.cancel();
					}
				});
				drink_layout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation before placing the call; the number is read from
						// CustomerInfo at confirm time, not when the row was built.
						AlertDialog.Builder builder = new Builder(
								SolralorUserClientMainActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle("提示");
						builder.setMessage("确认呼叫亲情号码1?");
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										MobclickAgent.onEvent(
												SolralorUserClientMainActivity.this,
												Constants.FUNC_DRUNK_CALL1);
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:"
														+ CustomerInfo
																.getInstance()
																.getDrunknumber1()));
										startActivity(phoneIntent);
									}
								});
						builder.create().show();
					}
				});
				drink_layout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new Builder(
								SolralorUserClientMainActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle("提示");
						builder.setMessage("确认呼叫亲情号码2?");
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										MobclickAgent.onEvent(
												SolralorUserClientMainActivity.this,
												Constants.FUNC_DRUNK_CALL2);
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:"
														+ CustomerInfo
																.getInstance()
																.getDrunknumber2()));
										startActivity(phoneIntent);
									}
								});
						builder.create().show();
					}
				});

				// The window content is replaced only after show, because showing runs the
				// AlertDialog's own content setup, which would overwrite a layout set earlier; the
				// custom layout therefore fills the whole dialog window.
				dlg = new AlertDialog.Builder(this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(layout);
			}
		} else if (v.getId() == R.id.btnMore) {
			MobclickAgent.onEvent(this, Constants.FUNC_MORE);
			intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.call) {
			// Confirmation dialog for booking by phone; confirming logs a fixed event id and dials
			// the service number with ACTION_CALL.
			AlertDialog.Builder builder = new Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("提示");
			builder.setMessage("确认电话预约?");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(
							SolralorUserClientMainActivity.this,
							"m01_p001");
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL",
							Uri.parse("tel:4000000000"));
					startActivity(phoneIntent);
				}
			});
			builder.create().show();
		}
	}

	/**
	 * With no network only an alert is shown; otherwise TabFindDriver starts with CLEAR_TOP and
	 * this activity finishes, so it leaves the back stack.
	 */
	private void startTabFindDriver() {
		if (!AppSetting.isNetworkAvailable(this)) {
			AppSetting.showAlertPopup(this, "当前网络不可用", true, true, true);
		} else {
			Intent intent = new Intent(this, TabFindDriver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	// 显示信息
	private void showOnTheWay() {
		// Runs on the UI thread via myHandler after the worker thread has filled orders and
		// drivers.
		final SharedPreferences settings = getSharedPreferences("settings", 0);
		String messageNumber = settings.getString("messageNumber", "");
		String msg = "预约了喀喀代驾服务后,回家路上给他/她发个短信,告诉他/她谁在替您开车,让自己和亲友都放心！登录后,可以到更多处设置。";
		// A null list, an empty list, or exactly one order whose id is empty all count as no
		// active order and show the hint. For example, a single order with orderid "" takes this
		// path.
		if (orders == null || orders.size() == 0
				|| (orders.size() == 1 && orders.get(0).getOrderid().equals(""))) {
			AppSetting.closeWaitPopup();
			AppSetting.showAlertPopup(this, msg, true, true, true);
		} else {
			// The SMS text depends on drivers: with none a generic reassurance with the service
			// number is used; otherwise only the first driver's name and mobile are embedded, even
			// when several drivers are returned.
			if (drivers == null || drivers.size() == 0) {
				msg = "我已预约喀喀代驾服务,很正规，请放心！联系司机可拨打 4000000000";
			} else {
				if (drivers.size() >= 1) {
					msg = "我喝了点酒,喀喀代驾司机师傅("
							+ drivers.get(0).getName()
							+ ":"
							+ drivers.get(0).getMobile()
							+ ")正在送我回家。司机很好,服务很正规,请放心！";
				}
			}

			View layout = LayoutInflater.from(this).inflate(
					R.layout.on_the_way, null);

			number_win = (EditText) layout.findViewById(R.id.number_win);
			EditText contentText = (EditText) layout
					.findViewById(R.id.content_win);
			Button send = (Button) layout.findViewById(R.id.buttonWayOk);
			Button cancel = (Button) layout.findViewById(R.id.buttonWayCancel);
			ImageView add_userinfo = (ImageView) layout
					.findViewById(R.id.add_userinfo);
			contentText.setText(msg);
			contentText.setTextSize(15);
			number_win.setText(messageNumber);
			number_win.setInputType(InputType.TYPE_CLASS_PHONE);
			// The key listener restricts typing to the ten digits, while getInputType keeps the
			// phone keypad.
			number_win.setKeyListener(new NumberKeyListener() {
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
				}

				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});

			// 发短信
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects an empty number, one shorter than 11 characters, or one
					// AppSetting.isMobileNO refuses. For example, "1380013" has 7 digits and is
					// rejected before any SMS is sent.
					final String number = number_win.getText().toString();
					if (number == null || number.equals("")
							|| number.length() < 11
							|| !AppSetting.isMobileNO(number)) {
						AppSetting.showAlertPopup(
								SolralorUserClientMainActivity.this,
								"手机号为空或格式错误", true, true, true);
					} else {
						MobclickAgent.onEvent(
								SolralorUserClientMainActivity.this,
								Constants.FUNC_MESSAGE_SEND);
						// A number that differs from the stored one is saved on a worker thread to
						// CustomerInfo, the local database, the settings preferences and the
						// server; the SMS below is sent without waiting for that save.
						if (CustomerInfo.getInstance().getMessagenumber() == null
								|| !CustomerInfo.getInstance()
										.getMessagenumber().equals(number)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CustomerInfo.getInstance().setMessagenumber(
											number);
									DatabaseService dbs = new DatabaseService(SolralorUserClientMainActivity.this);
									dbs.updateLogonInfo();
									dbs.close();
									// 存储本地
									SharedPreferences settings = getSharedPreferences(
											"settings", 0);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("messageNumber", number);
									editor.commit();
									UrlConfig.getUrlContent(UrlConfig
											.setMessagenumber(LogonInfoObj
													.getInstance().getMobile(),
													number));
								}
							}).start();
						}
						String content = contentText.getText().toString();
						// 发送短信
						SmsManager smsManager = SmsManager.getDefault();
						// The sent broadcast carries an empty Intent with request code 0.
						PendingIntent sentIntent = PendingIntent
								.getBroadcast(SolralorUserClientMainActivity.this,
										0, new Intent(), 0);

						// Text over 70 characters exceeds one UCS-2 SMS, which applies to Chinese
						// text, so divideMessage splits it and each part goes out as its own
						// message. A 100-character message therefore becomes at least two parts.
						if (content.length() > 70) {
							List<String> msgs = smsManager.divideMessage(content);
							for (String msg : msgs) {
								smsManager.sendTextMessage(number, null, msg,
										sentIntent, null);
							}
						} else {
							smsManager.sendTextMessage(number, null, content,
									sentIntent, null);
						}

						// The success popup reuses the alert_popup layout with its close icon
						// hidden; its confirm button closes both this popup and the on-the-way
						// dialog.
						LayoutInflater layoutInflater = LayoutInflater
								.from(SolralorUserClientMainActivity.this);
						View layout = layoutInflater.inflate(
								R.layout.alert_popup, null);
						ImageView imageClose = (ImageView) layout
								.findViewById(R.id.imageClose);
						imageClose.setVisibility(View.GONE);
						TextView messageText = (TextView) layout
								.findViewById(R.id.message);
						ImageView imageLogo = (ImageView) layout
								.findViewById(R.id.imageLogo);
						Button button = (Button) layout
								.findViewById(R.id.confirm);
						button.setVisibility(View.VISIBLE);
						button.setText("确定");
						imageLogo.setImageDrawable(getResources().getDrawable(
								R.drawable.succeed));
						messageText.setText("短信发送完成");
						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								alert_dlg.cancel();
								dlg.cancel();
							}
						});
						alert_dlg = new AlertDialog.Builder(
								SolralorUserClientMainActivity.this).create();
						alert_dlg.show();
						Window window = alert_dlg.getWindow();
						window.setContentView(layout);
					}
				}
			});

			// Closes the on-the-way dialog through dlg, which was assigned to it at the end of
			// this method.
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});

			// Opens AddContactActivity with the on_the_way extra so a contact can be picked for
			// number_win.
			add_userinfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							SolralorUserClientMainActivity.this,
							AddContactActivity.class);
					intent.putExtra("on_the_way", "activity");
					startActivity(intent);
				}
			});

			// Unlike the relative-number dialog, this one uses setView, so the layout sits inside
			// the standard dialog frame; the wait popup is closed only after the dialog is
			// visible.
			dlg = new AlertDialog.Builder(this).setView(layout).create();
			dlg.show();
			AppSetting.closeWaitPopup();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When SysConfig.is_contact_add is set, the UserInfo phone number is copied into
		// number_win. If the dialog was never built, a layout is inflated just to get a field
		// instance so setText has a target. The flag is cleared so this happens only once per
		// setting.
		if (SysConfig.is_contact_add) {
			if (number_win == null) {
				View layout = LayoutInflater.from(this).inflate(
						R.layout.on_the_way, null);
				number_win = (EditText) layout.findViewById(R.id.number_win);
			}
			number_win.setText(UserInfo.getInstance().getPhonenum());
			SysConfig.is_contact_add = false;
		}
	}

	public void onPanelClosed(Panel panel) {
		// Both panel callbacks only log the panel's resource entry name.
		String panelName = getResources().getResourceEntryName(panel.getId());
		Log.d("Panel [" + panelName + "] closed");
	}

	public void onPanelOpened(Panel panel) {
		String panelName = getResources().getResourceEntryName(panel.getId());
		Log.d("Panel [" + panelName + "] opened");
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only first-press back events (repeat count 0) are counted: the first shows a toast, the
		// second logs the exit event and exits the application. Any other key returns false so the
		// default key handling still runs.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			backPresses++;
			if (backPresses == 2) {
				MobclickAgent.onEvent(this, Constants.DIIDYEXIT);
				MyApplication.getInstance().exit();
			} else {
				AppSetting.showMyToast(this, "再次按返回键退出程序");
			}
		} else {
			result = false;
		}
		return result;
	}
}
