/*
 * Shows the signed-in user's coupons under a rotating banner of coupon ads, and lets the user gift
 * a coupon to another phone number. onCreate fills the banner from CouponadObj's downloaded
 * bitmaps and titles, or falls back to five bundled images and texts in initCoupon. It then starts
 * a background thread that fetches the coupon list and reports each stage to myHandler through
 * Message.arg1 codes. A ScheduledExecutorService started in onStart and stopped in onStop advances
 * currentItem every four seconds, and handler moves the ViewPager on the main thread. Tapping a
 * coupon copies its fields into the CouponObj singleton and opens a gift dialog, whose request
 * thread reports to giveHandler through the shared ret field.
 */
package com.solralor.user_client.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.model.UserInfo;
import com.solralor.user_client.order.AddContactActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 优惠券列表
 */
public class CouponListActivity extends MyActivity {

    /**
     * Hidden when myHandler gets code 3 (no coupons); shown and filled by printView when it gets
     * code 4.
     */
    private ListView couponList;
    private TextView tvNocoupon;
    /**
     * Row maps built by getData from coupons. CouponListAdapter reads this field directly for its
     * count and items, so it must be assigned before that adapter is set.
     */
    private List<Map<String, Object>> mData;

    /**
     * Raw list written by the fetch thread in onCreate and read on the main thread by getData,
     * which casts each element to CouponObj. The write happens before code 4 is queued to
     * myHandler, so printView sees the parsed list.
     */
    private List coupons = null;
    /**
     * Reply parsed from the gift request on the worker thread. giveHandler's code 4 compares it
     * with "s" to decide whether the gift succeeded.
     */
    private String ret;
    /**
     * Page count reported by MyAdapter and the modulus used by ScrollTask. It is 5 for the bundled
     * fallback; otherwise it is the smaller of titles.length and maps.size().
     */
    private int couponNumber = 0;

    /**
     * Hidden in onCreate; its click listener is attached in MyAdapter.instantiateItem.
     */
    private Button adDetailBtn;

    private View btn_back;
    private View btn_next;
    private TextView tvTitle;
    /**
     * Holds the latest network-failure or gift-success dialog, so that its click listeners can
     * cancel it before finishing the activity.
     */
    private AlertDialog alert_dlg;

    /**
     * Five page-indicator views, one per banner slot; MyPageChangeListener indexes them by page
     * position.
     */
    private List<View> dots;
    private List<ImageView> imageViews;
    /**
     * Assigned only by initCoupon, for the bundled banner images.
     */
    private int[] imageResId;
    /**
     * titles, addetails and adcontents are parallel arrays indexed by page position; the detail
     * screen receives the entry at currentItem from each.
     */
    private String[] titles;
    private String[] addetails;
    private String[] adcontents;
    private List<Bitmap> maps;

    private TextView tv_title;
    private ViewPager viewPager;
    /**
     * Page index shared by the executor thread and the main thread. ScrollTask and onPageSelected
     * both update it while holding the viewPager monitor.
     */
    private int currentItem = 0;

    /**
     * Phone-number field of the gift dialog, reassigned on each coupon tap. onStart writes a
     * picked contact's number into it.
     */
    private  EditText number_win;
    /**
     * The gift dialog; the send and cancel buttons close it through this field.
     */
    private AlertDialog dlg = null;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created on the main thread together with the activity, so ScrollTask's empty messages are
     * handled here. Page changes therefore run on the UI thread, not on the executor's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };
    /**
     * Sets up the banner first, choosing downloaded or bundled ads, then the title bar, then
     * starts the coupon fetch. The banner arrays must be filled before the adapter and page
     * listener are attached, because both read titles and imageViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couponlist);
        // 统计优惠券列表浏览页
        MobclickAgent.onEvent(this, Constants.FUNC_COUPONLIST);
        // The ad-detail button stays hidden; image taps open the same detail screen.
        adDetailBtn = (Button) findViewById(R.id.btnCouponAd);
        adDetailBtn.setVisibility(View.GONE);
        //初始化相关参数
        titles=CouponadObj.getInstance().getTitles();
        addetails = CouponadObj.getInstance().getAddetails();
        // Five slots regardless of how many ads were downloaded; initCoupon replaces this array
        // with one holding the bundled texts.
        adcontents = new String[5];
        maps = new ArrayList<Bitmap>();
        // The list created just above is replaced by the singleton's list, which may be null or
        // empty; both cases fall back to initCoupon below.
        maps = CouponadObj.getInstance().getMaps();
        imageViews = new ArrayList<ImageView>();
        if(maps==null) {
            // 广告图片
            initCoupon();
        } else {
            if(maps.size()==0) {
                initCoupon();
            } else {
                // Downloaded ads are used only when their titles are present. The page count is
                // the smaller of the two lengths: 3 titles and 4 bitmaps give couponNumber 3, so
                // the fourth ImageView is built but never paged to.
                if(titles!=null) {
                    if(titles.length>maps.size()) {
                        couponNumber=maps.size();
                    } else {
                        couponNumber=titles.length;
                    }
                    // One cropped ImageView per bitmap. instantiateItem attaches these same view
                    // objects later, so page positions must stay below maps.size().
                    for (int i = 0; i < maps.size(); i++) {
                        Bitmap bm = maps.get(i);
                        // initialize ImageView object
                        ImageView imageView = new ImageView(this);
                        imageView.setImageBitmap(bm);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.add(imageView);
                    }
                }else{
                    initCoupon();
                }
            }
        }
        // 小圆点
        dots = new ArrayList<View>();
        // Five dots are collected, so page positions 0 to 4 are the ones that have a matching
        // indicator.
        dots.add(findViewById(R.id.v_dot0));
        dots.add(findViewById(R.id.v_dot1));
        dots.add(findViewById(R.id.v_dot2));
        dots.add(findViewById(R.id.v_dot3));
        dots.add(findViewById(R.id.v_dot4));
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Every branch above leaves titles non-null, so the first title can be shown before any
        // page-change callback fires.
        tv_title.setText(titles[0]);
        // instantiate ViewPager object
        viewPager = (ViewPager) findViewById(R.id.vp);
        // set PagerAdapter object to ViewPager object
        viewPager.setAdapter(new MyAdapter());
        // set event handler for page change event of the ViewPager object
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        tvNocoupon = (TextView) this.findViewById(R.id.textViewNoCoupon);

        // 取得头部栏按钮
        btn_back = findViewById(R.id.top_back);
        btn_next = findViewById(R.id.top_next);
        tvTitle = (TextView) findViewById(R.id.top_content);

        // This screen has no forward action, so the next button is hidden.
        btn_next.setVisibility(View.GONE);
        // 显示标题
        tvTitle.setText("优惠券列表");

        // 后退按钮
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list stays empty until the fetch thread's code 4 makes myHandler call printView.
        couponList = (ListView) findViewById(R.id.listViewCoupon);

        // 获取优惠券列表
        new Thread(new Runnable() {
            // Fetch thread. It sends code 2 to show the wait popup, then pairs a close (code 0)
            // with one outcome code on each path. All messages go through myHandler, so the UI
            // work runs in order on the main thread.
            public void run() {
                Message msgStart = new Message();
                msgStart.arg1 = 2;
                myHandler.sendMessage(msgStart);
                String res;
                try {
                    // 获取URL内容
                    res = UrlConfig.getUrlContent(UrlConfig
                            .getCoupon(LogonInfoObj.getInstance().getMobile()));

                    // 判断结果
                    if (res != null) {
                        // 解析URL内容
                        coupons = UrlConfig.parseCoupon(res);
                        // A null parse result and an empty list both end in code 3, the no-coupon
                        // view; only a non-empty list sends code 4, which builds the list.
                        if (coupons != null) {
                            if (coupons.size() > 0) {
                                // 关闭Popup
                                Message msgClose = new Message();
                                msgClose.arg1 = 0;
                                myHandler.sendMessage(msgClose);
                                Message msgView = new Message();
                                msgView.arg1 = 4;
                                myHandler.sendMessage(msgView);
                            } else {
                                // 关闭Popup
                                Message msgClose = new Message();
                                msgClose.arg1 = 0;
                                myHandler.sendMessage(msgClose);
                                Message msgView = new Message();
                                msgView.arg1 = 3;
                                myHandler.sendMessage(msgView);
                            }
                        } else {
                            // 关闭Popup
                            Message msgClose = new Message();
                            msgClose.arg1 = 0;
                            myHandler.sendMessage(msgClose);
                            Message msgView = new Message();
                            msgView.arg1 = 3;
                            myHandler.sendMessage(msgView);
                        }
                    } else {
                        // A missing response body is reported as a network failure (code 1), the
                        // same as an exception below.
                        Message msgClose = new Message();
                        msgClose.arg1 = 0;
                        myHandler.sendMessage(msgClose);
                        Message msgNetErr = new Message();
                        msgNetErr.arg1 = 1;
                        myHandler.sendMessage(msgNetErr);
                    }
                } catch (Exception e) {
                    // 关闭Popup
                    Message msgClose = new Message();
                    // Any exception, including one thrown while parsing, closes the popup and
                    // sends code 1. The resulting dialog finishes the activity when its layout or
                    // close icon is tapped.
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

    /**
     * Fallback banner used when no downloaded ads are available. It fixes couponNumber at 5 and
     * fills titles, adcontents and addetails with five entries each, matched by index to the
     * bundled drawables. Errors are logged and swallowed, which leaves whatever was assigned
     * before the failure.
     */
    private void initCoupon() {
        try{
            // Fixed at 5 to match the five drawables below and the five indicator dots.
            couponNumber=5;
            // load image resources for image gallery
            imageResId = new int[] { R.drawable.coupon_0,
                    R.drawable.coupon_1, R.drawable.coupon_2, R.drawable.coupon_3,
                    R.drawable.coupon_4 };
            // 广告标题
            titles = new String[imageResId.length];
            titles[0] = "不计里程，百元两次！";
            titles[1] = "代驾实惠无边，畅享会员特权！";
            titles[2] = "0元用代驾！优惠无底线！";
            titles[3] = "学生接送卡，准时接送，安全呵护。";
            titles[4] = "注册即送50元！";
            // A fresh array sized to the drawables; setAdcontents writes indices 0 to 4 into it.
            adcontents = new String[imageResId.length];
            // 广告内容
            setAdcontents();
            //广告详细
            addetails = new String[imageResId.length];
            // Empty strings rather than nulls, so the detail screen always receives a value for
            // "adDetail".
            addetails[0] = "";
            addetails[1] = "";
            addetails[2] = "";
            addetails[3] = "";
            addetails[4] = "";
            // initialize ImageView object list
            for (int i = 0; i < imageResId.length; i++) {
                // initialize ImageView object
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(imageResId[i]);
                // Bundled images are fitted whole (FIT_CENTER), while downloaded bitmaps in
                // onCreate are cropped (CENTER_CROP).
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageViews.add(imageView);
            }
        }catch(Exception e){
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the five plain-text ad bodies, using \n for line breaks, and stores each one at the
     * index of its matching title. It assumes adcontents has at least five slots; an index error
     * would be caught and logged.
     */
    private void setAdcontents() {
        try{
            // 百元双次卡
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("百元双次卡只通过网站在线购买，只需100元即可获价值300元的两张代金券。\n");
            stringBuffer.append("代金券每张150元，每次服务可用一张，不找零，不累计，不足部分需补足。\n");
            stringBuffer.append("150元什么概念？最贵的计价时段——深夜12点之后开一个小时。\n");
            stringBuffer.append("12点之后一小时能开多远？您知道。\n");
            stringBuffer.append("百元双次卡，每人只限购买一张。");
            adcontents[0] =  stringBuffer.toString();
            //畅享卡
            StringBuffer stringBuffer1 = new StringBuffer();
            stringBuffer1.append("办理畅享卡后，使用嘣嘣代驾服务只需签字，真正享受私人司机服务。\n");
            stringBuffer1.append("拨打4001234567预约服务时，系统自动识别身份，直接享受打折优惠。\n");
            stringBuffer1.append("预存/续存不同额度享受相应折扣。\n");
            // A text table with '|' separators; each of the following rows lists minimum deposit,
            // minimum top-up and discount in that order.
            stringBuffer1.append("最低预存额度|最低续存额度|折扣\n");
            stringBuffer1.append("       2000         |       1000        |90\n");
            stringBuffer1.append("       5000         |       2500        |85\n");
            stringBuffer1.append("       8000         |       4000        |80\n");
            stringBuffer1.append("可在线充值购买，可转账汇款，还能拨打4001234567预约上门办卡！");
            adcontents[1] =  stringBuffer1.toString();
            //0元代驾
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("活动有效期2012年8月8日到9月8日;\n");
            stringBuffer2.append("第一次使用客户端成功预约，就可享受白天（6:00-18:00）一小时免费，夜间（18:00-6:00）半小时免费代驾服务；\n");
            stringBuffer2.append("半小时是什么概念？对于大部分用户，半小时，足！够！到！家！啦！\n");
            stringBuffer2.append("1、超出时限部分需按嘣嘣代驾标准收费补足，标准收费请参照客户端首页：\n");
            stringBuffer2.append("2、\t出发地或目的地在五环外，另外各加收20元；出发地或目的地在六环外，另外各加收50元；\n");
            stringBuffer2.append("3、\t请尽量在出发时间前30分钟预约，司机等候时间同样计时哦；\n");
            stringBuffer2.append("4、每个手机号码仅在第一次通过客户端预约代驾时享有此优惠，仅限一次，且不与其他优惠同时使用哦！\n");
            adcontents[2] =  stringBuffer2.toString();
            //学生接送卡
            StringBuffer stringBuffer3 = new StringBuffer();
            stringBuffer3.append("孩子上学需要天天接送？有车没时间！交给嘣嘣来办吧！嘣嘣为家长定制了学生接送卡，挑选可靠司机，接受家长面试。分为月卡和学期卡\n");
            stringBuffer3.append("       类型                          | 金额\n");
            stringBuffer3.append("学生接送卡（月卡）    | 2000\n");
            stringBuffer3.append("学生接送卡（学期卡）| 8000\n");
            stringBuffer3.append("学生接送卡限北京市范围内每日接送各一次、里程在30km以内，超出30km加收20%；\n");
            stringBuffer3.append("可在线购买（支付宝、网上银行），可转账汇款，还能拨打4001234567预约上门办卡！\n");
            stringBuffer3.append("驾驶员不单独驾驶您的车辆，将孩子送达学校后，钥匙交给孩子保管，放学时，安全将孩子接回家；\n");
            stringBuffer3.append("本价格仅限1名学生接送。如学生住址和学校地址一致，接送时间一致，每增加1名学生加收800元/月或3000元/学期；\n");
            stringBuffer3.append("本卡不退不换，不可做其他用途。");
            adcontents[3] =  stringBuffer3.toString();
            //送优惠券
            StringBuffer stringBuffer4 = new StringBuffer();
            stringBuffer4.append("下载嘣嘣代驾客户端，注册成功即送5张优惠券，每张价值10元；\n");
            stringBuffer4.append("每次使用嘣嘣代驾服务可用一张，不找零，不兑换现金，不与其他优惠同时使用；\n");
            stringBuffer4.append("每位客户只获赠一次。");
            adcontents[4] =  stringBuffer4.toString();
        }catch(Exception e){
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * HTML variant of the same five bodies, with <br /> breaks and a real table. It writes the
     * same adcontents slots, so whichever of the two methods runs last decides what the detail
     * screen receives.
     */
    private void setAdcontents1() {
        try{
            // 百元双次卡
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<html><body>百元双次卡只通过网站在线购买，只需100元即可获价值300元的两张代金券。<br />");
            stringBuffer.append("代金券每张150元，每次服务可用一张，不找零，不累计，不足部分需补足。<br />");
            stringBuffer.append("150元什么概念？最贵的计价时段——深夜12点之后开一个小时。<br />");
            stringBuffer.append("12点之后一小时能开多远？您知道。<br />");
            stringBuffer.append("12点之后一小时能开多远？您知道。</body></html>");
            adcontents[0] =  stringBuffer.toString();
            //畅享卡
            StringBuffer stringBuffer1 = new StringBuffer();
            stringBuffer1.append("<html><body>百元双次卡只通过网站在线购买，只需100元即可获价值300元的两张代金券。<br />");
            stringBuffer1.append("拨打4001234567预约服务时，系统自动识别身份，直接享受打折优惠。<br />");
            stringBuffer1.append("预存/续存不同额度享受相应折扣。<br />");
            // Create the HTML Table
            stringBuffer1.append("<table border='1' align='center'>");
            // Create the header row
            stringBuffer1.append("<tr align='center'>");
            stringBuffer1.append("<td>最低预存额度</td>");
            stringBuffer1.append("<td>最低续存额度</td>");
            stringBuffer1.append("<td>折扣</td>");
            stringBuffer1.append("</tr>");
            // Data row
            stringBuffer1.append("<tr>");
            // Data rows follow the header's column order: minimum deposit, minimum top-up,
            // discount.
            stringBuffer1.append("<td>2000</td>");
            stringBuffer1.append("<td>1000</td>");
            stringBuffer1.append("<td>90</td>");
            stringBuffer1.append("</tr>");
            // Data row
            stringBuffer1.append("<tr>");
            stringBuffer1.append("<td>5000</td>");
            stringBuffer1.append("<td>2500</td>");
            stringBuffer1.append("<td>85</td>");
            stringBuffer1.append("</tr>");
            // Data row
            stringBuffer1.append("<tr>");
            stringBuffer1.append("<td>8000</td>");
            stringBuffer1.append("<td>4000</td>");
            stringBuffer1.append("<td>80</td>");
            stringBuffer1.append("</tr>");
            // Completed the table
            stringBuffer1.append("</table>");
            stringBuffer1.append("可在线充值购买，可转账汇款，还能拨打4001234567预约上门办卡！");
            stringBuffer1.append("</body></html>");
            adcontents[1] =  stringBuffer1.toString();
            //0元代驾
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("<html><body>活动有效期2012年8月6日到31日；<br />");
            stringBuffer2.append("通过任意途径下载嘣嘣客户端，通过客户端预约成功即可；<br />");
            stringBuffer2.append("0元体验限30分钟之内，出发时间在夜间12点之前，等候时间同样计时；<br />");
            stringBuffer2.append("超过30分钟部分需按照嘣嘣标准收费以现金补足；<br />");
            stringBuffer2.append("出发地和目的地需在5环内；出发地或目的地超出5环各加收20元；超出6环各加收50元；<br />");
            stringBuffer2.append("每位用户只在第一次使用时享受此项优惠。</body></html>");
            adcontents[2] =  stringBuffer2.toString();
            //学生接送卡
            StringBuffer stringBuffer3 = new StringBuffer();
            stringBuffer3.append("<html><body>孩子上学需要天天接送？有车没时间！交给嘣嘣来办吧！嘣嘣为家长定制了学生接送卡，挑选可靠司机，接受家长面试。分为月卡和学期卡<br />");
            // &nbsp; entities pad the pseudo-column, because HTML collapses runs of ordinary
            // spaces.
            stringBuffer3.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;类型&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;| 金额<br />");
            stringBuffer3.append("学生接送卡（月卡）&nbsp;&nbsp;| 2000<br />");
            stringBuffer3.append("学生接送卡（学期卡）| 8000<br />");
            stringBuffer3.append("学生接送卡限北京市范围内每日接送各一次、里程在30km以内，超出30km加收20%；<br />");
            stringBuffer3.append("可在线购买（支付宝、网上银行），可转账汇款，还能拨打4001234567预约上门办卡！<br />");
            stringBuffer3.append("驾驶员不单独驾驶您的车辆，将孩子送达学校后，钥匙交给孩子保管，放学时，安全将孩子接回家；<br />");
            stringBuffer3.append("本价格仅限1名学生接送。如学生住址和学校地址一致，接送时间一致，每增加1名学生加收800元/月或3000元/学期；<br />");
            stringBuffer3.append("本卡不退不换，不可做其他用途。</body></html>");
            adcontents[3] =  stringBuffer3.toString();
            //送优惠券
            StringBuffer stringBuffer4 = new StringBuffer();
            stringBuffer4.append("<html><body>下载嘣嘣代驾客户端，注册成功即送5张优惠券，每张价值10元；<br />");
            stringBuffer4.append("每次使用嘣嘣代驾服务可用一张，不找零，不兑换现金，不与其他优惠同时使用；<br />");
            stringBuffer4.append("每位客户只获赠一次。</body></html>");
            adcontents[4] =  stringBuffer4.toString();
        }catch(Exception e){
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // A new executor is created on every start because onStop shuts the previous one down, and
        // a shut-down executor accepts no new tasks. The first scroll comes one second after
        // start, then one every four seconds.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // 每隔4秒钟切换一张图片
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
                TimeUnit.SECONDS);
        // Set on the contact-picker path. After the user returns from AddContactActivity, the
        // chosen number in UserInfo is copied into the gift dialog's field. Clearing the flag
        // stops a later restart from overwriting what the user has typed.
        if(SysConfig.is_contact_add){
            number_win.setText(UserInfo.getInstance().getPhonenum());
            SysConfig.is_contact_add=false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops further ScrollTask runs while the activity is not visible.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bActionDone = false;
        // Only the first key-down of a back press finishes the activity; repeats and other keys
        // return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            finish();

            // 已处理完
            bActionDone = true;
        }

        return bActionDone;
    }

    /**
     * 更新连接成功后的视图
     */
    private void printView() {
        // 获取结果集
        mData = getData();

        // mData was assigned just above, which this adapter's getCount and getItem depend on.
        couponList.setAdapter(new CouponListAdapter(this));

        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ListView listView = (ListView) parent;
                // Rows are the HashMaps built by getData, so each key read below (amount,
                // closedate, id, name, type, number) is present.
                HashMap<String, Object> item = (HashMap<String, Object>) listView.getItemAtPosition(position);
                //赠送优惠券按钮点击事件
                MobclickAgent.onEvent(CouponListActivity.this, Constants.FUNC_COUPONGIVE);
                // Copies the tapped coupon into the CouponObj singleton. The gift message below
                // and giveHandler's count decrement both read it back from there.
                CouponObj.getInstance().setAmount((String) item.get("amount"));
                CouponObj.getInstance().setClosedate((String) item.get("closedate"));
                CouponObj.getInstance().setCouponid((String) item.get("id"));
                CouponObj.getInstance().setName((String) item.get("name"));
                CouponObj.getInstance().setType((String) item.get("type"));
                CouponObj.getInstance().setNumber((String) item.get("number"));
                View layout_way = LayoutInflater.from(CouponListActivity.this).inflate(R.layout.on_the_way, null);
                number_win = (EditText) layout_way.findViewById(R.id.number_win);
                EditText contentText=(EditText) layout_way.findViewById(R.id.content_win);
                Button send=(Button)layout_way.findViewById(R.id.buttonWayOk);
                Button cancel=(Button)layout_way.findViewById(R.id.buttonWayCancel);
                TextView tvMobile = (TextView) layout_way
                        .findViewById(R.id.textViewMessageMobile);
                ImageView add_userinfo=(ImageView)layout_way.findViewById(R.id.add_userinfo);
                tvMobile.setText("赠送给（手机号）:");
                // The gift text includes the sender's mobile and the coupon amount from CouponObj.
                // The field is disabled so the text can't be edited.
                String msgTxt="您的朋友（"
                        +LogonInfoObj.getInstance().getMobile()
                        +"）送您1张嘣嘣代驾"+CouponObj.getInstance().getAmount()+"元优惠券，喝酒了疲劳了不想开车了，记着找嘣嘣！记住电话4001234567，客户端约代驾更方便，下载地址http://wap.bengbeng.example";
                contentText.setText(msgTxt);
                contentText.setTextSize(12);
                contentText.setEnabled(false);
                // Cleared each time the dialog opens; onStart may fill it later from a picked
                // contact.
                number_win.setText("");
                number_win.setInputType(InputType.TYPE_CLASS_PHONE);
                // The key listener allows only the ten digits, so characters such as '+' or '-'
                // can't be typed.
                number_win.setKeyListener(new NumberKeyListener(){

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9','0' };
                    }});
                send.setText("赠送");
                send.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        String number=number_win.getText().toString();
                        // A number passes only if it is non-empty, at least 11 characters long and
                        // accepted by AppSetting.isMobileNO. Otherwise an alert is shown and the
                        // dialog stays open.
                        if(number!=null && !number.equals("") && number.length()>=11 && AppSetting.isMobileNO(number)){
                            //向该号码赠送优惠券
                            new Thread(new Runnable(){
                                // Same arg1 protocol as the fetch thread, but sent to giveHandler:
                                // 2 shows the wait popup, 0 closes it, 4 reports a reply and 1
                                // reports a failure.
                                public void run() {
                                    Message msgStart = new Message();
                                    msgStart.arg1 = 2;
                                    giveHandler.sendMessage(msgStart);
                                    String res;
                                    try {
                                        // 获取URL内容
                                        res = UrlConfig.getUrlContent(UrlConfig.giveCoupon(LogonInfoObj.getInstance().getMobile(),number));
                                        // 判断结果
                                        if (res != null) {
                                            // 解析URL内容
                                            ret = UrlConfig.parseBack(res);
                                            // 关闭Popup
                                            Message msgClose = new Message();
                                            msgClose.arg1 = 0;
                                            giveHandler.sendMessage(msgClose);
                                            // ret is assigned above before this message is queued,
                                            // which is what lets giveHandler's code 4 read the
                                            // reply.
                                            Message msgView = new Message();
                                            msgView.arg1 = 4;
                                            giveHandler.sendMessage(msgView);
                                        } else {
                                            Message msgClose = new Message();
                                            msgClose.arg1 = 0;
                                            giveHandler.sendMessage(msgClose);
                                            // giveHandler has no case for code 1, so its default
                                            // branch shows the network-failure alert.
                                            Message msgNetErr = new Message();
                                            msgNetErr.arg1 = 1;
                                            giveHandler.sendMessage(msgNetErr);
                                        }
                                    } catch (Exception e) {
                                        // 关闭Popup
                                        Message msgClose = new Message();
                                        msgClose.arg1 = 0;
                                        giveHandler.sendMessage(msgClose);
                                        Message msgErr = new Message();
                                        msgErr.arg1 = 1;
                                        giveHandler.sendMessage(msgErr);
                                        Log.e(e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // The dialog is cancelled as soon as the thread starts, while the
                            // request is still running. The worker uses the local number captured
                            // above, not the field.
                            dlg.cancel();
                        }else{
                            // 提示错误信息
                            AppSetting.showAlertPopup(CouponListActivity.this,
                                    "手机号为空或格式错误", true, true, true);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        //点击取消按钮事件
                        MobclickAgent.onEvent(CouponListActivity.this, Constants.FUNC_COUPONGIVE_CANCEL);
                        dlg.cancel();
                    }

                });
                add_userinfo.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker. The chosen number comes back through
                        // SysConfig.is_contact_add and UserInfo when this activity restarts; see
                        // onStart.
                        Intent intent = new Intent(CouponListActivity.this, AddContactActivity.class);
                        intent.putExtra("on_the_way","activity");
                        startActivity(intent);

                    }
                });
                // Stored in dlg so that the send and cancel listeners can close it.
                dlg = new AlertDialog.Builder(CouponListActivity.this)
                        .setView(layout_way).create();
                dlg.show();
            }
        });
    }

    /**
     * 页面切换监听，更新标题和小圆点
     *
     * @see ViewPager
     * @see ViewPager.OnPageChangeListener
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the dot currently marked as focused, so only that dot is reset on the next
         * selection.
         */
        private int oldPosition = 0;

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        public void onPageSelected(int newPosition) {
            // set currently selected item number equal to the one just
            // selected, under the lock ScrollTask advances it with
            synchronized (viewPager) {
                currentItem = newPosition;
            }

            // set the title text of the recently selected image
            tv_title.setText(titles[newPosition]);

            // set "non-focused" state to the previously selected dot label
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);

            // set "focused" state to the recently selected dot label
            dots.get(newPosition).setBackgroundResource(R.drawable.dot_focused);

            // set oldPosition to the recently selected item number
            oldPosition = newPosition;
        }

        /**
         * Scroll state and offsets are not needed; only a selection changes the title and the
         * dots.
         */
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * 适配器提供连接到image画廊
     */
    private class MyAdapter extends PagerAdapter {
        LayoutInflater mInflater = null;

        /**
         * 返回要表示的图像的数量
         */
        public int getCount() {
            // The page count follows couponNumber, not imageViews.size(), so downloaded bitmaps
            // beyond the title count are never shown.
            return couponNumber;
        }

        /**
         * Called when a change in the shown pages is going to start being made.
         *
         * @param container
         *            The containing View which is displaying this adapter's
         *            page views.
         */
        public void startUpdate(View container) {
        }

        /**
         * Create the page for the given position. The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * finishUpdate(ViewGroup).
         *
         * @param container
         *            The containing View in which the page will be shown.
         * @param position
         *            图像displayed的位置。这个adapter总是计数为从0起始的位置。
         */
        public Object instantiateItem(View container, int position) {
            // add an ImageView object to the ViewPager object
            ((ViewPager)container).addView(imageViews.get(position));

            mInflater = getLayoutInflater();

            // set onclick event handler to the image view
            imageViews.get(position).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 执行操作
                            Intent intent = new Intent(CouponListActivity.this, CouponadDetailActivity.class);
                            Bundle bundle=new Bundle();
                            // Reads currentItem rather than position, so the extras come from the
                            // page index last recorded by onPageSelected or ScrollTask.
                            bundle.putSerializable("adTitle", titles[currentItem]);
                            bundle.putSerializable("adContent", adcontents[currentItem]);
                            bundle.putSerializable("adDetail", addetails[currentItem]);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    });

            // 广告详情按钮
            adDetailBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 执行操作
                    Intent intent = new Intent(CouponListActivity.this, CouponadDetailActivity.class);
                    Bundle bundle=new Bundle();
                    // The same three extras as the image click, taken at currentItem. This
                    // listener is replaced each time a page is instantiated, and each version
                    // behaves the same way.
                    bundle.putSerializable("adTitle", titles[currentItem]);
                    bundle.putSerializable("adContent", adcontents[currentItem]);
                    bundle.putSerializable("adDetail", addetails[currentItem]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });
            // return the ImageView object
            return imageViews.get(position);
        }

        /**
         * 根据给定的内容destroy它的position。当这个方法调用完后，当前adapter就不关心相关page位置了，而这时移除它相关的视图。他也能删除这些视图在后续的时间。
         *
         * @param container
         *            The containing View from which the page will be removed.
         * @param position
         *            要被移除的图像位置
         * @param object
         *            instantiateItem返回的对象
         */
        public void destroyItem(View container, int position, Object object) {
            //  Remove a particular view from the data set at a specified position
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Called when the a change in the shown pages has been completed.
         * 当展开页面完成改变时调用
         *
         * @param container
         *            The containing View which is displaying this adapter's
         *            page views.
         */
        public void finishUpdate(View container) {

        }

        /**
         * 不恢复状态
         */
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Return a Parcelable representing the current state of the
         * PagerAdapter, to be save the activity/fragment. image画廊，def 返回空
         */
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        /**
         * 可用于监听的返回适配器中的当前数据set的item position，返回一个事先数据的更新后的position
         *
         * @param object
         *            要查询位置的实体
         *
         * @return Returns POSITION_UNCHANGED if the position of the given item
         *         has not changed or POSITION_NONE if the item is no longer
         *         present.
         */
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * 此视图; 检查视图是否和对象相关
         *
         * @param view
         *            页面返回instantiateItem(ViewGroup, int)
         * @param object
         *            与-page视图关联, 返回instantiateItem(ViewGroup, int)
         */
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
    }

    /**
     * Runs on the executor thread. It advances currentItem under the viewPager lock and only sends
     * an empty message, because the ViewPager must be changed on the main thread, where handler
     * calls setCurrentItem.
     */
    private class ScrollTask implements Runnable {
        public void run() {
            synchronized (viewPager) {
                System.out.println("currentItem: " + currentItem);
                // Wraps around the pages. With 5 pages, 4 becomes 0.
                currentItem = (currentItem + 1) % couponNumber;
                // The message carries no data. handler reads currentItem when it runs, so that
                // value may already include a swipe recorded by onPageSelected.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * 获取优惠券列表显示数据
     *
     * @return 优惠券列表
     */
    private List<Map<String, Object>> getData() {
        // Builds one row map per element of coupons, in list order, for CouponListAdapter and the
        // item-click handler.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Every element of coupons is cast to CouponObj.
        for (int i = 0; i < coupons.size(); i++) {
            CouponObj coupon = (CouponObj) coupons.get(i);

            // The top line is name, then "X", then the count. With name "A", number "2" and close
            // date "D", txt1 becomes "AX2\nD".
            String txttop = coupon.getName() + "X" + coupon.getNumber();
            String txtbottom = coupon.getClosedate();

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(txttop);
            stringBuffer.append("\n");
            stringBuffer.append(txtbottom);

            Map<String, Object> map = new HashMap<String, Object>();
            // id, amount, closedate, name, number and type are kept so that the item click can
            // copy them into CouponObj.
            map.put("id", coupon.getCouponid());
            map.put("txt1", stringBuffer.toString());
            map.put("txt2", "赠送给朋友 ");
            // 右箭头
            map.put("imgtail", R.drawable.right_orange);
            // 金额
            map.put("amount", coupon.getAmount());
            // 截止有效日期
            map.put("closedate", coupon.getClosedate());
            // 名称
            map.put("name", coupon.getName());
            // 数量
            map.put("number", coupon.getNumber());
            // 类型
            map.put("type", coupon.getType());
            list.add(map);
        }

        return list;
    }

    /**
     * Adapter over mData. It inflates ttp_iterms rows and caches their three views in a ViewHolder
     * stored as the row's tag, so recycled rows skip findViewById.
     */
    private class CouponListAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        public CouponListAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
            try {
                ViewHolder vHolder;

                // A null convertView means no recycled row is available, so a new row is inflated
                // and its holder attached; otherwise the holder is read back from the tag.
                if (convertView == null) {
                    Log.d("新建convertView,position=" + position);
                    convertView = inflater.inflate(R.layout.ttp_iterms, null);

                    vHolder = new ViewHolder();

                    vHolder.tvTxt1 = (TextView) convertView.findViewById(R.id.textViewOrder);
                    vHolder.tvTxt2 = (TextView) convertView.findViewById(R.id.textViewOrderStatus);
                    vHolder.ivRight = (ImageView) convertView.findViewById(R.id.imageViewttpNext);

                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                    Log.d("旧的convertView,position=" + position);
                }

                // Colors and the arrow are set again on every bind, because a recycled row may
                // carry state from an earlier position.
                vHolder.tvTxt1.setTextColor(Color.rgb(255, 255, 255));
                vHolder.tvTxt1.setText(item.get("txt1").toString());

                vHolder.tvTxt2.setText(item.get("txt2").toString());
                vHolder.tvTxt2.setTextColor(Color.rgb(247, 127, 25));

                vHolder.ivRight.setImageResource(R.drawable.right_orange);

            } catch (Exception e) {
                // Any binding error is logged, and the row is still returned in whatever state it
                // had reached.
                Log.e("CouponList getView: " + e.getMessage());
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the row's two text views and arrow image for reuse.
         */
        public class ViewHolder {
            private TextView tvTxt1;
            private TextView tvTxt2;
            private ImageView ivRight;
        }
    }

    // 显示消息
    private Handler myHandler = new Handler() {
        // Handles the fetch thread's arg1 codes on the main thread: 2 shows the wait popup, 0
        // closes it, 1 shows a failure dialog, 3 shows the no-coupon text and 4 shows and fills
        // the list. Other values are ignored.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // 显示等待画面
                case 2:
                    AppSetting.showWaitPopup(CouponListActivity.this, "获取优惠券信息...");
                    break;
                // 关闭等待画面
                case 0:
                    AppSetting.closeWaitPopup();
                    break;
                case 1: // 联网错误
                    // Failure dialog. Tapping the layout or its close icon cancels it and finishes
                    // the activity.
                    View layout = LayoutInflater.from(CouponListActivity.this).inflate(R.layout.alert_popup, null);

                    ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
                    TextView messageText = (TextView) layout.findViewById(R.id.message);
                    ImageView view = (ImageView) layout.findViewById(R.id.imageLogo);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert_dlg.cancel();
                            finish();
                        }
                    });
                    messageText.setText("联网失败,请稍后再试!");

                    imageClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert_dlg.cancel();
                            finish();
                        }
                    });
                    // setContentView is called after show(), once the dialog's window exists, and
                    // replaces its default content with the custom layout.
                    alert_dlg = new AlertDialog.Builder(CouponListActivity.this).create();
                    alert_dlg.show();
                    Window window = alert_dlg.getWindow();
                    window.setContentView(layout);
                    break;
                case 3: // 没有优惠券
                    tvNocoupon.setVisibility(View.VISIBLE);
                    couponList.setVisibility(View.GONE);
                    break;
                case 4: // 正常显示优惠券列表
                    tvNocoupon.setVisibility(View.GONE);
                    couponList.setVisibility(View.VISIBLE);
                    // printView runs only here, after the fetch thread has stored a non-empty
                    // coupons list.
                    printView();
                    break;
                default:
                    break;
            }
        }
    };

    //显示赠送消息
    private Handler giveHandler = new Handler() {
        // Handles the gift thread's codes. Any value other than 2, 0 or 4, including the failure
        // code 1, falls to default and shows the network-failure alert.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // 显示等待画面
                case 2:
                    AppSetting.showWaitPopup(CouponListActivity.this, "赠送优惠券...");
                    break;
                // 关闭等待画面
                case 0:
                    AppSetting.closeWaitPopup();
                    break;
                // 显示赠送回复信息
                case 4:
                    // A reply equal to "s" counts as success; any other reply shows the failure
                    // alert.
                    if(ret.equals("s")){
                        //赠送成功事件
                        MobclickAgent.onEvent(CouponListActivity.this, Constants.FUNC_COUPONGIVED);
                        //获取优惠券数量，并设置优惠券数量
                        int number=Integer.parseInt(CouponObj.getInstance().getNumber()) - 1;
                        CouponObj.getInstance().setNumber(String.valueOf(number));
                        View layout = LayoutInflater.from(CouponListActivity.this).inflate(R.layout.alert_popup, null);
                        ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
                        TextView messageText = (TextView) layout.findViewById(R.id.message);
                        ImageView imageLogo = (ImageView) layout.findViewById(R.id.imageLogo);
                        imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.succeed));
                        messageText.setText("赠送成功");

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
                        alert_dlg = new AlertDialog.Builder(CouponListActivity.this).create();
                        alert_dlg.show();
                        Window window = alert_dlg.getWindow();
                        window.setContentView(layout);

                        //赠送成功后重新打开优惠券列表
                        Intent intent = new Intent(CouponListActivity.this, CouponListActivity.class);
                        // Starts a new list screen so that the updated counts are fetched again;
                        // this instance finishes when the success dialog is tapped.
                        startActivity(intent);
                    }else {
                        AppSetting.showAlertPopup(CouponListActivity.this,
                                "赠送失败", true, true, true);
                    }
                    break;
                default:
                    // Reached for code 1 and any other unhandled code.
                    AppSetting.showAlertPopup(CouponListActivity.this,
                            "联网失败,请稍后再试", true, true, true);
                    break;
            }
        }
    };
}
