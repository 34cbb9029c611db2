/*
 * Robolectric tests that drive the account screens end to end, from log-on and registration
 * through password recovery and change, balances and log-out. Each test seeds the test server
 * through Steps.server, launches the app, then taps and types into views by id. It checks toasts,
 * popups, the next started activity, the LogonInfoObj and OrderInfo singletons, and the state the
 * server reports. setUp calls Steps.reset before every test, and some tests call it again mid-test
 * and relaunch to check only what survives a new start. The stored password is read from the
 * server's state JSON and compared with md5Interface.MD5 of the typed one.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.coupon.CouponListActivity;
import com.solralor.user_client.coupon.CouponObj;
import com.solralor.user_client.customer.AccountInfoActivity;
import com.solralor.user_client.customer.ChangePwdActivity;
import com.solralor.user_client.customer.ConfirmActivity;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.customer.RegisterActivity;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.more.AboutActivity;
import com.solralor.user_client.more.CommentsListActivity;
import com.solralor.user_client.more.DrunkNumberActivity;
import com.solralor.user_client.more.FeedbackActivity;
import com.solralor.user_client.more.MessageNumberActivity;
import com.solralor.user_client.more.MoreActivity;
import com.solralor.user_client.mydriver.MyDriverActivity;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.order.OrderListActivity;
import com.solralor.user_client.order.OrderPreviewActivity;
import com.solralor.user_client.utils.md5Interface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Account jobs: log on, register, recover and change a password, balances, log out, the More rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Called first in every test; tests that relaunch later call it again before
		// Steps.launchToMain, so the checks after that see only what the app restores on a fresh
		// start.
		Steps.reset();
	}

	/** Waits for the app's popup with this message. */
	private static void expect(String message) {
		// If the wait gives up, assertEquals reports the expected and actual messages side by
		// side; if they happen to match by then, the wait's own error is rethrown instead.
		try {
			Steps.waitFor(() -> message.equals(Steps.dialogMessage()));
		} catch (AssertionError e) {
			assertEquals(message, Steps.dialogMessage());
			throw e;
		}
	}

	/**
	 * The view found by id must be a TextView or subclass such as EditText, or the cast throws;
	 * the text is set directly with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the 确定 button of the success popup on screen. */
	private static void confirmPopup() {
		// Relies on the most recent dialog Robolectric recorded, so it must run right after the
		// popup appears and before any other dialog opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/**
	 * Returns the String stored under key in each adapter item, in adapter order; every item must
	 * be a Map, or the cast throws, and an empty list gives an empty result.
	 */
	private static List<String> rows(Activity a, int list, String key) {
		ListView lv = a.findViewById(list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			texts.add((String) ((Map<?, ?>) lv.getAdapter().getItem(i)).get(key));
		}
		return texts;
	}

	/**
	 * Opens More from a freshly launched main screen and returns it as the activity that click
	 * started.
	 */
	private static MoreActivity more() {
		SolralorUserClientMainActivity main = Steps.launchToMain();
		click(main, R.id.btnMore);
		return Steps.next(main);
	}

	private static String passwordOnServer(String mobile) {
		String state = Steps.server("/standin/state?mobile=" + mobile);
		// The marker "password_md5":" is 16 characters, so i points at the value's first character
		// and the cut runs to the next quote; state {"password_md5":"AB12"} gives AB12, lowercased
		// to ab12 to match lowercased MD5 output.
		int i = state.indexOf("\"password_md5\":\"") + 16;
		return state.substring(i, state.indexOf('"', i)).toLowerCase();
	}

	@Test
	public void logOnFromAGatedButtonGoesOnToTheScreenAskedForAndIsRestoredOnTheNextStart() {
		// Seeds 13900050001 as registered with pw0001; 13900050002 stays unknown, so the server
		// can answer each failure case differently.
		Steps.server("/standin/user?mobile=13900050001&password=pw0001");
		SolralorUserClientMainActivity main = Steps.launchToMain();
		click(main, R.id.imageButtonOrder);
		LogonActivity logon = Steps.next(main);
		assertEquals("用户登录", text(logon, R.id.top_content));
		// The screen's own log-on button is hidden; the header's top_save submits instead, which
		// Steps.logOn and the click below rely on.
		assertEquals(View.GONE, logon.findViewById(R.id.buttonLogon).getVisibility());

		// Empty fields are caught on the device in order, mobile first, and shown as toasts; the
		// server's refusals come back as popups.
		click(logon, R.id.top_save);
		assertEquals("请输入手机号!", Steps.toast());
		Steps.logOn(logon, "13900050001", "");
		assertEquals("请输入密码!", Steps.toast());
		Steps.logOn(logon, "13900050001", "wrong");
		expect("手机号或密码输入错误，请重新输入");
		Steps.logOn(logon, "13900050002", "pw0001");
		expect("该手机号未注册，请先注册");
		// A seven-digit mobile expects the generic failure popup, not the not-registered one.
		Steps.logOn(logon, "1390005", "pw0001");
		expect("登录失败");
		// After each failed attempt the screen stays open so the user can try again.
		assertFalse(logon.isFinishing());

		Steps.logOn(logon, "13900050001", "pw0001");
		Steps.waitFor(logon::isFinishing);
		assertEquals(OrderListActivity.class.getName(), Steps.nextName(logon));
		// The server counts exactly one log-on, so none of the refused attempts above were
		// counted.
		assertTrue(Steps.server("/standin/state?mobile=13900050001").contains("\"logons\":1"));

		// A relaunch after reset must bring back the logged-on user, and the gated order button
		// then goes straight to the order list without asking again.
		Steps.reset();
		main = Steps.launchToMain();
		assertEquals("13900050001", LogonInfoObj.getInstance().getMobile());
		assertEquals(1, LogonInfoObj.getInstance().getStatus());
		click(main, R.id.imageButtonOrder);
		assertEquals(OrderListActivity.class.getName(), Steps.nextName(main));
	}

	@Test
	public void moreLogsOnAndComesBackWithTheAccountRowsAndTheLogOutRow() {
		Steps.server("/standin/user?mobile=13900050003&password=pw0003");
		MoreActivity more = more();
		assertEquals(View.GONE, more.findViewById(R.id.listViewAccount).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.listViewNumber).getVisibility());
		// Logged out, the account and number lists are hidden and only these five general rows
		// show.
		assertEquals(Arrays.asList("意见反馈", "关于嘎嘎", "新手引导", "使用帮助", "用户点评"), rows(more, R.id.listViewSetting, "txt1"));

		// top_save here leads to log-on; More finishes itself and is started again once log-on
		// succeeds.
		click(more, R.id.top_save);
		assertTrue(more.isFinishing());
		LogonActivity logon = Steps.next(more);
		Steps.logOn(logon, "13900050003", "pw0003");
		Steps.waitFor(logon::isFinishing);
		more = Steps.next(logon);
		assertEquals(View.VISIBLE, more.findViewById(R.id.listViewAccount).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.listViewNumber).getVisibility());
		// Logged on, the header button hides and the setting list gains a sixth row, 注销, at index
		// 5.
		assertEquals(View.GONE, more.findViewById(R.id.top_save).getVisibility());
		assertEquals(Arrays.asList("帐户信息", "密码修改"), rows(more, R.id.listViewAccount, "txt1"));
		assertEquals("注销", rows(more, R.id.listViewSetting, "txt1").get(5));
	}

	@Test
	public void eachMoreRowOpensTheScreenTheCodeNames() {
		Steps.loggedOn("13900050004", "pw0004");
		MoreActivity more = more();
		// Each entry holds the list that contains the row, the row's label, and the activity its
		// click must start.
		Object[][] rows = { { R.id.listViewAccount, "帐户信息", AccountInfoActivity.class },
				{ R.id.listViewAccount, "密码修改", ChangePwdActivity.class },
				{ R.id.listViewNumber, "“在路上”短信号码设置", MessageNumberActivity.class },
				{ R.id.listViewNumber, "“喝多了”呼出号码设置", DrunkNumberActivity.class },
				{ R.id.listViewSetting, "意见反馈", FeedbackActivity.class },
				{ R.id.listViewSetting, "关于嘎嘎", AboutActivity.class },
				{ R.id.listViewSetting, "新手引导", NavigationActivity.class },
				{ R.id.listViewSetting, "用户点评", CommentsListActivity.class } };
		for (Object[] row : rows) {
			Steps.clickRow(more, (Integer) row[0], (String) row[1]);
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// activity its own click started.
			Intent opened = shadowOf(more).getNextStartedActivity();
			assertEquals((String) row[1], ((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
			if (row[2] == CommentsListActivity.class) {
				// The comments list is opened with src set to view.
				assertEquals("view", opened.getStringExtra("src"));
			}
		}
		// Once all rows were clicked, the is_navigation preferences must hold More under
		// navigation_next.
		assertEquals("More", RuntimeEnvironment.getApplication().getSharedPreferences("is_navigation", 0)
				.getString("navigation_next", null));
	}

	@Test
	public void logOutFromMoreForgetsTheUserNowAndAtTheNextStart() {
		Steps.loggedOn("13900050005", "pw0005");
		MoreActivity more = more();
		assertEquals(1, LogonInfoObj.getInstance().getStatus());
		// Order and coupon state is filled in so the log-out can be seen clearing it; the coupon
		// instance is kept to check it is replaced, not just emptied.
		OrderInfo.getInstance().setOrderid("42");
		OrderInfo.getInstanceNewOrder().setNumber("2人");
		CouponObj coupon = CouponObj.getInstance();

		Steps.clickRow(more, R.id.listViewSetting, "注销");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要注销登录嘛？", shadowOf(ask).getMessage().toString());
		// Confirms the log-out; the short idle lets posted work run before the success popup and
		// the cleared state are checked.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(100);
		assertEquals("注销成功！", Steps.dialogMessage());
		assertTrue(more.isFinishing());
		assertNull(LogonInfoObj.getInstance().getMobile());
		assertEquals(0, LogonInfoObj.getInstance().getStatus());
		assertNull(OrderInfo.getInstance().getOrderid());
		assertNull(OrderInfo.getInstanceNewOrder().getNumber());
		assertNotSame(coupon, CouponObj.getInstance());

		// After a new start the user stays logged out, so the gated order button leads back to
		// log-on.
		Steps.reset();
		SolralorUserClientMainActivity main = Steps.launchToMain();
		assertEquals(0, LogonInfoObj.getInstance().getStatus());
		click(main, R.id.imageButtonOrder);
		assertEquals(LogonActivity.class.getName(), Steps.nextName(main));
	}

	@Test
	public void registerWithAnSmsCodeResentAfterTheCountdown() {
		// 13900050011 is seeded as already registered so the first attempt is refused; 13900050010
		// stays unregistered and is the one that gets registered.
		Steps.server("/standin/user?mobile=13900050011&password=pw0011");
		SolralorUserClientMainActivity main = Steps.launchToMain();
		click(main, R.id.imageButtonGetcoupon);
		LogonActivity logon = Steps.next(main);
		type(logon, R.id.editTextMobile, "13900050011");
		click(logon, R.id.textViewRegister);
		RegisterActivity register = Steps.next(logon);
		assertEquals("用户注册", text(register, R.id.top_content));
		// The mobile typed on the log-on screen is carried over into the register form.
		assertEquals("13900050011", text(register, R.id.etRegisterMobile));
		click(register, R.id.top_next);
		expect("用户注册已注册");
		type(register, R.id.etRegisterMobile, "");
		click(register, R.id.top_next);
		assertEquals("请输入手机号!", Steps.toast());
		type(register, R.id.etRegisterMobile, "13900050010");
		click(register, R.id.top_next);
		expect("短信验证码发送成功\n验证码已通过短信发送给您，请查看!");
		confirmPopup();
		assertTrue(register.isFinishing());

		ConfirmActivity confirm = Steps.next(register);
		Button retry = confirm.findViewById(R.id.btnRetry);
		assertFalse(retry.isEnabled());
		// The resend button starts disabled with its countdown in seconds, at 59 right after the
		// screen opens.
		assertEquals("重新获取验证码(59s)", retry.getText().toString());
		// The server returns the SMS code it sent to this mobile.
		String code = Steps.server("/standin/sms/13900050010");
		click(confirm, R.id.buttonCompleted);
		expect("信息输入不全，请填写");
		type(confirm, R.id.etConfirmAuth, code);
		type(confirm, R.id.etConfirmPwd, "pw0010");
		type(confirm, R.id.etConfirmPwd2, "pw0019");
		click(confirm, R.id.buttonCompleted);
		expect("两次密码输入不一致，请重新输入");
		// Picks a six-digit code that differs from the real one whatever was sent, so the server
		// must reject it.
		type(confirm, R.id.etConfirmAuth, code.equals("000000") ? "111111" : "000000");
		type(confirm, R.id.etConfirmPwd2, "pw0010");
		click(confirm, R.id.buttonCompleted);
		expect("输入错误，再试试吧！");
		// A rejected code creates no account on the server.
		assertTrue(Steps.server("/standin/state?mobile=13900050010").startsWith("no such user"));

		// A tap during the countdown does nothing: the latest message is still the earlier error.
		click(confirm, R.id.btnRetry);
		assertEquals("输入错误，再试试吧！", Steps.dialogMessage());
		// 61 idle seconds run the countdown past zero, so the button is enabled again and drops
		// its seconds suffix.
		Steps.idle(61000);
		assertTrue(retry.isEnabled());
		assertEquals("重新获取验证码", retry.getText().toString());
		click(confirm, R.id.btnRetry);
		expect("获取验证码成功，请输入验证码");
		// A resend restarts the countdown, so one second later the button is disabled again.
		Steps.idle(1000);
		assertFalse(retry.isEnabled());

		// The newest SMS code is used, since the resend replaced the first one.
		type(confirm, R.id.etConfirmAuth, Steps.server("/standin/sms/13900050010"));
		click(confirm, R.id.buttonCompleted);
		expect("您已成功注册");
		confirmPopup();
		assertTrue(confirm.isFinishing());
		// Registration begun from the coupon button ends on the coupon list, logged on, with the
		// MD5 of pw0010 stored on the server.
		assertEquals(CouponListActivity.class.getName(), Steps.nextName(confirm));
		assertEquals("13900050010", LogonInfoObj.getInstance().getMobile());
		assertEquals(1, LogonInfoObj.getInstance().getStatus());
		assertEquals(md5Interface.MD5("pw0010").toLowerCase(), passwordOnServer("13900050010"));
	}

	@Test
	public void theCodeCountdownStopsWithTheConfirmScreen() {
		// Opens the confirm screen directly with the extras the register flow passes along.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class)
				.putExtra("mobile", "13900050041").putExtra("optype", "register").putExtra("nextOp", "More");
		ActivityController<ConfirmActivity> c = Robolectric.buildActivity(ConfirmActivity.class, in).setup();
		Button retry = c.get().findViewById(R.id.btnRetry);
		// Destroying the screen must stop the countdown: three more idle seconds leave the button
		// text as it was at destroy.
		c.pause().stop().destroy();
		String shown = retry.getText().toString();
		Steps.idle(3000);
		assertEquals(shown, retry.getText().toString());
	}

	@Test
	public void recoverAPasswordWithAnSmsCodeAndBackKeepsTheMobile() {
		Steps.server("/standin/user?mobile=13900050020&password=old0020");
		SolralorUserClientMainActivity main = Steps.launchToMain();
		click(main, R.id.imageButtonMydriver);
		LogonActivity logon = Steps.next(main);
		// An unregistered mobile first, so recovery is seen refusing it.
		type(logon, R.id.editTextMobile, "13900050021");
		click(logon, R.id.textViewSearchPwd);
		RegisterActivity register = Steps.next(logon);
		assertEquals("找回密码", text(register, R.id.top_content));
		click(register, R.id.top_next);
		expect("找回密码未注册，请先注册");
		type(register, R.id.etRegisterMobile, "13900050020");
		click(register, R.id.top_next);
		expect("短信验证码发送成功\n验证码已通过短信发送给您，请立即设置密码");
		confirmPopup();
		ConfirmActivity confirm = Steps.next(register);
		assertEquals("找回密码", text(confirm, R.id.top_content));

		// Back from confirm reopens register with the mobile still filled in, and a second code
		// can be requested.
		click(confirm, R.id.top_back);
		register = Steps.next(confirm);
		assertEquals("13900050020", text(register, R.id.etRegisterMobile));
		click(register, R.id.top_next);
		expect("短信验证码发送成功\n验证码已通过短信发送给您，请立即设置密码");
		confirmPopup();
		confirm = Steps.next(register);
		type(confirm, R.id.etConfirmAuth, Steps.server("/standin/sms/13900050020"));
		type(confirm, R.id.etConfirmPwd, "new0020");
		type(confirm, R.id.etConfirmPwd2, "new0020");
		click(confirm, R.id.buttonCompleted);
		expect("您已成功找回密码！");
		confirmPopup();
		// Recovery begun from the my-driver button ends on that screen, logged on, with the new
		// password's MD5 stored.
		assertEquals(MyDriverActivity.class.getName(), Steps.nextName(confirm));
		assertEquals(1, LogonInfoObj.getInstance().getStatus());
		assertEquals(md5Interface.MD5("new0020").toLowerCase(), passwordOnServer("13900050020"));
	}

	@Test
	public void changeThePasswordTheServerChecksTheOldOne() {
		Steps.loggedOn("13900050030", "old0030");
		MoreActivity more = more();
		Steps.clickRow(more, R.id.listViewAccount, "密码修改");
		ChangePwdActivity change = Steps.next(more);
		assertEquals("修改密码", text(change, R.id.top_content));
		click(change, R.id.top_save);
		// Empty fields and a mismatched confirmation are refused on the device by toast; only a
		// complete, matching form reaches the server's old-password check.
		assertEquals("信息输入不全，请重新输入!", Steps.toast());
		type(change, R.id.editTextOldpwd, "bad0030");
		type(change, R.id.editTextNewPwd, "new0030");
		type(change, R.id.editTextConfirmPwd, "new0031");
		click(change, R.id.top_save);
		assertEquals("两次输入的新密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		type(change, R.id.editTextConfirmPwd, "new0030");
		click(change, R.id.top_save);
		expect("原密码输入错误");
		// A wrong old password leaves the stored hash unchanged.
		assertEquals(md5Interface.MD5("old0030").toLowerCase(), passwordOnServer("13900050030"));

		type(change, R.id.editTextOldpwd, "old0030");
		click(change, R.id.top_save);
		expect("修改密码成功");
		confirmPopup();
		assertTrue(change.isFinishing());
		assertEquals(md5Interface.MD5("new0030").toLowerCase(), passwordOnServer("13900050030"));
	}

	@Test
	public void accountBalancesAreListed() {
		Steps.loggedOn("13900050040", "pw0040");
		// Seeds the balances the account screen will fetch for this mobile.
		Steps.server("/standin/account?mobile=13900050040&remain_discount=120.50&remain_money=30.00&remain_gift=8.00&discount=8.5");
		MoreActivity more = more();
		Steps.clickRow(more, R.id.listViewAccount, "帐户信息");
		AccountInfoActivity account = Steps.next(more);
		ListView list = account.findViewById(R.id.listViewAccountls);
		// The balances load asynchronously, and the list has no adapter until they arrive.
		Steps.waitFor(() -> list.getAdapter() != null);
		assertEquals("手机号：13900050040", text(account, R.id.textViewAccountMobile));
		assertEquals(Arrays.asList("折扣：", "畅想卡余额：", "我的钱包：", "礼品卡："), rows(account, R.id.listViewAccountls, "txt1"));
		// Values are shown as the server sent them, in the row order discount, card balance,
		// wallet, gift card, not in the order the seed gave them.
		assertEquals(Arrays.asList("8.5", "120.50", "30.00", "8.00"), rows(account, R.id.listViewAccountls, "txt2"));
	}

	@Test
	public void registeringWhileBookingPutsTheChosenCouponOnTheOrderBeingPlaced() {
		// One coupon is seeded for the mobile about to register, so the chooser shown after
		// registering has an item to pick.
		Steps.server("/standin/coupon?mobile=13900050050&name=VIP&amount=20&number=1");
		Steps.launchToMain();
		// what the order form (OrderAdd) does on 下一步 for a user not logged on
		OrderInfo.getInstanceNewOrder().setNumber("1人");
		// nextOp OrderPreview is passed from log-on through register and confirm, and decides
		// where the flow goes once registration succeeds.
		LogonActivity logon = (LogonActivity) Steps.start(new Intent(RuntimeEnvironment.getApplication(), LogonActivity.class)
				.putExtra("nextOp", "OrderPreview"));
		type(logon, R.id.editTextMobile, "13900050050");
		click(logon, R.id.textViewRegister);
		RegisterActivity register = Steps.next(logon);
		click(register, R.id.top_next);
		expect("短信验证码发送成功\n验证码已通过短信发送给您，请查看!");
		confirmPopup();
		ConfirmActivity confirm = Steps.next(register);
		type(confirm, R.id.etConfirmAuth, Steps.server("/standin/sms/13900050050"));
		type(confirm, R.id.etConfirmPwd, "pw0050");
		type(confirm, R.id.etConfirmPwd2, "pw0050");
		click(confirm, R.id.buttonCompleted);
		expect("您已成功注册");
		confirmPopup();

		// Registering during a booking opens a coupon chooser; choosing the first item and
		// confirming writes name(amount), VIP(20) here, onto the new order and then opens the
		// order preview.
		AlertDialog coupons = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请选择优惠劵", shadowOf(coupons).getTitle().toString());
		shadowOf(coupons).clickOnItem(0);
		coupons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(100);
		assertEquals("VIP(20)", OrderInfo.getInstanceNewOrder().getCoupon());
		assertEquals(OrderPreviewActivity.class.getName(), Steps.nextName(confirm));
	}
}
