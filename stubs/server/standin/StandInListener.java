package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (StandInServer: the app's backend, the vendor's update host, the push
 * config API, the ad server and the geocoder) before the first test of a run; registered as a
 * surefire listener. Tests reach it only over HTTP.
 */
public class StandInListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		StandInServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		StandInServer.stop();
	}
}
