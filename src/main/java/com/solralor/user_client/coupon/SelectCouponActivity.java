/*
 * Shows the coupon selection layout and adds no behavior beyond inflating it.
 */
package com.solralor.user_client.coupon;

import android.os.Bundle;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;

public class SelectCouponActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.selectcoupon);
	}
}
