/*
 * Builds the "more" screen from three menu lists, showing a different set depending on whether a
 * logged-in user is stored. The account and number lists appear only when LogonInfoObj holds a
 * non-empty mobile and status 1; otherwise only the settings list and a login button show. Each
 * Create*Ls method fills a fresh list of row maps, binds it to the shared row layout through a
 * SimpleAdapter, and routes clicks by matching the row's label to start another screen. Choosing
 * logout in the settings list resets shared singletons, a stored preference and the logon table,
 * then closes the screen.
 */
package com.solralor.user_client.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.NavigationActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.coupon.CouponObj;
import com.solralor.user_client.customer.AccountInfoActivity;
import com.solralor.user_client.customer.ChangePwdActivity;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 发现更多
public class MoreActivity extends MyActivity {

	/**
	 * Reused by all three list builders: each call replaces it, so after onCreate it refers to the
	 * settings list, while each SimpleAdapter was given its own list.
	 */
	private List<Map<String, Object>> mData;
	private View btn_back, btn_next, btn_logon;
	private TextView tvTitle, tvRight;
	private ListView lvAccount, lvNumber, lvSetting;
	private ImageView ivNumber, ivSetting;
	private LinearLayout linearAccount, linearNumber;
	/**
	 * Position of the last clicked row in any of the three lists, not tied to a particular list;
	 * -1 means nothing has been clicked yet, and MyAdapter highlights the row at this position.
	 */
	private int selectItem = -1;
	private AlertDialog alert_dlg;
	/**
	 * Created only in ClearInstance, so it stays null unless the user logs out here; onDestroy
	 * closes it only when it was set.
	 */
	private DatabaseService dbs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, Constants.FUNC_MORE);

		// 变量初始化
		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);
		btn_logon = findViewById(R.id.top_save);
		tvTitle = (TextView) findViewById(R.id.top_content);
		tvRight = (TextView) findViewById(R.id.top_save_text);
		// The right-hand save slot is reused as the login button by relabelling its text.
		btn_next.setVisibility(View.GONE);
		btn_logon.setVisibility(View.VISIBLE);
		tvTitle.setText("更多");
		tvRight.setText("登录");

		lvAccount = (ListView) findViewById(R.id.listViewAccount);
		lvNumber = (ListView) findViewById(R.id.listViewNumber);
		lvSetting = (ListView) findViewById(R.id.listViewSetting);
		ivNumber = (ImageView) findViewById(R.id.imageViewNumber);
		ivSetting = (ImageView) findViewById(R.id.imageViewSetting);
		linearAccount = (LinearLayout) findViewById(R.id.linearLayoutAccount);
		linearNumber = (LinearLayout) findViewById(R.id.linearLayoutNumber);

		// 关闭当前页面
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 跳转到登录页面
		btn_logon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppSetting.isNetworkAvailable(MoreActivity.this)) {
					AppSetting.showAlertPopup(MoreActivity.this, "当前网络不可用", true,
							true, true);
				} else {
					Intent intent = new Intent(MoreActivity.this,
							LogonActivity.class);
					Bundle bundle = new Bundle();
					// LogonActivity receives "More" under the key nextOp, and this screen finishes
					// right after, so it is not left on the back stack in its logged-out state.
					bundle.putSerializable("nextOp", "More");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}

		});

		// All three lists get adapters before visibility is decided, so hidden lists are still
		// fully built.
		CreateAccountLs();
		CreateNumberLs();
		CreateSettingLs();
		// 登录后或者没登陆的处理
		if ((LogonInfoObj.getInstance().getMobile() == null || LogonInfoObj
				.getInstance().getMobile().equals(""))
				|| LogonInfoObj.getInstance().getStatus() != 1) {
			// Reached when the mobile is null or empty, or the status is anything but 1; for
			// example, status 0 with a stored mobile still counts as logged out.
			lvAccount.setVisibility(View.GONE);
			ivNumber.setVisibility(View.GONE);
			lvNumber.setVisibility(View.GONE);
			linearAccount.setVisibility(View.GONE);
			linearNumber.setVisibility(View.GONE);
			ivSetting.setVisibility(View.GONE);
			btn_logon.setVisibility(View.VISIBLE);
		} else {
			lvAccount.setVisibility(View.VISIBLE);
			ivNumber.setVisibility(View.VISIBLE);
			lvNumber.setVisibility(View.VISIBLE);
			linearAccount.setVisibility(View.VISIBLE);
			linearNumber.setVisibility(View.VISIBLE);
			ivSetting.setVisibility(View.VISIBLE);
			btn_logon.setVisibility(View.GONE);
		}
	}

	// 创建帐户菜单列表
	public void CreateAccountLs() {

		// Any exception while building is logged and swallowed, which leaves the list without an
		// adapter or click handler.
		try {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapAccInfo = new HashMap<String, Object>();
			mapAccInfo.put("txt1", "帐户信息");
			mapAccInfo.put("txt2", "");
			mapAccInfo.put("imgtail", R.drawable.right_orange);

			mData.add(mapAccInfo);

			Map<String, Object> mapAccChange = new HashMap<String, Object>();
			mapAccChange.put("txt1", "密码修改");
			mapAccChange.put("txt2", "");
			mapAccChange.put("imgtail", R.drawable.right_orange);
			mData.add(mapAccChange);

			// Keys and view ids pair up by position: txt1 fills textViewOrder, txt2 fills
			// textViewOrderStatus, and imgtail supplies the arrow drawable for imageViewttpNext.
			SimpleAdapter adapter = new SimpleAdapter(this, mData,
					R.layout.ttp_iterms, new String[] { "txt1", "txt2",
							"imgtail" }, new int[] { R.id.textViewOrder,
							R.id.textViewOrderStatus, R.id.imageViewttpNext });
			lvAccount.setAdapter(adapter);
			lvAccount
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long id) {
							ListView listView = (ListView) parent;
							HashMap<String, Object> item;
							String op;

							// 获得选中项的HashMap对象
							item = (HashMap<String, Object>) listView
									.getItemAtPosition(position);
							// Rows are dispatched by their displayed label, so changing a label in
							// the map above means changing the matching equals test here.
							op = (String) item.get("txt1");
							if (op.equals("帐户信息")) {
								if (!AppSetting
										.isNetworkAvailable(MoreActivity.this)) {
									AppSetting.showAlertPopup(
											MoreActivity.this, "当前网络不可用", true,
											true, true);
								} else {
									Intent intent = new Intent(
											MoreActivity.this,
											AccountInfoActivity.class);
									startActivity(intent);
								}
							} else if (op.equals("密码修改")) {
								if (!AppSetting
										.isNetworkAvailable(MoreActivity.this)) {
									AppSetting.showAlertPopup(
											MoreActivity.this, "当前网络不可用", true,
											true, true);
								} else {
									Intent intent = new Intent(
											MoreActivity.this,
											ChangePwdActivity.class);
									startActivity(intent);
								}
							}
							// Recorded even when the network check failed and no screen was
							// opened.
							selectItem = position;
						}
					});

		} catch (Exception ex) {
			Log.e(ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 创建号码外呼设置菜单列表
	public void CreateNumberLs() {
		try {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapMessage = new HashMap<String, Object>();
			mapMessage.put("txt1", "“在路上”短信号码设置");
			mapMessage.put("txt2", "");
			mapMessage.put("imgtail", R.drawable.right_orange);

			mData.add(mapMessage);

			Map<String, Object> mapDrunk = new HashMap<String, Object>();
			mapDrunk.put("txt1", "“喝多了”呼出号码设置");
			mapDrunk.put("txt2", "");
			mapDrunk.put("imgtail", R.drawable.right_orange);
			mData.add(mapDrunk);

			SimpleAdapter adapter = new SimpleAdapter(this, mData,
					R.layout.ttp_iterms, new String[] { "txt1", "txt2",
							"imgtail" }, new int[] { R.id.textViewOrder,
							R.id.textViewOrderStatus, R.id.imageViewttpNext });
			lvNumber.setAdapter(adapter);
			lvNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long id) {
					ListView listView = (ListView) parent;
					// 获得选中项的HashMap对象
					HashMap<String, Object> item = (HashMap<String, Object>) listView
							.getItemAtPosition(position);
					// The network is checked before the label is read, so both number-setting rows
					// require a connection.
					if (!AppSetting.isNetworkAvailable(MoreActivity.this)) {
						AppSetting.showAlertPopup(MoreActivity.this, "当前网络不可用",
								true, true, true);
					} else {
						String op = (String) item.get("txt1");
						if (op.equals("“在路上”短信号码设置")) {
							Intent intent = new Intent(MoreActivity.this,
									MessageNumberActivity.class);
							startActivity(intent);
						} else if (op.equals("“喝多了”呼出号码设置")) {
							Intent intent = new Intent(MoreActivity.this,
									DrunkNumberActivity.class);
							startActivity(intent);
						}
					}
					selectItem = position;
				}
			});
		} catch (Exception ex) {
			Log.e(ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 清空实例对象
	private void ClearInstance() {

		// 将实例化类的对象置为空
		LogonInfoObj.ClearLogonInstance();
		// Each of these resets a shared singleton, so screens opened later no longer see the
		// logged-out user's orders, coupons or numbers.
		OrderInfo.ClearOrderInstance();
		OrderInfo.ClearNewOrderInstance();
		CouponObj.ClearCouponInstance();
		CustomerInfo.getInstance().setMessagenumber("");
		CustomerInfo.getInstance().setDrunknumber1("");
		CustomerInfo.getInstance().setDrunknumber2("");
		// commit writes synchronously, so the stored message number is gone before the database
		// work below runs.
		getSharedPreferences("settings", 0).edit().remove("messageNumber").commit();

		// 更新数据库的信息
		dbs = new DatabaseService(MoreActivity.this);
		dbs.truncateTable("logoninfo");
		// Runs after the singletons are cleared and the table truncated, so any logon data it
		// saves comes from the reset instance rather than the old user.
		dbs.saveLogonInfo();
	}

	// 创建系统设置菜单列表
	public void CreateSettingLs() {
		try {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapFeedback = new HashMap<String, Object>();
			mapFeedback.put("txt1", "意见反馈");
			mapFeedback.put("txt2", "");
			mapFeedback.put("imgtail", R.drawable.right_orange);
			mData.add(mapFeedback);

			Map<String, Object> mapAbout = new HashMap<String, Object>();
			mapAbout.put("txt1", "关于嘎嘎");
			mapAbout.put("txt2", "");
			mapAbout.put("imgtail", R.drawable.right_orange);
			mData.add(mapAbout);

			Map<String, Object> mapGuide = new HashMap<String, Object>();
			mapGuide.put("txt1", "新手引导");
			mapGuide.put("txt2", "");
			mapGuide.put("imgtail", R.drawable.right_orange);
			mData.add(mapGuide);

			Map<String, Object> maphelp = new HashMap<String, Object>();
			maphelp.put("txt1", "使用帮助");
			maphelp.put("txt2", "");
			maphelp.put("imgtail", R.drawable.right_orange);
			mData.add(maphelp);

			Map<String, Object> mapzan = new HashMap<String, Object>();
			mapzan.put("txt1", "用户点评");
			mapzan.put("txt2", "");
			mapzan.put("imgtail", R.drawable.right_orange);
			mData.add(mapzan);

			// Uses the exact inverse of the logged-out test in onCreate, so the logout row appears
			// only when the account lists are visible.
			if ((LogonInfoObj.getInstance().getMobile() != null && !LogonInfoObj
					.getInstance().getMobile().equals(""))
					&& LogonInfoObj.getInstance().getStatus() == 1) {
				Map<String, Object> mapover = new HashMap<String, Object>();
				mapover.put("txt1", "注销");
				mapover.put("txt2", "");
				mapover.put("imgtail", R.drawable.right_orange);
				mData.add(mapover);
			}

			SimpleAdapter adapter = new SimpleAdapter(this, mData,
					R.layout.ttp_iterms, new String[] { "txt1", "txt2",
							"imgtail" }, new int[] { R.id.textViewOrder,
							R.id.textViewOrderStatus, R.id.imageViewttpNext });
			lvSetting.setAdapter(adapter);
			lvSetting
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long id) {
							ListView listView = (ListView) parent;
							// 获得选中项的HashMap对象
							HashMap<String, Object> item = (HashMap<String, Object>) listView
									.getItemAtPosition(position);
							// Set before dispatch, so every settings row, including logout,
							// updates the highlight position.
							selectItem = position;
							String op = (String) item.get("txt1");
							if (op.equals("意见反馈")) {
								Intent intent = new Intent(MoreActivity.this,
										FeedbackActivity.class);
								startActivity(intent);
							} else if (op.equals("关于嘎嘎")) {
								Intent intent = new Intent(MoreActivity.this,
										AboutActivity.class);
								startActivity(intent);
							} else if (op.equals("新手引导")) {
								Intent intent = new Intent(MoreActivity.this,
										NavigationActivity.class);
								// 使用SharedPreferences记住上一次New
								// NavigationActivity的页面
								final SharedPreferences settings = getSharedPreferences(
										"is_navigation", MODE_PRIVATE);
								// commit finishes before startActivity, so the value is already
								// stored when the guide screen is created.
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("navigation_next", "More");
								editor.commit();
								startActivity(intent);
							} else if (op.equals("使用帮助")) {
								Intent intent = new Intent(MoreActivity.this,
										HelpActivity.class);
								startActivity(intent);
							} else if (op.equals("用户点评")) {
								MobclickAgent.onEvent(MoreActivity.this,
										Constants.FUNC_MORE_COMMENTS);
								Intent intent = new Intent(MoreActivity.this,
										CommentsListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("src", "view");// 标示我的点评还是点评页面的搜索结果
								bundle.putSerializable("type", "");// 点评的服务类型
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (op.equals("注销")) {
								// The dialog cannot be dismissed by back or an outside tap; the
								// cancel button has no listener and simply closes it.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MoreActivity.this);
								builder.setMessage("确定要注销登录嘛？")
										.setCancelable(false)
										.setNegativeButton("取消", null)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														// The popup is shown before finish, and the activity
														// closes only after the state has been cleared.
														ClearInstance();
														AppSetting
																.showAlertPopup(
																		MoreActivity.this,
																		"注销成功！",
																		false,
																		true,
																		true);
														finish();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});
		} catch (Exception ex) {
			Log.e(ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dbs is non-null only if logout ran during this screen's lifetime.
		if (dbs != null) {
			dbs.close();
		}
	}

	// 菜单列表的自定义 adapter
	private class MyAdapter extends BaseAdapter {
		/**
		 * A BaseAdapter over the current mData that reuses row views and colours the row at
		 * selectItem differently.
		 */
		LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * ViewHolder 缓存列表项的控件
		 */
		public class ViewHolder {
			private TextView tvTxt1;
			private TextView tvTxt2;
			private ImageView ivRight;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// Reads from whatever list mData refers to when the row is drawn, not the list that
			// existed when the adapter was created.
			HashMap<String, Object> more = (HashMap<String, Object>) mData
					.get(position);
			try {
				// A new row is inflated only when there is no recycled view; its child views are
				// cached in a ViewHolder tag so recycled rows skip findViewById.
				if (convertView == null) {
					Log.d("新建convertView,position=" + position);
					convertView = inflater.inflate(R.layout.ttp_iterms, null);
					vHolder = new ViewHolder();
					vHolder.tvTxt1 = (TextView) convertView
							.findViewById(R.id.textViewOrder);
					vHolder.tvTxt2 = (TextView) convertView
							.findViewById(R.id.textViewOrderStatus);
					vHolder.ivRight = (ImageView) convertView
							.findViewById(R.id.imageViewttpNext);
					convertView.setTag(vHolder);
				} else {
					vHolder = (ViewHolder) convertView.getTag();
					Log.d("旧的convertView,position=" + position);
				}
				vHolder.tvTxt1.setText(more.get("txt1").toString());
				vHolder.tvTxt2.setText(more.get("txt2").toString());
				// The selected row gets white text and a white arrow, while all other rows revert
				// to orange text (247,127,25) and an orange arrow, because a recycled view may
				// still carry the highlight.
				if (position == selectItem) {
					vHolder.tvTxt1.setTextColor(Color.rgb(255, 255, 255));
					vHolder.ivRight.setImageResource(R.drawable.right_write);
				} else {
					vHolder.tvTxt1.setTextColor(Color.rgb(247, 127, 25));
					vHolder.ivRight.setImageResource(R.drawable.right_orange);
				}

			} catch (Exception e) {
				Log.e("More getView: " + e.getMessage());
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
