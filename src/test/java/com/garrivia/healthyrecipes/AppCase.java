/*
 * Base class for the Robolectric tests. The stub server starts once per test class. start seeds
 * the tutorial key in the preferences MainActivity reads, then builds the activity through setup,
 * which runs onCreate through onResume. idle drains only the main looper, while settle also waits
 * for AsyncTask work such as grid and thumbnail loads.
 */
package com.garrivia.healthyrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the tests share: the stub server, the app started as a launcher would, and waiting for its
 * background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	static MainActivity start(boolean tutorialDone) {
		Context app = RuntimeEnvironment.getApplication();
		// Written before the activity is built, because onCreate reads the tutorial key only once.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putInt("tutorial", tutorialDone ? 1 : 0).commit();
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the queued background tasks, and runs what they hand back to the main thread. */
	static void settle() throws Exception {
		// Three rounds, because a result handed to the main thread can queue more tasks, as a
		// loaded grid's cells start their thumbnail downloads.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
			// every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			// The await result is not checked: after 20 seconds the round simply goes on.
			done.await(20, TimeUnit.SECONDS);
			// Advances the main looper's clock so onPostExecute callbacks and short delayed posts
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
