/*
 * Builds the request URLs for the client's server API, fetches them with a blocking HTTP GET, and
 * turns the JSON replies into app objects. The usual path is that a builder such as logon or
 * orderlist returns a URL string, getUrlContent fetches it with optional gzip decoding, and a
 * matching parse method, isUrlContent or parseBack then reads the text. Many builders read state
 * from TerminalInfoObj, ClientOperationObj, OrderInfo, CouponObj and LogonInfoObj, so those
 * objects must be filled before the call, and logon and confirm also write placeholder values back
 * into them. Several parsers write into instances obtained from AccountInfo, OrderInfo,
 * ShakeStoryInfo, CustomerInfo and DriverBaseInfo, while the list parsers return new objects or
 * null. The remaining methods check remote version text files, format the current time and
 * reverse-geocode a location.
 */
package com.solralor.user_client.utils;

import android.location.Location;
import android.net.Uri;
import android.text.format.Time;

import com.solralor.user_client.coupon.CouponObj;
import com.solralor.user_client.customer.AccountInfo;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.db.ClientOperationObj;
import com.solralor.user_client.db.CommentsInfo;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.db.TerminalInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.mydriver.DriverBaseInfo;
import com.solralor.user_client.mydriver.ShakeStoryInfo;
import com.solralor.user_client.order.OrderInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类表示Http URL配置信息
 */
public class UrlConfig
{
    /**
     * 服务端的网站
     */
    static String site = "www.service-host.example";

    /**
     * Both timeouts are in milliseconds, as HttpConnectionParams expects, so 10 * 1000 gives ten
     * seconds. getHttpClient applies them to each client it builds, but getAddress creates its own
     * client without them.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟

    private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

    /**
     * 定义客户端日志上报的URL
     */
    public static String logurl()
    {
        // Only a URL string is returned and no request is made here; the trailing slash is part of
        // the path.
        return "http://" + site + "/client/logurl/";
    }

    /**
     * 更新登录信息到服务器端的URL
     */
    public static String logon(String mobile, String password)
    {
        // The password goes into the path as its MD5 hash from md5Interface, not as the plain
        // text, and the hash is trimmed before use.
        String pwd = md5Interface.MD5(password);

        // Each of these checks writes back into the TerminalInfoObj and ClientOperationObj
        // instances, so a field that was exactly the empty string stays "未知" for every later
        // reader, not just for this URL. A null field does not match "".equals and would appear as
        // the text "null" in the path. The OS type is not checked.
        if ("".equals(TerminalInfoObj.getInstance().getMac_id()))
        {
            TerminalInfoObj.getInstance().setMac_id("未知");
        }
        if ("".equals(TerminalInfoObj.getInstance().getOs_version()))
        {
            TerminalInfoObj.getInstance().setOs_version("未知");
        }
        if ("".equals(TerminalInfoObj.getInstance().getType()))
        {
            TerminalInfoObj.getInstance().setType("未知");
        }
        if ("".equals(ClientOperationObj.getInstance().getNet_mode()))
        {
            ClientOperationObj.getInstance().setNet_mode("未知");
        }
        if ("".equals(ClientOperationObj.getInstance().getChannel()))
        {
            ClientOperationObj.getInstance().setChannel("未知");
        }

        // The segment order is mobile, password hash, device id, network mode, OS type, OS
        // version, device type and channel. Changing this order changes the URL the server
        // receives.
        return "https://" + site + "/client/logon/" + mobile.trim() + "/" + pwd.trim() + "/" + TerminalInfoObj.getInstance().getMac_id() + "/"
                + ClientOperationObj.getInstance().getNet_mode() + "/" + TerminalInfoObj.getInstance().getOs_type() + "/"
                + TerminalInfoObj.getInstance().getOs_version() + "/" + TerminalInfoObj.getInstance().getType() + "/" + ClientOperationObj.getInstance().getChannel();
    }

    /**
     * 检查该手机号码是否已注册
     */
    public static String check(String mobile, String optype)
    {
        return "http://" + site + "/client/check/" + mobile.trim() + "/" + optype.trim();
    }

    /**
     * 确认注册用户
     */
    public static String confirm(String mobile, String authcode, String password, String confirmpassword, String optype)
    {
        // The password and its confirmation are hashed separately. No equality check happens here;
        // both hashes are sent.
        String pwd = md5Interface.MD5(password);
        String confirmpwd = md5Interface.MD5(confirmpassword);

        // This uses the same placeholder normalisation as logon and changes the same terminal and
        // operation objects.
        if ("".equals(TerminalInfoObj.getInstance().getMac_id()))
        {
            TerminalInfoObj.getInstance().setMac_id("未知");
        }
        if ("".equals(TerminalInfoObj.getInstance().getOs_version()))
        {
            TerminalInfoObj.getInstance().setOs_version("未知");
        }
        if ("".equals(TerminalInfoObj.getInstance().getType()))
        {
            TerminalInfoObj.getInstance().setType("未知");
        }
        if ("".equals(ClientOperationObj.getInstance().getNet_mode()))
        {
            ClientOperationObj.getInstance().setNet_mode("未知");
        }
        if ("".equals(ClientOperationObj.getInstance().getChannel()))
        {
            ClientOperationObj.getInstance().setChannel("未知");
        }

        // Unlike logon, the auth code comes first and the mobile sits after both hashes: authcode,
        // pwd, confirmpwd, mobile, optype, then the same six device fields as logon.
        return "https://" + site + "/client/confirm/" + authcode.trim() + "/" + pwd.trim() + "/" + confirmpwd.trim() + "/" + mobile.trim() + "/" + optype.trim()
                + "/" + TerminalInfoObj.getInstance().getMac_id() + "/" + ClientOperationObj.getInstance().getNet_mode() + "/"
                + TerminalInfoObj.getInstance().getOs_type() + "/" + TerminalInfoObj.getInstance().getOs_version() + "/"
                + TerminalInfoObj.getInstance().getType() + "/" + ClientOperationObj.getInstance().getChannel();
    }

    /**
     * 获取授权码
     */
    public static String getAuthcode(String mobile)
    {
        return "http://" + site + "/client/getAuthcode/" + mobile.trim();
    }

    /**
     * 获取优惠券
     */
    public static String getCoupon(String mobile)
    {
        return "http://" + site + "/client/getCoupon/" + mobile.trim();
    }

    /**
     * 赠送优惠券
     */
    public static String giveCoupon(String mobile, String recvmobile)
    {
        // The coupon id comes from CouponObj.getInstance(), so the coupon to give must be stored
        // there before this call. A null id there would throw on trim.
        return "http://" + site + "/client/giveCoupon/" + mobile.trim() + "/" + recvmobile.trim() + "/" + CouponObj.getInstance().getCouponid().trim();
    }

    /**
     * 提交订单
     */
    public static String commitOrder(String mobile)
    {
        // Reads the order built through OrderInfo.getInstanceNewOrder(), which must be filled
        // first. Start time, start address and number are inserted as they are. End address,
        // contact mobile, contact name and coupon fall back to "无" when null or empty, which keeps
        // those four segments from being blank. Example: with no end address and no coupon, the
        // path is .../starttime/startaddr/number/无/contactmobile/contactname/无/mobile.
        return "http://" + site + "/client/commitorder/" + OrderInfo.getInstanceNewOrder().getStarttime() + "/" + OrderInfo.getInstanceNewOrder().getStartaddr() + "/"
                + OrderInfo.getInstanceNewOrder().getNumber() + "/"
                + ((OrderInfo.getInstanceNewOrder().getEndaddr() != null && !OrderInfo.getInstanceNewOrder().getEndaddr().equals("")) ? OrderInfo.getInstanceNewOrder().getEndaddr() : "无") + "/"
                + ((OrderInfo.getInstanceNewOrder().getContactmobile() != null && !OrderInfo.getInstanceNewOrder().getContactmobile().equals("")) ? OrderInfo.getInstanceNewOrder().getContactmobile() : "无") + "/"
                + ((OrderInfo.getInstanceNewOrder().getContactname() != null && !OrderInfo.getInstanceNewOrder().getContactname().equals("")) ? OrderInfo.getInstanceNewOrder().getContactname() : "无") + "/"
                + ((OrderInfo.getInstanceNewOrder().getCoupon() != null && !OrderInfo.getInstanceNewOrder().getCoupon().equals("")) ? OrderInfo.getInstanceNewOrder().getCoupon() : "无") + "/"+ mobile.trim();
    }

    /**
     * 订单列表
     */
    public static String orderlist(String mobile, String starttime, String orderids)
    {
        String url;
        // starttime must not be null, because equals is called on it, and an empty value drops
        // that segment entirely. orderids is appended only when non-null. For mobile "m",
        // starttime "t" and orderids "a", the path ends /orderlist/m/t/a; with starttime "" it
        // ends /orderlist/m/a.
        if (!starttime.equals(""))
        {
            url = "http://" + site + "/client/orderlist/" + mobile.trim() + "/" + starttime;
        }
        else
        {
            url = "http://" + site + "/client/orderlist/" + mobile.trim();
        }

        if (orderids != null)
        {
            url += "/" + orderids;
        }

        return url;
    }

    /**
     * 接单中
     */
    public static String ordering(String mobile)
    {
        return "http://" + site + "/client/ordering/" + mobile.trim();
    }

    /**
     * 订单详情
     */
    public static String orderDetail()
    {
        // Takes the order id from OrderInfo.getInstance(), which must hold a non-null id before
        // the call because trim is applied to it.
        return "http://" + site + "/client/orderdetail/" + OrderInfo.getInstance().getOrderid().trim();
    }

    /**
     * 获取代驾定位信息
     */
    public static String positionDriver(String mobile)
    {
        return "http://" + site + "/client/positionDriver/" + mobile.trim();
    }

    /**
     * 读取代驾喜乐故事
     */
    public static String shake(String mobile, String number)
    {
        return "http://" + site + "/client/shake/" + mobile.trim() + "/" + number.trim();
    }

    /**
     * 保存公务员短信中心号
     */
    public static String setMessagenumber(String mobile, String messagenumber)
    {
        return "http://" + site + "/client/setMessagenumber/" + mobile.trim() + "/" + messagenumber.trim();
    }

    /**
     * 获取公务员短信中心号
     */
    public static String getMessagenumber(String mobile)
    {
        return "http://" + site + "/client/getMessagenumber/" + mobile.trim();
    }

    /**
     * 保存查询代驾吧电话
     */
    public static String setDrunknumber(String mobile, String drunknumber1, String drunknumber2)
    {
        // An empty number is replaced with "s" so the path still has two non-empty segments after
        // the mobile. Without this, an empty value would leave an empty "//" segment.
        if (drunknumber1.equals(""))
        {
            drunknumber1 = "s";
        }
        if (drunknumber2.equals(""))
        {
            drunknumber2 = "s";
        }
        return "http://" + site + "/client/setDrunknumber/" + mobile.trim() + "/" + drunknumber1.trim() + "/" + drunknumber2.trim();
    }

    /**
     * 获取查询代驾吧电话
     */
    public static String getDrunknumber(String mobile)
    {
        return "http://" + site + "/client/getDrunknumber/" + mobile.trim();
    }

    /**
     * 从服务器获取联系方式
     */
    public static String getContact(String mobile)
    {
        return "http://" + site + "/client/contact/" + mobile.trim();
    }

    /**
     * 反馈意见
     */
    public static String feedback(String mobile, String feedback)
    {
        // The feedback text is trimmed and then percent-encoded with Uri.encode, so spaces and
        // slashes in free text stay inside one segment. The mobile is only trimmed.
        return "http://" + site + "/client/feedback/" + mobile.trim() + "/" + Uri.encode(feedback.trim());
    }

    /**
     * 修改密码
     */
    public static String changepwd(String oldpwd, String newpwd)
    {
        // Both the old and the new password are sent as MD5 hashes over https. The mobile comes
        // from LogonInfoObj, so that object must already hold it.
        String oldMd5 = md5Interface.MD5(oldpwd);
        String newMd5 = md5Interface.MD5(newpwd);
        return "https://" + site + "/client/changepwd/" + LogonInfoObj.getInstance().getMobile() + "/" + oldMd5.trim() + "/" + newMd5.trim();
    }

    /**
     * 获取我的账户
     */
    public static String getAccount(String mobile)
    {
        // The path uses the mobile stored in LogonInfoObj.
        return "http://" + site + "/client/getaccount/" + LogonInfoObj.getInstance().getMobile();
    }

    /**
     * 获取代驾信息
     */
    public static String getDriver()
    {
        // The order id is read from OrderInfo.getInstance() without trimming, so it must be set
        // there before this call.
        return "http://" + site + "/client/getdriver/" + OrderInfo.getInstance().getOrderid();
    }

    /**
     * 获取评价信息
     */
    public static String getComments(String orderid)
    {
        // Like getDriver, the path takes its id from OrderInfo.getInstance().
        return "http://" + site + "/client/getcomments/" + OrderInfo.getInstance().getOrderid();
    }

    /**
     * 评价司机
     */
    public static String commentDriver(String orderid, String driverid, String comments)
    {
        return "http://" + site + "/client/commentdriver//" + orderid.trim() + "/" + driverid.trim() + "/" + comments.trim();
    }

    /**
     * 客户端直接评价服务质量
     */
    public static String commentUser(String mobile,String orderid, String type, String comments)
    {
        // An empty type defaults to "0" and empty comments default to "无", so neither segment is
        // blank. Nothing is trimmed here, and a null argument throws on equals.
        if (type.equals(""))
        {
            type = "0";
        }
        if (comments.equals(""))
        {
            comments = "无";
        }
        return "http://" + site + "/client/commentuser/" + mobile + "/" + orderid + "/" + type + "/" + comments;
    }

    /**
     * 获客户对服务质量评价列表
     */
    public static String CommentsList(String createtime,String createtime_one)
    {
        // Empty bounds become "无", so with both empty the URL ends /commentslist/无/无 instead of
        // having missing segments.
        if (createtime.equals(""))
        {
            createtime = "无";
        }
        
        if (createtime_one.equals(""))
        {
        	createtime_one = "无";
        }
        return "http://" + site + "/client/commentslist/" + createtime+"/"+createtime_one;
    }

    /**
     * 解析司机信息
     */
    public static DriverBaseInfo parseOrderDriver(String res)
    {
        // Returns null when there is no usable reply: a null string, a string under ten
        // characters, a reply whose driver field is empty or JSON null, or any parse error,
        // including a missing key.
        DriverBaseInfo driver = null;
        // Anything shorter than ten characters counts as no data and is not parsed, so a tiny
        // reply such as {} never reaches the JSON parser.
        if (res == null || res.length() < 10)
        {
            return driver;
        }

        try
        {
            Log.v("parseOrderDriver :" + res);
            JSONObject json = new JSONObject(res);
            String driverid = json.getString("driver");
            String drivername = json.getString("drivername");
            String cardno = json.getString("cardno");
            String comment = json.getString("comment");
            String number = json.getString("number");

            // org.json's getString turns a JSON null into the text "null", so each field maps that
            // text back to empty; the count maps to "0" instead.
            if (driverid.equals("null"))
            {
                driverid = "";
            }
            if (drivername.equals("null"))
            {
                drivername = "";
            }
            if (cardno.equals("null"))
            {
                cardno = "";
            }
            if (comment.equals("null"))
            {
                comment = "";
            }
            if (number.equals("null"))
            {
                number = "0";
            }

            // An empty driver id is the only test for whether a driver is assigned; the other
            // fields may be empty.
            if (driverid.equals(""))
            {
                driver = null;
            }
            else
            {
                // Fields are written onto the object that DriverBaseInfo.getInstanceOrder()
                // supplies, not onto a new DriverBaseInfo as parsePositionDriver does.
                driver = DriverBaseInfo.getInstanceOrder();
                driver.setDriverid(driverid);
                driver.setName(drivername);
                driver.setCardno(cardno);
                driver.setComment(comment);
                driver.setNumber(number);
            }

        }
        catch (JSONException e)
        {
            driver = null;
            Log.e("parseOrderDriver error :" + e.toString());
            e.printStackTrace();
        }
        return driver;
    }

    /**
     * 解析客户对服务质量评价列表
     */
    public static List<CommentsInfo> parseCommentsList(String res)
    {
        // Returns null, never an empty list, for a null or empty string, an empty array, a single
        // element whose orderid is empty, or any JSON error. Otherwise it returns one CommentsInfo
        // per array element, in array order.
        List<CommentsInfo> comments = new ArrayList<CommentsInfo>();
        if (res == null || res.equals("") || res.equals(null))
        {
            return null;
        }

        try
        {
            Log.v("parseComments :" + res);
            JSONArray json = new JSONArray(res);
            if (json.length() < 1)
            {// 没数据
                comments = null;
            }
            else
            {
                // Only a lone element is checked for an empty orderid; in arrays of two or more,
                // every element is converted.
                if (json.length() == 1)
                {// 只有一条判断这条有无记录
                    JSONObject jsonObj = json.getJSONObject(0);
                    String id = jsonObj.getString("orderid");
                    if (id.equals(""))
                    {
                        comments = null;
                        return comments;
                    }
                }
                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject jsonObj = json.getJSONObject(i);
                    String id = jsonObj.getString("orderid");
                    String mobile = jsonObj.getString("mobile");
                    String commentstime = jsonObj.getString("commentstime");
                    String comment = jsonObj.getString("comments");
                    // Unlike the order parser, these fields are not mapped from "null", so a JSON
                    // null is stored as the text "null".
                    String type = jsonObj.getString("type");
                    String source = jsonObj.getString("source");

                    CommentsInfo cinfo = new CommentsInfo();
                    cinfo.setComments(comment);
                    cinfo.setCommentstime(commentstime);
                    // The JSON key "type" is stored as the comments type.
                    cinfo.setCommentstype(type);
                    cinfo.setMobile(mobile);
                    cinfo.setOrderid(id);
                    cinfo.setSource(source);

                    comments.add(cinfo);
                }
            }
        }
        catch (JSONException e)
        {
            comments = null;
            Log.e("parseCoupon error :" + e.toString());
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * 解析我的账户信息
     */
    public static void parseAccount(String res)
    {
        // A null reply fills AccountInfo with defaults: no discount, balances of "0.00", an empty
        // point value, and the logged-on mobile from LogonInfoObj.
        if (res == null)
        {
            AccountInfo.getInstance().setDiscount("无折扣");
            AccountInfo.getInstance().setMobile(LogonInfoObj.getInstance().getMobile());
            AccountInfo.getInstance().setRemain_discount("0.00");
            AccountInfo.getInstance().setRemain_gift("0.00");
            AccountInfo.getInstance().setRemain_money("0.00");
            AccountInfo.getInstance().setRemain_point("");
        }
        else
        {
            try
            {
                Log.v("parseAccount :" + res);
                // All five keys are read before anything is stored, so a parse error or missing
                // key leaves AccountInfo exactly as it was. Any exception is caught here, not only
                // JSONException.
                JSONObject json = new JSONObject(res);
                String remain_discount = json.getString("remain_discount");
                String remain_money = json.getString("remain_money");
                String remain_gift = json.getString("remain_gift");
                String remain_point = json.getString("remain_point");
                String discount = json.getString("discount");

                if (remain_discount.equals("null"))
                {
                    remain_discount = "0.00";
                }
                if (remain_money.equals("null"))
                {
                    remain_money = "0.00";
                }
                if (remain_gift.equals("null"))
                {
                    remain_gift = "0.00";
                }
                if (remain_point.equals("null"))
                {
                    remain_point = "";
                }

                // Discount is the only field here where an empty string is also replaced, with
                // "无折扣".
                if (discount.equals("null") || discount.equals(""))
                {
                    discount = "无折扣";
                }

                AccountInfo.getInstance().setDiscount(discount);
                AccountInfo.getInstance().setMobile(LogonInfoObj.getInstance().getMobile());
                AccountInfo.getInstance().setRemain_discount(remain_discount);
                AccountInfo.getInstance().setRemain_gift(remain_gift);
                AccountInfo.getInstance().setRemain_money(remain_money);
                AccountInfo.getInstance().setRemain_point(remain_point);
            }
            catch (Exception e)
            {
                Log.e(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析返回标识
     */
    public static String parseBack(String res)
    {
        // The default "f" is returned for a null reply. It also stays when parsing fails, because
        // ret is assigned only after getString succeeds. Otherwise the raw value of key "r" is
        // returned, whatever it is.
        String ret = "f";
        if (res == null)
        {
            return ret;
        }

        try
        {
            Log.v("parseBack :" + res);
            JSONObject json = new JSONObject(res);
            ret = json.getString("r");
        }
        catch (JSONException e)
        {
            Log.e("parseBack error :" + e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解析优惠券
     */
    public static List<CouponObj> parseCoupon(String res)
    {
        // Follows the same rule as parseCommentsList, null and never an empty list, but checks the
        // key "id" on a lone element.
        List<CouponObj> coupons = new ArrayList<CouponObj>();
        if (res == null || res.equals("") || res.equals(null))
        {
            return null;
        }
        try
        {
            Log.v("parseCoupon :" + res);
            JSONArray json = new JSONArray(res);
            if (json.length() < 1)
            {// 没数据
                coupons = null;
            }
            else
            {
                if (json.length() == 1)
                {// 只有一条判断这条有无记录
                    JSONObject jsonObj = json.getJSONObject(0);
                    String id = jsonObj.getString("id");
                    if (id.equals(""))
                    {
                        coupons = null;
                        return coupons;
                    }
                }

                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject jsonObj = json.getJSONObject(i);
                    String id = jsonObj.getString("id");
                    String type = jsonObj.getString("type");
                    String name = jsonObj.getString("name");
                    String amount = jsonObj.getString("amount");
                    String number = jsonObj.getString("number");
                    String close_date = jsonObj.getString("close_date");
                    // Every date except the exact text "永久有效" gets "前有效" appended. A close date
                    // "D" is stored as "D前有效", while the permanent marker is stored unchanged.
                    if (!close_date.equals("永久有效"))
                    {
                        close_date += "前有效";
                    }
                    CouponObj coupon = new CouponObj();
                    coupon.setAmount(amount);
                    coupon.setClosedate(close_date);
                    coupon.setCouponid(id);
                    coupon.setName(name);
                    coupon.setNumber(number);
                    coupon.setType(type);

                    coupons.add(coupon);
                }
            }
        }
        catch (JSONException e)
        {
            coupons = null;
            Log.e("parseCoupon error :" + e.toString());
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * 解析所有订单
     */
    public static List<OrderInfo> parseOrder(String res)
    {
        // Follows the same null-or-non-empty rule, keyed on orderid. Each element becomes a newly
        // created OrderInfo.
        List<OrderInfo> orders = new ArrayList<OrderInfo>();
        if (res == null || res.equals("") || res.equals(null))
        {
            return null;
        }

        try
        {
            Log.v("parseOrder :" + res);
            JSONArray json = new JSONArray(res);
            if (json.length() < 1)
            {// 没数据
                orders = null;
            }
            else
            {
                if (json.length() == 1)
                {// 只有一条判断这条有无记录
                    JSONObject jsonObj = json.getJSONObject(0);
                    String orderid = jsonObj.getString("orderid");
                    if (orderid.equals(""))
                    {
                        orders = null;
                        return orders;
                    }
                }
                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject jsonObj = json.getJSONObject(i);
                    String orderid = jsonObj.getString("orderid");
                    String starttime = jsonObj.getString("starttime");
                    String startaddr = jsonObj.getString("startaddr");
                    String endaddr = jsonObj.getString("endaddr");
                    String number = jsonObj.getString("number");
                    String contactmobile = jsonObj.getString("contactmobile");
                    String contactname = jsonObj.getString("contactname");
                    String coupon = jsonObj.getString("coupon");
                    String status = jsonObj.getString("status");
                    String createtime = jsonObj.getString("createtime");

                    if (orderid.equals("null"))
                    {
                        orderid = "";
                    }
                    if (starttime.equals("null"))
                    {
                        starttime = "";
                    }
                    if (startaddr.equals("null"))
                    {
                        startaddr = "";
                    }
                    if (endaddr.equals("null"))
                    {
                        endaddr = "";
                    }
                    if (number.equals("null"))
                    {
                        number = "";
                    }
                    if (contactmobile.equals("null"))
                    {
                        contactmobile = "";
                    }
                    if (contactname.equals("null"))
                    {
                        contactname = "";
                    }
                    if (coupon.equals("null"))
                    {
                        coupon = "";
                    }
                    if (status.equals("null"))
                    {
                        status = "";
                    }
                    if (createtime.equals("null"))
                    {
                        createtime = "";
                    }

                    // Status codes become display text: "6" becomes "已取消", "5" becomes "已完成", and
                    // any other value, including the empty string left by a JSON null, becomes
                    // "已受理".
                    if (status.equals("6"))
                    {
                        status = "已取消";
                    }
                    else if (status.equals("5"))
                    {
                        status = "已完成";
                    }
                    else
                    {
                        status = "已受理";
                    }

                    OrderInfo order = new OrderInfo();
                    order.setOrderid(orderid);
                    order.setStarttime(starttime);
                    order.setStartaddr(startaddr);
                    order.setEndaddr(endaddr);
                    order.setNumber(number);
                    order.setContactmobile(contactmobile);
                    order.setContactname(contactname);
                    order.setCoupon(coupon);
                    order.setStatus(status);
                    order.setCreatetime(createtime);
                    // The user mobile comes from LogonInfoObj rather than from the reply, and the
                    // driver id is set to empty for each listed order.
                    order.setUsermobile(LogonInfoObj.getInstance().getMobile());
                    order.setDriverid("");

                    orders.add(order);
                }
            }
        }
        catch (JSONException e)
        {
            orders = null;
            Log.e("parseOrderlist error :" + e.toString());
            e.printStackTrace();
        }

        return orders;
    }

    /**
     * 解析详细订单
     */
    public static void parseOrderDetail(String res)
    {
        // A null reply or one under ten characters is ignored and leaves OrderInfo untouched. The
        // method returns nothing, so its result is visible only through OrderInfo.getInstance().
        if (res == null || res.length() < 10)
        {
            return;
        }

        try
        {
            Log.v("parseOrderDetail :" + res);
            JSONObject json = new JSONObject(res);
            String receivable = json.getString("receivable");
            String account_coupon = json.getString("account_coupon");
            String account_discount = json.getString("account_discount");
            String account_giftcard = json.getString("account_giftcard");
            String account_mywallet = json.getString("account_mywallet");
            String discount = json.getString("discount");
            String received = json.getString("received");
            String account_money = json.getString("account_money");

            // Each amount that is JSON null falls back to "0.00", so the stored amounts are never
            // the word "null".
            if (receivable.equals("null"))
            {
                receivable = "0.00";
            }

            if (account_coupon.equals("null"))
            {
                account_coupon = "0.00";
            }
            if (account_discount.equals("null"))
            {
                account_discount = "0.00";
            }

            if (account_giftcard.equals("null"))
            {
                account_giftcard = "0.00";
            }

            if (account_mywallet.equals("null"))
            {
                account_mywallet = "0.00";
            }

            if (discount.equals("null"))
            {
                discount = "0.00";
            }

            if (received.equals("null"))
            {
                received = "0.00";
            }

            if (account_money.equals("null"))
            {
                account_money = "0.00";
            }

            // Writes onto the object from OrderInfo.getInstance(), which orderDetail and getDriver
            // also read their order id from. Only the money fields are set here; the order id is
            // not touched.
            OrderInfo order = OrderInfo.getInstance();
            order.setReceivable(receivable);
            order.setAccount_coupon(account_coupon);
            order.setAccount_discount(account_discount);
            order.setAccount_giftcard(account_giftcard);
            order.setAccount_mywallet(account_mywallet);
            order.setDiscount(discount);
            order.setReceived(received);
            order.setAccount_money(account_money);
        }
        catch (JSONException e)
        {
            Log.e("parseOrderDetail error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 解析司机定位
     */
    public static List<DriverBaseInfo> parsePositionDriver(String res)
    {
        // Returns null for no data, for any JSON error, and when the array holds exactly one
        // element whose driver is empty or JSON null. Otherwise it returns a new DriverBaseInfo
        // per element.
        List<DriverBaseInfo> drivers = new ArrayList<DriverBaseInfo>();
        if (res == null || res.equals("") || res.equals(null))
        {
            return null;
        }

        try
        {
            Log.v("parsePositionDriver :" + res);
            JSONArray json = new JSONArray(res);
            if (json.length() < 1)
            {// 没数据
                drivers = null;
            }
            else
            {
                if (json.length() == 1)
                {// 接单中还没匹配到司机
                    JSONObject jsonObj = json.getJSONObject(0);
                    String driverName = jsonObj.getString("driver");
                    if (driverName == null || driverName.equals("null") || driverName.equals(""))
                    {
                        drivers = null;
                        return drivers;
                    }
                }

                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject jsonObj = json.getJSONObject(i);
                    String driverName = jsonObj.getString("driver");
                    String driverMobile = jsonObj.getString("mobile");
                    // geo is kept as the raw string from the reply; no coordinates are parsed
                    // here, and none of these fields are mapped from "null".
                    String driverGeo = jsonObj.getString("geo");
                    String driverStatus = jsonObj.getString("status");
                    String driverLeader = jsonObj.getString("leader");

                    DriverBaseInfo driver = new DriverBaseInfo();
                    driver.setGeo(driverGeo);
                    driver.setMobile(driverMobile);
                    driver.setName(driverName);
                    driver.setStatus(driverStatus);
                    driver.setLeader(driverLeader);

                    drivers.add(driver);
                }
            }
        }
        catch (JSONException e)
        {
            drivers = null;
            Log.e("parsePositionDriver error :" + e.toString());
            e.printStackTrace();
        }

        return drivers;
    }

    /**
     * 解析喜乐故事信息
     */
    public static void parseShake(String res)
    {
        // Replies under ten characters are skipped, which leaves the previous story in
        // ShakeStoryInfo.
        if (res == null || res.length() < 10)
        {
            return;
        }

        try
        {
            Log.v("parseShake :" + res);
            JSONObject json = new JSONObject(res);

            ShakeStoryInfo ss = ShakeStoryInfo.getInstance();
            // The story is stored before "answer" is read, so a reply missing "answer" updates the
            // description but keeps the old answer.
            ss.setDescription(json.getString("story"));
            ss.setAnswer(json.getString("answer"));

        }
        catch (JSONException e)
        {
            Log.e("parseShake error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 解析contact信息
     */
    public static void parseContact(String res)
    {
        // Unlike parseShake, only null is rejected up front. An empty or short string goes to the
        // JSON parser, which fails and logs the error.
        if (res == null)
        {
            return;
        }
        try
        {
            Log.v("parseContact :" + res);
            JSONObject json = new JSONObject(res);

            CustomerInfo ci = CustomerInfo.getInstance();
            // The three setters run in sequence, so if a later key is missing, the earlier values
            // are already updated in CustomerInfo. The JSON key "number" feeds the message number.
            ci.setMessagenumber(json.getString("number"));
            ci.setDrunknumber1(json.getString("drunknumber1"));
            ci.setDrunknumber2(json.getString("drunknumber2"));

        }
        catch (JSONException e)
        {
            Log.e("parseContact error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 从URL获取数据
     * 
     * @return 返回null无网络连接
     */
    public static String getUrlContent(String url)
    {
        // Every space is removed from the URL, including spaces inside path values such as
        // addresses, and gzip is always requested.
        url = url.replaceAll(" ", "");
        return getUrlContent(url, true);
    }

    /**
     * URL返回是否成功
     */
    public static boolean isUrlContent(String url)
    {
        // Calls the two-argument getUrlContent directly, so spaces are not stripped here. Returns
        // true only when the reply parses as JSON whose "r" is "s". A null, empty or one-character
        // reply, a parse error or any other "r" gives false.
        boolean bRet = false;
        String ret = getUrlContent(url, true);
        if (ret == null || "".equals(ret) || ret.length() < 2)
        {
            return bRet;
        }

        try
        {
            JSONObject json = new JSONObject(ret);
            String res = json.getString("r");
            if (res.equals("s"))
            {
                bRet = true;
            }
            else
            {
                bRet = false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    /**
     * 得到HttpClient
     */
    public static HttpClient getHttpClient()
    {
        // A new DefaultHttpClient with ten-second connect and read timeouts is built on each call.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);

        return client;
    }

    /**
     * Performs a blocking GET and returns the body as text. It returns null when there is no
     * entity, when reading fails, or when execute throws. The status code is not checked, so any
     * body that comes back is returned.
     */
    public static String getUrlContent(String url, boolean gzipped)
    {
        HttpClient httpclient = getHttpClient();

        HttpGet httpget = new HttpGet(url);
        // This only asks for gzip. The reply is decompressed below only when its Content-Encoding
        // contains "gzip", so an uncompressed reply is still read as plain text.
        if (gzipped)
        {
            httpget.addHeader("Accept-Encoding", "gzip");
        }
        try
        {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            // A response without an entity falls through to the final return null.
            if (entity != null)
            {
                InputStream instream = entity.getContent();
                BufferedReader reader;
                if (gzipped && entity.getContentEncoding() != null && entity.getContentEncoding().getValue().contains("gzip"))
                {
                    GZIPInputStream gzipInstream = new GZIPInputStream(instream);
                    reader = new BufferedReader(new InputStreamReader(gzipInstream));
                }
                else
                {
                    // An InputStreamReader given no charset decodes with the platform default.
                    reader = new BufferedReader(new InputStreamReader(instream));
                }
                StringBuilder sb = new StringBuilder();
                try
                {
                    String line;
                    // readLine drops each line ending and the loop adds "\n" back, so the text
                    // always ends with a newline and contains no "\r". That is why callers such as
                    // checkUpdate trim the text and split it on "\n".
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
                finally
                {
                    try
                    {
                        // Closing the entity stream in finally runs on both the success path and
                        // the IOException path.
                        instream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 得到当前时间
     * 
     * @return yyyy年MM月dd日 HH时mm分
     */
    public static String now()
    {
        // Time is created for the fixed zone Asia/Hong_Kong, so the result follows that zone's
        // clock whatever the device setting. The strftime-style fields give a zero-padded month,
        // day, 24-hour hour and minute.
        Time localTime = new Time("Asia/Hong_Kong");
        localTime.setToNow();
        return localTime.format("%Y年%m月%d日 %H时%M分");
    }

    /**
     * 得到当前日期
     * 
     * @return yyyy年MM月dd日
     */
    public static String nowdate()
    {
        // Uses the same fixed zone as now() and formats the date part only.
        Time localTime = new Time("Asia/Hong_Kong");
        localTime.setToNow();
        return localTime.format("%Y年%m月%d日");
    }

    /**
     * 得到当前时间
     * 
     * @return HH时mm分
     */
    public static String nowtime()
    {
        // Uses the same fixed zone and formats only the hour and minute, on a 24-hour clock.
        Time localTime = new Time("Asia/Hong_Kong");
        localTime.setToNow();
        return localTime.format("%H时%M分");
    }

    /**
     * 检查更新
     * 
     * @return 0无更新 1有更新 非强制 2有更新 强制
     */
    public static int checkUpdate()
    {
        try
        {
            int ret;
            // The first line of version.txt holds the remote version, and an optional second line
            // decides whether the result is 2. Lines after the second are ignored.
            String result = getUrlContent("http://www.service-host.example/android/client/version.txt", true);
            if (result == null)
            {
                ret = 0;
            }
            else
            {
                result = result.trim();
                String[] ver = new String[0];
                if (result != null)
                {
                    // After trim, splitting on "\n" gives one entry per line. An empty body gives
                    // a single empty entry; Integer.parseInt("") then throws, and the method
                    // returns 0.
                    ver = result.split("\n");
                }

                ret = 0;
                for (int i = 0; i < ver.length; i++)
                {
                    if (i == 0)
                    {
                        // Compares the dot-separated parts as integers against the built-in
                        // "1.9.0", padding the shorter side with 0. Example: for remote "1.10",
                        // k=0 gives 1 = 1, then k=1 gives 10 > 9, so cmp is 1 and an update is
                        // reported. Remote "1.9" pads to 1.9.0, cmp stays 0, and 0 is returned. A
                        // non-numeric part throws NumberFormatException, which is caught below and
                        // gives 0.
                        String[] newVer = ver[0].trim().split("\\."), curVer = "1.9.0".split("\\.");
                        int cmp = 0;
                        for (int k = 0; cmp == 0 && k < Math.max(newVer.length, curVer.length); k++)
                        {
                            cmp = Integer.compare(k < newVer.length ? Integer.parseInt(newVer[k]) : 0, k < curVer.length ? Integer.parseInt(curVer[k]) : 0);
                        }
                        if (cmp <= 0)
                        {
                            // Returning here skips the second line, so "force" matters only when
                            // the remote version is newer.
                            return 0;
                        }
                        else
                        {
                            ret = 1;
                        }
                    }
                    else
                    {
                        if (i == 1)
                        {
                            // The second line must equal "force" exactly to give 2; any other text
                            // keeps 1.
                            if (ver[1].equals("force"))
                            {
                                ret = 2;
                            }
                        }
                    }
                }
            }

            return ret;
        }
        catch (Exception e)
        {
            // Any failure, including a bad number, ends at the final return 0.
            Log.e("checkUpdate error :" + e.toString());
        }

        return 0;
    }

    /**
     * 检查启动页
     * 
     * @return 1大于 否则不大于
     */
    public static int checkBootscreen()
    {
        try
        {
            String result = getUrlContent("http://www.service-host.example/android/client/bootscreen.txt", true);
            if (result != null)
            {
                result = result.trim();
                // This is a string comparison, not a numeric one. Trimmed text that sorts after
                // "0", such as "1", gives 1; "0", an empty body or a failed request gives 0.
                if (result.compareTo("0") > 0)
                {
                    return 1;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("checkBootscreen error :" + e.toString());
        }

        return 0;
    }

    /**
     * 检查价格表
     * 
     * @return 1大于 否则不大于
     */
    public static int checkPriceInfo()
    {
        try
        {
            String result = getUrlContent("http://www.service-host.example/android/client/price.txt", true);
            if (result != null)
            {
                result = result.trim();
                // Compares as text against "1.0": "1.1" gives 1, while "1.0" or "0.9" gives 0.
                if (result.compareTo("1.0") > 0)
                {
                    return 1;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("checkPriceInfo error :" + e.toString());
        }
        return 0;
    }

    /**
     * 检查程序使用帮助信息
     * 
     * @return true 有可更新的 false无可更新的
     */
    public static boolean checkHelpInfo()
    {
        boolean bRet = false;
        try
        {
            String result = getUrlContent("http://www.service-host.example/android/client/help.txt", true);
            if (result == null)
            {
                return bRet;
            }
            result = result.trim();

            // The local help.txt under SolralorUserClient on external storage holds a version
            // string. Its trimmed text is compared as a string with the remote text, and a greater
            // remote value gives true.
            String helppath = SdcardFile.getExternalStoragePath() + "/SolralorUserClient/help.txt";
            File myfile = new File(helppath);

            if (myfile.exists())
            {
                String localVersion = SdcardFile.Read(helppath);
                localVersion = localVersion.trim();
                if (result.compareTo(localVersion) > 0)
                {
                    bRet = true;
                }
                else
                {
                    bRet = false;
                }
            }
            else
            {
                // Without a local file, the remote version must sort after "1.0" to count as
                // newer.
                if (result.compareTo("1.0") > 0)
                {
                    bRet = true;
                }
                else
                {
                    bRet = false;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("checkHelpInfo error :" + e.toString());
        }

        return bRet;
    }

    /**
     * 检查优惠券列表信息
     * 
     * @return true 有可更新的 false无可更新的
     */
    public static boolean checkCouponInfo()
    {
        boolean bRet = false;
        try
        {
            String result = getUrlContent("http://www.service-host.example/android/client/coupon.txt", true);
            if (result == null)
            {
                return bRet;
            }
            result = result.trim();

            String path = SdcardFile.getExternalStoragePath() + "/SolralorUserClient/coupon.txt";
            File myfile = new File(path);

            if (myfile.exists())
            {
                String localVersion = SdcardFile.Read(path);
                localVersion = localVersion.trim();
                if (result.compareTo(localVersion) > 0)
                {
                    bRet = true;
                }
                else
                {
                    bRet = false;
                }
            }
            else
            {
                if (result.compareTo("1.0") > 0)
                {
                    bRet = true;
                }
                else
                {
                    bRet = false;
                }
            }
        }
        catch (Exception e)
        {
            // Unlike checkHelpInfo, any exception here, including a failing local read, makes the
            // method return true.
            bRet = true;
            Log.e("checkCouponInfo error :" + e.toString());
        }

        return bRet;
    }

    /**
     * 通过经纬度获取终端地址
     * 
     * @param location
     *            当前地点坐标
     * @return 地址信息
     */
    public static String getAddress(Location location)
    {
        String resultString = "";
        // location must be non-null, because it is read before the try. The latitude comes before
        // the longitude in the location parameter, joined by a comma.
        String urlString = String.format("http://api.map.baidu.com/geocoder?output=json&location="+location.getLatitude()+","+location.getLongitude()+"&key=YOUR_MAP_API_KEY");
        
        Log.i("URL"+urlString);
        
        // This client is not built through getHttpClient, so the ten-second timeouts do not apply,
        // and the body is read without gzip handling.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlString);
        try
        {
            HttpResponse response = client.execute(get);
            
            HttpEntity entity=response.getEntity();  
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));  
            StringBuffer strBuff = new StringBuffer();     
            String line = null;     
            while ((line = buffReader.readLine()) != null) {  
            	strBuff.append(line);  
            }
            resultString=strBuff.toString();
           
            if(resultString!=null&&resultString.length()>0){
            	JSONObject jsonobject = new JSONObject(resultString);
            	// The Placemark value is parsed again as an array. resultString is cleared first,
            	// so an empty array returns "".
            	JSONArray jsonArray = new JSONArray(jsonobject.get("Placemark").toString());
            	
            	// 取最后一条记录的地址
            	resultString = "";
            	for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject placemark = jsonArray.getJSONObject(i);
					resultString = placemark.getString("address");
				}
            }
            
        }
        catch (Exception e)
        {
            // Any failure, including a missing Placemark key or a network error, yields the empty
            // string rather than null.
            resultString = "";
        }
        finally
        {
            // abort in finally releases the request on both the success and the failure path.
            get.abort();
        }

        return resultString;
    }
    
}
