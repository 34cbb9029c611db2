/*
 * Holds the app's shared integer codes and string function IDs as constants. The int codes fall
 * into separate ranges: 1000s for address search, error and first location, 2000s for route
 * search, 3000 for geocoding and 4000 for the dialog layer. The function IDs form a tree of
 * strings: a module ID such as "m03", then a screen suffix such as "_d002", then one or more
 * four-digit action suffixes, so each child starts with its parent's ID. From FUNC_DRUNKSET on,
 * many IDs are built by adding a suffix to a parent constant; for example FUNC_CHECKUPDATE is
 * FUNC_ABOUT plus "_0001", giving "m07_s003_0006_0001". Because every part is a constant, these
 * results are still constant expressions, and changing FUNC_MORE's value changes every ID derived
 * from it.
 */
package com.solralor.user_client.utils;

/**
 * Every member is a public static final field, so callers read values through the class name and
 * need no instance.
 */
public class Constants
{
    /**
     * 0x3e9 is 1001 in decimal, one above POISEARCH (1000), so it sits in the same thousand as the
     * search code without colliding with it.
     */
    public static final int ERROR = 0x3e9;
    /**
     * 4000 lies outside the 1000 to 3000 values used by the other int codes here, so it cannot
     * equal any of them.
     */
    public static final int DIALOG_LAYER=4000;
    /**
     * 0X3EA is 1002; the uppercase X is the same hex prefix as 0x, which places this code right
     * after ERROR.
     */
    public static final int FIRST_LOCATION=0X3EA;
    /**
     * 百度地图搜索常量
     */
    //地址搜索
    public static final int POISEARCH=1000;
    //路行index
    public static final int ROUTE_START_SEARCH=2000;
    /**
     * Start and end searches use the consecutive codes 2000 and 2001, followed by 2002 for the
     * result code and 2004 for the error code.
     */
    public static final int ROUTE_END_SEARCH=2001;
    public static final int ROUTE_SEARCH_RESULT=2002;
    /**
     * No constant in this class holds 2003, so code matching on these values sees a gap between
     * the result and error codes.
     */
    public static final int ROUTE_SEARCH_ERROR=2004;
    //地址解析
    public static final int GEOCODER_RESULT=3000;
    /**
     * These two are plain words, unlike the FUNC_ IDs below, which all start with "m" and a
     * two-digit module number.
     */
    public static final String DIIDYSTART="main";
    public static final String DIIDYEXIT="exit";

    /**
     * 功能ID
     */
//----------------模块一------------------
    //价格项目
    public static final String FUNC_PRICEITEM="m01";

    //查询价格
    public static final String FUNC_PRICECALL="m01_p001";

//-----------------模块二------------------
    //点评
    public static final String FUNC_COMMENTS="m02";

    //已点评
    public static final String FUNC_COMMENTED="m02_e001";

//-----------------模块三------------------
    //代驾
    public static final String FUNC_DRIVER="m03";

    //选择代驾
    public static final String FUNC_DRIVERCALL="m03_d001";

    //呼叫客户
    public static final String FUNC_DRIVERCALLED="m03_d001_0001";

    //在线代驾
    public static final String FUNC_DRIVERONLINE="m03_d002";

    //下单
    public static final String FUNC_ORDER_COMMIT="m03_d002_0003";

    //增值项目
    public static final String FUNC_ORDER_ADD="m03_d002_0001";

    //优惠券使用
    public static final String FUNC_ORDER_COUPON="m03_d002_0004";

    //优惠券OK
    public static final String FUNC_ORDER_COUPON_OK="m03_d002_0004_0001";
    //优惠券NO
    public static final String FUNC_ORDER_COUPON_NO="m03_d002_0004_0002";

    //消息中心
    public static final String FUNC_ORDER_MESSAGE="m03_d002_0005";

    //费用预览
    public static final String FUNC_ORDER_PRIVIEW="m03_d002_0002";

    //代驾费
    public static final String FUNC_DRIVERFEE="m03_d003";

    //代驾费执行
    public static final String FUNC_DRIVERFEE_EXE="m03_d003_0001";

    //优惠券列表
    public static final String FUNC_COUPON="m05";

//-----------------模块四------------------
    //订单
    public static final String FUNC_ORDER="m04";

    //订单列表
    public static final String FUNC_ORDERLIST="m04_o001";

    //订单呼叫
    public static final String FUNC_ORDERCALL="m04_o001_0001_0001";

    //订单详情
    public static final String FUNC_ORDERDETAIL="m04_o001_0001";

    //订单账单
    public static final String FUNC_ORDERACCOUNT="m04_o001_0001_0002";

    //订单刷新
    public static final String FUNC_ORDERREFRESH="m04_o001_0001_0003";

    //订单点评
    public static final String FUNC_ORDERCOMMENTS="m04_o001_0003";

    //点评OK
    public static final String FUNC_COMMENTS_ONEKEY_OK="m04_o001_0003_0001";
    //点评Good
    public static final String FUNC_COMMENTS_ONEKEY_GEN="m04_o001_0003_0002";
    //点评Bad
    public static final String FUNC_COMMENTS_ONEKEY_BAD="m04_o001_0003_0003";
    //点评com
    public static final String FUNC_COMMENTS_ONEKEY_COM="m04_o001_0003_0004";
    //订单司机
    public static final String FUNC_ORDERDRIVER="m04_o001_0002";

    //订单司机
    public static final String FUNC_ORDERDRIVER_OK="m04_o001_0002_0002";
    //订单司机
    public static final String FUNC_ORDERDRIVER_NO="m04_o001_0002_0001";
    //订单司机
    public static final String FUNC_ORDERDRIVER_CHECK="m04_o001_0002_0003";

//-----------------模块五------------------
    //领取取消
    public static final String FUNC_COUPONGIVE_CANCEL="m05_c001_0001_0003";
    //优惠券领取
    public static final String FUNC_COUPONGIVE="m05_c001_0001";

    /**
     * Module five IDs use two screen prefixes: "_o001" for this list and "_c001" for the coupon
     * pickup entries. The module-five root "m05" is the value of FUNC_COUPON, which is declared in
     * the module three block.
     */
    public static final String FUNC_COUPONLIST="m05_o001";
    //优惠券领取OK
    public static final String FUNC_COUPONGIVED="m05_c001_0001_0001";
    //优惠券广告
    public static final String FUNC_COUPONAD="m05_c001_0002";
    //电话
    public static final String FUNC_COUPONCALL="m05_c001_0001_0002";
//-----------------模块六------------------
    //我的代驾
    public static final String FUNC_MYDRIVER="m06";

    //代驾位置
    public static final String FUNC_MYDRIVER_POS="m06_m001";

    //代驾摇一摇
    public static final String FUNC_MYDRIVER_SHAKE="m06_m002";


//-----------------模块七------------------
    //客户服务
    public static final String FUNC_SERVICE="m07";

    //退单
    public static final String FUNC_DRUNK="m07_s002";

    //退单呼叫1
    public static final String FUNC_DRUNK_CALL1="m07_s002_0001";

  //退单呼叫2
    public static final String FUNC_DRUNK_CALL2="m07_s002_0002";

    //留言
    public static final String FUNC_MESSAGE="m07_s001";

    //留言发送
    public static final String FUNC_MESSAGE_SEND="m07_s001_0001";

    //更多
    public static final String FUNC_MORE="m07_s003";


//客户服务设置


    //退单设置
    public static final String FUNC_DRUNKSET=FUNC_MORE+"_0004";

    //退单设置OK
    public static final String FUNC_DRUNKSETED=FUNC_DRUNKSET+"_0001";

    //留言设置
    public static final String FUNC_MESSAGESET=FUNC_MORE+"_0003";

    //留言设置OK
    public static final String FUNC_MESSAGESETTED=FUNC_MESSAGESET+"_0001";

    //反馈
    public static final String FUNC_FEEDBACK=FUNC_MORE+"_0005";

    //反馈提交
    public static final String FUNC_FEEDBACK_COMMIT=FUNC_FEEDBACK+"_0001";

    //说明指南
    public static final String FUNC_GUIDE=FUNC_MORE+"_0007";

    //常见问题
    public static final String FUNC_HELP=FUNC_MORE+"_0008";

    //常见问题详细
    public static final String FUNC_HELPDETAIL=FUNC_HELP+"_0001";

    //关于
    public static final String FUNC_ABOUT=FUNC_MORE+"_0006";

    //检查版本
    public static final String FUNC_CHECKUPDATE=FUNC_ABOUT+"_0001";

    //用户评论
    public static final String FUNC_MORE_COMMENTS=FUNC_MORE+"_0009";

    //密码修改
    public static final String FUNC_MORE_PWD=FUNC_MORE+"_0002";

    //密码修改OK
    public static final String FUNC_PWD_CHANGED=FUNC_MORE_PWD+"_0001";

    //账户管理
    public static final String FUNC_MORE_ACCOUNT=FUNC_MORE+"_0001";

//-----------------模块八------------------
    //分享
    public static final String FUNC_SHARE="m08";

    //短信分享
    public static final String FUNC_SHARE_MESSAGE=FUNC_SHARE+"_sh01";

    //新浪分享
    public static final String FUNC_SHARE_SINA=FUNC_SHARE+"_sh02";

//-----------------模块九------------------
    //用户
    public static final String FUNC_USER="m09";

    //用户登陆
    public static final String FUNC_LOGON="m09_u002";

    //登陆画面
    public static final String FUNC_LOGON_BTN="m09_u002_0001";
    //登陆成功
    public static final String FUNC_LOGON_SUCCESS="m09_u002_0001_0001";
    //登陆失败
    public static final String FUNC_LOGON_FAILED="m09_u002_0001_0002";

    //注册
    public static final String FUNC_REGISTER="m09_u001";

    //注册手机号
    public static final String FUNC_REGISTER_MOBILE="m09_u001_0001";

    //注册验证码
    public static final String FUNC_REGISTER_AUTH="m09_u001_0002";
  //注册成功
    public static final String FUNC_RIGESTER_SUCCESS="m09_u001_0002_0001";
    //注册失败
    public static final String FUNC_RIGESTER_FAILED="m09_u001_0002_0002";

    //密码找回
    public static final String FUNC_PWD_SEARCH="m09_u003";

    //密码找回手机号
    public static final String FUNC_PWD_MOBILE="m09_u003_0001";

    //密码找回验证码
    public static final String FUNC_PWD_AUTH="m09_u003_0002";

    //密码找回成功
    public static final String FUNC_PWD_SUCCESS="m09_u003_0002_0001";
    //密码找回失败
    public static final String FUNC_PWD_FAILED="m09_u003_0002_0002";
    /**
     * 获取验证码
     */
    public static final String FUNC_GETAUTHCODE="m09_u001_0003";

    //-----------------模块十------------------
    //版本
    public static final String FUNC_VERSION="m10";

    //版本更新
    public static final String FUNC_VER_UPDATE="m10_v001";

    //版本更新OK
    public static final String FUNC_VERUPDATED="m10_v001_0001";

    //版本更新失败
    public static final String FUNC_VERUPDATE_FAILED="m10_v001_0002";
    //取消更新
    public static final String FUNC_VERCANCEL="m10_v002";
}
