/*
 * Drives the main screen's 在路上 SMS dialog, its 喝多了 call dialog and hotline, and the More screens
 * that set the numbers behind them, against the PhoneBook contacts provider and the server. Tests
 * either call start, which puts the numbers in CustomerInfo, the logged-on user and the settings
 * prefs before launching, or log on through More. Results are checked in the server's per-user
 * state JSON, the settings prefs and CustomerInfo, often again after Steps.reset and a fresh
 * launch to show the value outlives a restart. Contact picks go through pick, which replays the
 * calling screen's lifecycle.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.more.DrunkNumberActivity;
import com.solralor.user_client.more.MessageNumberActivity;
import com.solralor.user_client.more.MoreActivity;
import com.solralor.user_client.order.AddContactActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSmsManager;

/** The main screen's 在路上 SMS, 喝多了 calls and hotline, and the numbers behind them set from More. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	/**
	 * Explanations the main screen shows instead of its dialogs: EXPLAIN_SMS without a 在路上 number
	 * or an active order, EXPLAIN_DRUNK without any 喝多了 number.
	 */
	private static final String EXPLAIN_SMS = "预约了喀喀代驾服务后,回家路上给他/她发个短信,告诉他/她谁在替您开车,让自己和亲友都放心！登录后,可以到更多处设置。";
	private static final String EXPLAIN_DRUNK = "喝多了怎么回家？设置亲友号码,方便联系，放心到家。亲友手机号。登录后，可以到更多处设置。";

	/** The phone's contacts as ContactsContract serves them: 王妈妈 one number, 李叔叔 two, 赵阿姨 none. */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers two kinds of query: the Contacts URI lists all three people with their
		 * has_phone_number flag, and any other URI is treated as the phone table filtered by
		 * contact id. For example args {"2"} yields both of 李叔叔's numbers and args {"3"} an empty
		 * cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 1, "王妈妈", 1 });
				c.addRow(new Object[] { 2, "李叔叔", 1 });
				c.addRow(new Object[] { 3, "赵阿姨", 0 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			// Contact 1's number is stored with spaces, so the tests that pick 王妈妈 also show the
			// app turning it into the bare digits 13900060011.
			String[][] phones = { { "1", "139 0006 0011" }, { "2", "13900060012" }, { "2", "010-6000-0012" } };
			for (String[] p : phones) {
				// Phone rows come back only when the selection is exactly "contact_id = ?"; any
				// other non-null selection gives an empty cursor.
				if (selection.equals("contact_id = ?") && p[0].equals(args[0])) {
					c.addRow(p);
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Steps.phoneHasSms();
		Steps.reset();
		// Registering under ContactsContract.AUTHORITY sends the app's contacts queries, the
		// picker's included, to PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Starts the app for a logged-on user whose numbers the phone keeps as More leaves them: the
	 * logoninfo row (restored by the launcher) and, for the 在路上 number, prefs `settings`.
	 */
	private SolralorUserClientMainActivity start(String mobile, String message, String drunk1, String drunk2) {
		CustomerInfo.getInstance().setMessagenumber(message);
		CustomerInfo.getInstance().setDrunknumber1(drunk1);
		CustomerInfo.getInstance().setDrunknumber2(drunk2);
		Steps.loggedOn(mobile, "pw");
		Steps.reset();
		// A null message number leaves no messageNumber key at all, as for a user who never set
		// one; commit writes synchronously, so the launch that follows reads it.
		if (message != null) {
			settings().edit().putString("messageNumber", message).commit();
		}
		return Steps.launchToMain();
	}

	private static android.content.SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	private static JSONObject state(String mobile) {
		try {
			// A reply that is not JSON becomes an AssertionError, so helpers and lambdas can call
			// this without declaring JSONException.
			return new JSONObject(Steps.server("/standin/state?mobile=" + mobile));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens a number row of More. */
	private static <T extends Activity> T moreRow(SolralorUserClientMainActivity main, int row) {
		main.findViewById(R.id.btnMore).performClick();
		// The result type is unchecked: in these tests row 0 opens MessageNumberActivity and row 1
		// DrunkNumberActivity, and a mismatched assignment fails with a ClassCastException at the
		// caller.
		return numberRow(Steps.next(main), row);
	}

	private static <T extends Activity> T numberRow(MoreActivity more, int row) {
		ListView rows = more.findViewById(R.id.listViewNumber);
		// The number list must be visible before a row is tapped, so a More screen that hides it
		// fails here instead of opening nothing.
		assertEquals(View.VISIBLE, rows.getVisibility());
		// The row view is built fresh from the adapter and passed with the row as both position
		// and id, as a real tap reports them.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return Steps.next(more);
	}

	/** Logs on from More's log-on button, as a user does; returns More as the log-on leaves it. */
	private static MoreActivity logOn(SolralorUserClientMainActivity main, String mobile) {
		main.findViewById(R.id.btnMore).performClick();
		MoreActivity more = Steps.next(main);
		more.findViewById(R.id.top_save).performClick();
		LogonActivity logon = Steps.next(more);
		Steps.logOn(logon, mobile, "pw");
		// Waiting for the log-on screen to finish makes sure its reply is handled before taking
		// the activity it returned to.
		Steps.waitFor(logon::isFinishing);
		return Steps.next(logon);
	}

	private static String messageNumber(MessageNumberActivity screen) {
		return ((EditText) screen.findViewById(R.id.editTextMessageNumber)).getText().toString();
	}

	/** Places an order for the user on the server; returns its id. */
	private static String order(String mobile) throws JSONException {
		// The path segments are already percent-encoded and end with the user's mobile; the id is
		// read from the first order, so callers rely on this being the user's only order.
		Steps.server("/client/commitorder/2030-01-01%2022:00:00/%E5%AE%B6/1%E4%BA%BA/%E6%97%A0/%E6%97%A0/%E6%97%A0/%E6%97%A0/" + mobile);
		return state(mobile).getJSONArray("orders").getJSONObject(0).getString("orderid");
	}

	/** In the picker the screen opened: types the filter, taps the one contact left, returns to the screen. */
	private static void pick(Activity from, String typed, String name) {
		AddContactActivity picker = Steps.next(from);
		ListView list = picker.findViewById(R.id.lv_users);
		// All three contacts are listed, 赵阿姨 too, although she has no number.
		assertEquals(3, list.getAdapter().getCount());
		((EditText) picker.findViewById(R.id.et_filter)).setText(typed);
		// The filter applies after the text change is processed, so the test polls until one row
		// remains; the typed text may match a name, as 王, or part of a number, as 60012 for 李叔叔.
		Steps.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
		row.findViewById(R.id.contactitem_layout).performClick();
		assertTrue(picker.isFinishing());
		// Replays the pause, stop, restart, start and resume the calling screen goes through
		// behind the picker, so the code it runs on returning to the front has handled the picked
		// contact before the caller asserts the number.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(from);
		in.callActivityOnStop(from);
		in.callActivityOnRestart(from);
		in.callActivityOnStart(from);
		in.callActivityOnResume(from);
	}

	private static void confirm(String question) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The short idle lets work posted by the positive button run before the caller checks its
		// effect.
		Steps.idle(100);
	}

	private static void assertCalled(Activity from, String number) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls check
		// consecutive dials in order.
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	@Test
	public void moreSetsTheOnTheWayNumberPickedFromTheContacts() throws Exception {
		SolralorUserClientMainActivity main = start("13900060001", null, null, null);
		MessageNumberActivity screen = moreRow(main, 0);
		screen.findViewById(R.id.add_userinfo).performClick();
		pick(screen, "王", "王妈妈");
		assertEquals("13900060011", ((EditText) screen.findViewById(R.id.editTextMessageNumber)).getText().toString());
		screen.findViewById(R.id.top_save).performClick();
		// Saving is confirmed by a dialog after the server replies, so the test polls for it
		// before reading the server, the prefs and CustomerInfo.
		Steps.waitFor(() -> "“在路上”号码设置成功".equals(Steps.dialogMessage()));
		assertEquals("13900060011", state("13900060001").getString("messagenumber"));
		assertEquals("13900060011", settings().getString("messageNumber", ""));
		assertEquals("13900060011", CustomerInfo.getInstance().getMessagenumber());
		// Clearing CustomerInfo and launching again shows the number is restored from what the app
		// stored, not left in memory.
		CustomerInfo.getInstance().setMessagenumber(null);
		Steps.launchToMain();
		assertEquals("13900060011", CustomerInfo.getInstance().getMessagenumber());
	}

	@Test
	public void aNumberSetAfterLoggingOnOnTheScreenIsKeptAtTheNextStart() {
		// The user exists only on the server, so the app starts logged off and logs on through
		// More.
		Steps.server("/standin/user?mobile=13900060007&password=pw");
		MessageNumberActivity screen = numberRow(logOn(Steps.launchToMain(), "13900060007"), 0);
		((EditText) screen.findViewById(R.id.editTextMessageNumber)).setText("13900060071");
		screen.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> "“在路上”号码设置成功".equals(Steps.dialogMessage()));
		Steps.reset();
		assertEquals("13900060071", messageNumber(moreRow(Steps.launchToMain(), 0)));
	}

	@Test
	public void moreSetsTheTwoDrunkNumbersOneTypedOnePicked() throws Exception {
		SolralorUserClientMainActivity main = start("13900060002", null, null, null);
		DrunkNumberActivity screen = moreRow(main, 1);
		screen.findViewById(R.id.add_userinfo2).performClick();
		pick(screen, "60012", "李叔叔");
		((EditText) screen.findViewById(R.id.editTextDrunkNumber1)).setText("13900060021");
		assertEquals("13900060012", ((EditText) screen.findViewById(R.id.editTextDrunkNumber2)).getText().toString());
		screen.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> "“喝多了”呼出号码设置成功".equals(Steps.dialogMessage()));
		JSONObject user = state("13900060002");
		assertEquals("13900060021", user.getString("drunknumber1"));
		assertEquals("13900060012", user.getString("drunknumber2"));
		Steps.reset();
		Steps.launchToMain();
		assertEquals("13900060021", CustomerInfo.getInstance().getDrunknumber1());
		assertEquals("13900060012", CustomerInfo.getInstance().getDrunknumber2());
	}

	@Test
	public void onTheWaySendsWhoDrivesMeHomeToTheSavedOrPickedNumber() throws Exception {
		String me = "13900060003";
		SolralorUserClientMainActivity main = start(me, "13900060031", null, null);
		// Assigning a driver gives the order the name and mobile that appear in the dialog's
		// prefilled message.
		Steps.server("/standin/assign?order=" + order(me) + "&name=Zhang&mobile=13900060032");

		main.findViewById(R.id.btnMessageNumber).performClick();
		Steps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.number_win) != null);
		Dialog way = ShadowDialog.getLatestDialog();
		EditText number = way.findViewById(R.id.number_win);
		EditText content = way.findViewById(R.id.content_win);
		assertEquals("13900060031", number.getText().toString());
		assertEquals("我喝了点酒,喀喀代驾司机师傅(Zhang:13900060032)正在送我回家。司机很好,服务很正规,请放心！", content.getText().toString());

		// Ten digits are refused with a message, and no SMS leaves the phone.
		number.setText("1390006003");
		way.findViewById(R.id.buttonWayOk).performClick();
		assertEquals("手机号为空或格式错误", Steps.dialogMessage());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		way.findViewById(R.id.add_userinfo).performClick();
		// The picker is started from main, the dialog's owner, so pick replays main's lifecycle.
		pick(main, "0011", "王妈妈");
		assertEquals("13900060011", number.getText().toString());
		way.findViewById(R.id.buttonWayOk).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900060011", sms.getDestinationAddress());
		assertEquals(content.getText().toString(), sms.getText());
		assertEquals("短信发送完成", Steps.dialogMessage());
		// The number the SMS went to becomes the saved 在路上 number; the server learns it
		// asynchronously, hence the poll.
		Steps.waitFor(() -> "13900060011".equals(state(me).optString("messagenumber")));
		assertEquals("13900060011", settings().getString("messageNumber", ""));
		// The result dialog's OK closes the 在路上 dialog as well.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(!way.isShowing());

		// a message longer than 70 characters goes in parts
		main.findViewById(R.id.btnMessageNumber).performClick();
		// A dialog other than way is awaited, since the latest dialog could still be the closed
		// one.
		Steps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.number_win) != null && ShadowDialog.getLatestDialog() != way);
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("13900060011", ((EditText) again.findViewById(R.id.number_win)).getText().toString());
		content = again.findViewById(R.id.content_win);
		String text = content.getText() + "到家后我再给你打电话，你早点休息，不用等我，明天见！";
		assertTrue(text.length() > 70);
		content.setText(text);
		again.findViewById(R.id.buttonWayOk).performClick();
		// divideMessage gives two parts; the last single-part SMS recorded being the second part
		// shows the parts went out one after another, not as one multipart message.
		List<String> parts = SmsManager.getDefault().divideMessage(text);
		assertEquals(2, parts.size());
		assertEquals(parts.get(1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("短信发送完成", Steps.dialogMessage());
	}

	@Test
	public void theNumberAnOnTheWaySmsWentToIsKeptAtTheNextStart() throws Exception {
		SolralorUserClientMainActivity main = start("13900060008", "13900060081", null, null);
		// The order is needed: without an active order the button only explains itself, as a later
		// test shows.
		order("13900060008");
		main.findViewById(R.id.btnMessageNumber).performClick();
		Steps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.number_win) != null);
		Dialog way = ShadowDialog.getLatestDialog();
		((EditText) way.findViewById(R.id.number_win)).setText("13900060082");
		way.findViewById(R.id.buttonWayOk).performClick();
		Steps.waitFor(() -> "13900060082".equals(state("13900060008").optString("messagenumber")));
		Steps.reset();
		assertEquals("13900060082", messageNumber(moreRow(Steps.launchToMain(), 0)));
	}

	@Test
	public void logOutHandsNoNumbersOnToTheNextUser() {
		SolralorUserClientMainActivity main = start("13900060009", "13900060091", "13900060092", "13900060093");
		Steps.server("/standin/user?mobile=13900060010&password=pw");
		main.findViewById(R.id.btnMore).performClick();
		// 注销 asks for confirmation before logging out; logging on as the next user must then show
		// an empty 在路上 field.
		Steps.clickRow(Steps.next(main), R.id.listViewSetting, "注销");
		confirm("确定要注销登录嘛？");
		assertEquals("", messageNumber(numberRow(logOn(main, "13900060010"), 0)));
		Steps.reset();
		// After a restart the new user's 喝多了 button explains itself, so neither drunk number was
		// handed on.
		Steps.launchToMain().findViewById(R.id.btnDrunkNumber).performClick();
		assertEquals(EXPLAIN_DRUNK, Steps.dialogMessage());
	}

	@Test
	public void withoutNumbersTheDialogsExplainThemselves() {
		SolralorUserClientMainActivity main = start("13900060004", null, null, null);
		main.findViewById(R.id.btnMessageNumber).performClick();
		assertEquals(EXPLAIN_SMS, Steps.dialogMessage());
		main.findViewById(R.id.btnDrunkNumber).performClick();
		assertEquals(EXPLAIN_DRUNK, Steps.dialogMessage());
	}

	@Test
	public void onTheWayWithoutAnActiveOrderExplainsItself() {
		SolralorUserClientMainActivity main = start("13900060005", "13900060051", null, null);
		main.findViewById(R.id.btnMessageNumber).performClick();
		Steps.waitFor(() -> EXPLAIN_SMS.equals(Steps.dialogMessage()));
	}

	@Test
	public void drunkCallsARelativeNumberAndTheHotlineIsDialed() {
		SolralorUserClientMainActivity main = start("13900060006", null, null, "13900060062");
		main.findViewById(R.id.btnDrunkNumber).performClick();
		Dialog drink = ShadowDialog.getLatestDialog();
		// With only the second number set, the first row is hidden and the second shows that
		// number.
		assertEquals(View.GONE, drink.findViewById(R.id.drink_layout_1).getVisibility());
		assertEquals("13900060062", ((TextView) drink.findViewById(R.id.drink_number_2)).getText().toString());
		drink.findViewById(R.id.drink_layout_2).performClick();
		confirm("确认呼叫亲情号码2?");
		assertCalled(main, "13900060062");

		// The hotline button also asks for confirmation before dialling the fixed service number.
		main.findViewById(R.id.call).performClick();
		confirm("确认电话预约?");
		assertCalled(main, "4000000000");
	}
}
