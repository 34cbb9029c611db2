/*
 * Collects a new driver-service order on one form: departure address, destination, departure time,
 * number of drivers, contact name and phone, and optional coupons. Fields are prefilled from the
 * launching intent, then from the stored logon record and saved settings, and each tapped row
 * opens a dialog that rewrites that row's label text. The labels double as the data store: when
 * the next button is pressed, the values are cut back out of them by fixed prefix lengths and
 * copied into the shared new-order object. Departure time lives in the m* fields, and static flags
 * in the shared config let other screens push a new address or contact back when this screen
 * restarts.
 */
package com.solralor.user_client.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.model.UserInfo;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SysConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class OrderAddActivity extends MyActivity implements View.OnClickListener {

	private TextView startAddr;
	private TextView endAddr;
	private TextView startDate;
	private TextView orderNumber;
	/**
	 * this is start's name
	 */
	private TextView startName;
	private TextView startPhone;
	private TextView couponId;
	private View top_Back;
	private View top_Next;
	private ImageView addContactInfo;
	private TextView top_content;
	/**
	 * Ids for the managed date and time dialogs built in onCreateDialog. They are distinct from
	 * the handler message codes below.
	 */
	private static final int DATE_DIALOG_ID = 0x01;
	private static final int TIME_DIALOG_ID = 0x03;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Shared calendar. It is seeded with now + 30 minutes and later reused to assemble the chosen
	 * departure time for the check on the next button.
	 */
	private Calendar c;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	/**
	 * Total coupon copies, summed over every coupon's number field in initView. It stays 0 when
	 * the coupon rows are hidden, and it sizes booleanIndex and the coupon dialog lists.
	 */
	private int count = 0;
	/**
	 * Opened anew each time the contact name or phone is saved, closing the previous instance
	 * first; the last one is closed in onDestroy.
	 */
	private DatabaseService dbs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderadd);
		// Reports an analytics event for opening the order form.
		MobclickAgent.onEvent(this, Constants.FUNC_ORDER_ADD);
		initView();
	}

	@Override
	protected void onStart() {
		// These flags are static config set outside this screen. Clearing them after use applies
		// each pushed value once, so a later restart does not overwrite edits made here.
		if (SysConfig.START_ADDRESS_FLAG) {
			startAddr.setText("出发地："
					+ SysConfig.START_ADDRESS_STR);
			SysConfig.START_ADDRESS_FLAG = false;
		}
		if (SysConfig.is_contact_add) {
			startName.setText("姓名：" + UserInfo.getInstance().getUsername());
			startPhone.setText("手机号："
					+ UserInfo.getInstance().getPhonenum());
			SysConfig.is_contact_add = false;
		}
		super.onStart();
	}

	private void initView() {
		startAddr = (TextView) findViewById(R.id.startAddr);
		endAddr = (TextView) findViewById(R.id.endAddr);
		startDate = (TextView) findViewById(R.id.startDate);
		orderNumber = (TextView) findViewById(R.id.orderNumber);
		startName = (TextView) findViewById(R.id.startName);
		startPhone = (TextView) findViewById(R.id.startPhone);
		couponId = (TextView) findViewById(R.id.couponId);
		top_Back = findViewById(R.id.top_back);
		top_Next = findViewById(R.id.top_next);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("填写订单");
		addContactInfo = (ImageView) findViewById(R.id.addContactInfo);
		startAddr.setOnClickListener(this);
		endAddr.setOnClickListener(this);
		startDate.setOnClickListener(this);
		orderNumber.setOnClickListener(this);
		startName.setOnClickListener(this);
		startPhone.setOnClickListener(this);
		couponId.setOnClickListener(this);
		top_Back.setOnClickListener(this);
		top_Next.setOnClickListener(this);
		addContactInfo.setOnClickListener(this);

		/*
		 * 时间日期初始化
		 */
		c = Calendar.getInstance();
		// 下单时间默认为当前时间+30分钟
		Date d = new Date();
		// Date.setMinutes rolls past 59 into the next hour or day, so 23:45 becomes 00:15 on the
		// following day.
		d.setMinutes(d.getMinutes() + 30);
		c.setTime(d);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		Intent intent = getIntent();

		// Unlike the other fields there is no fallback here, so a missing extra is shown as the
		// text null after the label.
		startAddr.setText("出发地：" + intent.getStringExtra("startAddr"));

		if (intent.getStringExtra("orderNumber") != null
				&& !intent.getStringExtra("orderNumber").equals("")) {
			orderNumber.setText("司机个数：" + intent.getStringExtra("orderNumber"));
		} else {
			orderNumber.setText("司机个数：1人");
		}

		if (intent.getStringExtra("startName") != null
				&& !intent.getStringExtra("startName").equals("")) {
			startName.setText("姓名：" + intent.getStringExtra("startName"));
		} else {
			// With no name in the intent, the stored logon username is used, or an empty value.
			startName.setText("姓名："
					+ (LogonInfoObj.getInstance().getUsername() != null
							&& !LogonInfoObj.getInstance().getUsername()
									.equals("") ? LogonInfoObj.getInstance()
							.getUsername() : ""));
		}

		if (intent.getStringExtra("startPhone") != null
				&& !intent.getStringExtra("startPhone").equals("")) {
			startPhone.setText("手机号：" + intent.getStringExtra("startPhone"));
		} else {
			// Phone fallback order: intent extra, then the logon record's user mobile, then its
			// account mobile, then empty.
			startPhone
					.setText("手机号："
							+ (LogonInfoObj.getInstance().getUsermobile() != null
									&& !LogonInfoObj.getInstance()
											.getUsermobile().equals("") ? LogonInfoObj
									.getInstance().getUsermobile()
									: (LogonInfoObj.getInstance().getMobile() != null && !LogonInfoObj
											.getInstance().getMobile().equals("")) ? LogonInfoObj
											.getInstance().getMobile()
											: ""));
		}

		if (intent.getStringExtra("endAddr") != null
				&& !intent.getStringExtra("endAddr").equals("")) {
			endAddr.setText("目的地：" + intent.getStringExtra("endAddr"));
		} else {
			// A destination saved by setEndAddr is reused when the intent carries none; the row
			// keeps its layout text if nothing is stored.
			SharedPreferences sp = getSharedPreferences("settings", 0);
			String endaddr = sp.getString("endAddr", "");
			if (!endaddr.equals("")) {
				endAddr.setText("目的地：" + endaddr);
			}
		}

		if (intent.getStringExtra("startDate") != null
				&& !intent.getStringExtra("startDate").equals("")) {
			startDate.setText("出发时间：" + intent.getStringExtra("startDate"));
			// The next button checks the fields, so they take the time shown, written as
			// updateDateDisplay writes it, e.g. 2030年1月1日10时0分.
			String[] t = intent.getStringExtra("startDate").split("[年月日时分]");
			mYear = Integer.parseInt(t[0]);
			mMonth = Integer.parseInt(t[1]) - 1;
			mDay = Integer.parseInt(t[2]);
			mHour = Integer.parseInt(t[3]);
			mMinute = Integer.parseInt(t[4]);
		} else {
			// Only the date is reloaded here; hour and minute were already set from the same
			// calendar above, so the label shows now + 30 minutes.
			setDateTime();
		}

		View couponLayout = findViewById(R.id.couponLayout);
		View couponTextLayout = findViewById(R.id.couponLayout_text);
		// 判断是否登陆
		if (LogonInfoObj.getInstance().getStatus() == 0) {
			couponTextLayout.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
		} else {
			// 判断是否有优惠卷

			if (SysConfig.couponList == null
					|| SysConfig.couponList.size() == 0) {
				couponTextLayout.setVisibility(View.GONE);
				couponLayout.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < SysConfig.couponList.size(); i++) {
					// Each coupon's number field is parsed as a count of copies. For example,
					// entries with numbers "2" and "3" give count 5 and a five-slot booleanIndex.
					count += Integer.parseInt((SysConfig.couponList.get(i)
							.getNumber()));
				}
				booleanIndex = new boolean[count];
				if (intent.getStringExtra("couponId") != null
						&& !intent.getStringExtra("couponId").equals("")) {
					couponId.setText("选择了："
							+ intent.getStringExtra("couponId"));
				} else {
					couponId.setText("您有" + count + "张嘿嘿优惠劵,请选择");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press, not a key repeat, closes the screen and is reported as handled.
		// Every other key returns false.
		boolean flag = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			flag = true;

			finish();
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startAddr) {
			Intent intent = new Intent(this, StartAddressActivity.class);
			// The first 4 characters are the label, so only the address itself is passed on.
			intent.putExtra("startAddress", startAddr.getText().toString()
					.substring(4));
			startActivity(intent);
		} else if (v.getId() == R.id.endAddr) {
			setEndAddr(v);
		} else if (v.getId() == R.id.startDate) {
			setDateAddr(v);
		} else if (v.getId() == R.id.orderNumber) {
			setNumber(v);
		} else if (v.getId() == R.id.startName) {
			setStartName(v);
		} else if (v.getId() == R.id.startPhone) {
			setStartPhone(v);
		} else if (v.getId() == R.id.couponId) {
			setCouponId(v);
		} else if (v.getId() == R.id.top_back) {
			finish(); // 返回
		} else if (v.getId() == R.id.top_next) {// =============== 下一步按钮
			// Departure is rebuilt from the m* fields, not from the label. Any seconds left in the
			// calendar from its earlier time stay unchanged.
			c.set(mYear, mMonth, mDay, mHour, mMinute);
			Date d = c.getTime();
			Date mdate = new Date();
			// 如果当前时间加上三十分钟比出发时间大则提示
			mdate.setMinutes(mdate.getMinutes() + 29);
			if (mdate.after(d)) {
				AppSetting.showMyToast(this, "出发时间需在当前时间30分以后");
				return;
			} else if (startAddr.getText().toString().equals("出发地：")) {
				AppSetting.showMyToast(this, "请输入出发地");
				return;
			} else {

				// Each value is cut from its row by the label's length: 5 for time and driver
				// count, 4 for address, destination and phone, 3 for name. The driver count keeps
				// its trailing unit character.
				OrderInfo.getInstanceNewOrder().setStarttime(
						startDate.getText().toString().substring(5));

				OrderInfo.getInstanceNewOrder().setStartaddr(
						startAddr.getText().toString().substring(4));

				OrderInfo.getInstanceNewOrder().setNumber(
						orderNumber.getText().toString().substring(5));

				OrderInfo.getInstanceNewOrder().setEndaddr(
						endAddr.getText().toString().substring(4));

				OrderInfo.getInstanceNewOrder().setContactmobile(
						startPhone.getText().toString().substring(4));

				OrderInfo.getInstanceNewOrder().setContactname(
						startName.getText().toString().substring(3));

				// Going on to the preview needs an account mobile and a status of 1; otherwise the
				// logon screen opens with a marker for the preview step, and this form closes.
				if ((LogonInfoObj.getInstance().getMobile() != null &&
						!LogonInfoObj.getInstance().getMobile().equals(""))
						&& LogonInfoObj.getInstance().getStatus() == 1) {

					if (SysConfig.couponList != null) {
						// The untouched prompt and the no-coupon choice both contain a marker past
						// index 0 and clear the coupon. Any other text is a pick, with its
						// 4-character prefix removed.
						if (couponId.getText().toString().indexOf("请选择") > 0
								|| couponId.getText().toString()
										.indexOf("不使用优惠券") > 0) {
							OrderInfo.getInstanceNewOrder().setCoupon(null);
						} else {
							OrderInfo.getInstanceNewOrder().setCoupon(
									couponId.getText().toString().substring(4));
						}
					}

					Intent in = new Intent(this, OrderPreviewActivity.class);
					in.putExtra("origin", "OrderAdd");
					startActivity(in);
				} else {
					// LogonActivity
					Intent intent = new Intent(this, LogonActivity.class);
					intent.putExtra("nextOp", "OrderPreview");
					startActivity(intent);
					finish();
				}
			}

		} else if (v.getId() == R.id.addContactInfo) {
			Intent intent = new Intent(this, AddContactActivity.class);
			intent.putExtra("on_the_way", "activity");
			startActivity(intent);
		}
	}

	private void setCouponId(View v) {
		if (SysConfig.couponList == null || SysConfig.couponList.size() == 0) {
			AppSetting.showMyToast(this, "您优惠劵已经用完!");
			return;
		}
		// The driver count sits between the 5-character label and the one-character unit, so a row
		// reading 3 drivers yields 3.
		final int drivernumber = Integer.parseInt(orderNumber.getText()
				.toString().substring(5,
						orderNumber.getText().toString().length() - 1));
		if (drivernumber == 1) {
			int m = 0;
			// The single-driver list has count + 1 entries: slot 0 is the no-coupon option, and
			// each coupon copy follows as its own entry.
			final String[] strArr = new String[count + 1];
			// Fresh on every opening, so pressing OK without tapping any item leaves the coupon
			// row unchanged.
			final boolean[] booleanArr = new boolean[count + 1];
			strArr[m++] = "不使用优惠券";
			for (int i = 0; i < SysConfig.couponList.size(); i++) {
				for (int j = 0; j < Integer.parseInt(SysConfig.couponList
						.get(i).getNumber()); j++) {
					// Each entry shows name and amount, then on a second line the close date, or a
					// permanent-validity text when the date is null.
					strArr[m++] = SysConfig.couponList.get(i).getName() + "("
							+ SysConfig.couponList.get(i).getAmount() + ")"
							+ "\n有效期："
							+ (SysConfig.couponList.get(i).getClosedate() == null ? "永久有效"
									: SysConfig.couponList.get(i).getClosedate());
				}
			}
			MobclickAgent.onEvent(this, Constants.FUNC_ORDER_COUPON);
			new AlertDialog.Builder(this)
					.setTitle("请选择优惠劵")
					.setSingleChoiceItems(strArr, couponIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < booleanArr.length; i++) {

										if (i == which) {
											booleanArr[i] = true;
											couponIndex = which;
										} else {
											booleanArr[i] = false;
										}
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < booleanArr.length; i++) {
										if (booleanArr[i]) {
											couponId.setText("选择了："
													+ strArr[i].split("\n")[0]);
										}
									}
								}
							}).setNegativeButton("取消", null).show();
		}
		// 下单的数量不等于1
		else {
			// With more than one driver there is no no-coupon slot, so positions match
			// booleanIndex one to one.
			final String[] strArr = new String[count];
			TextView textview = new TextView(this);
			textview.setText("您好,每预约一个代驾只能用一张优惠劵");
			int m = 0;
			for (int i = 0; i < SysConfig.couponList.size(); i++) {
				for (int j = 0; j < Integer.parseInt(SysConfig.couponList
						.get(i).getNumber()); j++) {
					strArr[m++] = SysConfig.couponList.get(i).getName() + "("
							+ SysConfig.couponList.get(i).getAmount() + ")"
							+ "\n有效期："
							+ (SysConfig.couponList.get(i).getClosedate() == null ? "永久有效"
									: SysConfig.couponList.get(i).getClosedate());
				}
			}
			new AlertDialog.Builder(this)
					.setTitle("请选择优惠劵")
					.setView(textview)
					.setMultiChoiceItems(strArr, booleanIndex,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									booleanIndex[which] = isChecked;
									int ticked = 0;
									for (int i = 0; i < booleanIndex.length; i++) {
										if (booleanIndex[i]) {
											ticked++;
										}
									}
									// Ticking more coupons than drivers only shows a warning; the
									// tick is kept until OK is pressed.
									if (ticked > drivernumber) {
										AppSetting
												.showAlertPopup(
														OrderAddActivity.this,
														"您选择的优惠券数量超出了司机人数",
														true, true, true);
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int ticked = 0;
									for (int i = 0; i < booleanIndex.length; i++) {
										if (booleanIndex[i]) {
											ticked++;
										}
									}
									// Within the limit, the chosen names are joined with commas
									// and the trailing comma is dropped, so two picks read "A,B".
									if (drivernumber >= ticked) {
										StringBuffer strBuffer = new StringBuffer();
										for (int i = 0; i < booleanIndex.length; i++) {
											if (booleanIndex[i]) {
												strBuffer
														.append(strArr[i]
																.split("\n")[0]
																+ ",");
											}
										}
										// No ticks means no coupon, written with the same marker
										// that the next button treats as none.
										if (ticked == 0) {
											couponId.setText("选择了：不使用优惠券");
											return;
										}
										couponId.setText("选择了："
												+ strBuffer
														.toString()
														.substring(
																0,
																strBuffer.toString()
																		.length() - 1));
									} else if (drivernumber < ticked) {
										// Too many ticks: all are cleared and the prompt is
										// restored. With 2 drivers and 3 ticks the user is told
										// only 2 coupons can be used.
										for (int i = 0; i < booleanIndex.length; i++) {
											booleanIndex[i] = false;
										}
										couponId.setText("您有" + count
												+ "张嘿嘿优惠劵,请选择");
										AppSetting
												.showMyToast(
														OrderAddActivity.this,
														"您预约了"
																+ drivernumber
																+ "个司机,只能用"
																+ drivernumber
																+ "张优惠劵");
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	private void setStartPhone(View v) {
		final EditText editText = new EditText(this);
		// 设置电话属性--不能省略
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		/**
		 * 得到原先的start phone
		 */
		editText.setText(startPhone.getText().toString().substring(4));
		/**
		 * 设置key listener 为电话的key listener
		 */
		editText.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				// Only the ten digits are accepted, so symbols such as + or - cannot be typed.
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
			}
		});
		new AlertDialog.Builder(this)
				.setTitle("联系人手机号")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 如果手机号码格式正确
								if (AppSetting.isMobileNO(editText.getText()
										.toString())) {
									startPhone.setText("手机号："
											+ editText.getText().toString());
									LogonInfoObj.getInstance().setUsermobile(
											editText.getText().toString());
									// update db info
									if (dbs != null)
										dbs.close();
									dbs = new DatabaseService(
											OrderAddActivity.this);
									dbs.updateLogonInfo();
								}else{//如果手机号的格式不正确
									AppSetting.showAlertPopup(OrderAddActivity.this, "手机号码格式有误！", true, true, true);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void setStartName(View v) {

		final EditText editText = new EditText(this);
		// The 3-character label is removed so only the current name is edited. Any text, empty
		// included, is accepted and saved.
		editText.setText(startName.getText().toString().substring(3));
		new AlertDialog.Builder(this)
				.setTitle("联系人姓名")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startName.setText("姓名："
										+ editText.getText().toString());
								LogonInfoObj.getInstance().setUsername(
										editText.getText().toString());
								// update db info
								if (dbs != null)
									dbs.close();
								dbs = new DatabaseService(OrderAddActivity.this);
								dbs.updateLogonInfo();
							}
						}).setNegativeButton("取消", null).show();
	}

	private void setNumber(View v) {
		// Offers 1 to 20 drivers; item i reads i + 1 followed by the unit character.
		final String[] strArr = new String[20];
		for (int i = 1; i <= strArr.length; i++) {
			strArr[i - 1] = i + "人";
		}
		new AlertDialog.Builder(this)
				.setTitle("选择司机个数")
				.setSingleChoiceItems(strArr, index,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								orderNumber.setText("司机个数：" + strArr[which]);
								// index keeps the current choice checked the next time the dialog
								// opens.
								index = which;

								// The coupon limit depends on the driver count, so a new count
								// discards any coupon choice and resets the ticks.
								couponId.setText("您有" + count + "张嘿嘿优惠劵,请选择");
								booleanIndex = new boolean[count];
							}
						}).setPositiveButton("确定", null).show();
	}

	public void setDateAddr(View v) {
		// Two messages are queued on the main-thread handler, time first, so the time dialog is
		// requested before the date dialog.
		setTime();
		setDate();
	}

	/**
	 * 确认目的地的对话框
	 * 
	 * @param v
	 */
	private void setEndAddr(View v) {
		final EditText editText = new EditText(this);
		editText.setText(endAddr.getText().toString().substring(4));
		// Height is in pixels, and text starts at the top so a long address can wrap.
		editText.setHeight(120);
		editText.setGravity(Gravity.TOP);

		new AlertDialog.Builder(this)
				.setTitle("确认目的地")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								endAddr.setText("目的地："
										+ editText.getText().toString());
								// An empty entry still clears the row but does not overwrite the
								// saved destination.
								if (!editText.getText().toString().equals("")) {
									SharedPreferences settings = getSharedPreferences(
											"settings", 0);

									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("endAddr", editText
											.getText().toString());
									editor.commit();
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void setStartAddr(View v) {
		final EditText editText = new EditText(this);
		editText.setText(startAddr.getText().toString().substring(4));
		editText.setHeight(120);
		editText.setGravity(Gravity.TOP);
		new AlertDialog.Builder(this)
				.setTitle("修改出发地")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty entry leaves the row as it was.
								startAddr
										.setText(editText.getText().toString()
												.equals("") ? startAddr
												.getText().toString()
												: ("出发地：" + editText.getText()
														.toString()));
							}
						}).setNegativeButton("取消", null).show();
	}

	public boolean setDate() {
		Message m = new Message();
		m.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(m);
		return true;
	}

	public boolean setTime() {
		Message m = new Message();
		m.what = SHOW_TIMEPICK;
		dateandtimeHandler.sendMessage(m);
		return true;
	}

	private void setDateTime() {
		// Refreshes only the date from the calendar and redraws the full label using the current
		// hour and minute.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void updateDateDisplay() {
		// Month is stored 0-based as Calendar uses it, hence + 1, and nothing is zero-padded. For
		// example, month 11, day 5, 9:07 gives 12月5日9时7分 after the year.
		startDate.setText("出发时间："
				+ new StringBuilder()
						.append(new StringBuilder(String.valueOf(mYear))
								.append("年").toString())
						.append(new StringBuilder(String.valueOf(mMonth + 1))
								.append("月").toString())
						.append(new StringBuilder(String.valueOf(mDay))
								.append("日").toString())
						.append(new StringBuilder(String.valueOf(mHour))
								.append("时").toString())
						.append(new StringBuilder(String.valueOf(mMinute))
								.append("分").toString()));
	}

	/**
	 * Picked date parts replace the fields and the label is redrawn at once; the time is left
	 * alone.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDateDisplay();
		}
	};

	/**
	 * Called once per id by the managed-dialog mechanism; the dialog is then kept and reused, and
	 * onPrepareDialog refreshes it on each show.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new MyDatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			// The last argument selects a 24-hour picker.
			dialog = new MyTimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		default:
			break;
		}

		return dialog;
	}

	class MyTimePickerDialog extends TimePickerDialog {
		public MyTimePickerDialog(Context context, int theme,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
			this.setTitle("确定出发时间");
		}

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
			// Relabels the positive button and keeps the dialog as its listener, so a press still
			// delivers the picked time to the callback.
			this.setButton("确定", this);
			this.setTitle("确定出发时间");
		}
	}

	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// Same relabeling as the time dialog, so a press still delivers the picked date.
			this.setButton("确定", this);
			this.setTitle("确定出发日期");
		}
	}

	/**
	 * Reused dialogs would otherwise show the values from their first opening; this loads the
	 * current fields each time.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((MyDatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:

			((MyTimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;

		default:
			break;
		}
	}

	/**
	 * Turns the message codes from setDate and setTime into showDialog calls with the matching
	 * dialog ids.
	 */
	public Handler dateandtimeHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Item last chosen in the single-driver coupon dialog; starts on the no-coupon entry.
	 */
	int couponIndex = 0; // Default
	int index = 0; // Default
	/**
	 * Tick state for the multi-driver coupon dialog. It is sized to count in initView and
	 * setNumber and stays null for a logged-out user who never changes the driver count.
	 */
	boolean[] booleanIndex;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the last database service opened by the name or phone dialogs, if any was opened.
		if (dbs != null)
			dbs.close();
	}
}
