/*
 * Runs the customer log-on screen: it checks the typed mobile and password, asks the server on a
 * worker thread, and then opens the screen named by the nextOp extra. The worker thread never
 * touches views. It writes the shared fields ret and SysConfig.couponList and posts messages keyed
 * by arg1 to myHandler, which runs on the UI thread. The worker always posts 2 first (wait popup),
 * then either 0 and 4 (close popup, act on ret) or 0 and 1 (close popup, network error). Because
 * ret is set before message 4 is posted, the handler reads a value that is already filled in.
 */
package com.solralor.user_client.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class LogonActivity  extends MyActivity{
    
	private View btn_back;
	private View btn_next;
	/**
	 * The header's save button is the log-on trigger; onCreate relabels it and hides btnLogon.
	 */
	private View btn_save;
	private TextView tvTitle;
	private TextView tvSave;
	private EditText etMobile;
	private EditText etPassword;	
	private Button btnLogon;
	private TextView btnRegister;
	private TextView btnSearchpwd;
	
	/**
	 * Created only on a successful log-on, so it stays null otherwise; onDestroy closes it only
	 * when set.
	 */
	private DatabaseService dbs=null;
	/**
	 * Starts as the curmobile extra and is overwritten from the input field on each tap; the
	 * worker thread sends it to the server and the handler stores it on success.
	 */
	private String mobile;
	private String password;
	/**
	 * Read from the intent extras; after success it selects CouponList, More, OrderPreview,
	 * OrderList or MyDriver, and any other value just closes this screen.
	 */
	private String nextOp;
	/**
	 * Server reply code set by the worker thread; the handler checks it for "f", "pwd error", "no
	 * register" and "s", and any other value only closes the wait popup.
	 */
	private String ret;
	
	/**
	 * Dispatches on msg.arg1, not msg.what, so every sender must fill arg1.
	 */
	private Handler myHandler=new Handler() {
        public void handleMessage(Message msg) {   
             switch (msg.arg1) {
             case 0:  //关闭进度窗体
            	 AppSetting.closeWaitPopup();
                 break;
             case 1:  //联网失败
            	 AppSetting.showAlertPopup(LogonActivity.this, "联网失败,请稍后再试", true,true,true);
                 break;
             case 4:  //登录返回
            	 // Both "f" and "pwd error" log a failure event; "no register" logs none and only
            	 // prompts the user to register.
            	 if(ret.equals("f")){
            		 MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_LOGON_FAILED);
            		 AppSetting.showAlertPopup(LogonActivity.this, "登录失败", true,true,true);
            	 }else if(ret.equals("pwd error")){ 
            		 MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_LOGON_FAILED);
            		 AppSetting.showAlertPopup(LogonActivity.this, "手机号或密码输入错误，请重新输入", true,true,true);
            	 }else if(ret.equals("no register")){ 
            		 AppSetting.showAlertPopup(LogonActivity.this, "该手机号未注册，请先注册", true,true,true);
            	 }else if(ret.equals("s")){
            		 MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_LOGON_SUCCESS);
            		 // Marks the shared log-on object as logged in (status 1), then empties the
            		 // logoninfo table before saveLogonInfo writes the current log-on.
            		 LogonInfoObj.getInstance().setMobile(mobile);
            		 LogonInfoObj.getInstance().setStatus(1);
            		 dbs=new DatabaseService(LogonActivity.this);
		 	    	 dbs.truncateTable("logoninfo"); 
		 	    	 dbs.saveLogonInfo();
		 	    	 // Each branch finishes this activity after starting the target, so Back does
		 	    	 // not return to the log-on form.
		 	    	 if(nextOp.equals("CouponList")) {
		            		Intent intent = new Intent();        //MyCoupon
		            		intent.setClass(LogonActivity.this, CouponListActivity.class);    
		            		LogonActivity.this.startActivity(intent);
		            		LogonActivity.this.finish();
		             }else if(nextOp.equals("More")) {
		            	 	Intent intent = new Intent();
		            		intent.setClass(LogonActivity.this, MoreActivity.class);    
		            		LogonActivity.this.startActivity(intent);
		            		LogonActivity.this.finish();
		             }else if(nextOp.equals("OrderPreview")) {
		            	    // The coupons were fetched by the log-on worker into the shared
		            	    // SysConfig field, so other screens see the same coupons.
		    				int couponsNum = 0;
		    				// Each coupon type carries a count, and every unit becomes its own
		    				// dialog line; for example, types with numbers "2" and "1" give
		    				// couponsNum 3.
		    				if(SysConfig.couponList!=null && SysConfig.couponList.size()>0){
		    					for(int i=0;i<SysConfig.couponList.size();i++){
		    						couponsNum += Integer.parseInt(SysConfig.couponList.get(i).getNumber());
		    					}
		    					// Drops the last character of the order's number string and parses
		    					// the rest, so a three-character string starting with "12" gives
		    					// 12 drivers.
		    					final int number = Integer.parseInt(OrderInfo.getInstanceNewOrder().getNumber().substring(0, OrderInfo.getInstanceNewOrder().getNumber().length()-1));
		    					// With one driver, a single-choice list is shown with a leading
		    					// "no coupon" entry; with more drivers, a multi-choice list
		    					// without it is shown.
		    					if(number==1){
		    						// One extra slot for the "no coupon" entry at index 0; with
		    						// couponsNum 3 there are 4 items.
		    						String[] items=new String[couponsNum+1];
		    						items[0]="不使用优惠券";
		    						int count=1;
		    						for (int i = 0; i < SysConfig.couponList.size(); i++) {
		    							for (int j = 0; j < Integer.parseInt(SysConfig.couponList.get(i).getNumber()); j++) {
		    								// Line format is name(amount), a newline, then the
		    								// close date or a "valid forever" label; the part
		    								// before the newline is what is later saved as the
		    								// coupon.
		    								items[count++]=SysConfig.couponList.get(i).getName()+"("+SysConfig.couponList.get(i).getAmount()+")\n有效期："+(SysConfig.couponList.get(i).getClosedate()==null?"永久有效":SysConfig.couponList.get(i).getClosedate())+"";
		    							}
		    						}
		    						final String[] couponItems=items;
		    						// Tracks the single choice by hand, since the list starts with
		    						// nothing checked (-1).
		    						final boolean[] couponSelected=new boolean[couponsNum+1];
		    						new AlertDialog.Builder(LogonActivity.this)
		    						.setTitle("请选择优惠劵")
		    						.setSingleChoiceItems(couponItems,-1
		    						, new DialogInterface.OnClickListener() {
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
		    								// Leaves exactly the tapped index true and clears
		    								// every other slot.
		    								for(int i=0;i<couponSelected.length;i++){
		    										if(i==which){
		    											couponSelected[i]=true;
		    										}else{
		    											couponSelected[i]=false;
		    										}
		    								    }
		    							}
		    						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
		    								// At most one slot is true; choosing index 0, or
		    								// tapping nothing, leaves the order's coupon unset
		    								// before going to the preview.
		    								for(int i=0;i<couponSelected.length;i++){
		    									if(couponSelected[i]==true){
		    										if(i!=0){
		    											OrderInfo.getInstanceNewOrder().setCoupon(couponItems[i].split("\n")[0]);
		    										}
		    										
		    									}
		    								}
		    								Intent intent = new Intent();
		    								intent.setClass(LogonActivity.this, OrderPreviewActivity.class);
		    								// The preview screen receives "Logon" as its origin in
		    								// every path out of this dialog.
		    								intent.putExtra("origin", "Logon");
		    								LogonActivity.this.startActivity(intent);
		    								LogonActivity.this.finish();
		    							}
		    						}).show();
		    					}else{
		    						// No "no coupon" entry here; unchecking everything means no
		    						// coupon.
		    						String[] items=new String[couponsNum];
		    						int count=0;
		    						for (int i = 0; i < SysConfig.couponList.size(); i++) {
		    							for (int j = 0; j < Integer.parseInt(SysConfig.couponList.get(i).getNumber()); j++) {
		    								items[count++]=SysConfig.couponList.get(i).getName()+"("+SysConfig.couponList.get(i).getAmount()+")\n有效期："+(SysConfig.couponList.get(i).getClosedate()==null?"永久有效":SysConfig.couponList.get(i).getClosedate())+"";
		    							}
		    						}
		    						
		    						final String[] couponItems=items;
		    						// Passed to setMultiChoiceItems as the initial checked state,
		    						// all false, and updated in the click listener.
		    						final boolean[] couponSelected=new boolean[couponsNum];
		    						// Tells the user that each booked driver can use only one
		    						// coupon.
		    						TextView tvNotice=new TextView(LogonActivity.this);
		    						tvNotice.setText("您好,每预约一个代驾只能用一张优惠劵");
		    						new AlertDialog.Builder(LogonActivity.this)
		    						.setTitle("请选择优惠劵").setView(tvNotice)
		    						.setMultiChoiceItems(couponItems, couponSelected, new DialogInterface.OnMultiChoiceClickListener() {
		    							public void onClick(DialogInterface dialog,int which, boolean isChecked) {//选择触发事件
		    								// Counts checked lines after each tap; going over the
		    								// driver count shows an alert but leaves the box
		    								// checked, so the OK handler does the real check.
		    								couponSelected[which] = isChecked;
		    								int checkedCount=0;
		    								for(int i=0;i<couponSelected.length;i++){
		    									if(couponSelected[i]){
		    										checkedCount+=1;
		    									}
		    								}
		    								if(checkedCount>number){
		    									AppSetting.showAlertPopup(LogonActivity.this, "您选择的优惠券数量超出了司机人数", true,true,true);
		    								}
		    							}
		    						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
		    								int checkedCount = 0;
		    								for(int i=0;i<couponSelected.length;i++){
		    									if(couponSelected[i]){
		    										checkedCount+=1;
		    									}
		    								}
		    								// For example, with 2 drivers and 3 checked lines,
		    								// only the toast is shown and no preview screen is
		    								// started.
		    								if(number>=checkedCount){
		    									StringBuffer strBuffer=new StringBuffer();
		    									for(int i=0;i<couponSelected.length;i++){
			    									if(couponSelected[i]){
			    										strBuffer.append(couponItems[i].split("\n")[0]+",");
			    									}
			    								}
		    									// no coupon chosen: leave the order's coupon unset
		    									if(strBuffer.length()>0){
		    										OrderInfo.getInstanceNewOrder().setCoupon(strBuffer.toString().substring(0, strBuffer.toString().length()-1));
		    									}
		    									Intent intent = new Intent();
			    								intent.setClass(LogonActivity.this, OrderPreviewActivity.class);
			    								intent.putExtra("origin", "Logon");
			    								LogonActivity.this.startActivity(intent);
			    								LogonActivity.this.finish();
		    								}else if(number<checkedCount){
		    									AppSetting.showMyToast(LogonActivity.this, "您预约了"+number+"个司机,只能用"+number+"张优惠劵");
		    								}
		    							}
		    						}).show();
		    					}
		    					
		    				}else{
		    					// A null or empty coupon list skips the dialog and goes straight
		    					// to the preview.
		    					Intent intent = new Intent();
		    					intent.setClass(LogonActivity.this, OrderPreviewActivity.class);
		    					intent.putExtra("origin", "Logon");
		    					LogonActivity.this.startActivity(intent);
		    					LogonActivity.this.finish();
		    				}
		            		 
		             }else if(nextOp.equals("OrderList")) {
		            		Intent intent = new Intent();
		            		intent.setClass(LogonActivity.this, OrderListActivity.class);    
		            		LogonActivity.this.startActivity(intent);
		            		LogonActivity.this.finish();
		             }else if(nextOp.equals("MyDriver")) {
		            		Intent intent = new Intent();
		            		intent.setClass(LogonActivity.this, MyDriverActivity.class);    
		            		LogonActivity.this.startActivity(intent);
		            		LogonActivity.this.finish();
		             }else{
		            	 LogonActivity.this.finish();
		             }
            	 }
            	 break;
             default: 
            	 // Reached by the arg1 value 2 that the worker thread posts before its network
            	 // call.
            	 AppSetting.showWaitPopup(LogonActivity.this, "正在登录...");
                 break;
             }              
        }
   };
   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.logon);
		
		MobclickAgent.onEvent(this,Constants.FUNC_LOGON);//--进入登录页面

		Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();	
    	// The caller must supply nextOp and curmobile as serializable extras; curmobile pre-fills
    	// the mobile field.
    	nextOp=(String)bundle.getSerializable("nextOp");
    	mobile=(String)bundle.getSerializable("curmobile");
    	
		btn_back = findViewById(R.id.top_back);
		tvTitle =(TextView)findViewById(R.id.top_content);
		btn_next = findViewById(R.id.top_next);
		btn_save = findViewById(R.id.top_save);
		tvSave =(TextView)findViewById(R.id.top_save_text);	
		// Turns the header save button into the log-on button, since the form's own button is
		// hidden below.
		tvSave.setText("登录");		
		tvTitle.setText("用户登录");
		btn_next.setVisibility(View.GONE);
		btn_save.setVisibility(View.VISIBLE);
		
		// 填充界面数据
		etMobile = (EditText) findViewById(R.id.editTextMobile);
		etPassword = (EditText) findViewById(R.id.editTextPwd);
		etMobile.setText(mobile);
		btnLogon = (Button) findViewById(R.id.buttonLogon);
		btnLogon.setVisibility(View.GONE);
		btnRegister = (TextView) findViewById(R.id.textViewRegister);
		btnSearchpwd = (TextView) findViewById(R.id.textViewSearchPwd);
		
		//返回事件
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogonActivity.this.finish();
			}
		});
		
		
		//保存事件
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {	
					MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_LOGON_BTN);
					 // Fields are read on the UI thread before the worker starts; the worker then
					 // uses the mobile and password fields.
					 mobile = etMobile.getText().toString();
					 password = etPassword.getText().toString();
					 // An empty mobile or password shows a toast and starts no request.
					 if(mobile.equals("")){
					 	AppSetting.showMyToast(LogonActivity.this, "请输入手机号!");
					 }else if(password.equals("")){
						AppSetting.showMyToast(LogonActivity.this, "请输入密码!"); 
					 }else{
						 // Network work runs off the UI thread; every UI change goes through
						 // myHandler.
						 new Thread(new Runnable() {
								public void run() {
									Message msgStart=new Message();
					                msgStart.arg1=2;  //显示进度窗
					                myHandler.sendMessage(msgStart);
					                try {
					                	
					                	// A null reply is reported the same way as a connection
					                	// failure.
					                	String s = UrlConfig.getUrlContent(UrlConfig.logon(mobile,password));
					                	if(s!=null){	        					 					   
										   // Coupons are fetched only for a successful log-on
										   // headed to the order preview, and before message 4, so
										   // the handler finds the list ready.
										   ret = UrlConfig.parseBack(s.trim());
										   // For the order preview the coupons are fetched here,
										   // off the UI thread, before the handler reads them.
										   if(ret.equals("s") && "OrderPreview".equals(nextOp))
											   SysConfig.couponList = UrlConfig.parseCoupon(UrlConfig.getUrlContent(UrlConfig.getCoupon(mobile)));
							    		   // Close comes before 4, and both go to the same handler
							    		   // queue, so the popup is gone before any result dialog
							    		   // opens.
							    		   Message msgClose=new Message();
							    		   msgClose.arg1=0; //关闭进度窗
							    		   myHandler.sendMessage(msgClose);					    		   
							    		   Message msgView=new Message();
							    		   msgView.arg1=4; //显示页面
							    		   myHandler.sendMessage(msgView);
							    		   
									   } 
									   else 
									   {
										   Message msgClose=new Message();
							    		   msgClose.arg1=0; //关闭进度窗
							    		   myHandler.sendMessage(msgClose);
							    		   //提示失败
							    		   Message msgNetErr=new Message();
							    		   msgNetErr.arg1=1; //提示联网失败
							    		   myHandler.sendMessage(msgNetErr);
									   }
					                }catch (Exception e) {
					                	// Any exception, including a parse error, is reported to
					                	// the user as a network failure.
					                	Message msgClose=new Message();
							    		msgClose.arg1=0; //关闭进度窗
							    		myHandler.sendMessage(msgClose);
							    		//提示失败
							    		Message msgErr=new Message();
							    		msgErr.arg1=1; //提示失败								    		
							    		myHandler.sendMessage(msgErr);
							    		
										Log.e(e.getMessage());
										e.printStackTrace();
									}
								}
					    	}).start();
					 }	
				}catch (Exception e) {
					Log.e("用户登录异常："+e.getMessage());
					e.printStackTrace();
				}
			}
		});
		
		//注册事件
		btnRegister.setOnClickListener(new View.OnClickListener() {
			// Opens RegisterActivity in register mode, forwarding nextOp and the currently typed
			// mobile, and closes this screen.
			public void onClick(View v) {
				MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_REGISTER);
				Intent intent = new Intent();
        		intent.setClass(LogonActivity.this, RegisterActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("optype","register");
        		bundle.putSerializable("nextOp",nextOp);
        		bundle.putSerializable("curmobile",etMobile.getText().toString());
        		intent.putExtras(bundle);  
        		LogonActivity.this.startActivity(intent);
        		LogonActivity.this.finish();
			}
		});
		
		//找回密码事件
		btnSearchpwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(LogonActivity.this,Constants.FUNC_PWD_SEARCH);
				Intent intent = new Intent();
        		intent.setClass(LogonActivity.this, RegisterActivity.class);
        		Bundle bundle = new Bundle();
        		// Same hand-off as registration, but with optype "password" for password recovery.
        		bundle.putSerializable("optype","password");
        		bundle.putSerializable("nextOp",nextOp);
        		bundle.putSerializable("curmobile",etMobile.getText().toString());
        		intent.putExtras(bundle);  
        		LogonActivity.this.startActivity(intent);
        		LogonActivity.this.finish();
			}
		});
		
	}
	

	/**
	 * Only delegates to the base class.
	 */
	public void finish() {
		super.finish();
	}
	
	/**
	 * Closes the database opened in the success path; dbs stays null when log-on never succeeded.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(dbs!=null)
		 dbs.close();
		
	}

}
