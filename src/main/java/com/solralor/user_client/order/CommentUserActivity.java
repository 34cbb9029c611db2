/*
 * Lets a customer rate the current order, either with one of three one-tap buttons or with free
 * text, and sends the rating to the server on a background thread. Each tap sets commentType and
 * calls CommentsUser. CommentsUser builds the request from the logged-in mobile number and the
 * OrderInfo order id, then reports progress to commentHandler through Message.arg1 codes. The
 * handler drives the wait and alert popups. On success it fills the shared CommentsInfo singleton,
 * saves one-tap ratings through DatabaseService and opens CommentsListActivity. The ret field
 * carries the parsed reply from the worker thread to the handler.
 */
package com.solralor.user_client.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solralor.user_client.R;
import com.solralor.user_client.db.CommentsInfo;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.more.CommentsListActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 客户对订单进行点评的Activity
 * 
 * 
 */
public class CommentUserActivity extends Activity {
    
    /**
     * Opened by saveComments and closed in onDestroy; it stays null unless a one-tap rating
     * succeeds.
     */
    private DatabaseService dbs = null;
    private EditText tvComments;
    private Button btnGood;
    private Button btnGeneral;
    private Button btnBad;
    private Button btnCommit;
    private View btn_back;
    private TextView tvTitle;
    private View     btn_next;
    
    /**
     * Parsed server reply, written by the worker thread before it posts arg1 4 and read in the
     * handler's case 4; a null reply takes the error path and never reaches that case.
     */
    private String ret;
    /**
     * Rating code: 1, 2 and 3 for the three one-tap buttons, 0 for free text; case 4 overwrites it
     * with the code carried in the message.
     */
    private String commentType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {// 重写了onCreate()方法
        super.onCreate(savedInstanceState);// 调用了父类的onCreate()方法
        setContentView(R.layout.commentuser);
        MobclickAgent.onEvent(this, Constants.FUNC_ORDERCOMMENTS);
        btn_back = findViewById(R.id.top_back);
        tvTitle = (TextView)findViewById(R.id.top_content);
        btn_next = findViewById(R.id.top_next);
        tvTitle.setText("用户点评");
        // Only the back button of the shared title bar is used here, so the next button is hidden.
        btn_next.setVisibility(View.GONE);
        
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommentUserActivity.this.finish();
            }
        });
        btnGood = (Button) findViewById(R.id.buttonGood);
        btnGeneral = (Button) findViewById(R.id.buttonGeneral);
        btnBad = (Button) findViewById(R.id.buttonBad);
        tvComments = (EditText) findViewById(R.id.editTextComments);
        btnCommit = (Button) findViewById(R.id.buttonCommentsUser);
        
        btnGood.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(CommentUserActivity.this,
                        Constants.FUNC_COMMENTS_ONEKEY_OK);
                // One-tap ratings send an empty comment; the handler supplies the preset text once
                // the reply is s.
                commentType = "1";
                CommentsUser(commentType, "");
            }
            
        });
        btnGeneral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(CommentUserActivity.this,
                        Constants.FUNC_COMMENTS_ONEKEY_GEN);
                commentType = "2";
                CommentsUser(commentType, "");
            }
            
        });
        btnBad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(CommentUserActivity.this,
                        Constants.FUNC_COMMENTS_ONEKEY_BAD);
                commentType = "3";
                CommentsUser(commentType, "");
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(CommentUserActivity.this,
                        Constants.FUNC_COMMENTS_ONEKEY_COM);
                String c = tvComments.getText().toString();
                // Only an exactly empty field is rejected, with an alert and no request; text made
                // only of spaces is sent as is.
                if (c.equals("")) {
                    AppSetting.showAlertPopup(CommentUserActivity.this,
                            "请输入点评信息！", true, true, true);
                }
                else {
                    // Code 0 sends the typed text and lands in the handler's final else branch.
                    commentType = "0";
                    CommentsUser(commentType, c);
                }
            }
            
        });
    }
    
    /**
     * Runs the request off the main thread and reaches the UI only by messages: arg1 2 first opens
     * the wait popup, then every outcome sends arg1 0 to close it, followed by either 1 (error
     * alert) or 4 (result). Both messages go from one thread to one handler, so the close is
     * handled before the alert or the result.
     */
    private void CommentsUser(final String type, final String comments) {
        
        new Thread(new Runnable() {
            public void run() {
                Message msgStart = new Message();
                msgStart.arg1 = 2;
                commentHandler.sendMessage(msgStart);
                
                try {
                    // The URL takes the mobile number from LogonInfoObj and the order id from
                    // OrderInfo, so both singletons must be filled before this screen is used.
                    String url = UrlConfig.commentUser(LogonInfoObj
                            .getInstance().getMobile(), OrderInfo.getInstance()
                            .getOrderid(), type, comments);
                    String res = UrlConfig.getUrlContent(url);
                    // A null body and a null parse result end in the same close-then-alert pair as
                    // an exception.
                    if (res != null) {
                        ret = UrlConfig.parseBack(res);
                        if (ret == null) {
                            Message msgClose = new Message();
                            msgClose.arg1 = 0;
                            commentHandler.sendMessage(msgClose);
                            
                            Message msgNetErr = new Message();
                            msgNetErr.arg1 = 1;
                            commentHandler.sendMessage(msgNetErr);
                        }
                        else {
                            Message msgClose = new Message();
                            msgClose.arg1 = 0;
                            commentHandler.sendMessage(msgClose);
                            
                            Message msgView = new Message();
                            msgView.arg1 = 4;
                            // The type travels with the reply, so the handler sees the value this
                            // request used.
                            msgView.obj = type;
                            commentHandler.sendMessage(msgView);
                        }
                    }
                    else {
                        Message msgClose = new Message();
                        msgClose.arg1 = 0;
                        commentHandler.sendMessage(msgClose);
                        
                        Message msgNetErr = new Message();
                        msgNetErr.arg1 = 1;
                        commentHandler.sendMessage(msgNetErr);
                    }
                }
                catch (Exception e) {
                    Log.e(e.getMessage());
                    
                    Message msgClose = new Message();
                    msgClose.arg1 = 0;
                    commentHandler.sendMessage(msgClose);
                    
                    Message msgErr = new Message();
                    msgErr.arg1 = 1;
                    commentHandler.sendMessage(msgErr);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views and popups.
     */
    private Handler commentHandler = new Handler() {// 创建Handler子类对象，它能把消息发送到
                                                    // Looper消息队列中，也能处理Looper对应的MessageQueue中取出来的消息。(重写其handleMessage方法)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 0:// 关闭等待面板
                AppSetting.closeWaitPopup();
                break;
            
            case 1:// 网络出错
                AppSetting.showAlertPopup(CommentUserActivity.this,
                        "联网失败,不能进点评，请稍后再试！", true, true, true);
                break;
            
            case 2:// 显示等待面板
                AppSetting.showWaitPopup(CommentUserActivity.this, "用户点评...");
                break;
            
            case 4: // 处理点评结果
                // The type this reply answers, not that of a later tap.
                commentType = (String) msg.obj;
                // Only three replies are acted on: f and commented show alerts, and s records the
                // rating; any other value shows nothing, since the wait popup is already closed.
                if (ret.equals("f")) {
                    AppSetting.showAlertPopup(CommentUserActivity.this, "点评失败",
                            true, true, true);
                }
                else if (ret.equals("commented")) {
                    AppSetting.showAlertPopup(CommentUserActivity.this,
                            "已经点评过了！", true, true, true);
                }
                else if (ret.equals("s")) {
                    // 获取点评内容
                    CommentsInfo.getInstance().setMobile(
                            LogonInfoObj.getInstance().getMobile());
                    CommentsInfo.getInstance().setOrderid(
                            OrderInfo.getInstance().getOrderid());
                    String comsrc;
                    // Each one-tap code has a preset text. For example, a reply of s to a tap on
                    // btnGood (code 1) stores the first text, saves with type 1 and opens the list
                    // with src onekey.
                    if (commentType.equals("1")) {
                        CommentsInfo.getInstance().setComments("服务真好哦~");
                        saveComments(commentType);
                        comsrc = "onekey";
                    }
                    else if (commentType.equals("2")) {
                        CommentsInfo.getInstance().setComments("一般般，要加油呀~");
                        saveComments(commentType);
                        comsrc = "onekey";
                    }
                    else if (commentType.equals("3")) {
                        CommentsInfo.getInstance().setComments("不太好，努力吧");
                        saveComments(commentType);
                        comsrc = "onekey";
                        
                    }
                    else {
                        // Free text is read again from the field when the reply arrives. It is
                        // stored in CommentsInfo only, with no saveComments call, and the list
                        // opens with src commit.
                        CommentsInfo.getInstance().setComments(
                                tvComments.getText().toString());
                        comsrc = "commit";
                    }
                    
                    Intent intent = new Intent(CommentUserActivity.this,
                            CommentsListActivity.class);
                    Bundle bundle = new Bundle();
                    // The list screen receives where the rating came from and its code as extras.
                    bundle.putSerializable("src", comsrc);
                    bundle.putSerializable("type", commentType);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            
            default:
                AppSetting.showWaitPopup(CommentUserActivity.this, "没有更新！");
                break;
            }
        }
        
        // Stamps CommentsInfo with the local time, the type and source 3, then calls
        // saveCustomerComments on a new DatabaseService. Errors are only logged, so the list
        // screen still opens afterwards.
        private void saveComments(String type) {
            try {
                // 获取当前的时间
                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                
                CommentsInfo.getInstance().setCommentstime(date);
                CommentsInfo.getInstance().setCommentstype(type);
                CommentsInfo.getInstance().setSource("3");
                
                // Each save closes the previous instance before replacing dbs; onDestroy closes
                // the last one.
                if (dbs != null) dbs.close();
                dbs = new DatabaseService(CommentUserActivity.this);
                dbs.saveCustomerComments();
            }
            catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Closes the last service opened by saveComments, if there is one.
        if (dbs != null) dbs.close();
    }
    
}
