/*
 * Drives the find-driver screens end to end under Robolectric. The main screen opens a tab host
 * with three tabs: Online (map), Call400 (hotline) and Estimate. Each tab activity is started from
 * the intent the tab host records, so each test works on a fresh tab. Helpers chain in order:
 * tabs() then open(), locate() before any search from the map, then searchFromTheMap() and
 * search() to reach the result list. Address lookups and searches answer asynchronously, so the
 * tests wait or idle before they check any text.
 */
package com.solralor.user_client.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.solralor.my_view.MainOverlay;
import com.solralor.user_client.R;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.Steps;
import com.solralor.user_client.order.OrderAddActivity;
import com.solralor.user_client.utils.SysConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FindDriverTest {

	@Before
	public void setUp() {
		Steps.reset();
	}

	/** The main screen's find-driver button opens the tabs. */
	private static TabFindDriver tabs() {
		SolralorUserClientMainActivity main = Steps.launchToMain();
		main.findViewById(R.id.imageButtonFinddriver).performClick();
		return Steps.next(main);
	}

	/** Robolectric's TabHost records the tabs' intents: start one as the tab would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(TabFindDriver tabs, String tag) {
		// This goes two shadows deep: the TabHost's shadow finds the TabSpec by tag, and that
		// spec's shadow gives back the intent it was built with. The cast is unchecked, so a wrong
		// target type fails at the caller's assignment with a ClassCastException.
		return (T) Steps.start(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	private static void back(Activity a) {
		// Calling onKeyDown directly with a BACK down event runs the activity's own onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void assertWentToMain(Activity a) {
		// Both checks are needed: the main screen must be the next activity started, and the tab
		// itself must be finishing.
		assertEquals(SolralorUserClientMainActivity.class.getName(), Steps.nextName(a));
		assertTrue(a.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences settings(Activity a) {
		// Mode 0 is MODE_PRIVATE. The tests read userPoint and mAdress_item from this "settings"
		// file.
		return a.getSharedPreferences("settings", 0);
	}

	/** My position from the GPS provider; waits until the popup shows its address. */
	private static void locate(OnlineActivity online, double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		// Feeds the fix through the shadow LocationManager to the GPS listeners the activity
		// registered.
		shadowOf((LocationManager) online.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The address comes after the position, so this polls until the popup text is non-empty;
		// an empty popup means no address yet.
		Steps.waitFor(() -> text(online, R.id.popview_tv).length() > 0);
	}

	private static SearchPoiActivity searchFromTheMap(double lat, double lng) {
		OnlineActivity online = open(tabs(), "Online");
		locate(online, lat, lng);
		// Because locate() ran first, the search screen has a saved point to search around.
		online.findViewById(R.id.search_edit_frame).performClick();
		return Steps.next(online);
	}

	private static void search(SearchPoiActivity search, String keyword) {
		((AutoCompleteTextView) search.findViewById(R.id.actv)).setText(keyword);
		search.findViewById(R.id.searchImageView).performClick();
		// Lets the posted search answer arrive before the caller looks at the result.
		Steps.idle(10);
	}

	private static void pickTime(EstimateActivity estimate, int hour, int minute) {
		estimate.findViewById(R.id.startDate).performClick();
		Steps.idle(10);
		// The click leaves the picker as the latest dialog. updateTime and the positive button
		// then set the start time as a user would.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
	}

	@Test
	public void tabsSwitchWithOnlineFirstAndHomeAndBackGoToTheMainScreen() {
		TabFindDriver tabs = tabs();
		TabHost host = tabs.getTabHost();
		assertEquals("Online", host.getCurrentTabTag());
		tabs.findViewById(R.id.on_call_layout).performClick();
		assertEquals("Call400", host.getCurrentTabTag());
		// The chosen tab's label turns orange, rgb(247, 127, 25), and it goes back to white once
		// another tab is chosen.
		assertEquals(Color.rgb(247, 127, 25), ((TextView) tabs.findViewById(R.id.on_call_text)).getCurrentTextColor());
		tabs.findViewById(R.id.on_money_layout).performClick();
		assertEquals("Estimate", host.getCurrentTabTag());
		assertEquals(Color.WHITE, ((TextView) tabs.findViewById(R.id.on_call_text)).getCurrentTextColor());
		tabs.findViewById(R.id.on_online_layout).performClick();
		assertEquals("Online", host.getCurrentTabTag());

		Call400Activity call = open(tabs, "Call400");
		// Each tab's top_save button returns to the main screen and finishes the tab.
		call.findViewById(R.id.top_save).performClick();
		assertWentToMain(call);
		EstimateActivity estimate = open(tabs, "Estimate");
		estimate.findViewById(R.id.top_save).performClick();
		assertWentToMain(estimate);
		OnlineActivity online = open(tabs, "Online");
		online.findViewById(R.id.top_save).performClick();
		assertWentToMain(online);
		// The back key does the same on every tab.
		for (String tag : new String[] { "Call400", "Estimate", "Online" }) {
			Activity tab = open(tabs, tag);
			back(tab);
			assertWentToMain(tab);
		}
	}

	@Test
	public void confirmingTheHotlineDialsIt() {
		Call400Activity call = open(tabs(), "Call400");
		call.findViewById(R.id.callNumber).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认电话预约?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		// The ACTION_CALL intent starts only after the positive button is pressed.
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void estimateChargesByTheBandsOfTheDayAndNightPlusSurcharges() {
		EstimateActivity estimate = open(tabs(), "Estimate");
		pickTime(estimate, 9, 0);
		((SeekBar) estimate.findViewById(R.id.seekBar1)).setProgress(90);
		// imageView3 adds the start surcharge and imageView5 the destination surcharge.
		estimate.findViewById(R.id.imageView3).performClick();
		estimate.findViewById(R.id.imageView5).performClick();
		// The seek bar's progress is in minutes: 90 shows as 1 hour 30 minutes. At 9:00 the fee is
		// 90, and with 20 for each surcharge the total is 90 + 20 + 20 = 130.
		assertEquals("路程时间：1小时30分", text(estimate, R.id.timeText));
		assertEquals("9时00分", text(estimate, R.id.startDate));
		String detail = text(estimate, R.id.priceDetail);
		assertTrue(detail, detail.endsWith("9时00分.\n路程时间：1小时30分.\n代驾费用：90元.\n出发地加收：20元.\n目的地加收：20元."));
		assertEquals("费用合计：130元.", text(estimate, R.id.priceTotal));

		// 21:00 is night: a 70 first half hour, then 40 a half hour; 50 for the far start
		pickTime(estimate, 21, 0);
		detail = text(estimate, R.id.priceDetail);
		// At night three half hours cost 70 + 40 + 40 = 150, and the total is 150 + 50 + 20 = 220.
		// Both surcharges stay selected when the time changes.
		assertTrue(detail, detail.endsWith("代驾费用：150元.\n出发地加收：50元.\n目的地加收：20元."));
		assertEquals("费用合计：220元.", text(estimate, R.id.priceTotal));
	}

	@Test
	public void estimateOfTwoWholeDaytimeHoursIsTheFirstHourAndOneMore() {
		EstimateActivity estimate = open(tabs(), "Estimate");
		pickTime(estimate, 9, 0);
		((SeekBar) estimate.findViewById(R.id.seekBar1)).setProgress(120);
		// 120 daytime minutes cost the same 90 as the 90 minutes in the previous test.
		assertTrue(text(estimate, R.id.priceDetail).endsWith("代驾费用：90元."));
	}

	@Test
	public void estimateSurchargeTurnsToTheNightRateAtNinePm() {
		EstimateActivity estimate = open(tabs(), "Estimate");
		estimate.findViewById(R.id.imageView3).performClick();
		pickTime(estimate, 20, 59);
		// The seek bar is untouched here, so the default duration applies. At 20:59 the day rates
		// give 60 + 20 = 80; one minute later the night rates give 70 + 50 = 120.
		assertTrue(text(estimate, R.id.priceDetail).endsWith("代驾费用：60元.\n出发地加收：20元."));
		assertEquals("费用合计：80元.", text(estimate, R.id.priceTotal));
		pickTime(estimate, 21, 0);
		assertTrue(text(estimate, R.id.priceDetail).endsWith("代驾费用：70元.\n出发地加收：50元."));
		assertEquals("费用合计：120元.", text(estimate, R.id.priceTotal));
	}

	@Test
	public void mapShowsMyPositionWithItsAddressAndBooksFromIt() {
		OnlineActivity online = open(tabs(), "Online");
		locate(online, 39.8985, 116.3745);
		// The popup shows only the place name. userPoint keeps the raw degrees as "lat,lng", and
		// the first row of SysConfig.listData holds the name under addrinfo.
		assertEquals("宣武门酒店", text(online, R.id.popview_tv));
		assertEquals(View.VISIBLE, online.findViewById(R.id.pop_jump).getVisibility());
		assertEquals("39.8985,116.3745", settings(online).getString("userPoint", null));
		assertEquals("宣武门酒店", SysConfig.listData.get(0).get("addrinfo"));

		online.findViewById(R.id.pop_jump).performClick();
		Intent book = shadowOf(online).getNextStartedActivity();
		assertEquals(OrderAddActivity.class.getName(), book.getComponent().getClassName());
		// startAddr is the full address, a comma, then the place name.
		assertEquals("北京市西城区宣武门外大街26号,宣武门酒店", book.getStringExtra("startAddr"));
	}

	@Test
	public void myPositionWithAnAddressWithoutACommaShowsAndKeepsItAsItIs() {
		OnlineActivity online = open(tabs(), "Online");
		// The first overlay on the map is the MainOverlay, driven directly here. The location has
		// no coordinates set. An address with no comma shows and is stored unchanged, unlike the
		// "address,name" form seen in the previous test.
		MainOverlay overlay = (MainOverlay) ((MapView) online.findViewById(R.id.poisearch_MapView)).getOverlays().get(0);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		overlay.setAdress("宣武门酒店");
		overlay.setLocation(here, true);
		assertEquals("宣武门酒店", text(online, R.id.popview_tv));
		assertEquals("宣武门酒店", settings(online).getString("mAdress_item", null));
	}

	@Test
	public void draggingTheMapLooksUpTheCentreAndListsTheAddressesNearby() {
		OnlineActivity online = open(tabs(), "Online");
		MapView map = online.findViewById(R.id.poisearch_MapView);
		GeoPoint before = map.getMapCenter();
		long t = SystemClock.uptimeMillis();
		// The drag goes down at (100,100), makes four moves of (+15,+20), and lifts at (160,180):
		// 60 by 80 pixels in all, which must move the map centre.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 4; i++)
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 15 * i, 100 + 20 * i, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 180, 0));
		assertNotEquals(before, map.getMapCenter());
		// Until the lookup for the new centre answers, the popup shows a loading message.
		assertEquals("信息加载中...", text(online, R.id.popview_tv));
		Steps.idle(10);

		assertTrue(SysConfig.listData_flag);
		String address = (String) SysConfig.listData.get(0).get("address");
		// The popup shows the first nearby address after its first 区, so 北京市东城区东长安街8号 shows as
		// 东长安街8号. With no 区, indexOf gives -1 and the whole address shows.
		assertEquals(address.substring(address.indexOf("区") + 1), text(online, R.id.popview_tv));
		assertEquals(View.VISIBLE, map.getChildAt(0).getVisibility());
		// The full address, not the shortened popup text, is what gets saved.
		assertEquals(address, settings(online).getString("mAdress_item", null));
	}

	@Test
	public void keywordSearchNearTheSavedPointAndAPickReturnsToTheMapWithItsPopup() {
		SearchPoiActivity search = searchFromTheMap(39.8985, 116.3745);
		search(search, "酒店");
		SearchAddrActivity found = Steps.next(search);
		ListView list = found.findViewById(R.id.lsAddr);
		// The search centres on the point locate() saved.
		assertEquals(5, list.getCount());
		assertEquals("宣武门酒店附近", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));

		// The row is read before the click so that its point, title and details can be checked on
		// the map afterwards.
		Map<?, ?> pick = (Map<?, ?>) list.getItemAtPosition(2);
		list.performItemClick(null, 2, 2);
		// The click sets SysConfig.is_popup_search and returns to the tab host with the Online tab
		// current.
		assertTrue(SysConfig.is_popup_search);
		TabFindDriver tabs = Steps.next(found);
		assertEquals("Online", tabs.getTabHost().getCurrentTabTag());
		OnlineActivity online = open(tabs, "Online");
		// The row's point is "latE6,lngE6" in integer microdegrees, parsed back into a GeoPoint to
		// compare with the map centre.
		String[] point = ((String) pick.get("point")).split(",");
		assertEquals(new GeoPoint(Integer.parseInt(point[0]), Integer.parseInt(point[1])),
				((MapView) online.findViewById(R.id.poisearch_MapView)).getMapCenter());
		assertEquals(pick.get("title"), text(online, R.id.popview_tv));
		// It is saved as the details, a comma, then the title, the same form as startAddr when
		// booking from the map.
		assertEquals(pick.get("details") + "," + pick.get("title"), settings(online).getString("mAdress_item", null));
	}

	@Test
	public void searchHistorySuggestsRerunsAndClears() {
		SearchPoiActivity search = searchFromTheMap(39.90923, 116.397428);
		ListView history = search.findViewById(R.id.history_record_list);
		// Before any search the history list holds one row.
		assertEquals(1, history.getCount());
		search(search, "酒店");
		SearchAddrActivity found = Steps.next(search);
		back(found);

		// Backing out of the results leads to a new search screen whose autocomplete suggests the
		// keyword just searched.
		search = Steps.next(found);
		assertEquals("酒店", ((AutoCompleteTextView) search.findViewById(R.id.actv)).getAdapter().getItem(0));
		history = search.findViewById(R.id.history_record_list);
		assertEquals(2, history.getCount());
		// There are now two rows: the keyword, then a clear-all row at index 1.
		assertEquals("删除所有记录", ((Map<?, ?>) history.getItemAtPosition(1)).get("item"));
		// Tapping the keyword row reruns the search and opens the results again.
		history.performItemClick(null, 0, 0);
		Steps.idle(10);
		assertEquals(SearchAddrActivity.class.getName(), Steps.nextName(search));

		// Tapping the clear-all row leaves only the no-history placeholder. The history_strs file
		// keeps that placeholder followed by a trailing comma.
		history.performItemClick(null, 1, 1);
		assertEquals(1, history.getCount());
		assertEquals("暂无历史记录...", ((Map<?, ?>) history.getItemAtPosition(0)).get("item"));
		assertEquals("暂无历史记录...,", search.getSharedPreferences("history_strs", 0).getString("history", null));
	}

	@Test
	public void theResultListWithNoSearchResultKeptIsEmpty() {
		SearchAddrActivity found = (SearchAddrActivity) Steps.start(new Intent(RuntimeEnvironment.getApplication(), SearchAddrActivity.class));
		// With no search run first, the result list opens with no rows.
		assertEquals(0, ((ListView) found.findViewById(R.id.lsAddr)).getCount());
	}

	@Test
	public void noPlaceFoundAndAnEmptyKeywordSayTheSearchFailed() {
		SearchPoiActivity search = searchFromTheMap(39.90923, 116.397428);
		// A blank keyword and a keyword that matches no place both end in the same failure dialog.
		search(search, "");
		assertEquals("关键字搜索失败", Steps.dialogMessage());
		// Dismissing the first dialog ensures the second check reads a new dialog.
		ShadowDialog.getLatestDialog().dismiss();
		search(search, "火星基地");
		assertEquals("关键字搜索失败", Steps.dialogMessage());
		// A failed search keeps the search screen open.
		assertFalse(search.isFinishing());
	}
}
