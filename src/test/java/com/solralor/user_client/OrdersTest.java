/*
 * Tests ordering: filling the order screen, the preview, the server's reply and the SMS fallback,
 * the order list's sync with the server and its local table, an order's detail rows for
 * settlement, driver rating and comments, and reading comments. Orders are placed and changed
 * directly on the server through Steps.server, then the app is driven through its screens. Static
 * helpers answer the dialogs it opens (type, pick, when), find rows by order id and wait for lists
 * filled asynchronously. State a screen reads when it starts, such as SysConfig.couponList or
 * OrderInfo, is written before that screen is built.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.more.CommentsListActivity;
import com.solralor.user_client.order.AddContactActivity;
import com.solralor.user_client.order.CommentDriverActivity;
import com.solralor.user_client.order.CommentUserActivity;
import com.solralor.user_client.order.OrderAccountsActivity;
import com.solralor.user_client.order.OrderDetailActivity;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.order.OrderListActivity;
import com.solralor.user_client.order.OrderAddActivity;
import com.solralor.user_client.order.OrderPreviewActivity;
import com.solralor.user_client.order.StartAddressActivity;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		Steps.reset();
	}

	static String enc(String s) {
		try {
			// UTF-8 URL encoding for path and query values; the checked exception becomes an
			// AssertionError so helpers need no throws clause.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Types into the latest input dialog and confirms it. */
	static void type(String s) {
		AlertDialog d = alert();
		((EditText) shadowOf(d).getView()).setText(s);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
	}

	/** Picks item i of the latest list dialog and confirms it. */
	static void pick(int... items) {
		AlertDialog d = alert();
		// Items are clicked in the given order, so pick(0, 1) ticks the first two entries of a
		// multi-choice list before confirming.
		for (int i : items) {
			shadowOf(d).clickOnItem(i);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
	}

	/** Sets the start date and time in the two picker dialogs the startDate row opens. */
	static void when(Activity add, Calendar c) {
		add.findViewById(R.id.startDate).performClick();
		Steps.idle(100);
		// Whichever picker dialogs are showing are set and confirmed in the order getShownDialogs
		// gives; Calendar's zero-based month goes straight to updateDate, which counts months the
		// same way.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof TimePickerDialog && d.isShowing()) {
				((TimePickerDialog) d).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else if (d instanceof DatePickerDialog && d.isShowing()) {
				((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		Steps.idle(10);
	}

	/** The order screen as the map's book button opens it. */
	static ActivityController<OrderAddActivity> orderAdd(String startAddr) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderAddActivity.class).putExtra("startAddr", startAddr);
		// setup runs create, start and resume; returning the controller lets a test move the
		// screen to the background and back.
		return Robolectric.buildActivity(OrderAddActivity.class, in).setup();
	}

	static JSONObject state(String mobile) throws Exception {
		return new JSONObject(Steps.server("/standin/state?mobile=" + mobile));
	}

	/**
	 * One nearby-address entry in the key form SysConfig.listData holds.
	 */
	static Map<String, Object> row(String addrinfo, String address) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("addrinfo", addrinfo);
		m.put("address", address);
		return m;
	}

	@Test
	public void fillAnOrderSubmitItAndFallBackToSmsWhenTheServerRefuses() throws Exception {
		String m = "13900070001";
		Steps.loggedOn(m, "pw1");
		Steps.server("/standin/coupon?mobile=" + m + "&name=" + enc("代驾券") + "&amount=20&number=1");
		Steps.launchToMain();
		// as the log-on for booking leaves them, and the map its nearby addresses
		SysConfig.couponList = UrlConfig.parseCoupon(UrlConfig.getUrlContent(UrlConfig.getCoupon(m)));
		SysConfig.listData.add(row("国贸大厦", "建国门外大街1号"));
		SysConfig.listData.add(row("银泰中心", "建国门外大街2号"));

		ActivityController<OrderAddActivity> c = orderAdd("天安门广场");
		OrderAddActivity add = c.get();
		assertEquals("出发地：天安门广场", text(add, R.id.startAddr));
		assertEquals("您有1张嘿嘿优惠劵,请选择", text(add, R.id.couponId));

		add.findViewById(R.id.startAddr).performClick();
		Intent in = shadowOf(add).getNextStartedActivity();
		assertEquals("天安门广场", in.getStringExtra("startAddress"));
		// The order screen is paused and stopped while the address screen runs and restarted
		// afterwards, as a real hop does; the start address it shows is refreshed on that return.
		c.pause().stop();
		StartAddressActivity sa = (StartAddressActivity) Steps.start(in);
		ListView list = sa.findViewById(R.id.address_list);
		// populateItems lays out the list's children so row 1's title can be read.
		shadowOf(list).populateItems();
		assertEquals("银泰中心", text(list.getChildAt(1), R.id.title));
		shadowOf(list).performItemClick(0);
		// A chosen entry joins its address and its addrinfo with a comma.
		assertEquals("建国门外大街1号,国贸大厦", text(sa, R.id.start_address));
		sa.findViewById(R.id.top_save).performClick();
		assertTrue(sa.isFinishing());
		c.restart().resume();
		assertEquals("出发地：建国门外大街1号,国贸大厦", text(add, R.id.startAddr));

		add.findViewById(R.id.endAddr).performClick();
		type("望京SOHO");
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, 1);
		t.set(Calendar.HOUR_OF_DAY, 10);
		t.set(Calendar.MINUTE, 30);
		when(add, t);
		// Calendar months are zero-based, hence the +1: a date in March gives 3月.
		String starttime = t.get(Calendar.YEAR) + "年" + (t.get(Calendar.MONTH) + 1) + "月" + t.get(Calendar.DAY_OF_MONTH) + "日10时30分";
		assertEquals("出发时间：" + starttime, text(add, R.id.startDate));
		add.findViewById(R.id.startName).performClick();
		type("王先生");
		add.findViewById(R.id.startPhone).performClick();
		type("13900070011");
		add.findViewById(R.id.couponId).performClick();
		pick(1);
		assertEquals("选择了：代驾券(20)", text(add, R.id.couponId));

		add.findViewById(R.id.addContactInfo).performClick();
		in = shadowOf(add).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), in.getComponent().getClassName());
		// The contact button starts the picker with on_the_way set to "activity"; only the intent
		// is checked.
		assertEquals("activity", in.getStringExtra("on_the_way"));

		add.findViewById(R.id.top_next).performClick();
		OrderPreviewActivity pre = Steps.next(add);
		assertEquals("出发地：建国门外大街1号,国贸大厦", text(pre, R.id.startAddr));
		assertEquals("目的地：望京SOHO", text(pre, R.id.endAddr));
		assertEquals("司机个数：1人", text(pre, R.id.orderNumber));
		assertEquals("姓名：王先生", text(pre, R.id.startName));
		assertEquals("手机号：13900070011", text(pre, R.id.startPhone));
		assertEquals("选择了：代驾券(20)", text(pre, R.id.couponId));
		pre.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> Steps.dialogMessage() != null && Steps.dialogMessage().startsWith("您的订单已经提交"));
		Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.confirm);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		// Confirming the submitted order starts the main screen and finishes the preview.
		assertEquals(SolralorUserClientMainActivity.class.getName(), Steps.nextName(pre));
		assertTrue(pre.isFinishing());

		JSONObject o = state(m).getJSONArray("orders").getJSONObject(0);
		assertEquals(starttime, o.getString("starttime"));
		assertEquals("建国门外大街1号,国贸大厦", o.getString("startaddr"));
		assertEquals("望京SOHO", o.getString("endaddr"));
		assertEquals("1人", o.getString("number"));
		assertEquals("13900070011", o.getString("contactmobile"));
		assertEquals("王先生", o.getString("contactname"));
		assertEquals("代驾券(20)", o.getString("coupon"));
		assertEquals("0", state(m).getJSONArray("coupons").getJSONObject(0).getString("number"));

		// the same coupon again: it is used up, the server refuses, the order goes by SMS
		add = orderAdd("天安门广场").get();
		// substring(5) drops the five characters of the 出发时间： label, leaving the time the new
		// screen preset.
		String starttime2 = text(add, R.id.startDate).substring(5);
		// The new screen is prefilled with the last order's destination and contact.
		assertEquals("目的地：望京SOHO", text(add, R.id.endAddr));
		assertEquals("姓名：王先生", text(add, R.id.startName));
		add.findViewById(R.id.couponId).performClick();
		pick(1);
		add.findViewById(R.id.top_next).performClick();
		pre = Steps.next(add);
		pre.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.send) != null);
		Steps.phoneHasSms();
		ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("10690999010909", sms.getDestinationAddress());
		// The SMS body joins time, start, driver count, destination, contact mobile and name,
		// coupon and the user's mobile with commas; the order count staying at 1 shows the refused
		// order never reached the server.
		assertEquals(starttime2 + ",天安门广场,1人,望京SOHO,13900070011,王先生,代驾券(20)," + m, String.join("", sms.getParts()));
		assertEquals(1, state(m).getJSONArray("orders").length());
		assertTrue(Steps.dialogMessage().startsWith("您的订单已经提交"));
	}

	@Test
	public void fillingChecksDriversCouponsPhoneAndTime() throws Exception {
		String m = "13900070002";
		Steps.loggedOn(m, "pw2");
		Steps.server("/standin/coupon?mobile=" + m + "&name=" + enc("代驾券") + "&amount=10&number=3");
		Steps.launchToMain();
		SysConfig.couponList = UrlConfig.parseCoupon(UrlConfig.getUrlContent(UrlConfig.getCoupon(m)));
		OrderAddActivity add = orderAdd("天安门广场").get();

		add.findViewById(R.id.orderNumber).performClick();
		ListView numbers = alert().getListView();
		// The driver count list offers 1人 to 20人, so item 1 is 2人.
		assertEquals(20, numbers.getAdapter().getCount());
		assertEquals("20人", numbers.getAdapter().getItem(19));
		pick(1);
		assertEquals("司机个数：2人", text(add, R.id.orderNumber));

		// three coupons for two drivers: warned, then refused
		add.findViewById(R.id.couponId).performClick();
		AlertDialog coupons = alert();
		shadowOf(coupons).clickOnItem(0);
		shadowOf(coupons).clickOnItem(1);
		// The third coupon for two drivers brings a warning at once; confirming anyway is refused
		// with a toast and the coupon row keeps its unchosen text.
		shadowOf(coupons).clickOnItem(2);
		assertEquals("您选择的优惠券数量超出了司机人数", Steps.dialogMessage());
		coupons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		assertEquals("您预约了2个司机,只能用2张优惠劵", Steps.toast());
		assertEquals("您有3张嘿嘿优惠劵,请选择", text(add, R.id.couponId));
		add.findViewById(R.id.couponId).performClick();
		pick(0, 1);
		assertEquals("选择了：代驾券(10),代驾券(10)", text(add, R.id.couponId));

		add.findViewById(R.id.startPhone).performClick();
		// A seven-digit phone is refused and the contact phone keeps its default, the logged-on
		// mobile.
		type("1390007");
		assertEquals("手机号码格式有误！", Steps.dialogMessage());
		assertEquals("手机号：" + m, text(add, R.id.startPhone));

		// The current time is too soon: a start under 30 minutes ahead blocks the preview, so no
		// screen starts.
		when(add, Calendar.getInstance());
		add.findViewById(R.id.top_next).performClick();
		assertEquals("出发时间需在当前时间30分以后", Steps.toast());
		assertEquals(null, Steps.nextName(add));
	}

	@Test
	public void nobodyLoggedOnMeansLogOnFirstThenThePreview() {
		String m = "13900070003";
		Steps.server("/standin/user?mobile=" + m + "&password=pw3");
		Steps.server("/standin/coupon?mobile=" + m + "&name=" + enc("代驾券") + "&amount=20&number=1");
		Steps.launchToMain();
		OrderAddActivity add = orderAdd("天安门广场").get();
		// Logged off, the coupon row is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.couponLayout_text).getVisibility());
		add.findViewById(R.id.top_next).performClick();
		Intent in = shadowOf(add).getNextStartedActivity();
		assertEquals(LogonActivity.class.getName(), in.getComponent().getClassName());
		// Going on needs a log-on: the log-on screen is told to continue to the preview, the order
		// screen finishes, and the typed start address waits in OrderInfo's new order.
		assertEquals("OrderPreview", in.getStringExtra("nextOp"));
		assertTrue(add.isFinishing());
		assertEquals("天安门广场", OrderInfo.getInstanceNewOrder().getStartaddr());

		// the log-on screen it opens: log on, choose the coupon, on to the preview
		LogonActivity logon = (LogonActivity) Steps.start(in);
		Steps.logOn(logon, m, "pw3");
		// After logging on, the coupon choice comes in a dialog titled 请选择优惠劵 before the preview
		// opens.
		Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请选择优惠劵".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog coupons = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(coupons).clickOnItem(1);
		coupons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(100);
		OrderPreviewActivity pre = Steps.next(logon);
		assertEquals("选择了：代驾券(20)", text(pre, R.id.couponId));
		pre.findViewById(R.id.top_back).performClick();
		// Back from the preview leads to an order screen still holding the start address and the
		// coupon chosen at log-on.
		add = Steps.next(pre);
		assertEquals("出发地：天安门广场", text(add, R.id.startAddr));
		assertEquals("选择了：代驾券(20)", text(add, R.id.couponId));
	}

	/** An order placed for the user (as the app's commitorder places it); returns its id. */
	static String order(String m, String startaddr) throws Exception {
		// Fields go in commitorder's path order (time, start, driver count, destination, three 无
		// fields, mobile), each encoded; the last order's id is returned since a user may have
		// several.
		Steps.server("/client/commitorder/" + enc("2030年1月1日10时0分") + "/" + enc(startaddr) + "/" + enc("1人") + "/" + enc("望京")
				+ "/" + enc("无") + "/" + enc("无") + "/" + enc("无") + "/" + m);
		JSONArray os = state(m).getJSONArray("orders");
		return os.getJSONObject(os.length() - 1).getString("orderid");
	}

	/** The order list as the main screen's order button opens it, once its rows are there. */
	static OrderListActivity orderList(SolralorUserClientMainActivity main, int rows) {
		main.findViewById(R.id.imageButtonOrder).performClick();
		OrderListActivity list = Steps.next(main);
		waitRows(list.findViewById(R.id.listViewOrder), rows);
		return list;
	}

	static void waitRows(ListView lv, int rows) {
		Steps.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		// Once the count is right, a short idle lets the rows be drawn before they are read.
		Steps.idle(100);
	}

	/** The row of the order with the given id. */
	static int rowOf(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are found by order id, so tests do not depend on list order; a missing id fails
			// with an AssertionError.
			if (id.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("id"))) {
				return i;
			}
		}
		throw new AssertionError("no row for order " + id);
	}

	static void assertStatus(ListView lv, String id, String status, int colour) {
		// A fresh row view is built for the item, so its status text and colour are read as the
		// adapter sets them.
		View row = lv.getAdapter().getView(rowOf(lv, id), null, lv);
		TextView tv = row.findViewById(R.id.textViewOrderStatus);
		assertEquals(status, tv.getText().toString());
		assertEquals(colour, tv.getCurrentTextColor());
	}

	@Test
	public void orderListSyncsWithTheServerAndKeepsOrdersLocally() throws Exception {
		String m = "13900070004";
		Steps.loggedOn(m, "pw4");
		String a = order(m, "东单"), b = order(m, "西单");
		OrderListActivity list = orderList(Steps.launchToMain(), 2);
		ListView lv = list.findViewById(R.id.listViewOrder);
		// Status colours: orange for 已受理, green for 已完成, grey for 已取消.
		assertStatus(lv, a, "已受理", Color.rgb(247, 127, 25));
		assertTrue(text(lv.getAdapter().getView(rowOf(lv, b), null, lv), R.id.textViewOrder).contains("订单编号：" + b));

		Steps.server("/standin/complete?order=" + a);
		Steps.server("/standin/cancel?order=" + b);
		String c = order(m, "王府井");
		// top_save fetches again; the list grows to three with the new order and the changed
		// statuses, and all three are kept in the local order table.
		list.findViewById(R.id.top_save).performClick();
		waitRows(lv, 3);
		assertStatus(lv, a, "已完成", Color.rgb(102, 255, 102));
		assertStatus(lv, b, "已取消", Color.rgb(141, 136, 134));
		assertStatus(lv, c, "已受理", Color.rgb(247, 127, 25));
		DatabaseService dbs = new DatabaseService(list);
		assertEquals(3, dbs.findAllOrder().size());
		dbs.close();
	}

	@Test
	public void orderDetailCallSettlementAndRatingTheDriverOnce() throws Exception {
		String m = "13900070005";
		Steps.loggedOn(m, "pw5");
		String a = order(m, "东单");
		Steps.server("/standin/assign?order=" + a + "&name=" + enc("李师傅") + "&mobile=13900070095");
		OrderListActivity list = orderList(Steps.launchToMain(), 1);
		ListView lv = list.findViewById(R.id.listViewOrder);
		shadowOf(lv).performItemClick(0);
		OrderDetailActivity detail = Steps.next(list);
		assertTrue(text(detail, R.id.textViewOrderTitle).contains("订单编号：" + a));
		assertTrue(text(detail, R.id.textViewOrderTitle).contains("已受理"));
		assertTrue(text(detail, R.id.textViewPreOrder).contains("出发地： 东单"));
		// Before settlement the payoff rows are hidden and the change button calls the service
		// number.
		assertEquals(View.GONE, detail.findViewById(R.id.listViewPayoff).getVisibility());
		detail.findViewById(R.id.buttonOrderChange400).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000-123-456", call.getDataString());

		// Settling with 120 receivable and 10 discount gives 110.00 as the real price on the
		// accounts screen.
		Steps.server("/standin/settle?order=" + a + "&receivable=120&discount=10");
		list.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> "已完成".equals(((Map<?, ?>) lv.getAdapter().getItem(0)).get("status")));
		shadowOf(lv).performItemClick(0);
		detail = Steps.next(list);
		assertEquals(View.GONE, detail.findViewById(R.id.buttonOrderChange400).getVisibility());
		ListView rows = detail.findViewById(R.id.listViewPayoff);
		shadowOf(rows).performItemClick(0);
		// d is a final copy of detail for the lambdas, since detail is reassigned.
		OrderDetailActivity d = detail;
		Steps.waitFor(() -> Steps.nextName(d) != null);
		OrderAccountsActivity acc = Steps.next(detail);
		assertTrue(text(acc, R.id.textViewAccount).contains("应收费用： 120.00"));
		assertTrue(text(acc, R.id.textViewAccount).contains("折扣： 10.00"));
		assertTrue(text(acc, R.id.textViewRealprice).contains("110.00"));

		// the driver, opened twice: liked in the first, the second is then told it is rated
		shadowOf(rows).performItemClick(1);
		Steps.waitFor(() -> Steps.nextName(d) != null);
		// Both driver screens are open before either rates, so the second learns of the first's
		// rating only from the server.
		CommentDriverActivity first = Steps.next(detail);
		shadowOf(rows).performItemClick(1);
		Steps.waitFor(() -> Steps.nextName(d) != null);
		CommentDriverActivity second = Steps.next(detail);
		assertTrue(text(first, R.id.textViewDriverInfo).contains("李师傅"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.btnCommentOk).getVisibility());
		first.findViewById(R.id.btnCommentOk).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.waitFor(() -> "点评成功！".equals(Steps.dialogMessage()));
		assertTrue(first.isFinishing());
		assertEquals("1", state(m).getJSONArray("orders").getJSONObject(0).getString("rating"));
		second.findViewById(R.id.btnCommentsNo).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.waitFor(() -> "已经点评过了！".equals(Steps.dialogMessage()));
		// The refused second rating leaves the stored rating at 1.
		assertEquals("1", state(m).getJSONArray("orders").getJSONObject(0).getString("rating"));

		shadowOf(rows).performItemClick(1);
		Steps.waitFor(() -> Steps.nextName(d) != null);
		CommentDriverActivity third = Steps.next(detail);
		// Opened after rating, the driver screen hides the rate button and shows the rated image.
		assertEquals(View.GONE, third.findViewById(R.id.btnCommentOk).getVisibility());
		assertEquals(View.VISIBLE, third.findViewById(R.id.imageViewComments).getVisibility());
	}

	@Test
	public void aCommentRowTheServerRefusesSaysSoInAPopupThatCloses() {
		// An id the server has no order for makes the comment row's fetch fail.
		OrderInfo.getInstance().setOrderid("19999"); // an order the server doesn't know
		OrderInfo.getInstance().setStatus("已完成");
		OrderDetailActivity detail = (OrderDetailActivity) Steps.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class));
		shadowOf((ListView) detail.findViewById(R.id.listViewPayoff)).performItemClick(2);
		Steps.waitFor(() -> "查看此订单用户点评失败，请稍后再试".equals(Steps.dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.imageClose).performClick();
		assertEquals(null, Steps.dialogMessage());
	}

	/** Opens row i of an order's detail (settlement, driver, comment) and returns the screen it leads to. */
	static <T extends Activity> T detailRow(OrderDetailActivity detail, int i) {
		shadowOf((ListView) detail.findViewById(R.id.listViewPayoff)).performItemClick(i);
		// The row starts its screen only after a fetch, so the test waits for a started intent.
		Steps.waitFor(() -> Steps.nextName(detail) != null);
		return Steps.next(detail);
	}

	/** The comment row of a commented order: told so, then to the comments list. */
	static CommentsListActivity commented(OrderDetailActivity detail) {
		shadowOf((ListView) detail.findViewById(R.id.listViewPayoff)).performItemClick(2);
		// The comment row of an order already commented answers with a refusal alert, whose OK
		// then opens the comments list.
		Steps.waitFor(() -> alert() != null && "您已经点评过了，不能重复点评！".equals(String.valueOf(shadowOf(alert()).getMessage())));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		return comments(detail);
	}

	/**
	 * The comments list the screen opened, once its fetch is done (new comments saved in the
	 * customer_comments table, or told there are none); scrolled through, every row shows its own comment.
	 */
	static CommentsListActivity comments(Activity from) {
		// The local table's comment count before the fetch is the mark the list must pass, unless
		// the screen reports nothing new.
		DatabaseService dbs = new DatabaseService(from);
		int before = dbs.findAllComments().size();
		dbs.close();
		CommentsListActivity cl = Steps.next(from);
		ListView lv = cl.findViewById(R.id.listViewComments);
		// && binds tighter than ||: either the list has more rows than the table had, or the
		// latest dialog belongs to cl and says there are no newer comments.
		Steps.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > before
				|| on(ShadowDialog.getLatestDialog(), cl) && "没有获得更新的点评信息！".equals(Steps.dialogMessage()));
		// Every position is scrolled to and each visible child is checked against the item at its
		// position, so a recycled row showing another row's comment fails.
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			lv.setSelection(p);
			Steps.idle(20);
			for (int i = 0; i < lv.getChildCount(); i++) {
				Map<?, ?> item = (Map<?, ?>) lv.getAdapter().getItem(lv.getFirstVisiblePosition() + i);
				assertEquals(item.get("comments"), text(lv.getChildAt(i), R.id.tv_comments_comments));
			}
		}
		return cl;
	}

	static boolean on(Dialog d, Activity a) {
		Context c = d == null ? null : d.getContext();
		// Unwraps ContextWrapper bases until a is reached or a context that is not a wrapper; a
		// null dialog gives false, as null never equals an activity.
		while (c != a && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == a;
	}

	static int count(CommentsListActivity cl, String comment) {
		ListView lv = cl.findViewById(R.id.listViewComments);
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			n += comment.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("comments")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void commentOnTheServiceThenReadTheComments() throws Exception {
		// nanoTime makes this run's comments distinct from any others the server lists, so counts
		// of exactly 1 are meaningful.
		String m = "13900070006", mark = "" + System.nanoTime();
		Steps.loggedOn(m, "pw6");
		String a = order(m, "东单"), b = order(m, "西单");
		Steps.server("/standin/assign?order=" + a + "&name=" + enc("赵师傅") + "&mobile=13900070096");
		Steps.server("/standin/complete?order=" + a);
		Steps.server("/standin/complete?order=" + b);
		// Twelve site comments to fetch and scroll through.
		for (int i = 0; i < 12; i++) {
			Steps.server("/standin/comment?type=1&comments=" + enc("网站好评" + i + mark));
		}
		OrderListActivity list = orderList(Steps.launchToMain(), 2);
		ListView lv = list.findViewById(R.id.listViewOrder);

		// the comments, from the driver screen, twice: each comment once
		shadowOf(lv).performItemClick(rowOf(lv, a));
		OrderDetailActivity detail = Steps.next(list);
		CommentDriverActivity driver = detailRow(detail, 1);
		driver.findViewById(R.id.btnComments).performClick();
		assertEquals(1, count(comments(driver), "网站好评3" + mark));
		// Opening the list a second time must not add the same comment again.
		driver.findViewById(R.id.btnComments).performClick();
		CommentsListActivity cl = comments(driver);
		assertEquals(1, count(cl, "网站好评3" + mark));

		// its 评论 button: an empty text is refused, one key is taken
		cl.findViewById(R.id.top_save).performClick();
		CommentUserActivity cu = Steps.next(cl);
		cu.findViewById(R.id.buttonCommentsUser).performClick();
		assertEquals("请输入点评信息！", Steps.dialogMessage());
		// buttonGood sends a preset comment in one tap; it shows in the list header and list, and
		// is stored as type 1 on the first order.
		cu.findViewById(R.id.buttonGood).performClick();
		Steps.waitFor(() -> Steps.nextName(cu) != null);
		cl = comments(cu);
		assertEquals("服务真好哦~", text(cl, R.id.tvCommentsInfo));
		assertTrue(count(cl, "服务真好哦~") > 0);
		assertEquals("1", state(m).getJSONArray("orders").getJSONObject(0).getJSONObject("comment").getString("type"));
		// The first order now counts as commented, so its comment row leads through the refusal to
		// the list.
		assertEquals(1, count(commented(detail), "网站好评3" + mark));

		// a text comment shows once approved
		shadowOf(lv).performItemClick(rowOf(lv, b));
		detail = Steps.next(list);
		CommentUserActivity cu2 = detailRow(detail, 2);
		((EditText) cu2.findViewById(R.id.editTextComments)).setText("司机很专业" + mark);
		cu2.findViewById(R.id.buttonCommentsUser).performClick();
		Steps.waitFor(() -> Steps.nextName(cu2) != null);
		cl = comments(cu2);
		// A text comment awaits approval: the header mentions 审核 and the text stays out of the
		// list until the server approves it.
		assertTrue(text(cl, R.id.tvCommentsInfo).contains("审核"));
		assertEquals(0, count(cl, "司机很专业" + mark));
		Steps.server("/standin/approve?order=" + b);
		assertEquals(1, count(commented(detail), "司机很专业" + mark));
	}
}
