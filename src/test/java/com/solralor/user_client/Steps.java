package com.solralor.user_client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.coupon.CouponObj;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.order.OrderInfo;
import com.solralor.user_client.utils.SysConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Walks the app as a user does: starts it by its launcher, follows the screens it opens, waits for
 * its worker threads, and reads the stand-in server's admin paths.
 */
public class Steps {

	/** Worker threads the app started at launch (its startup checks). */
	private static final List<Thread> workers = new ArrayList<Thread>();

	/**
	 * The app keeps its state in static singletons, which outlive one test under Robolectric; the
	 * previous test's startup workers are let finish first, so that they can't change them later.
	 */
	public static void reset() {
		// Waits at most 15 s per worker; one still running after that is dropped from the list all
		// the same.
		for (Thread worker : workers) {
			try {
				worker.join(15000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		workers.clear();
		// Every static the tests can change goes back to its starting value here; a new one a test
		// touches needs a line too.
		LogonInfoObj.ClearLogonInstance();
		OrderInfo.ClearOrderInstance();
		OrderInfo.ClearNewOrderInstance();
		CouponObj.ClearCouponInstance();
		CustomerInfo.getInstance().setMessagenumber(null);
		CustomerInfo.getInstance().setDrunknumber1(null);
		CustomerInfo.getInstance().setDrunknumber2(null);
		SysConfig.couponList.clear();
		SysConfig.listData.clear();
		SysConfig.listData_flag = false;
		SysConfig.START_ADDRESS_FLAG = false;
		SysConfig.is_popup_search = false;
		SysConfig.is_contact_add = false;
		SysConfig.my_is_contact_add = false;
		SysConfig.result = null;
	}

	/**
	 * Makes a user on the stand-in server whom the app remembers as logged on: the logoninfo row
	 * that the launcher restores on the next start.
	 */
	public static void loggedOn(String mobile, String password) {
		// The query is not URL-encoded, so mobile and password must hold no characters needing
		// escapes.
		server("/standin/user?mobile=" + mobile + "&password=" + password);
		LogonInfoObj.getInstance().setMobile(mobile);
		LogonInfoObj.getInstance().setUsermobile(mobile);
		LogonInfoObj.getInstance().setStatus(1);
		DatabaseService dbs = new DatabaseService(RuntimeEnvironment.getApplication());
		dbs.saveLogonInfo();
		dbs.close();
		// Cleared so the saved row is the only trace, and the launcher has to restore it itself.
		LogonInfoObj.ClearLogonInstance();
	}

	/** Starts the app as after its first run (guide seen) and returns the main screen. */
	public static SolralorUserClientMainActivity launchToMain() {
		// commit writes before returning, so the launcher already reads the guide as seen.
		RuntimeEnvironment.getApplication().getSharedPreferences("is_navigation", 0).edit()
				.putBoolean("navigation_item", true).commit();
		Activity splash = launch();
		idle(2500);
		return next(splash);
	}

	/** Starts the activity the manifest names as launcher, as the phone does. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only live threads are listed, so a worker that ended during setup isn't kept, and there
		// is nothing left to wait for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Activity activity = start(intent);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Unnamed Java threads are called "Thread-N", so threads given their own name are not
			// collected.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				workers.add(thread);
			}
		}
		return activity;
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume to visible, as a real
			// launch does.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
		return (T) start(intent);
	}

	public static String nextName(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// Null when the screen started nothing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static void idle(long millis) {
		// Runs messages due within the span on a virtual clock; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until the condition holds, while the app's worker threads go on. */
	public static void waitFor(BooleanSupplier condition) {
		// Real time, because worker threads run for real; polls every 20 ms and fails after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what the workers posted to the main thread before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps the row of an app list (SimpleAdapter rows) whose "txt1" is the given text. */
	public static void clickRow(Activity a, int list, String text) {
		ListView lv = a.findViewById(list);
		for (int i = 0; i < lv.getCount(); i++) {
			if (text.equals(((Map<?, ?>) lv.getItemAtPosition(i)).get("txt1"))) {
				// A null convertView builds a fresh row view; the id passed is the position.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Types the mobile and password into the log-on screen and taps 登录. */
	public static void logOn(LogonActivity logon, String mobile, String password) {
		((TextView) logon.findViewById(R.id.editTextMobile)).setText(mobile);
		((TextView) logon.findViewById(R.id.editTextPwd)).setText(password);
		logon.findViewById(R.id.top_save).performClick();
	}

	/** The message of the dialog on screen (the app's popups put it in R.id.message). */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as no dialog.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View message = dialog.findViewById(R.id.message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	/** GET on the stand-in server (its admin paths answer plain text). */
	public static String server(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.service-host.example" + pathAndQuery).openConnection();
			// Codes of 400 and above are read from the error stream, so the server's text comes
			// back instead of an exception.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The phone's SMS service, which SmsManager.divideMessage asks for the subscription to use and
	 * which Robolectric lacks; ShadowSmsManager still records what is sent.
	 */
	@SuppressWarnings("unchecked")
	public static void phoneHasSms() throws Exception {
		Class<? extends IInterface> isms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
		// Every int-returning call answers 1, boolean ones false, and asBinder a new Binder; all
		// others return null.
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms },
				(p, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false
						: method.getName().equals("asBinder") ? new Binder() : null);
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
	}
}
