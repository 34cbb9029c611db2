/*
 * Asks the user for a mobile number and has the server check it, either to register a new account
 * or to reset a password, depending on the optype extra. onCreate reads the optype, nextOp and
 * curmobile extras and wires up the back and next buttons. The next button starts a worker thread
 * that calls UrlConfig, stores the parsed reply in ret and reports back to myHandler through
 * Message.arg1 codes. On the reply "s", a dialog is shown whose button opens ConfirmActivity with
 * optype, nextOp and mobile and then finishes this screen.
 */
package com.solralor.user_client.customer;

import android.app.AlertDialog;
import android.content.Intent;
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

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户注册界面
 */
public class RegisterActivity extends MyActivity {

	private TextView tvTitle;
	private EditText etMobile;
	private View btnBack, btnNext;
 
	/**
	 * Only forwarded unchanged here, in the bundle to ConfirmActivity or back to LogonActivity.
	 */
	private String nextOp;
	/**
	 * Compared against "register" and "password"; it selects the title, the analytics event, the
	 * popup label and the success dialog, and it is also passed to UrlConfig.check with the
	 * number.
	 */
	private String optype;
	/**
	 * Label that starts every popup text; it is reset on each press of next and stays empty when
	 * optype is neither known value.
	 */
	private String strop;
	
	/**
	 * Number read from the field on the last press of next; the worker thread and both forwarding
	 * bundles read it, so it is still null if next was never pressed.
	 */
	private String  mobile;
	/**
	 * Number passed in as curmobile, used only to prefill the input field.
	 */
	private String  curMobile;
	/**
	 * Reply from UrlConfig.parseBack; the worker thread writes it before posting code 4, and only
	 * that case reads it.
	 */
	private String  ret;
	
	/**
	 * Kept as a field because the confirm listener cancels this dialog, and the dialog is assigned
	 * only after that listener is attached.
	 */
	private AlertDialog alert_dlg;
	
	/**
	 * Runs the UI side of the check. The worker posts code 2 first, then 0 and 4 when a reply
	 * arrives, or 0 and 1 when there is no reply or an exception is thrown, so the wait popup is
	 * closed before the result or failure alert appears.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on arg1 alone; what and obj are not used.
			switch (msg.arg1) {
			case 0:
				AppSetting.closeWaitPopup();
				break;
			case 1:
				AppSetting.showAlertPopup(RegisterActivity.this, "联网失败,请稍后再试", true, true, true);
				break;
			case 2:
				AppSetting.showWaitPopup(RegisterActivity.this, strop+"...");
				break;
			case 4:

				// Replies "f", "register" and "no register" each end in an alert that starts with
				// strop; for example, "no register" during a password reset tells the user to
				// register first.
				if ( ret.equals("f") ) {
					AppSetting.showAlertPopup(RegisterActivity.this, strop+"失败", true, true, true);
					return;
				} else if ( ret.equals("register") ) {
					AppSetting.showAlertPopup(RegisterActivity.this, strop+"已注册", true, true, true);
					return;
				} else if ( ret.equals("no register") ) {
					AppSetting.showAlertPopup(RegisterActivity.this, strop+"未注册，请先注册", true, true, true);
					return;
				} else if ( ret.equals("s") ) {
					// Both success branches build the same alert_popup dialog, with the close icon
					// hidden and a single confirm button; they differ only in the message, which
					// for "password" asks the user to set a password right away.
					if ( optype.equals("register") ) {
					
					  // 中间Alert消息框
			      LayoutInflater factory = LayoutInflater.from(RegisterActivity.this);
			      final View view = factory.inflate(R.layout.alert_popup, null);
			      
		        // 关闭按钮
            ImageView imageClose = (ImageView) view.findViewById(R.id.imageClose);
		        final TextView messageText = (TextView) view.findViewById(R.id.message);
		        
            final ImageView imageLogo = (ImageView) view.findViewById(R.id.imageLogo);
            imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
            imageClose.setVisibility(View.GONE);
            
		        // 确定按钮
			      Button imageConfirm = (Button) view.findViewById(R.id.confirm);
		        imageConfirm.setText("确定");
		        imageConfirm.setVisibility(View.VISIBLE);
		        imageConfirm.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		            // Closes the dialog, then hands optype, nextOp and the checked number to
		            // ConfirmActivity; finish() removes this screen from the back stack.
		            alert_dlg.cancel();
		            
		            Intent intent = new Intent(RegisterActivity.this, ConfirmActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("optype", optype);
		            bundle.putSerializable("nextOp", nextOp);
		            bundle.putSerializable("mobile", mobile);
		            intent.putExtras(bundle);
		            startActivity(intent);
		            finish();
		          }
		        });
		        
		        messageText.setText("短信验证码发送成功\n验证码已通过短信发送给您，请查看!");
  	      	// Created after the listener is attached, which works because the listener reads
  	      	// alert_dlg only when clicked.
  	      	alert_dlg = new AlertDialog.Builder(RegisterActivity.this).create();
            alert_dlg.show();
            Window window = alert_dlg.getWindow();
            
            // Set after show() because AlertDialog installs its own content when first shown,
            // which would replace a view set earlier.
            window.setContentView(view);
          
						return;
					} else if ( optype.equals("password") ) {
					  
					  // 中间Alert消息框
			      LayoutInflater factory = LayoutInflater.from(RegisterActivity.this);
			      final View view = factory.inflate(R.layout.alert_popup, null);
			      
		        final TextView messageText = (TextView) view.findViewById(R.id.message);
		        
		        // 关闭按钮
            ImageView imageClose = (ImageView) view.findViewById(R.id.imageClose);
            
            final ImageView imageLogo = (ImageView) view.findViewById(R.id.imageLogo);
            imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
            
            messageText.setText("短信验证码发送成功\n验证码已通过短信发送给您，请立即设置密码");
            imageClose.setVisibility(View.GONE);
            
		        // 确定按钮
			      Button imageConfirm = (Button) view.findViewById(R.id.confirm);
		        imageConfirm.setText("确定");
		        imageConfirm.setVisibility(View.VISIBLE);
		        imageConfirm.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		            alert_dlg.cancel();
		            
		            Intent intent = new Intent(RegisterActivity.this, ConfirmActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("optype", optype);
		            bundle.putSerializable("nextOp", nextOp);
		            bundle.putSerializable("mobile", mobile);
		            intent.putExtras(bundle);
		            startActivity(intent);
		            
		            finish();
		          }
		        });
		        
  	      	alert_dlg = new AlertDialog.Builder(RegisterActivity.this).create();
            alert_dlg.show();
            Window window = alert_dlg.getWindow();
            
            window.setContentView(view);
          
						return;
					}					
				}					
				
				// A reply matching none of the four values, or "s" with any other optype, ends
				// here and shows nothing.
				break;
			// Any other code passes strop plus a failure text to showWaitPopup; the worker in this
			// class sends only 0, 1, 2 and 4.
			default:
				AppSetting.showWaitPopup(RegisterActivity.this, strop+"失败！");
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		btnBack = this.findViewById(R.id.top_back);
		btnNext = this.findViewById(R.id.top_next);
		tvTitle = (TextView) this.findViewById(R.id.top_content);
		tvTitle.setText("用户注册");

		etMobile = ((EditText) this.findViewById(R.id.etRegisterMobile));
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The flow extras come from the caller that started this screen; curmobile is copied into
		// the field so the user can edit it.
		optype = (String) bundle.getSerializable("optype");
		nextOp = (String) bundle.getSerializable("nextOp");
		curMobile = (String) bundle.getSerializable("curmobile");
		etMobile.setText(curMobile);
		
		tvTitle.setText("用户注册");
		// Sends a different analytics event and sets the title for each flow; any other optype
		// keeps the register title set just above.
		if ( optype.equals("register") ) {
			MobclickAgent.onEvent(this, Constants.FUNC_REGISTER_MOBILE);			
			tvTitle.setText("用户注册");
		} else if ( optype.equals("password") ) {
			MobclickAgent.onEvent(this, Constants.FUNC_PWD_MOBILE);
			tvTitle.setText("找回密码");
		}	
				
		// Returns to LogonActivity, handing back the flow extras plus whatever is currently typed,
		// as curmobile.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				Intent intent = new Intent(RegisterActivity.this, LogonActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putSerializable("optype", optype);
			    bundle.putSerializable("nextOp", nextOp);
			    bundle.putSerializable("mobile", mobile);
			    bundle.putSerializable("curmobile", etMobile.getText().toString());				
			    intent.putExtras(bundle);
			    startActivity(intent);
			    finish();
				    
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Catches a launch without an optype extra before any label or request uses it.
				if (optype == null) {
					AppSetting.showMyToast(RegisterActivity.this, "无效参数");
					return;
				} else {				
				  strop = "";
				  if ( optype.equals("register") ) {				
				    strop = "用户注册";
				  } else if ( optype.equals("password") ) {
				    strop = "找回密码";
	        }
        
				  // 取得手机号
				  mobile = etMobile.getText().toString();
				  // An empty field is rejected locally; no other format check is done before the
				  // server call.
				  if ( mobile.equals("") ) {
				    AppSetting.showMyToast(RegisterActivity.this, "请输入手机号!");
				    return;
				  } else {
					
					  try {
						  // 后台线程请求服务器校验手机号
						  new Thread(new Runnable() {
							  public void run() {
								  // Code 2 opens the wait popup, labelled with strop, before the
								  // network call starts.
								  Message message0 = new Message();
								  message0.arg1 = 2;
								  myHandler.sendMessage(message0);	
								  try {
									  // The request runs here, off the UI thread; a null body is
									  // handled the same way as a failed connection.
									  String strURL = UrlConfig.check(mobile, optype); 
									  String strBack = UrlConfig.getUrlContent(strURL);
										
									  if ( strBack != null ) {
										  // ret is set before code 4 is sent, so the handler finds
										  // the parsed reply when it dispatches.
										  ret = UrlConfig.parseBack(strBack);
										  Message msgClose = new Message();
										  msgClose.arg1 = 0;
										  myHandler.sendMessage(msgClose);
										  
										  Message msgView = new Message();
										  msgView.arg1 = 4;
										  myHandler.sendMessage(msgView);
									  } else {
									    Message msgClose = new Message();
									    msgClose.arg1 = 0;
									    myHandler.sendMessage(msgClose);
									    
									    Message msgFail = new Message();
									    msgFail.arg1 = 1;
									    myHandler.sendMessage(msgFail);  
										}
								  } catch (Exception e) {
									  // An exception while building, fetching or parsing closes
									  // the popup, shows the connection-failure alert and logs the
									  // message.
									  Message msgClose2 = new Message();
									  msgClose2.arg1 = 0;
									  myHandler.sendMessage(msgClose2);
									  
									  Message msgFail = new Message();
									  msgFail.arg1 = 1;
									  myHandler.sendMessage(msgFail);
									  
									  Log.e(e.getMessage());
									  e.printStackTrace();
								  }
							 } 
						  }).start();  
					} catch (Exception e) { 
					  Log.e("register error : " + e.getMessage());
					  e.printStackTrace();
					}
				}
				}
			}
		});
	}
}
