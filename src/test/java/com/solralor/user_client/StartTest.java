/*
 * Drives the app under Robolectric the way a user would, starting from its launcher and moving
 * through the splash screen, the first-run guide and the main screen. Screens are opened in order
 * through Steps. Each screen is built from the intent that the previous one started. throughGuide
 * is the shared path that the first three tests build on.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.solralor.user_client.customer.LogonActivity;
import com.solralor.user_client.db.TerminalInfoObj;
import com.solralor.user_client.log.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// The app's static singletons and the startup worker threads outlive each test, so they
		// are cleared before every test.
		Steps.reset();
	}

	private SolralorUserClientMainActivity throughGuide() {
		Activity splash = Steps.launch();
		assertTrue(splash instanceof StartupPicture);
		// The splash screen starts the next screen only after this much simulated main-looper
		// time.
		Steps.idle(2500);
		NavigationActivity guide = Steps.next(splash);
		ViewFlipper pages = guide.findViewById(R.id.ScrollLayout);
		View start = guide.findViewById(R.id.startBtn);
		// The guide has four pages. The start button stays hidden through three taps and shows
		// after the third tap moves to the last page.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, start.getVisibility());
			pages.getCurrentView().performClick();
		}
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		return Steps.next(guide);
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreenAndLaterLaunchesSkipIt() {
		throughGuide();
		// This second launch in the same test checks that having finished the guide once is
		// remembered.
		Activity splash = Steps.launch();
		Steps.idle(2500);
		assertEquals(SolralorUserClientMainActivity.class.getName(), Steps.nextName(splash));
	}

	@Test
	public void panelOpensAndClosesFromItsHandleAndTellsItsListener() {
		SolralorUserClientMainActivity main = throughGuide();
		Panel panel = main.findViewById(R.id.topPanel);
		View handle = panel.findViewById(R.id.panelHandle);
		View content = panel.findViewById(R.id.panelContent);
		assertEquals(View.GONE, content.getVisibility());
		handle.performClick();
		// The panel opens and closes with animation, so the looper is run for a second before its
		// visibility is checked.
		Steps.idle(1000);
		assertEquals(View.VISIBLE, content.getVisibility());
		handle.performClick();
		Steps.idle(1000);
		assertEquals(View.GONE, content.getVisibility());
		String log = ShadowLog.getLogs().toString();
		assertTrue(log.contains("Panel [topPanel] opened"));
		assertTrue(log.contains("Panel [topPanel] closed"));
	}

	@Test
	public void gatedButtonAsksForLogOnFirstAndBackTwiceExits() {
		SolralorUserClientMainActivity main = throughGuide();
		main.findViewById(R.id.imageButtonOrder).performClick();
		Intent logon = shadowOf(main).getNextStartedActivity();
		assertEquals(LogonActivity.class.getName(), logon.getComponent().getClassName());
		assertEquals("OrderList", logon.getStringExtra("nextOp"));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows this toast, and the activity finishes only on the second
		// press.
		assertEquals("再次按返回键退出程序", Steps.toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void anErrorIsStillLoggedWhenTheLogFileCannotBeOpened() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mac = TerminalInfoObj.getInstance().getMac_id();
		TerminalInfoObj.getInstance().setMac_id("nolog");
		// The mac id set above becomes part of the log file name, and a directory at that path
		// stops the file from being opened.
		new File(Environment.getExternalStorageDirectory(), "SolralorUserClient/diidylog_nolog.log").mkdirs(); // a folder where the log file goes
		Log.e("启动检查异常：test");
		// The shared singleton is restored before asserting, because it lasts into later tests.
		TerminalInfoObj.getInstance().setMac_id(mac);
		assertTrue(ShadowLog.getLogs().toString().contains("启动检查异常：test"));
	}
}
