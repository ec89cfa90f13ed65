/*
 * Holds the push sender id and server address that the push and server code share. displayMessage
 * turns a status text into a broadcast, which the receiver in MainActivity shows as a toast while
 * that activity exists.
 */
package com.garrivia.healthyrecipes;

import android.content.Context;
import android.content.Intent;

/**
 * The push service's sender id, the app's server, and the broadcast that shows a message on screen.
 */
public final class CommonUtilities {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// The app's server: here the stub server on this machine (stubs/server).
	static final String SERVER_URL = "http://localhost:8765";

	/**
	 * displayMessage sends this action and MainActivity's IntentFilter listens for it, so the two
	 * must stay equal or messages are silently dropped.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.garrivia.healthyrecipes.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Broadcasts the message; MainActivity shows it while it runs.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
