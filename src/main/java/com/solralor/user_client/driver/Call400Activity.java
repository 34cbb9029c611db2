/*
 * Shows a phone-booking screen whose header offers only a home button, and whose image, once
 * tapped and confirmed in a dialog, records an analytics event and places a call to a fixed
 * number. The home button and the back key both start the main activity and finish this one, so
 * this screen is not left on the back stack.
 */
package com.solralor.user_client.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class Call400Activity extends MyActivity 
{
	private TextView top_content;
	private View top_Back, top_Next;
	
	private View	top_save;
	private TextView top_save_text;
	
	private ImageView callNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call400);
		
		// Logged on every creation of the screen, separately from the event logged for a confirmed
		// call.
		MobclickAgent.onEvent(this, Constants.FUNC_DRIVERCALL);
		
		callNumber	= (ImageView)findViewById(R.id.callNumber);
		
		top_Back = findViewById(R.id.top_back);
		top_Back.setVisibility(View.GONE);
		
		top_Next = findViewById(R.id.top_next); 
		top_Next.setVisibility(View.GONE);
		
		top_content = (TextView)findViewById(R.id.top_content);
		top_content.setText("电话约");
		
		// Back and next are hidden, so this reused save slot is the header's only way out,
		// labelled and wired as a home link.
		top_save	= findViewById(R.id.top_save);
		top_save.setVisibility(View.VISIBLE);
		top_save_text = (TextView)findViewById(R.id.top_save_text);
		top_save_text.setText("主页");
		top_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Call400Activity.this, SolralorUserClientMainActivity.class);
				
				Call400Activity.this.startActivity(intent);
				
				Call400Activity.this.finish();
			}
		});
		
		callNumber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Call400Activity.this);   
			    builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("提示");   
			    builder.setMessage("确认电话预约?");   
			    // A null listener only dismisses the dialog, so cancelling logs nothing and places
			    // no call.
			    builder.setNegativeButton("取消", null);   
			    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
			    {
			        @Override 
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	MobclickAgent.onEvent(Call400Activity.this, Constants.FUNC_DRIVERCALLED);
			        	Call400Activity.this.call();
			        }   
			    });   
			    builder.create().show(); 
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A repeat count of 0 reacts only to the first key-down of a held back key, so holding it
		// does not start the main activity repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
    		Intent intent = new Intent(this, SolralorUserClientMainActivity.class);
			
			this.startActivity(intent);
			
			this.finish();
			// Returning true consumes the back press so the default handling does not also run.
			return true;    		
	    } 
		return false;
	}
	
	private void call()
	{
		// ACTION_CALL places the call without showing the dialer, which Android permits only when
		// the app holds the CALL_PHONE permission.
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));

		this.startActivity(phoneIntent);
	}
}
