/*
 * Lets the user type feedback and send it to the server. The commit button checks the text and the
 * network, then starts a worker thread. That thread sends the text with the stored mobile number
 * and posts integer codes in arg1 to myHandler. On the main thread, myHandler opens or closes the
 * wait popup and shows the result. The worker stores the parsed reply in ret before it posts code
 * 4, so the handler reads ret only after it is set; on success a dialog appears, and tapping it
 * closes both the dialog and the screen.
 */
package com.solralor.user_client.more;

import android.app.AlertDialog;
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
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends MyActivity {
	private View btn_back;
	private View btn_commit;
	private View btn_next;

	private EditText etFeedback;

	private TextView tvCommit;
	private TextView tvTitle;
	/**
	 * Captured on the main thread when commit is tapped, then read by the worker thread that sends
	 * it.
	 */
	private String feedback;
	/**
	 * Reply code from UrlConfig.parseBack; case 4 treats "f" as failure and "s" as success.
	 */
	private String ret;
	/**
	 * Kept in a field because the click listeners are created before the dialog exists and read it
	 * only when tapped.
	 */
	private AlertDialog alert_dlg;
	
	
	/*
	 * msgid=0 进程：关闭等待条
	 * msgid=1 错误：网络连接错误
	 * msgid=2 进程：打开等待条，等待条文字：正在进行意见反馈
	 * msgid=3 错误：反馈意见异常
	 * msgid=4 处理服务器返回结果
	 * msgid=other 错误：提交失败提示
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on arg1, not what; the worker sets arg1 on every message. Code 3 has no
			// case and falls to default.
			// Once the user has left the screen, only the wait popup is closed: no dialog is shown
			// for a finished activity.
			if (msg.arg1 != 0 && isFinishing())
				return;
			switch (msg.arg1) {
			case 0:
				AppSetting.closeWaitPopup();
				break;
			case 1:
				AppSetting.showAlertPopup(FeedbackActivity.this, "联网失败,请稍后再试",
						true, true, true);
				break;
			case 2:
				AppSetting.showWaitPopup(FeedbackActivity.this, "正在进行意见反馈...");
				break;
			case 4:
				// A ret other than "f" or "s" matches neither branch, so nothing is shown; the
				// code 0 sent just before has already closed the wait popup.
				if (ret.equals("f"))
					AppSetting
							.showAlertPopup(FeedbackActivity.this,
									"可能由于网络原因没有成功提交。您也可以拨打4001234567进行反馈。",
									true, true, true);
				else if (ret.equals("s")) {
					//友盟
            		MobclickAgent.onEvent(FeedbackActivity.this, Constants.FUNC_FEEDBACK_COMMIT);
					View layout = LayoutInflater.from(FeedbackActivity.this)
							.inflate(R.layout.alert_popup, null);
					ImageView imageClose = (ImageView) layout
							.findViewById(R.id.imageClose);
					TextView messageText = (TextView) layout
							.findViewById(R.id.message);
					ImageView imageLogo = (ImageView) layout
							.findViewById(R.id.imageLogo);
					imageLogo.setImageDrawable(getResources().getDrawable(
							R.drawable.succeed));
					messageText.setText("提交成功！我们会认真参考您的建议，非常感谢！");

					// Tapping the close icon or, below, anywhere on the layout cancels the dialog
					// and finishes the activity.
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

					// The dialog is shown first, then the inflated layout becomes the whole
					// content of its window; the builder sets no title, message or buttons.
					alert_dlg = new AlertDialog.Builder(FeedbackActivity.this)
							.create();
					alert_dlg.show();
					Window window = alert_dlg.getWindow();
					window.setContentView(layout);

				} 
				break;
			// Reached by code 3 (an exception in the worker). The message is an alert, which the
			// code 0 that follows (it closes the wait popup) leaves on screen.
			default:
				AppSetting
						.showAlertPopup(FeedbackActivity.this, "可能由于网络原因没有成功提交。您也可以拨打4001234567进行反馈。",
								true, true, true);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		//友盟
		MobclickAgent.onEvent(FeedbackActivity.this, Constants.FUNC_FEEDBACK);

		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);
		btn_commit = findViewById(R.id.top_save);

		// The shared top bar is reused: the save slot is relabelled as submit and made visible,
		// and the next button is hidden.
		tvCommit = (TextView) findViewById(R.id.top_save_text);
		tvCommit.setText("提交");

		tvTitle = (TextView) findViewById(R.id.top_content);
		tvTitle.setText("意见反馈");

		btn_next.setVisibility(View.GONE);
		btn_commit.setVisibility(View.VISIBLE);

		etFeedback = (EditText) findViewById(R.id.editTextFeedback);

		/* 返回键监听 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 提交意见
		btn_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This try covers only reading the text and starting the thread; exceptions inside
				// the worker are caught in run itself.
				try {
					feedback = etFeedback.getText().toString();
					// Only a fully empty string is refused; whitespace-only text is still sent.
					if (feedback.equals(""))
						AppSetting.showMyToast(FeedbackActivity.this, "未输入意见或建议，不能提交!");
					else {
						// 判断网络是否可用
						if (!AppSetting.isNetworkAvailable(FeedbackActivity.this))
							AppSetting.showAlertPopup(FeedbackActivity.this,
									"当前网络不可用", true, true, true);
						else {
							// 启动新线程提交意见
							new Thread(new Runnable() {
								// Always posts 2 first to open the wait popup, then exactly one
								// pair: 0 then 4 on a reply, 1 then 0 on a null reply, 3 then 0 on
								// an exception; the main looper handles them in that order.
								public void run() {
									Message msgStart = new Message();
									msgStart.arg1 = 2;
									myHandler.sendMessage(msgStart);
									try {
										String res = UrlConfig
												.getUrlContent(UrlConfig
														.feedback(LogonInfoObj
																.getInstance()
																.getMobile(),
																feedback));
										if (res != null) {
											// ret is assigned before either message is posted, so
											// case 4 on the main thread sees this reply.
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
					}
				} catch (Exception e) {
					Log.e("反馈意见异常：" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
}
