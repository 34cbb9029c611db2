package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (StandInServer: the app's backend, the vendor's update host, the push
 * config API and the ad server) and the XMPP server (XmppServer: Prosody) before the first test of
 * a run, and stops them after; registered as a surefire listener. Tests reach them only over the
 * network.
 */
public class StandInListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		StandInServer.start();
		XmppServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		XmppServer.stop();
		StandInServer.stop();
	}
}
