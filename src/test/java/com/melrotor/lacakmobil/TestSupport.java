/*
 * Gives every test the same base. Before each test the app's singletons and static fields are
 * reset and a TrackingServer is started; after it, queued requests are drained before the server
 * stops. Tests drive screens through helpers that build activities, type, click and read text.
 * They wait on background work through waitUntil, which runs the main looper between checks so
 * that results posted back from AsyncTask's serial executor are applied. login() and
 * pollPositions() go through the real log-in screen and position service, so their results depend
 * on the server's answers.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import trackingserver.TrackingServer;

/** Starts the tracking server stand-in on the port that Setting.BASE_URL names, and resets the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	protected TrackingServer server;

	@Before
	public void startServer() throws Exception {
		// Static state survives between tests in one JVM, so each piece is cleared here; a
		// leftover session or vehicle list would make the next login start from old data.
		Session.getInstance().setData(null);
		VehicleData.getInstance().getData().clear();
		ListUser.getInstance().setData(new LinkedList<UserData>());
		CarIcon.getInstance().getData().clear();
		HomeFragmentActivity.handler = null;
		BaseActivity.currenct = null;
		MapActivity.instance = null;
		LoginActivity.stopInfo = false;
		LoginActivity.isPhone = true;
		// Listening on the port in Setting.BASE_URL lets the app's requests reach this server
		// unchanged.
		server = TrackingServer.start(new URL(Setting.BASE_URL).getPort());
	}

	@After
	public void stopServer() throws Exception {
		// Draining first lets requests still queued reach the server before it stops.
		drainRequests();
		server.stop();
	}

	/** Waits until the requests and icon downloads still queued, and what their answers start, have run. */
	protected static void drainRequests() throws Exception {
		// Each round waits only for tasks queued ahead of its marker. Tasks those tasks queue land
		// behind the marker, so three rounds reach work chained up to that depth.
		for (int round = 0; round < 3; round++) {
			final boolean[] drained = new boolean[1];
			AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
			waitUntil(() -> drained[0]);
		}
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds with a "timed out" failure.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs main-thread callbacks, such as results posted by finished AsyncTasks,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for an alert dialog and returns its message. */
	protected static String alertMessage() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK on the showing alert. */
	protected static void pressOk() throws Exception {
		alertMessage();
		// The alerts place OK on the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		// Searching from the decor view finds views anywhere in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the activity to start another screen and returns that intent. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next one;
		// the array carries it out of the lambda.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in through the log-in screen and returns the intent of the screen it opens. */
	protected Intent login(String user, String password) throws Exception {
		// setup() runs create, start and resume, so the form is ready for typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText1, user);
		type(login, R.id.editText2, password);
		login.findViewById(R.id.button1).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/** Runs GPSLastInfoService as the timer does and waits until every vehicle has its answer. */
	protected void pollPositions() throws Exception {
		// Expects one new /vinfo request per vehicle on top of those already made.
		final int expected = server.requests("/vinfo").size() + VehicleData.getInstance().getData().size();
		// Runs the service's start command once, the way the timer would.
		Robolectric.buildService(GPSLastInfoService.class, new Intent()).create().startCommand(0, 1);
		waitUntil(() -> {
			for (VehicleItem item : VehicleData.getInstance().getData()) {
				// A vehicle still updating means its answer has not been applied yet.
				if (item.updating) {
					return false;
				}
			}
			return server.requests("/vinfo").size() >= expected;
		});
	}

	protected static String readFile(String name) throws Exception {
		// Reads a file from the app's private files directory, the one getFileStreamPath resolves
		// names against.
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()), "UTF-8");
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
