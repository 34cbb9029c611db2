/*
 * Shows the coupon held in CouponObj's shared instance and lets the user give one to another
 * mobile number or call a service line. Giving asks for the number in a dialog, then a worker
 * thread calls the server through UrlConfig and stores the parsed reply in ret. The worker never
 * touches views; it posts arg1 codes to myHandler, which runs them on the main thread in the order
 * sent. On success the shared coupon count drops by one and a dialog closes the screen.
 */
package com.solralor.user_client.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.UrlConfig;

import java.util.HashMap;

public class CouponDetailActivity extends MyActivity {
	private View btn_back;
	private View btn_next;
	private TextView tvTitle;
	private ImageView imgCoupon;
	private TextView tvCoupon;
	private EditText tvIntroduce;
	HashMap<String,Object> coupon;
	private Button btnGive;
	private Button btn400;
	private String recvmobile;
	/**
	 * Written by the worker thread before it posts code 4, so the handler reads the reply that
	 * thread just parsed.
	 */
	private String ret;
	private AlertDialog alert_dlg;
	// arg1: 0 close wait popup, 1 network error, 2 show wait popup, 4 result of giving the coupon
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 0: {
            	AppSetting.closeWaitPopup();

                break;
            }
            case 1: {
            	AppSetting.showAlertPopup(CouponDetailActivity.this, "联网失败,请稍后再试",true,true,true);
                break;
            }
            case 2: {
            	AppSetting.showWaitPopup(CouponDetailActivity.this, "赠送优惠券...");
                break;
            }
            case 4: {
            	// Only the replies "f" and "s" produce a popup; any other reply leaves the screen
            	// as it is after the wait popup closes.
            	if(ret.equals("f")){
            		AppSetting.showAlertPopup(CouponDetailActivity.this, "赠送失败",true,true,true);
            	}else if(ret.equals("s")){
            		// Keeps the shared count in step with the gift, for example "3" becomes "2",
            		// so screens reading CouponObj see the new value.
            		int number = Integer.parseInt(CouponObj.getInstance().getNumber()) - 1;
            		CouponObj.getInstance().setNumber(String.valueOf(number));
            		LayoutInflater inflater=LayoutInflater.from(CouponDetailActivity.this);
            		View layout = inflater.inflate(R.layout.alert_popup, null);
            		ImageView imageClose=(ImageView)layout.findViewById(R.id.imageClose);
            		TextView  messageText=(TextView)layout.findViewById(R.id.message);
            		ImageView imageLogo=(ImageView)layout.findViewById(R.id.imageLogo);
            		imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
            		messageText.setText("赠送成功");
            		// Tapping the close icon or anywhere on the layout both dismiss the dialog and
            		// end this activity.
            		imageClose.setOnClickListener(new View.OnClickListener() {

        				@Override
        				public void onClick(View v) {
        					alert_dlg.cancel();
        					finish();
        				}
        			});
            		layout.setOnClickListener(new View.OnClickListener() {

        				@Override
        				public void onClick(View v) {
        					alert_dlg.cancel();
        					finish();
        				}
        			});
            		 // The dialog is shown first and only then given the custom layout, so this
            		 // layout replaces the content the dialog sets up when shown; alert_dlg must
            		 // be assigned before either click listener runs.
            		 alert_dlg = new AlertDialog.Builder(CouponDetailActivity.this)
            		 .create();
            		 alert_dlg.show();
            		 Window window = alert_dlg.getWindow();
            		 window.setContentView(layout);
            		
            	}
                break;
            }
            default: {
            	AppSetting.showWaitPopup(CouponDetailActivity.this, "赠送优惠券失败！");
                break;
            }
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.coupondetail);
		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);
		tvTitle = (TextView)findViewById(R.id.top_content);
		btn_next.setVisibility(View.GONE);
		tvTitle.setText("优惠券详情");
		imgCoupon =(ImageView)findViewById(R.id.imageViewCoupon);
		tvCoupon = (TextView)findViewById(R.id.textViewCouponDetail);
		btnGive =(Button)findViewById(R.id.buttonGiveCoupon);
		btn400 = (Button)findViewById(R.id.buttonCoupon400);
		tvIntroduce = (EditText)findViewById(R.id.editTextCouponIntroduce);
		// Name, closing date and remaining count come from CouponObj at creation; the text is not
		// rebuilt after a successful gift.
		String txt = "<html><body>"+CouponObj.getInstance().getName()+"<br/>"+CouponObj.getInstance().getClosedate()+"<br/>您还有"+CouponObj.getInstance().getNumber()+"张可以用<br/></body></html>";
		tvCoupon.setText(Html.fromHtml(txt));
		txt = "<html><body>亲情号码：<br/>优惠券使用说明。。<br/></body></html>";
		tvIntroduce.setText(Html.fromHtml(txt));
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Asks for the receiver's mobile number; an empty entry only shows a toast and sends
		// nothing.
		btnGive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText etmobile = new EditText(CouponDetailActivity.this);
				new AlertDialog.Builder(CouponDetailActivity.this)
				.setTitle("赠送给（手机号）：").setView(etmobile)
				
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog,
													int id) {
												try{
													recvmobile = etmobile.getText().toString();
													if(recvmobile.equals("")){
														AppSetting.showMyToast(CouponDetailActivity.this, "请输入接受赠送优惠券的手机号");
													}else{
														// The request runs off the main thread; every
														// outcome first posts code 0 to close the wait
														// popup, then 4 on a reply or 1 on no reply or an
														// exception.
														new Thread(new Runnable(){
													        @Override
													        public void run(){ 
													        	Message msgStart = new Message();
													        	msgStart.arg1 = 2;
													        	myHandler.sendMessage(msgStart);
													        	try{
														        	// The giver is the logged-in user's mobile from
														        	// LogonInfoObj's shared instance.
														        	String strUrl=UrlConfig.giveCoupon(LogonInfoObj.getInstance().getMobile(), recvmobile);
				
														     		String res = UrlConfig.getUrlContent(strUrl);
														     		// A null body is treated as a network failure, the
														     		// same as an exception.
														     		if(res!=null){
														     			ret = UrlConfig.parseBack(res);
														     			
														     			Message msgClose = new Message();
																		msgClose.arg1 = 0;
																		myHandler.sendMessage(msgClose);
																		
																		Message msgView = new Message();
																		msgView.arg1 = 4;
																		myHandler.sendMessage(msgView);
														     		}else{
														     			Message msgClose = new Message();
																		msgClose.arg1 = 0;
																		myHandler.sendMessage(msgClose);
																		
																		Message msgNetErr = new Message();
																		msgNetErr.arg1 = 1;
																		myHandler.sendMessage(msgNetErr);
														     		}
													        	}catch(Exception e){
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
													
												}catch(Exception e){
													Log.e(e.getMessage());
												}

											}
										}).setNegativeButton("取消", null).show();
			}
		});
		// ACTION_CALL dials the fixed service number directly instead of opening the dialer, which
		// Android allows only with the call-phone permission.
		btn400.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", 
				Uri.parse("tel:4000-123-456" )); 
				startActivity(phoneIntent); 
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, closes the screen; other keys and
		// repeats return false so they are not consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			 finish();		
			return true;
        }
		return false;
	}
}
