/*
 * Shows the fee breakdown of the current order, read from the OrderInfo singleton. One text view
 * lists the receivable amount, each payment source and the discount; the other shows the amount
 * actually received. Both texts are built as small HTML strings and rendered with Html.fromHtml.
 */
package com.solralor.user_client.order;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单细算明细
 * 
 */
public class OrderAccountsActivity extends MyActivity {
    private View     btn_back;
    private View     btn_next;
    private TextView tvTitle;
    
    private TextView tvAccount;
    private TextView tvRecevied;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {// 重写了onCreate()方法
        super.onCreate(savedInstanceState);// 调用了父类的onCreate()方法
        setContentView(R.layout.orderaccounts);
        MobclickAgent.onEvent(this, Constants.FUNC_ORDERACCOUNT);
        btn_back = findViewById(R.id.top_back);
        btn_next = findViewById(R.id.top_next);
        tvTitle = (TextView) findViewById(R.id.top_content);
        // Only the back button of the shared title bar is needed on this screen.
        btn_next.setVisibility(View.GONE);
        tvTitle.setText("细算明细");
        
        tvAccount = (TextView) findViewById(R.id.textViewAccount);
        tvRecevied = (TextView) findViewById(R.id.textViewRealprice);
        
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OrderAccountsActivity.this.finish();
            }
        });
        
        // Each getter value is concatenated as it is, so a null value prints as the word null; the
        // double br tags put a blank line between entries.
        String txt = "<html><body>应收费用：    "
                + OrderInfo.getInstance().getReceivable() + "<br/><br/>"
                + "优惠券：        "
                + OrderInfo.getInstance().getAccount_coupon() + "<br/><br/>"
                + "畅想卡：        "
                + OrderInfo.getInstance().getAccount_discount() + "<br/><br/>"
                + "礼品卡：        "
                + OrderInfo.getInstance().getAccount_giftcard() + "<br/><br/>"
                + "嘀嘀钱包：    "
                + OrderInfo.getInstance().getAccount_mywallet() + "<br/><br/>"
                + "现金：            "
                + OrderInfo.getInstance().getAccount_money() + "<br/><br/>"
                + "折扣：            "
                + OrderInfo.getInstance().getDiscount() + "<br/><br/>"
                + "</body></html>";

        tvAccount.setText(Html.fromHtml(txt));
        
        // txt is reused to build the separate received-amount view.
        txt = "<html><body>实收费用：        "
                + OrderInfo.getInstance().getReceived() + "<br/><br/>"
                + "</body></html>";
        tvRecevied.setText(Html.fromHtml(txt));
    }
}
