/*
 * Robolectric tests for the coupon list, its ad banner, the coupon detail screen and giving
 * coupons away. Each test seeds coupons on the test server through grant, starts logged on, and
 * opens the list from the main screen once five ad titles are in the CouponadObj singleton. setUp
 * clears those ad fields and mounts external storage; every list opened through open is kept so
 * tearDown can destroy it. Results are read from views, the latest dialog, and the coupon records
 * the server reports through coupons.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.coupon.CouponDetailActivity;
import com.solralor.user_client.coupon.CouponListActivity;
import com.solralor.user_client.coupon.CouponObj;
import com.solralor.user_client.coupon.CouponadDetailActivity;
import com.solralor.user_client.coupon.CouponadObj;
import com.solralor.user_client.coupon.SelectCouponActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * Controllers of every list activity opened, kept so each can be destroyed after the test.
	 */
	private final List<ActivityController<?>> lists = new ArrayList<>();

	@Before
	public void setUp() {
		Steps.reset();
		// External storage is reported as mounted, so code that checks its state finds it usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: no ads in memory
		CouponadObj.getInstance().setTitles(null);
		CouponadObj.getInstance().setAddetails(null);
		CouponadObj.getInstance().setMaps(null);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : lists) {
			c.pause().stop().destroy(); // stops the banner's auto-scroll
		}
	}

	static void grant(String mobile, String name, String amount, int number, String closeDate) throws Exception {
		// The name and close date are URL-encoded because they carry non-ASCII text such as 代驾券
		// and 永久有效; number is how many coupons the mobile receives.
		Steps.server("/standin/coupon?mobile=" + mobile + "&name=" + URLEncoder.encode(name, "UTF-8") + "&amount=" + amount
				+ "&number=" + number + "&close_date=" + URLEncoder.encode(closeDate, "UTF-8"));
	}

	static JSONArray coupons(String mobile) throws Exception {
		// Parses the server's state JSON for the mobile and returns its coupons array; the tests
		// read each entry's number as the count held.
		return new JSONObject(Steps.server("/standin/state?mobile=" + mobile)).getJSONArray("coupons");
	}

	/** Starts the app logged on, lets the startup checks finish, and opens the coupon list from the main screen. */
	private CouponListActivity couponList(String mobile) {
		Steps.loggedOn(mobile, "pw123456");
		Activity main = Steps.launchToMain();
		// Waits until all five ad titles are in memory, so the list opens with the downloaded
		// banner and not the built-in one.
		Steps.waitFor(() -> CouponadObj.getInstance().getTitles() != null && CouponadObj.getInstance().getTitles().length == 5);
		main.findViewById(R.id.imageButtonGetcoupon).performClick();
		CouponListActivity list = open(main);
		// The list is ready once either its adapter is set or the no-coupon text shows.
		Steps.waitFor(() -> ((ListView) list.findViewById(R.id.listViewCoupon)).getAdapter() != null
				|| list.findViewById(R.id.textViewNoCoupon).getVisibility() == View.VISIBLE);
		return list;
	}

	private CouponListActivity open(Activity from) {
		// Builds the activity from the intent the previous click started instead of running it
		// through the app, so the controller can be kept for tearDown.
		ActivityController<CouponListActivity> c = Robolectric.buildActivity(CouponListActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		lists.add(c);
		return c.get();
	}

	private static String row(Activity list, int i) {
		ListView lv = list.findViewById(R.id.listViewCoupon);
		// Inflates row i afresh from the adapter, so it works for rows never laid out; returns the
		// title and status joined by " / ".
		View row = lv.getAdapter().getView(i, null, lv);
		return ((TextView) row.findViewById(R.id.textViewOrder)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.textViewOrderStatus)).getText();
	}

	private static int dot(Activity list, int i) {
		// Index 0 to 4 picks one of the five banner dots, and a larger index throws; returns the
		// resource the dot's background came from, R.drawable.dot_focused for the page shown.
		int id = new int[] { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 }[i];
		return shadowOf(list.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void couponListShowsNameCountAndValidity() throws Exception {
		grant("13900080001", "代驾券", "20", 3, "永久有效");
		grant("13900080001", "夜间券", "50", 1, "2030-12-31");
		CouponListActivity list = couponList("13900080001");
		assertEquals(View.GONE, list.findViewById(R.id.textViewNoCoupon).getVisibility());
		assertEquals(2, ((ListView) list.findViewById(R.id.listViewCoupon)).getCount());
		// 永久有效 is shown as it is, while a dated close date gets 前有效 appended.
		assertEquals("代驾券X3\n永久有效 / 赠送给朋友 ", row(list, 0));
		assertEquals("夜间券X1\n2030-12-31前有效 / 赠送给朋友 ", row(list, 1));
	}

	@Test
	public void noCouponsShowTheNoCouponText() {
		CouponListActivity list = couponList("13900080002");
		assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNoCoupon).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listViewCoupon).getVisibility());
	}

	@Test
	public void bannerShowsTheDownloadedAdsScrollsWithItsDotsAndOpensTheAdPage() {
		CouponListActivity list = couponList("13900080003");
		ViewPager pager = list.findViewById(R.id.vp);
		assertEquals(5, pager.getAdapter().getCount()); // six ads on the server, five kept
		assertEquals("周末代驾八折", text(list, R.id.tv_title));
		Steps.waitFor(() -> pager.getCurrentItem() == 1); // auto-scroll
		assertEquals("新用户注册送20元优惠券", text(list, R.id.tv_title));
		assertEquals(R.drawable.dot_focused, dot(list, 1));
		assertEquals(R.drawable.dot_normal, dot(list, 0));

		pager.setCurrentItem(4); // swiped to the last page
		assertEquals("畅享卡预存享九折", text(list, R.id.tv_title));
		assertEquals(R.drawable.dot_focused, dot(list, 4));
		// the next tick wraps to the first page; a tap meanwhile opens the page shown
		Steps.waitFor(() -> {
			// Each poll taps the page shown, so several intents can be queued before the wrap
			// happens.
			pager.getChildAt(0).performClick();
			return pager.getCurrentItem() == 0;
		});
		assertEquals(R.drawable.dot_focused, dot(list, 0));
		// Drains every intent the taps inside the wait started, so Steps.next below sees only the
		// next tap's.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		pager.getChildAt(0).performClick();
		CouponadDetailActivity ad = Steps.next(list);
		assertEquals("周末代驾八折", text(ad, R.id.textViewCadTitle));
		WebView web = ad.findViewById(R.id.webViewCouponad);
		assertEquals(View.VISIBLE, web.getVisibility());
		// A downloaded ad shows its page in the web view, loaded by URL from the server.
		assertEquals("http://www.service-host.example/android/client/couponad1.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(Steps.server("/android/client/couponad1.html").contains("<h1>周末代驾八折</h1>"));
	}

	@Test
	public void theServersAdsShowAgainAtTheNextStart() {
		couponList("13900080006");
		setUp(); // the next start is a new process: no ads in memory, the marker kept on the SD card
		Activity main = Steps.launchToMain();
		// This time the wait is on the maps field, not on the titles.
		Steps.waitFor(() -> CouponadObj.getInstance().getMaps() != null);
		main.findViewById(R.id.imageButtonGetcoupon).performClick();
		assertEquals("周末代驾八折", text(open(main), R.id.tv_title));
	}

	@Test
	public void builtInBannerShowsWhenNoAdsAreHeld() {
		// the startup's fetch of the ads has not come back
		Steps.loggedOn("13900080004", "pw123456");
		// Built with no intent and without launching main, so no ads are held and the list falls
		// back to its built-in five.
		ActivityController<CouponListActivity> c = Robolectric.buildActivity(CouponListActivity.class).setup();
		lists.add(c);
		CouponListActivity list = c.get();
		assertEquals(5, ((ViewPager) list.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals("不计里程，百元两次！", text(list, R.id.tv_title));
		((ViewPager) list.findViewById(R.id.vp)).getChildAt(0).performClick();
		CouponadDetailActivity ad = Steps.next(list);
		assertEquals("不计里程，百元两次！", text(ad, R.id.textViewCadTitle));
		assertTrue(text(ad, R.id.textViewCadcontent).startsWith("百元双次卡只通过网站在线购买"));
		// A built-in ad shows its text in place and hides the web view.
		assertEquals(View.GONE, ad.findViewById(R.id.webViewCouponad).getVisibility());
	}

	@Test
	public void giveACouponFromTheListRefusingShortOrMalformedMobiles() throws Exception {
		grant("13900080005", "代驾券", "20", 2, "永久有效");
		CouponListActivity list = couponList("13900080005");
		ListView lv = list.findViewById(R.id.listViewCoupon);
		// Clicking a row opens the give popup for that coupon, which offers one coupon at a time.
		lv.performItemClick(null, 0, 0);
		Dialog gift = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) gift.findViewById(R.id.content_win)).getText().toString().contains("送您1张嘣嘣代驾20元优惠券"));
		EditText number = gift.findViewById(R.id.number_win);
		// A ten-digit number and an eleven-digit one that fails the format check must both be
		// refused before anything is sent.
		for (String bad : new String[] { "1390008000", "12345678901" }) {
			number.setText(bad);
			gift.findViewById(R.id.buttonWayOk).performClick();
			assertEquals("手机号为空或格式错误", Steps.dialogMessage());
		}
		number.setText("13900080006");
		gift.findViewById(R.id.buttonWayOk).performClick();
		Steps.waitFor(() -> "赠送成功".equals(Steps.dialogMessage()));
		// The receiver now holds exactly one coupon.
		assertEquals(1, coupons("13900080006").getJSONObject(0).getInt("number"));

		CouponListActivity again = open(list); // the list opens again with the new count
		Steps.waitFor(() -> ((ListView) again.findViewById(R.id.listViewCoupon)).getAdapter() != null);
		assertEquals("代驾券X1\n永久有效 / 赠送给朋友 ", row(again, 0));
	}

	@Test
	public void couponDetailShowsTheSelectedCouponAndGivesIt() throws Exception {
		grant("13900080007", "代驾券", "30", 2, "2030-06-30");
		CouponListActivity list = couponList("13900080007");
		((ListView) list.findViewById(R.id.listViewCoupon)).performItemClick(null, 0, 0); // selects it
		// Cancels the give popup; the row click has already made this the selected coupon.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonWayCancel).performClick();

		// No extras are passed, so what the detail screen shows comes from the selection just
		// made.
		Activity detail = Steps.start(new Intent(list, CouponDetailActivity.class));
		assertEquals("代驾券\n2030-06-30前有效\n您还有2张可以用", text(detail, R.id.textViewCouponDetail).trim());
		// Three tries: empty is refused on the device by toast, 12345 reaches the server and
		// fails, and an eleven-digit mobile succeeds; only the last moves a coupon, so the giver
		// goes from 2 to 1.
		for (String mobile : new String[] { "", "12345", "13900080008" }) {
			detail.findViewById(R.id.buttonGiveCoupon).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(mobile);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A short idle lets the toast show or the request start before the result is checked.
			Steps.idle(10);
			if (mobile.isEmpty()) {
				assertEquals("请输入接受赠送优惠券的手机号", Steps.toast());
			} else {
				String said = mobile.length() == 11 ? "赠送成功" : "赠送失败";
				Steps.waitFor(() -> said.equals(Steps.dialogMessage()));
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
		// The in-memory coupon count drops to 1 too, matching the server's record.
		assertEquals("1", CouponObj.getInstance().getNumber());
		assertEquals(1, coupons("13900080008").getJSONObject(0).getInt("number"));
		assertEquals(1, coupons("13900080007").getJSONObject(0).getInt("number"));

		Steps.start(new Intent(RuntimeEnvironment.getApplication(), SelectCouponActivity.class)); // declared, nothing binds
	}
}
