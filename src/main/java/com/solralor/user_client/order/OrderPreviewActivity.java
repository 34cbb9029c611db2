/*
 * Shows a read-only summary of the order held in OrderInfo.getInstanceNewOrder() and submits it
 * when the top-bar save button is pressed. The submit request runs on a worker thread, which
 * reports back through myHandler with a code in arg1: 1 shows a wait popup, 2 shows the success
 * dialog, and 3 offers to send the order by SMS instead. A successful server reply and a sent SMS
 * both end in submitSucceed, whose confirm button returns to the main activity. Going back, by key
 * or by button, reopens OrderAddActivity with every order field when the screen was opened with
 * origin "Logon".
 */
package com.solralor.user_client.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 订单预览界面
 */
public class OrderPreviewActivity extends MyActivity implements OnClickListener {

	
	/**
	 * SMS fallback dialog created in handler case 3; its two buttons cancel it, and both can only
	 * be clicked after it has been assigned and shown.
	 */
	private AlertDialog _dlg;
	/**
	 * Success dialog created by submitSucceed and cancelled by its own confirm button.
	 */
	private AlertDialog alert_dlg;
	
	/**
	 * Result of the last submit, written on the worker thread; "s" leads to the success path (code
	 * 2) and any other value to the SMS fallback (code 3).
	 */
	private String back = "f";
	
	private TextView startAddr,endAddr;
	private TextView startDate,orderNumber;
	private TextView startName,startPhone,couponId;
	/**
	 * Null when the "origin" extra is absent, which is why every comparison against "Logon" checks
	 * for null first.
	 */
	private String origin = "";
	
	private View top_Back,top_Next,top_save;
	private TextView top_content,top_save_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderpreview);
		MobclickAgent.onEvent(this, Constants.FUNC_ORDER_PRIVIEW);
		origin = this.getIntent().getStringExtra("origin");
		
		
		startAddr = (TextView) findViewById(R.id.startAddr);
		endAddr = (TextView) findViewById(R.id.endAddr);
		startDate = (TextView) findViewById(R.id.startDate);
		orderNumber = (TextView) findViewById(R.id.orderNumber);
		startName= (TextView) findViewById(R.id.startName);
		startPhone= (TextView) findViewById(R.id.startPhone);
		couponId= (TextView) findViewById(R.id.couponId);
		top_Back = findViewById(R.id.top_back);
		top_Next = findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_save = findViewById(R.id.top_save);
		top_save.setVisibility(View.VISIBLE);
		top_save_text = (TextView) findViewById(R.id.top_save_text);
		top_save_text.setText("提交订单");
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("订单预览");
		top_Back.setOnClickListener(this);
		top_save.setOnClickListener(this);
		
		
		startAddr.setText("出发地：" + OrderInfo.getInstanceNewOrder().getStartaddr());
		endAddr.setText("目的地：" + OrderInfo.getInstanceNewOrder().getEndaddr());
		
		startDate.setText("出发时间：" + OrderInfo.getInstanceNewOrder().getStarttime());
		orderNumber.setText("司机个数：" + OrderInfo.getInstanceNewOrder().getNumber());
		startName.setText("姓名：" + OrderInfo.getInstanceNewOrder().getContactname());
		// An empty or null contact mobile falls back to the logged-in account's mobile, so with
		// contact mobile "" the line shows LogonInfoObj's number.
		startPhone.setText("手机号：" + (OrderInfo.getInstanceNewOrder().getContactmobile()!= null && !OrderInfo.getInstanceNewOrder().getContactmobile().equals("") ? OrderInfo.getInstanceNewOrder().getContactmobile(): LogonInfoObj.getInstance().getMobile()));
		
		View couponLayout = this.findViewById(R.id.couponLayout);
		View couponLayoutText = this.findViewById(R.id.couponLayout_text);
		// Exactly one of the two coupon analytics events is recorded; without a coupon, both the
		// coupon row and its label are hidden.
		if(OrderInfo.getInstanceNewOrder().getCoupon() != null  && !OrderInfo.getInstanceNewOrder().getCoupon().equals("")){
			MobclickAgent.onEvent(this, Constants.FUNC_ORDER_COUPON_OK);
			couponId.setText("选择了：" + OrderInfo.getInstanceNewOrder().getCoupon());
		}else{
			MobclickAgent.onEvent(this, Constants.FUNC_ORDER_COUPON_NO);
			couponLayoutText.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Acts only on the first back press (repeat count 0) and consumes it; any other key returns
	 * false, leaving it unhandled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  { 
    	   // Only a screen opened from logon reopens the order form, carrying the same extras as
    	   // the back button; in every case this screen finishes.
    	   if(origin != null && origin.equals("Logon")){
	    	   Intent intent = new Intent(this,OrderAddActivity.class);
      	 	   intent.putExtra("startAddr", OrderInfo.getInstanceNewOrder().getStartaddr());
	 		   intent.putExtra("endAddr", OrderInfo.getInstanceNewOrder().getEndaddr());
	 		   intent.putExtra("startDate", OrderInfo.getInstanceNewOrder().getStarttime());
	 		   intent.putExtra("orderNumber", OrderInfo.getInstanceNewOrder().getNumber());
	 		   intent.putExtra("startName", OrderInfo.getInstanceNewOrder().getContactname());
      		   intent.putExtra("startPhone", OrderInfo.getInstanceNewOrder().getContactmobile());
      		   intent.putExtra("couponId", OrderInfo.getInstanceNewOrder().getCoupon());
      		   startActivity(intent);
    	   }
    	   this.finish();
    	   return true;  
       }  
       return false;  
    } 
	
	/**
	 * Posting the code to myHandler lets the worker thread trigger dialogs without touching views
	 * itself, because the handler runs on the thread that created the activity.
	 */
	private void mySendMessage(int num) {
		Message msg = new Message();
		msg.arg1 = num;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Reuses the alert_popup layout with its close icon hidden and its confirm button shown, so
	 * confirm is the only way out of the dialog.
	 */
	private void submitSucceed(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View imageTextEntryView = inflater.inflate(R.layout.alert_popup, null);
		ImageView imageClose = (ImageView) imageTextEntryView.findViewById(R.id.imageClose);
		TextView message = (TextView) imageTextEntryView.findViewById(R.id.message);
		ImageView imageLogo = (ImageView) imageTextEntryView.findViewById(R.id.imageLogo);
		Button imageConfirm = (Button) imageTextEntryView.findViewById(R.id.confirm);
		
		imageClose.setVisibility(View.GONE);
		message.setText("您的订单已经提交，稍后司机信息会通过短信发给您，请注意查收！");
		imageLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.succeed));
		imageConfirm.setVisibility(View.VISIBLE);
		// Confirm leaves the order flow entirely: it opens the main activity and finishes this one
		// instead of returning to the form.
		imageConfirm.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		alert_dlg.cancel();
        		Intent intent = new Intent(OrderPreviewActivity.this,SolralorUserClientMainActivity.class);
        		  startActivity(intent);
				  OrderPreviewActivity.this.finish();
        	}
        });

        // The window content is replaced only after show(), because an AlertDialog installs its
        // own layout when first shown and would otherwise overwrite the custom view.
        alert_dlg = new AlertDialog.Builder(OrderPreviewActivity.this).create();
        alert_dlg.show();

    	Window window = alert_dlg.getWindow();
    	window.setContentView(imageTextEntryView);
	}
	
	private Handler myHandler = new Handler() {  
          public void handleMessage(Message msg) {    
               // Codes other than 1, 2 and 3 are ignored.
               switch (msg.arg1) {    
               case 1:  
            	   AppSetting.showWaitPopup(OrderPreviewActivity.this, "订单提交中...");
                   break;  
               case 2:  
            	   // The wait popup opened by code 1 is closed before the success dialog appears.
            	   MobclickAgent.onEvent(OrderPreviewActivity.this, Constants.FUNC_ORDER_COMMIT);
                   AppSetting.closeWaitPopup();
                   submitSucceed();
                   break; 
               case 3:
            	   // Server refusal or any non-"s" result closes the wait popup and offers SMS
            	   // submission instead.
            	   AppSetting.closeWaitPopup();
            	   LayoutInflater factory = LayoutInflater.from(OrderPreviewActivity.this);
                   final View textEntryView = factory.inflate(R.layout.message_order, null);
                   Button cancel = (Button)textEntryView.findViewById(R.id.cancel);
                   Button send = (Button)textEntryView.findViewById(R.id.send);
                   cancel.setOnClickListener(new OnClickListener(){
    				public void onClick(View v) {
    		            _dlg.cancel();
    				}
                   });
                   send.setOnClickListener(new OnClickListener(){
       				public void onClick(View v) {
       					MobclickAgent.onEvent(OrderPreviewActivity.this, Constants.FUNC_ORDER_MESSAGE);
       					// The SMS body has a fixed comma-separated order: start time, start
       					// address, driver count, end address, contact mobile, contact name,
       					// coupon, logged-in mobile. Empty optional fields become "无" to keep
       					// positions stable; for example, a missing end address makes the fourth
       					// field "无".
       					String sendMessageString = OrderInfo.getInstanceNewOrder().getStarttime() + "," +
       										OrderInfo.getInstanceNewOrder().getStartaddr() + "," +
       										OrderInfo.getInstanceNewOrder().getNumber() + "," +
       										((OrderInfo.getInstanceNewOrder().getEndaddr() != null && !OrderInfo.getInstanceNewOrder().getEndaddr().equals("") ) ? OrderInfo.getInstanceNewOrder().getEndaddr() : "无") + "," +
       										((OrderInfo.getInstanceNewOrder().getContactmobile() != null && !OrderInfo.getInstanceNewOrder().getContactmobile().equals("") ) ? OrderInfo.getInstanceNewOrder().getContactmobile() : "无") + "," +
       										((OrderInfo.getInstanceNewOrder().getContactname() != null && !OrderInfo.getInstanceNewOrder().getContactname().equals("") ) ? OrderInfo.getInstanceNewOrder().getContactname() : "无") + "," +
       										((OrderInfo.getInstanceNewOrder().getCoupon() != null && !OrderInfo.getInstanceNewOrder().getCoupon().equals("") ) ? OrderInfo.getInstanceNewOrder().getCoupon() : "无") + "," +
       										LogonInfoObj.getInstance().getMobile();
       					String destinationAddress="10690999010909";

       					// divideMessage splits the text into parts that each fit one SMS, and
       					// sendMultipartTextMessage sends them together; passing null intents means
       					// no sent or delivery result reaches this code.
       					SmsManager smsManager = SmsManager.getDefault();
       					    //拆分短信   
       					    ArrayList<String> sendArray = smsManager.divideMessage(sendMessageString);
       					    //发送长信，每一条再进行拆分发送
       					    smsManager.sendMultipartTextMessage(destinationAddress, null, sendArray, null, null);
       					   // An APN type of -1 after sending is treated as failure: the dialog
       					   // closes, an alert is shown, and the success dialog is skipped.
       					   if(AppSetting.getAPNType(OrderPreviewActivity.this) == -1){
       						_dlg.cancel();
       						AppSetting.showAlertPopup(OrderPreviewActivity.this, "短信发送失败,请检查手机网络信号！", true, true, true);
       						return;
       					}
       					_dlg.cancel();
       					submitSucceed();
       				}
                   });
                   
                   // Same order as the success dialog: show first, then replace the window
                   // content.
                   _dlg = new AlertDialog.Builder(OrderPreviewActivity.this).create();
                   _dlg.show();
                   
                   Window window = _dlg.getWindow();
                   window.setContentView(textEntryView);
            	   break;
               default:  
             	   break;  
               }   
           }
     };
	
     @Override
		public void onClick(View v) {
			if (v.getId() == R.id.top_back) {
				// Mirrors onKeyDown so the back button and the back key leave the screen the same
				// way.
				if(origin != null && origin.equals("Logon")){
			    	   Intent intent = new Intent(OrderPreviewActivity.this,OrderAddActivity.class);
			    	   intent.putExtra("endAddr", OrderInfo.getInstanceNewOrder().getEndaddr());
			    	   intent.putExtra("startAddr", OrderInfo.getInstanceNewOrder().getStartaddr());
			    	   intent.putExtra("startDate", OrderInfo.getInstanceNewOrder().getStarttime());
			    	   intent.putExtra("orderNumber", OrderInfo.getInstanceNewOrder().getNumber());
			    	   intent.putExtra("startName", OrderInfo.getInstanceNewOrder().getContactname());
			    	   intent.putExtra("startPhone", OrderInfo.getInstanceNewOrder().getContactmobile());
			    	   intent.putExtra("couponId", OrderInfo.getInstanceNewOrder().getCoupon());
			    	   startActivity(intent);
			    }
				this.finish();
		} else if (v.getId() == R.id.top_save) {
			// Code 1 queues the wait popup before the thread starts; the request chain then runs
			// off the UI thread and reports only through mySendMessage.
			mySendMessage(1);
			new Thread(new Runnable() {
				public void run() {
					back = UrlConfig.parseBack(
							UrlConfig.getUrlContent(UrlConfig.commitOrder(LogonInfoObj.getInstance().getMobile()))
					);
					if(back.equals("s")){
						mySendMessage(2);
					}else{
						mySendMessage(3);
					}
				}
			}).start();
		} 
	}
}
