/*
 * Robolectric tests of the push client. The service started from the main screen registers an XMPP
 * account on the first run and logs straight in later. A bot message becomes a broadcast and a
 * notification that leads back into the app. Network and boot broadcasts start or restart the
 * service. The service stops itself without a network, an app key or an android id. Each test
 * resets the app through Steps and starts services through start(), which records every controller
 * for tearDown. Waits poll logs, connection state or shadow queues, because the service finishes
 * its work asynchronously.
 */
package com.melralin.apps.xmpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melralin.apps.xmpp.config.AppPrefs;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.StartupPicture;
import com.solralor.user_client.Steps;
import com.solralor.user_client.broadcast.MessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The push client against Prosody (stubs/xmpp) and the stand-in's push config API and bot. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	/**
	 * Controllers of the services started here; tearDown destroys each one so no connection
	 * outlives its test.
	 */
	private final List<ServiceController<AndroidPushService>> started = new ArrayList<>();
	/**
	 * The service intent the main screen sent, kept so the service can be started again as the
	 * next launch.
	 */
	private Intent fromMain;

	@Before
	public void setUp() {
		Steps.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		for (ServiceController<AndroidPushService> c : started) {
			c.destroy();
		}
	}

	/** Runs a service start as the system would for the intent the app sent. */
	private AndroidPushService start(Intent intent) {
		// create, then startCommand with flags 0 and startId 1, as the system would.
		ServiceController<AndroidPushService> c = Robolectric.buildService(AndroidPushService.class, intent).create().startCommand(0, 1);
		started.add(c);
		return c.get();
	}

	/** Starts the app to its main screen and the push service it starts; waits until logged in and listening. */
	private AndroidPushService loggedIn() {
		Steps.launchToMain();
		fromMain = shadowOf(app).getNextStartedService();
		assertEquals(AndroidPushService.class.getName(), fromMain.getComponent().getClassName());
		AndroidPushService service = start(fromMain);
		// Counts the existing "device: " lines first, so the wait ends only on a line logged by
		// this start.
		int collected = logs("device: ");
		Steps.waitFor(() -> logs("device: ") > collected);
		assertTrue(service.connection.isAuthenticated());
		return service;
	}

	/**
	 * Counts the messages under the service's log tag that contain the text.
	 */
	private static int logs(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidPushService")) {
			if (item.msg.contains(text)) n++;
		}
		return n;
	}

	/** The active network as the system reports it (type and its name), or none for a negative type. */
	private void network(int type, String name) {
		// A negative type sets no active network. Otherwise the type name is set by reflection so
		// getTypeName returns it.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		if (info != null) ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void startsFromTheMainScreenRegistersAndLogsInLaterLogsStraightInAndStopDisconnects() {
		AndroidPushService service = loggedIn();
		String id = AndroidPush.getClientId(app);
		assertEquals(id + "@localhost/Smack", service.connection.getUser());
		// Exactly one registration: the first login created the account.
		assertEquals(1, logs("Account registered successfully"));
		assertEquals("localhost", AppPrefs.getPushHost());
		assertEquals("bot@localhost", AppPrefs.getBot());

		// Destroys the first service; the wait confirms its connection closes.
		started.remove(0).destroy();
		Steps.waitFor(() -> !service.connection.isConnected());

		// The same main-screen intent acts as a second launch. Registration stays at 1, showing a
		// straight login, and the launch count becomes 2.
		AndroidPushService again = start(fromMain);
		Steps.waitFor(() -> again.connection != null && again.connection.isAuthenticated());
		assertEquals(1, logs("Account registered successfully"));
		assertEquals(2, AppPrefs.getLaunchNum());
	}

	@Test
	public void aUserNameShorterThanSixCharactersLogsIn() {
		AppPrefs.init(app);
		// A five-character id is used as the login name unchanged.
		AppPrefs.put("pref_android_id", "a1b2c");
		assertEquals("a1b2c@localhost/Smack", loggedIn().connection.getUser());
	}

	@Test
	public void aBroadcastWithoutExtrasIsTakenQuietly() {
		// The app's action with no extras; the test passes if delivering it throws nothing.
		Intent bare = new Intent("com.solralor.user_client");
		assertTrue(shadowOf(app).getReceiversForIntent(bare).stream().anyMatch(r -> r instanceof MessageReceiver));
		app.sendBroadcast(bare);
		Steps.idle(0);
	}

	@Test
	public void aBotMessageBecomesABroadcastAndANotificationWhoseClickOpensTheApp() throws Exception {
		loggedIn();
		String id = AndroidPush.getClientId(app), text = "您的代驾司机已出发";
		// The server has the bot send the text to this client's address and answers with the
		// recipient.
		assertEquals("sent to " + id + "@localhost", Steps.server("/standin/push?client=" + id + "&text=" + URLEncoder.encode(text, "UTF-8")).trim());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification marks the message's arrival; the broadcast is checked after it.
		Steps.waitFor(() -> shadowOf(nm).size() == 1);

		Intent broadcast = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.solralor.user_client".equals(i.getAction())).findFirst().get();
		assertEquals(text, broadcast.getStringExtra("message_content"));
		// The broadcast is limited to this package.
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertTrue(shadowOf(app).getReceiversForIntent(broadcast).stream().anyMatch(r -> r instanceof MessageReceiver));

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("来自喀喀代驾的新消息", shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		// Fires the notification's PendingIntent as a tap would.
		n.contentIntent.send();
		Steps.idle(0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(StartupPicture.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPush", false));
		assertEquals(text, open.getStringExtra("pushMessage"));
		StartupPicture splash = (StartupPicture) Steps.start(open);
		// Runs the splash screen's 2.5 s delay, after which it passes the push text on to the main
		// screen.
		Steps.idle(2500);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(SolralorUserClientMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(text, main.getStringExtra("pushMessage"));
	}

	@Test
	public void aNetworkChangeStartsTheServiceOrRestartsItWhenTheTypeChanged() {
		// First change with no service running: the receiver only starts the service, flagged
		// from_receive, and stops nothing.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Steps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AndroidPushService.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("from_receive", false));
		assertNull(shadowOf(app).getNextStoppedService());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AndroidPushService.class);
		// Reports the service as running, so the following broadcasts take the restart path.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		int seen = logs("---------------");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The type is still MOBILE, so this broadcast only logs its divider line. The single stop
		// found after the WIFI change shows it stopped nothing.
		Steps.waitFor(() -> logs("---------------") > seen);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Steps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// The type changed to WIFI: the service is stopped and started again, and WIFI is saved as
		// the old type.
		assertEquals(AndroidPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("from_receive", false));
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals("WIFI", AppPrefs.getOldConnectionType());
	}

	@Test
	public void aRestartBroadcastRestartsTheServiceAfterTenSeconds() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Steps.idle(0);
		// After 8 s no start has happened yet; it comes later, as the test name's ten seconds
		// expect.
		Thread.sleep(8000);
		assertNull(shadowOf(app).peekNextStartedService());
		Steps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(AndroidPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("from_receive", false));
	}

	@Test
	public void stopsItselfWithNoNetworkNoAppKeyOrAnUnknownStatus() {
		// No active network: the service stops itself during start, with no wait needed.
		network(-1, null);
		AndroidPush.start(app, "YOUR_PUSH_APP_ID", false);
		AndroidPushService offline = start(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(offline).isStoppedBySelf());
		assertTrue(logs("no network connection") > 0);

		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// An empty app key: the service stops after logging a line that mentions the manifest key.
		AndroidPush.start(app, "", false);
		AndroidPushService noKey = start(shadowOf(app).getNextStartedService());
		Steps.waitFor(() -> shadowOf(noKey).isStoppedBySelf());
		assertTrue(logs("app_key in the AndroidManifest.xml") > 0);

		AndroidPush.start(app, "YOUR_PUSH_APP_ID", false);
		// With the id emptied, the service stops before any connection is made, so connection
		// stays null.
		AppPrefs.put("pref_android_id", "");
		AndroidPushService unknown = start(shadowOf(app).getNextStartedService());
		Steps.waitFor(() -> shadowOf(unknown).isStoppedBySelf());
		assertTrue(logs("android_id missing") > 0);
		assertNull(unknown.connection);
	}
}
