/*
 * Verifies an SMS authcode and a new password for either registration or password recovery, then
 * opens the screen named by nextOp. onCreate reads mobile, optype and nextOp from the launching
 * intent, wires the buttons and starts a one-second ticker for the retry countdown. The submit and
 * retry buttons each run their HTTP request on a worker thread and report back to the UI thread
 * through myHandler, keyed by the message's arg1 code. On success, handleMessage records the logon
 * in LogonInfoObj and the logoninfo table and shows a success dialog whose confirm button calls
 * TurnActivity, which for OrderPreview first offers the coupons the worker fetched.
 */
package com.solralor.user_client.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.solralor.user_client.coupon.CouponListActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.more.MoreActivity;
import com.solralor.user_client.mydriver.MyDriverActivity;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.order.OrderListActivity;
import com.solralor.user_client.order.OrderPreviewActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.TimerTask;

public class ConfirmActivity extends MyActivity {
	/**
	 * mobile comes from the intent; the other three are read from the form when submit passes its
	 * checks, and the worker thread reads them from these fields.
	 */
	private String mobile;
	private String password;
	private String confirmpwd;
	private String authcode;
	
	/**
	 * nextOp names the screen TurnActivity opens after success; optype selects the title,
	 * analytics events and success text, with "register" and "password" as the handled values.
	 */
	private String nextOp;
	private String optype;
	/**
	 * Parsed submit reply, "s" for success or "f" for failure, written by the worker before it
	 * posts message 4.
	 */
	private String ret;
	
	private View btnBack;
	private View btnNext;
	private TextView tvTitle;
	private EditText etAuthcode;
	private EditText etPassword;
	private EditText etConfirmPwd;
	private Button btnRetry;
	private Button btnCompleted;
	/**
	 * isRetry turns true once count reaches 0 and enables the retry button; count is the seconds
	 * left, lowered once per tick, so from 60 the label shows 59 down to 0 and then the plain
	 * text.
	 */
	private boolean isRetry=false;
	private int count = 60;

	/**
	 * Kept in a field so the confirm button's listener can cancel the dialog it lives in.
	 */
	private AlertDialog alert_dlg;
	/**
	 * Created only on a successful result, and closed in onDestroy.
	 */
	private DatabaseService dbs = null;
	
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm);
		
		// 设置Title样式
		btnBack = findViewById(R.id.top_back);
		btnNext = findViewById(R.id.top_next);
		tvTitle = (TextView)findViewById(R.id.top_content);
		btnNext.setVisibility(View.GONE);
		
		etAuthcode = (EditText)findViewById(R.id.etConfirmAuth);
		etPassword = (EditText)findViewById(R.id.etConfirmPwd);
		etConfirmPwd = (EditText)findViewById(R.id.etConfirmPwd2);
		
		btnRetry = (Button)findViewById(R.id.btnRetry);
		btnCompleted = (Button)findViewById(R.id.buttonCompleted);
		
		Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();   
        // The launching intent must carry all three extras; optype is dereferenced right below.
        mobile = (String) bundle.getSerializable("mobile");
        optype = (String) bundle.getSerializable("optype");
        nextOp = (String) bundle.getSerializable("nextOp");
        
        
        // Any other optype leaves the layout's default title.
        if (optype.equals("register")){
        	MobclickAgent.onEvent(this, Constants.FUNC_REGISTER_AUTH);
        	tvTitle.setText("用户注册");
        }            
        else if (optype.equals("password")){
        	MobclickAgent.onEvent(this, Constants.FUNC_PWD_AUTH);
        	tvTitle.setText("找回密码");
        }
        
        // Starts the one-second ticker that drives the retry countdown; it reposts itself until
        // onDestroy removes it.
        handler.post(myRunnable);
        
        //添加back按钮处理方法
 		btnBack.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				// Back returns to RegisterActivity with the same optype and nextOp, passing the
 				// mobile under the key curmobile, and finishes this screen.
 				Intent intent = new Intent(ConfirmActivity.this,RegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("optype", optype);
				bundle.putSerializable("nextOp", nextOp);
				bundle.putSerializable("curmobile", mobile);
				intent.putExtras(bundle);
				ConfirmActivity.this.startActivity(intent); 
				
				ConfirmActivity.this.finish();
 			}
 		});
 		
        btnCompleted.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				// Checked before any input is read or request sent.
 				if(optype==null || nextOp == null || mobile ==null){
 					AppSetting.showMyToast(ConfirmActivity.this, "无效参数");
 					return;
 				}
 				
				if(optype.equals("register")){
				
				}
				else if(optype.equals("password")){
				
				}
				
				authcode = etAuthcode.getText().toString();
				password = etPassword.getText().toString();
				confirmpwd = etConfirmPwd.getText().toString();
				
				// Empty fields are reported before the mismatch check, and neither case sends a
				// request.
				if(authcode.equals("") || password.equals("") || confirmpwd.equals("")){
					AppSetting.showAlertPopup(ConfirmActivity.this, "信息输入不全，请填写", true, true, true);
				}
				else if(!password.equals(confirmpwd)){
					AppSetting.showAlertPopup(ConfirmActivity.this, "两次密码输入不一致，请重新输入", true, true, true);
				}
				else{
					try {
						// Every outcome posts 0 to close the wait popup, then either 4 (result in
						// ret) or 1 (network failure); one thread sends them to one handler, so
						// they are handled in that order.
						new Thread(new Runnable(){
							@Override
							public void run(){
								// 显示lOADING	
					        	Message msgStart = new Message();
					        	// Code 2 opens the wait popup before the request begins.
					        	msgStart.arg1 = 2;
					        	myHandler.sendMessage(msgStart);
								
								try{
			    					// A null reply takes the same network-failure path as an
			    					// exception.
			    					String res = UrlConfig.getUrlContent(UrlConfig.confirm(mobile, authcode, password, confirmpwd, optype));
			    					if(res != null){
			    						// Stored in the field, because handleMessage reads the
			    						// field when message 4 arrives.
			    						ConfirmActivity.this.ret = UrlConfig.parseBack(res.trim());
			    						// 获得优惠券信息: for the order preview, fetched here
			    						// off the UI thread, before TurnActivity reads it.
			    						if(ConfirmActivity.this.ret.equals("s") && "OrderPreview".equals(nextOp))
			    							SysConfig.couponList = UrlConfig.parseCoupon(UrlConfig.getUrlContent(UrlConfig.getCoupon(mobile)));
			    						
			    						// 关闭显示lOADING	
							        	Message msg1 = new Message();
							        	msg1.arg1 = 0;
							        	myHandler.sendMessage(msg1);
							        	
							        	// 显示相应内容处理	
							        	Message msg2 = new Message();
							        	msg2.arg1 = 4;
							        	myHandler.sendMessage(msg2);
			    					}
			    					else{
			    						// 关闭显示lOADING	
							        	Message msg1 = new Message();
							        	msg1.arg1 = 0;
							        	myHandler.sendMessage(msg1);
							        	
			    						// 网络连接失败	
							        	Message msg2 = new Message();
							        	msg2.arg1 = 1;
							        	myHandler.sendMessage(msg2);
			    					}
			    					
			    				} catch(Exception e){
			    					// 关闭显示lOADING	
						        	Message msg1 = new Message();
						        	msg1.arg1 = 0;
						        	myHandler.sendMessage(msg1);
						        	
	    							// 网络连接失败	
						        	Message msg2 = new Message();
						        	msg2.arg1 = 1;
						        	myHandler.sendMessage(msg2);
						        	Log.e(e.getMessage());
	    							e.printStackTrace();
			    				}
							}
						}).start();
					} 
					catch (Exception e)
					{
						Log.e("ConfirmActivity error :"+e.getMessage());
						e.printStackTrace();
					}
				}
 			}
 		});
 		
 		
        //添加Retry按钮处理方法
 		btnRetry.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				MobclickAgent.onEvent(ConfirmActivity.this, Constants.FUNC_GETAUTHCODE);
 				try{
 					// 点击重新获取验证码
 					if(isRetry)
 					{
 						// Clicks do nothing until the countdown has set isRetry; resetting both
 						// here restarts the 60-second countdown on the next tick.
 						isRetry = false;
 						count = 60;
 						// Like submit, the request runs on a worker thread; its reply goes back
 						// through myHandler as message 5.
 						final String url = UrlConfig.getAuthcode(mobile);
 						new Thread(new Runnable(){
 							@Override
 							public void run(){
 								String res = UrlConfig.getUrlContent(url);
 								// With a null reply no message is posted.
 								if(res != null){
 									Message msg = new Message();
 									msg.arg1 = 5;
 									// The result travels in msg.obj, whereas submit passes its
 									// result through the ret field.
 									msg.obj = UrlConfig.parseBack(res);
 									myHandler.sendMessage(msg);
 								}
 							}
 						}).start();
 					}
 				}catch(Exception e){
 					e.printStackTrace();
 				}
 			}
 		});
	}
	
	/**
	 * Both handlers are created with the activity on the main thread, so their callbacks run where
	 * view updates are allowed.
	 */
	private Handler handler = new Handler();
	private Runnable myRunnable = new Runnable(){ 
	    public void run(){
	        // Reposting first keeps the one-second cadence; only removeCallbacks in onDestroy
	        // stops it.
	        handler.postDelayed(this, 1000);
	        updateRetryBtn();
	        // Runs after the update, so the button becomes clickable on the same tick that latches
	        // isRetry.
	        if(isRetry)
	        	btnRetry.setEnabled(true);
	        else
	        	btnRetry.setEnabled(false);
	    }
    };
    /**
     * While counting, lowers count and shows the remaining seconds on a gray background; once
     * count is 0 or isRetry is set, it latches isRetry and shows the plain label on the normal
     * background. Example: count 3 shows (2s), (1s), (0s) over the next three ticks, then the
     * plain label.
     */
    private void updateRetryBtn()
    {
    	try
    	{
	    	String str = "";
	    	if(isRetry || count <= 0)
	    	{
	    		isRetry = true;
	        	str = "重新获取验证码";
	        	btnRetry.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_up));
	    	}
	    	else
	    	{
	    		count--;
	    		str = "重新获取验证码("+count+"s)";
	        	btnRetry.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray_down));
	    	}
	    	btnRetry.setText(str);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private Handler myHandler = new Handler()
    { 
    	public void handleMessage(Message msg)
        {          
    		// Codes: 0 closes the wait popup, 1 reports a network failure, 2 opens the wait popup,
    		// 4 handles the submit result in ret, 5 handles the retry result in obj.
    		switch(msg.arg1)
    		{
    		case 0:
    			AppSetting.closeWaitPopup();
    			break;
    		case 1:
    			// 网络连接失败	
            	AppSetting.showAlertPopup(ConfirmActivity.this, "联网失败,请稍后再试", true, true, true);
    			break;
    		case 2:
    			//显示等待窗口
    			AppSetting.showWaitPopup(ConfirmActivity.this, "正在验证...");
    			break;
    		// A reply other than "s" or "f" produces no dialog.
    		case 4:
    			// 处理验证结果
            	if(ret.equals("f"))	// 失败
            	{
            		if(optype.equals("register")){
            			MobclickAgent.onEvent(ConfirmActivity.this, Constants.FUNC_RIGESTER_FAILED);
            		}
        			else if(optype.equals("password")){
        				MobclickAgent.onEvent(ConfirmActivity.this, Constants.FUNC_PWD_FAILED);
        			}
            		
            		AppSetting.showAlertPopup(ConfirmActivity.this, "输入错误，再试试吧！", true, true, true);
            	}
            	else if(ret.equals("s")) // 成功时
            	{
            		// Marks the user as logged on with this mobile; truncating first clears
            		// earlier rows before the current logon is saved.
            		LogonInfoObj.getInstance().setMobile(mobile);
            		LogonInfoObj.getInstance().setStatus(1);
            		
            		// Kept in the field so onDestroy can close it.
            		dbs = new DatabaseService(ConfirmActivity.this);
            		dbs.truncateTable("logoninfo");
            		dbs.saveLogonInfo();
    		
    				if(optype.equals("register")){
    					MobclickAgent.onEvent(ConfirmActivity.this, Constants.FUNC_RIGESTER_SUCCESS);
    					//提示成功弹窗
        				LayoutInflater inflater = LayoutInflater.from(ConfirmActivity.this);
            				// The custom layout becomes the dialog window's content after show();
            				// the close icon is hidden, so the confirm button is the way on to
            				// TurnActivity.
            				View dialogView = inflater.inflate(R.layout.alert_popup, null);
            				final ImageView imgClose = (ImageView)dialogView.findViewById(R.id.imageClose);
            				final TextView tvMessage = (TextView)dialogView.findViewById(R.id.message);
            				final ImageView imgLogo = (ImageView)dialogView.findViewById(R.id.imageLogo);
            				imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
            				tvMessage.setText("您已成功注册");
            				imgClose.setVisibility(View.GONE);
            				final Button btnConfirm = (Button)dialogView.findViewById(R.id.confirm);
            				btnConfirm.setText("确定");
            				btnConfirm.setVisibility(View.VISIBLE);
            				btnConfirm.setOnClickListener(new View.OnClickListener(){
            					public void onClick(View v){
            						alert_dlg.cancel();
            						TurnActivity();
            					}
            				});
        				
             				alert_dlg = new AlertDialog.Builder(ConfirmActivity.this).create();
             				alert_dlg.show();
             	            
             				Window window2 = alert_dlg.getWindow();
             				window2.setContentView(dialogView);
             				return;
    				}
    				else if(optype.equals("password")){
    					MobclickAgent.onEvent(ConfirmActivity.this, Constants.FUNC_PWD_SUCCESS);
    					//提示成功弹窗
        				LayoutInflater inflater = LayoutInflater.from(ConfirmActivity.this);
            				View dialogView = inflater.inflate(R.layout.alert_popup, null);
            				final ImageView imgClose = (ImageView)dialogView.findViewById(R.id.imageClose);
            				final TextView tvMessage = (TextView)dialogView.findViewById(R.id.message);
            				final ImageView imgLogo = (ImageView)dialogView.findViewById(R.id.imageLogo);
            				imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
            				tvMessage.setText("您已成功找回密码！");
            				imgClose.setVisibility(View.GONE);
            				final Button btnConfirm = (Button)dialogView.findViewById(R.id.confirm);
            				btnConfirm.setText("确定");
            				btnConfirm.setVisibility(View.VISIBLE);
            				btnConfirm.setOnClickListener(new View.OnClickListener(){
            					public void onClick(View v){
            						alert_dlg.cancel();
            						TurnActivity();
            					}
            				});
        				
             				alert_dlg = new AlertDialog.Builder(ConfirmActivity.this).create();
             				alert_dlg.show();
             	            
             				Window window2 = alert_dlg.getWindow();
             				window2.setContentView(dialogView);
    				}
            	}
            	break;
    		case 5:
    			// 重新获取验证码的结果
    			String retry = (String) msg.obj;
    			// A reply other than these three shows nothing.
    			if(retry.equals("no register"))
    				AppSetting.showAlertPopup(ConfirmActivity.this, 
    						"未注册用户，请先输入手机号注册", true, true, true);
    			else if(retry.equals("f"))
    				AppSetting.showAlertPopup(ConfirmActivity.this, 
    						"获取验证码失败", true, true, true);
    			else if(retry.equals("s")){
    				AppSetting.showAlertPopup(ConfirmActivity.this, 
    						"获取验证码成功，请输入验证码", false, true, true);
    			}
    			break;
    		default:
            	AppSetting.showWaitPopup(ConfirmActivity.this, "验证失败！");
            	ConfirmActivity.this.finish();
            	break;	
    		}
        }
    };
    
    /**
     * Opens the screen named by nextOp and finishes this activity; an unknown value just finishes.
     * OrderPreview alone may first show a coupon picker. Any exception, such as a non-numeric
     * count, is logged and leaves this screen open.
     */
    private void TurnActivity(){
    	try{
    		if(nextOp.equals("CouponList")){			
    			Intent intent = new Intent(ConfirmActivity.this,CouponListActivity.class);
    			ConfirmActivity.this.startActivity(intent);
    			ConfirmActivity.this.finish();
    		}
    		else if(nextOp.equals("OrderList")){
    			Intent intent = new Intent(ConfirmActivity.this,OrderListActivity.class);
    			ConfirmActivity.this.startActivity(intent);
    			ConfirmActivity.this.finish();
    		}
    		else if(nextOp.equals("More")){
    			Intent intent = new Intent(ConfirmActivity.this,MoreActivity.class);
    			ConfirmActivity.this.startActivity(intent);
    			ConfirmActivity.this.finish();
    		}
    		else if(nextOp.equals("OrderPreview")){
				// The coupons were fetched by the submit worker.
				if(SysConfig.couponList != null && SysConfig.couponList.size() > 0){
					// Each coupon entry carries a count, and the picker lists one row per unit:
					// entries with counts 2 and 1 give three rows, two of them identical.
					int couponsNum = 0;
					for(int i1=0; i1<SysConfig.couponList.size(); i1++){							
						couponsNum += Integer.parseInt(SysConfig.couponList.get(i1).getNumber());									
					}
					
					final String[] couponArray = new String[couponsNum]; 
					final boolean[] countFlag = new boolean[couponsNum]; 
					int k = 0;
					TextView tvNotice = new TextView(ConfirmActivity.this);
					tvNotice.setText("您好,每预约一个代驾只能用一张优惠劵");
					for(int i2=0; i2<SysConfig.couponList.size(); i2++){
						for(int i3=0; i3<Integer.parseInt(SysConfig.couponList.get(i2).getNumber()); i3++){
							// Row text is name(amount), a newline, then the expiry, or the
							// permanent label when the close date is null; only the part before
							// the newline is stored later.
							couponArray[k] = ""+SysConfig.couponList.get(i2).getName()+"("
									+SysConfig.couponList.get(i2).getAmount()+")\n"
									+"有效期："+(SysConfig.couponList.get(i2).getClosedate()==null
										?"永久有效":SysConfig.couponList.get(i2).getClosedate());
							
							k++;
						}									
					}
					
					// The order's number string ends in one character that is dropped before
					// parsing, e.g. "2x" gives 2; it is the driver count, which sets how many
					// coupons may be used.
					int number = Integer.parseInt(OrderInfo.getInstanceNewOrder().getNumber().substring(0, OrderInfo.getInstanceNewOrder().getNumber().length()-1));
					
					// One driver gets a single-choice list; more drivers get a multi-choice list
					// whose checked count must match.
					if(number == 1){
						new AlertDialog.Builder(ConfirmActivity.this)
						.setTitle("请选择优惠劵")
						.setView(tvNotice)
						.setSingleChoiceItems(couponArray, -1, 
								new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
									// 单选：只保留当前选中项
									for(int i1=0; i1<countFlag.length; i1++){
										// countFlag mirrors the single selection so the positive
										// button can find it; with nothing picked, no coupon is
										// set and the preview still opens.
										countFlag[i1] = (i1 == which);
									}
									}  
								})
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
									for(int i1=0; i1<countFlag.length; i1++){ 
										if(countFlag[i1]){	
											OrderInfo.getInstanceNewOrder().setCoupon(couponArray[i1].split("\n")[0]);
										} 
									} 
									
									Intent intent = new Intent(ConfirmActivity.this,OrderPreviewActivity.class);
									ConfirmActivity.this.startActivity(intent);
						            ConfirmActivity.this.finish();
								}  
								})
						.setNegativeButton("取消", null)
						.show();
					}
					else{
						new AlertDialog.Builder(ConfirmActivity.this)
						.setTitle("请选择优惠劵")
						.setView(tvNotice)
						.setMultiChoiceItems(couponArray, countFlag,
								new DialogInterface.OnMultiChoiceClickListener() {
						    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						    	countFlag[which] = isChecked;
						     }
						})
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
									int checkedCount = 0;
									for(int i1=0; i1<countFlag.length; i1++){ 
										if(countFlag[i1])
											checkedCount++;
									}
									
									// Exactly number coupons must be checked: with 2 drivers,
									// checking a and b stores "a,b" once the trailing comma is
									// cut. With fewer checked, the dialog closes with no message;
									// with more, only a toast is shown.
									if(number == checkedCount){										
										StringBuffer strBuffer = new StringBuffer(); 
										
										for(int i1=0; i1<countFlag.length; i1++){ 
											if(countFlag[i1]){	
												strBuffer.append(""+couponArray[i1].split("\n")[0]+",");
											} 
										} 
										
										OrderInfo.getInstanceNewOrder().setCoupon(strBuffer.toString().substring(0, strBuffer.toString().length()-1));
										
										Intent intent = new Intent(ConfirmActivity.this,OrderPreviewActivity.class);
										ConfirmActivity.this.startActivity(intent);
							            ConfirmActivity.this.finish();
									}
									else if(number < checkedCount){
										AppSetting.showMyToast(ConfirmActivity.this, "您预约了"+number+"个司机,只能用"+number+"张优惠劵");
									}
								}  
								})
						.setNegativeButton("取消", null)
						.show();
					}
					return;
				}
				
				// A null or empty coupon list goes straight to the preview.
				Intent intent = new Intent(ConfirmActivity.this,OrderPreviewActivity.class);
				ConfirmActivity.this.startActivity(intent);
	            ConfirmActivity.this.finish();
    		}
    		else if(nextOp.equals("MyDriver")){
    			Intent intent = new Intent(ConfirmActivity.this,MyDriverActivity.class);
    			ConfirmActivity.this.startActivity(intent);
    			ConfirmActivity.this.finish();
    		}
    		else{
    			ConfirmActivity.this.finish();
    		}
    	} catch(Exception e){
    		Log.e("Turn Activity error "+e.getMessage());
    		e.printStackTrace();
    	}
    }
	
	class MyTimerTask extends TimerTask {
		public void run() {
		
		}
	}
	/**
	 * 当前页面销毁时触发，释放资源
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the ticker, which would otherwise keep reposting after the screen is gone, and
		// closes the database helper if a success created one.
		handler.removeCallbacks(myRunnable);
		if(dbs != null){
			dbs.close();
		}
	}
}
