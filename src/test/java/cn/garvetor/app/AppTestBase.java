/*
 * Shared Robolectric base for the app tests. A static initializer starts one MtpServer and
 * publishes its url in the mtp.server system property, and each test starts by resetting app
 * statics. Helpers drive the main looper, open activities from intents, log a user in through the
 * app's own HTTP requests, and click through views. The waiting helpers poll because replies
 * arrive on other threads and are delivered through the main looper.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import cn.garvetor.app.compoment.LoginHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.compoment.RegistHttpEntity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.HeatsService;
import cn.garvetor.app.tools.Tools;
import stubs.MtpServer;

/**
 * Starts the server stand-in once, in-process on a free port, and points the app at it before any
 * app class reads HttpUrl.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static MtpServer server;

	static {
		try {
			// Port 0 lets the server pick a free port. offline later restarts it on that same
			// port, so the url already published in mtp.server stays valid.
			server = MtpServer.start(0);
		} catch (IOException e) {
			// A failed start aborts class initialization, so every test in a subclass fails
			// instead of running without a server.
			throw new IllegalStateException(e);
		}
		System.setProperty("mtp.server", server.url());
	}

	@Before
	public void resetAppState() {
		// App singletons outlive a test: start each one from a fresh state.
		MTPApplication.activateStatus = 0;
		ReflectionHelpers.setStaticField(HeatsService.class, "instance", null);
	}

	/** Stops the stand-in while the action runs, so that requests and downloads fail. */
	protected static void offline(Callable<?> action) throws Exception {
		server.stop();
		try {
			action.call();
		} finally {
			// Runs in finally, so a failing or timed-out action still leaves the server up for the
			// tests that follow. The port is read back from the old url.
			server = MtpServer.start(URI.create(server.url()).getPort());
		}
	}

	/** Registers the account on the stand-in and logs it in through the app's requests; it becomes the saved user. */
	protected static MtpUser loggedIn(String account) throws Exception {
		// A one-element array lets the anonymous callback hand its reply out. The reply is set on
		// success and on failure alike, so either ends the wait.
		final SimpleHttpEntity[] reply = new SimpleHttpEntity[1];
		SimpleHttpCallback callback = new SimpleHttpCallback() {
			public void onSuccess(SimpleHttpEntity entity) {
				reply[0] = entity;
			}

			public void onFailue(int states, SimpleHttpEntity entity) {
				reply[0] = entity;
			}
		};
		// Register first, then log in with the same fields. The reply is cleared before each
		// request, so the wait only sees that request's answer.
		for (SimpleHttpEntity req : new SimpleHttpEntity[] { new RegistHttpEntity(), new LoginHttpEntity() }) {
			req.addParam("account", account);
			req.addParam("password", "secret1");
			req.addParam("type", 0);
			req.addParam("device", Tools.getDeviceId(RuntimeEnvironment.getApplication()));
			reply[0] = null;
			HttpSessionRequest.request(req, callback);
			waitFor(() -> reply[0] != null);
		}
		// The login reply's data becomes the app-wide user and is saved, so screens opened
		// afterwards find a logged-in user.
		MTPApplication.user = ((LoginHttpEntity) reply[0]).data;
		MTPApplication.user.saveData(RuntimeEnvironment.getApplication());
		return MTPApplication.user;
	}

	/** Runs the main looper until the condition holds: requests and downloads answer from other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 15 s. The condition is checked after each idle, so a condition that already
		// holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Once the 15 s pass, the assertion ends the test with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Builds and shows the activity the intent names, as the host would on startActivity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, so the activity returned is already visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The activity this one started last, by class name. */
	protected static String started(Activity from) {
		// peek leaves the intent queued. assertOpens clears the queue afterwards, so the next
		// click is checked on its own.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Clicks the view and asserts which activity it starts. */
	protected static void assertOpens(Class<?> type, Activity from, View view) {
		view.performClick();
		assertEquals(type.getName(), started(from));
		shadowOf(from).clearNextStartedActivities();
	}

	/** The button a screen put in its title bar. */
	protected static View titleButton(Activity activity) {
		// Relies on the title bar holding its button as the first child of RightContainer; title
		// reads the first child of centerContainer the same way.
		return ((ViewGroup) activity.findViewById(R.id.RightContainer)).getChildAt(0);
	}

	/** The screen's title. */
	protected static String title(Activity activity) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.centerContainer)).getChildAt(0)).getText().toString();
	}

	/** Confirms the dialog shown last. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
