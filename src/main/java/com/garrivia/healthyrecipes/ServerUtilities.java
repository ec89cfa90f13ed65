/*
 * register and unregister form-encode their fields, POST them through post to SERVER_URL plus a
 * path, and report the outcome with CommonUtilities.displayMessage, logging failures instead of
 * throwing. post treats any status other than 200 as an IOException, so a refused reply, an
 * unreachable server and a write error all end in the same message. Both calls block on the
 * network, and Android throws when networking runs on the main thread, so they need a background
 * caller.
 */
package com.garrivia.healthyrecipes;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends push registrations to the app's server.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	static void register(Context context, String name, String email, String regId) {
		try {
			// Each value is URL-encoded as UTF-8, so an @, & or = in a name or email cannot break
			// the form. A null value makes URLEncoder.encode throw NullPointerException, which is
			// not caught here.
			post(CommonUtilities.SERVER_URL + "/register", "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8"));
			CommonUtilities.displayMessage(context, "Your device is registered on the server");
		} catch (IOException e) {
			Log.e(TAG, "register failed", e);
			CommonUtilities.displayMessage(context, "Could not register on the server: " + e.getMessage());
		}
	}

	static void unregister(Context context, String regId) {
		try {
			post(CommonUtilities.SERVER_URL + "/unregister", "regId=" + URLEncoder.encode(regId, "UTF-8"));
			CommonUtilities.displayMessage(context, "Your device is unregistered from the server");
		} catch (IOException e) {
			Log.e(TAG, "unregister failed", e);
			CommonUtilities.displayMessage(context, "Could not unregister from the server: " + e.getMessage());
		}
	}

	private static void post(String endpoint, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getResponseCode waits for the reply. Any other code, such as 201 or a redirect, also
			// counts as failure.
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// The connection is released on every path, including the thrown status error.
			conn.disconnect();
		}
	}
}
