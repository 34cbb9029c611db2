/*
 * Lets the user change their password. Tapping save reads the three fields and shows a toast if
 * any is empty or if the new password differs from its confirmation. Otherwise it starts a worker
 * thread that sends the old and new passwords through UrlConfig. The worker stores the parsed
 * reply in ret and posts arg1 codes to myHandler, which runs on the UI thread, manages the wait
 * popup and maps ret to a failure alert or to a success dialog that closes the activity.
 */
package com.solralor.user_client.customer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity  extends MyActivity {
	

private View btn_back;
private View btn_next;
private View btn_save;
private TextView tvTitle;
private EditText etOldpwd;
private EditText etNewpwd;
private EditText etConfirmpwd;
private String oldpwd;
private String newpwd;
private String confirmpwd;
/**
 * The worker writes this before it posts code 4, so case 4 reads the reply to the request that
 * just finished. It is null until the first reply arrives.
 */
private String ret;
/**
 * Kept in a field so the confirm button's listener can cancel the success dialog.
 */
private AlertDialog alert_dlg;


// arg1: 0 close wait popup, 1 network error, 2 show wait popup, 4 show server result
private Handler myHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 0:
			AppSetting.closeWaitPopup();
			break;
		case 1:
			AppSetting.showAlertPopup(ChangePwdActivity.this, "联网失败,请稍后再试", true, true, true);
			break;
		case 2:
			AppSetting.showWaitPopup(ChangePwdActivity.this, "正在修改密码...");
			break;
		case 4:
			// Only the replies "f", "pwderror" and "s" produce feedback. Any other value leaves
			// the screen unchanged once the wait popup has closed.
			if (ret.equals("f")){
				AppSetting.showAlertPopup(ChangePwdActivity.this, "修改密码失败", true, true, true);				
			}else if(ret.equals("pwderror")){
				AppSetting.showAlertPopup(ChangePwdActivity.this, "原密码输入错误", true, true, true);				
			}else if(ret.equals("s")){				
				
				MobclickAgent.onEvent(ChangePwdActivity.this, Constants.FUNC_PWD_CHANGED);//修改密码成功事件
				
				View layout = LayoutInflater.from(ChangePwdActivity.this).inflate(
						R.layout.alert_popup, null);
				ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
				TextView messageText = (TextView) layout.findViewById(R.id.message);
				ImageView imageLogo = (ImageView) layout.findViewById(R.id.imageLogo);
				imageLogo.setImageDrawable(ChangePwdActivity.this.getResources().getDrawable(R.drawable.succeed));
				messageText.setText("修改密码成功");
				imageClose.setVisibility(View.GONE);
				Button imageConfirm = (Button) layout.findViewById(R.id.confirm);
				imageConfirm.setText("确定");
				imageConfirm.setVisibility(View.VISIBLE);
				imageConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels the dialog before finishing, so the activity does not close with
						// its dialog still showing.
						alert_dlg.cancel();
						ChangePwdActivity.this.finish();
	
					}
				});
	
				// The custom layout is set on the window after show(), because an AlertDialog
				// installs its own content when it is first shown and would replace a layout set
				// earlier.
				alert_dlg = new AlertDialog.Builder(ChangePwdActivity.this)
						.create();
				alert_dlg.show();
				
				Window window = alert_dlg.getWindow();
				window.setContentView(layout);
			}

			break;
		default:
				AppSetting.showWaitPopup(ChangePwdActivity.this, "修改密码失败！");
			break; 
		}
	}

};

	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.changepwd);
	
	MobclickAgent.onEvent(this, Constants.FUNC_MORE_PWD);
	
	btn_back = findViewById(R.id.top_back);
	btn_next = findViewById(R.id.top_next);
	btn_save = findViewById(R.id.top_save);
	tvTitle = (TextView) findViewById(R.id.top_content);
	tvTitle.setText("修改密码");
	btn_next.setVisibility(View.GONE);
	btn_save.setVisibility(View.VISIBLE);
	etOldpwd = (EditText) findViewById(R.id.editTextOldpwd);
	etNewpwd = (EditText) findViewById(R.id.editTextNewPwd);
	etConfirmpwd = (EditText) findViewById(R.id.editTextConfirmPwd);

	btn_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChangePwdActivity.this.finish();
		}
	});
	btn_save.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {
				oldpwd = etOldpwd.getText().toString();
				newpwd = etNewpwd.getText().toString();
				confirmpwd = etConfirmpwd.getText().toString();
				// The checks run in order, and an empty field takes precedence over a mismatch: a
				// filled new password with an empty confirmation reports missing input, not a
				// mismatch.
				if (oldpwd.equals("") || newpwd.equals("")
						|| confirmpwd.equals(""))
					AppSetting.showMyToast(ChangePwdActivity.this, "信息输入不全，请重新输入!");
				else if (!newpwd.equals(confirmpwd)){
					Toast.makeText(ChangePwdActivity.this, "两次输入的新密码不一致，请重新输入!", Toast.LENGTH_SHORT).show();
				}
				else {
					// The network call runs off the UI thread. The worker reads the oldpwd and
					// newpwd fields that were set just above when the user tapped save.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msgStart = new Message();
							msgStart.arg1 = 2;
							myHandler.sendMessage(msgStart);
							try {
								String res = UrlConfig.getUrlContent(UrlConfig
										.changepwd(oldpwd,newpwd));
								// A null response and any exception are both reported as a network
								// failure, after the wait popup is closed.
								if (null != res) {		

									// parse the server result
									ret = UrlConfig.parseBack(res);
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
			} catch (Exception e) {
				Log.e("修改密码异常：" + e.getMessage());
				e.printStackTrace();
			}
		}

	});
}
}
