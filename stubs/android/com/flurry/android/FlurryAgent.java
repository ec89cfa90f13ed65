package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the analytics service's agent: an event is written to the log.
 */
public class FlurryAgent {

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", "event: " + eventId);
	}
}
