/*
 * Launches SplashActivity under Robolectric and moves the main looper past the splash delay. It
 * waits for the activity the splash starts next, builds that activity, and prints its class name
 * followed by the visible texts of its view tree, depth first.
 */
package cn.garvetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.garvetor.app.ui.SplashActivity;

/**
 * The start: runs the launcher, SplashActivity, on the host against the server stand-in, lets its
 * 3 s pass and prints the screen it reached with the texts on it.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		final Activity splash = open(SplashActivity.class);
		// The splash starts its next screen only after this delay. Without moving the clock
		// forward, no activity is started and waitFor runs into its time limit.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity screen = open(shadowOf(splash).getNextStartedActivity());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, so no text under a GONE or INVISIBLE container is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
