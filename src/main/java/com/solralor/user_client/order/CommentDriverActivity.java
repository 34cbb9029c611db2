/*
 * Shows the driver of the current order and lets the user rate that driver as approve or reject,
 * or open the comments list. Name, card number, count and any earlier rating come from
 * DriverBaseInfo.getInstanceOrder(); an earlier rating of "1" or "2" hides both vote buttons and
 * shows the matching image. After a confirm dialog, a vote starts a background thread that sends
 * the order id, driver id and rating, stores the parsed reply in ret, and posts arg1 codes to
 * commentHandler, which shows or closes the popups on the main thread. The comments button chooses
 * "view" or "driverview" from a local database check and then opens CommentsListActivity.
 */
package com.solralor.user_client.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.user_client.R;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.more.CommentsListActivity;
import com.solralor.user_client.mydriver.DriverBaseInfo;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 点评
 */
public class CommentDriverActivity extends Activity {
	private TextView tvTitle;
	private View btn_back;

	private TextView tvDriver;// 司机信息
	private Button btnOk;
	private Button btnNo;
	private TextView tvNumber; // 共有多少客户对他进行了点评
	private Button btnComments;
	private ImageView ivComments;
	private View btn_next;

	private AlertDialog.Builder builder;

	/**
	 * Written by a worker thread just before it posts code 4; commentHandler reads it only when
	 * handling that code, where "f", "commented" and "s" each give a popup and any other value
	 * gives none.
	 */
	private String ret;
	/**
	 * Created on the first tap of the comments button, replaced on each later tap, and closed in
	 * onDestroy.
	 */
	private DatabaseService dbs = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commentdriver);

		MobclickAgent.onEvent(this, Constants.FUNC_ORDERDRIVER);

		btn_back = findViewById(R.id.top_back);
		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next = findViewById(R.id.top_next);

		tvTitle.setText("所属司机");
		btn_next.setVisibility(View.GONE);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvDriver = (TextView) findViewById(R.id.textViewDriverInfo);
		btnNo = (Button) findViewById(R.id.btnCommentsNo);
		btnOk = (Button) findViewById(R.id.btnCommentOk);

		tvNumber = (TextView) findViewById(R.id.tvCommentNumber);

		btnComments = (Button) findViewById(R.id.btnComments);
		ivComments = (ImageView) findViewById(R.id.imageViewComments);

		// The text is built as HTML so the <br/> puts the driver's name and card number on
		// separate lines.
		String txt = "<html><body>" + "司机姓名：" + DriverBaseInfo.getInstanceOrder().getName() + "<br/>" + "司机工号："
				+ DriverBaseInfo.getInstanceOrder().getCardno() + "</body></html>";
		tvDriver.setText(Html.fromHtml(txt));
		txt = "<html><body>" + "已经有" + DriverBaseInfo.getInstanceOrder().getNumber() + "名用户对嘀嘀代驾进行了点评"
				+ "</body></html>";
		tvNumber.setText(Html.fromHtml(txt));

		// 如果是点评，投票的话 应该是要隐藏区的，或者是有相对应的提示文字
		if (DriverBaseInfo.getInstanceOrder().getComment().equals("1")) { // 赞
			btnOk.setVisibility(View.GONE);
			btnNo.setVisibility(View.GONE);
			ivComments.setVisibility(View.VISIBLE);
			ivComments.setImageResource(R.drawable.driverok_selector);
		} else if (DriverBaseInfo.getInstanceOrder().getComment().equals("2")) { // 不赞
			btnOk.setVisibility(View.GONE);
			btnNo.setVisibility(View.GONE);
			ivComments.setVisibility(View.VISIBLE);
			ivComments.setImageResource(R.drawable.driverno_selector);
		} else {
			btnOk.setVisibility(View.VISIBLE);
			btnNo.setVisibility(View.VISIBLE);
			ivComments.setVisibility(View.GONE);
		}
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(CommentDriverActivity.this);

				// Because the dialog is not cancelable, it closes only through its buttons; "取消"
				// has a null listener, so it just dismisses the dialog and sends nothing.
				builder.setMessage("谢谢您的点评，下次服务时，我们会将该司机优先指派给您！").setCancelable(false).setPositiveButton("确定", new

				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						MobclickAgent.onEvent(CommentDriverActivity.this, Constants.FUNC_ORDERDRIVER_OK);

						// The network call runs off the main thread, and every screen change goes
						// through commentHandler.
						new Thread(new Runnable() {
							public void run() {
								// 显示点评等待
								Message msgStart = new Message();
								// Each run posts code 2 (show wait), then code 0 (close wait)
								// followed by either 1 (error) or 4 (result). Messages from one
								// thread to one handler are handled in order, so the wait popup is
								// closed before the result or error appears.
								msgStart.arg1 = 2;
								commentHandler.sendMessage(msgStart);

								try {
									String res = UrlConfig.getUrlContent(
											UrlConfig.commentDriver(OrderInfo.getInstance().getOrderid(),
													DriverBaseInfo.getInstanceOrder().getDriverid(), "1"));
									// A null reply and a reply that parses to null both go down
									// the same error path.
									if (res != null) {
										ret = UrlConfig.parseBack(res);
										if (ret == null) {

											// 关闭点评等待
											Message msgClose = new Message();
											msgClose.arg1 = 0;
											commentHandler.sendMessage(msgClose);

											// 显示网络错误
											Message msgNetErr = new Message();
											msgNetErr.arg1 = 1;
											commentHandler.sendMessage(msgNetErr);
										} else {// 正常返回

											// 关闭点评等待
											Message msgClose = new Message();
											msgClose.arg1 = 0;
											commentHandler.sendMessage(msgClose);

											// 显示点评结果
											Message msgView = new Message();
											msgView.arg1 = 4;
											commentHandler.sendMessage(msgView);
										}

									} else {
										// 关闭点评等待
										Message msgClose = new Message();
										msgClose.arg1 = 0;
										commentHandler.sendMessage(msgClose);

										// 显示网络错误
										Message msgNetErr = new Message();
										msgNetErr.arg1 = 1;
										commentHandler.sendMessage(msgNetErr);
									}
								} catch (Exception e) {
									// The exception path also posts code 0, so the wait popup does
									// not stay open after a failed call.
									Log.e(e.getMessage());
									// 关闭点评等待
									Message msgClose = new Message();
									msgClose.arg1 = 0;
									commentHandler.sendMessage(msgClose);

									// 显示网络错误
									Message msgErr = new Message();
									msgErr.arg1 = 1;
									commentHandler.sendMessage(msgErr);

									e.printStackTrace();
								}
							}
						}).start();

					}
				}).setNegativeButton("取消", null).show();

			}
		});

		// Same flow as the approve button; only the dialog text, the analytics event and the
		// rating value "2" are different.
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder = new AlertDialog.Builder(CommentDriverActivity.this);

				builder.setMessage("谢谢您的点评，下次服务时，我们不会将该司机指派给您！").setCancelable(false).setPositiveButton("确定", new

				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						MobclickAgent.onEvent(CommentDriverActivity.this, Constants.FUNC_ORDERDRIVER_NO);

						new Thread(new Runnable() {
							public void run() {

								// 显示点评等待
								Message msgStart = new Message();
								msgStart.arg1 = 2;
								commentHandler.sendMessage(msgStart);

								try {
									String res = UrlConfig.getUrlContent(
											UrlConfig.commentDriver(OrderInfo.getInstance().getOrderid(),
													DriverBaseInfo.getInstanceOrder().getDriverid(), "2"));
									if (res != null) {
										ret = UrlConfig.parseBack(res);
										if (ret == null) {

											// 关闭点评等待
											Message msgClose = new Message();
											msgClose.arg1 = 0;
											commentHandler.sendMessage(msgClose);

											// 显示网络错误
											Message msgNetErr = new Message();
											msgNetErr.arg1 = 1;
											commentHandler.sendMessage(msgNetErr);
										} else {
											// 关闭点评等待
											Message msgClose = new Message();
											msgClose.arg1 = 0;
											commentHandler.sendMessage(msgClose);

											// 显示点评结果
											Message msgView = new Message();
											msgView.arg1 = 4;
											commentHandler.sendMessage(msgView);
										}

									} else {
										// 关闭点评等待
										Message msgClose = new Message();
										msgClose.arg1 = 0;
										commentHandler.sendMessage(msgClose);

										// 显示网络错误
										Message msgNetErr = new Message();
										msgNetErr.arg1 = 1;
										commentHandler.sendMessage(msgNetErr);
									}
								} catch (Exception e) {
									Log.e(e.getMessage());
									// 关闭点评等待
									Message msgClose = new Message();
									msgClose.arg1 = 0;
									commentHandler.sendMessage(msgClose);

									// 显示网络错误
									Message msgErr = new Message();
									msgErr.arg1 = 1;
									commentHandler.sendMessage(msgErr);

									e.printStackTrace();
								}
							}
						}).start();

					}

				}).setNegativeButton("取消", null).show();

			}
		});

		btnComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new DatabaseService is made on each tap after closing the previous one; the
				// last one is closed in onDestroy.
				if (dbs != null)
					dbs.close();
				dbs = new DatabaseService(CommentDriverActivity.this);
				String src = "";
				// The order id alone decides src, for example "view" when the local database
				// already records a comment for this order.
				if (dbs.isCommentsed(OrderInfo.getInstance().getOrderid())) {
					src = "view";
				} else {
					src = "driverview";
				}
				MobclickAgent.onEvent(CommentDriverActivity.this, Constants.FUNC_ORDERDRIVER_CHECK);
				// 跳转点评列表
				Intent intent = new Intent(CommentDriverActivity.this, CommentsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("src", src);
				// Both extras are put into the bundle as Serializable strings; "type" is sent
				// empty.
				bundle.putSerializable("type", "");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}

	/*
	 * 点评处理
	 */
	private Handler commentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 closes the wait popup, 1 shows the network error, 2 shows the wait popup,
			// and 4 shows the result held in ret.
			switch (msg.arg1) {
			case 0: // 点评用户等待关闭
				AppSetting.closeWaitPopup();
				break;
			case 1: // 联网失败
				AppSetting.showAlertPopup(CommentDriverActivity.this, "联网失败,不能进点评，请稍后再试！", true, true, true);
				break;
			case 2: // 点评用户等待显示
				AppSetting.showWaitPopup(CommentDriverActivity.this, "点评司机...");
				break;
			case 4:
				// ret here is the value the worker thread stored before it posted this message.
				if (ret.equals("f")) {
					AppSetting.showAlertPopup(CommentDriverActivity.this, "点评失败", true, true, true);
				} else if (ret.equals("commented")) {
					AppSetting.showAlertPopup(CommentDriverActivity.this, "已经点评过了！", true, true, true);
				} else if (ret.equals("s")) {
					AppSetting.showAlertPopup(CommentDriverActivity.this, "点评成功！", false, true, true);
					// Only a successful rating closes the activity; the other results leave the
					// screen open.
					finish();
				}
				break;
			// No message in this class uses a code other than 0, 1, 2 or 4.
			default:// 没有更新
				AppSetting.showWaitPopup(CommentDriverActivity.this, "没有更新！");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DatabaseService from the last tap of the comments button, if there was one.
		if (dbs != null)
			dbs.close();
	}
}
