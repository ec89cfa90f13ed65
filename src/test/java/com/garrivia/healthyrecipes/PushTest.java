/*
 * Tests the push side through the stub GCM classes and the app's GCMIntentService. Registration
 * reaches the stub server and unregistration removes it. Each pushtype posts one notification
 * whose tap opens MainActivity with the push text, and a tapped category push opens that
 * category's grid.
 */
package com.garrivia.healthyrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PushTest extends AppCase {

	/** Hands the intent to the app's GCMIntentService, as the push service does, and waits for it. */
	private static void deliver(Intent intent) {
		// startCommand queues the intent on the IntentService worker. Idling every looper lets the
		// worker handle it, and the final idle runs the toasts it posts to the main thread.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		idle();
	}

	private static Notification push(String pushtype, String category) {
		// The text in price comes back in the tap intent as push_message.
		Intent push = new Intent(GCMRegistrar.RECEIVE).putExtra("price", "Fresh ideas").putExtra("pushtype", pushtype);
		if (category != null) {
			push.putExtra("category", category).putExtra("category_display", "Soups");
		}
		deliver(push);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count stays 1 across the three pushes of one test, so every push reuses the same
		// notification id.
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getNotification(0);
	}

	private static Intent tap(Notification notification) {
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Fresh ideas", tap.getStringExtra("push_message"));
		return tap;
	}

	@Test
	public void registrationReachesTheServerAndUnregistrationRemovesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("cook@example.com", "com.google"));
		MainActivity activity = start(true);
		// HomeFragment found no stored id and called register, which started the service.
		// Delivering that intent stores the new id and registers it with the server.
		deliver(shadowOf(activity.getApplication()).getNextStartedService());
		String regId = GCMRegistrar.getRegistrationId(app);
		// The stub server keeps the name and email joined by one space.
		assertEquals("cook cook@example.com", StubServer.registrations.get(regId));
		assertEquals("Your device is registered on the server", ShadowToast.getTextOfLatestToast());

		// An unregistered intent clears the stored id, so getRegistrationId returns an empty
		// string again.
		deliver(new Intent(GCMRegistrar.REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertFalse(StubServer.registrations.containsKey(regId));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void eachPushtypePostsOneNotificationThatOpensMainActivity() throws Exception {
		// The category push comes last: Robolectric merges the extras of a PendingIntent that
		// FLAG_UPDATE_CURRENT updates, where Android replaces them.
		Notification other = push("7", null);
		// pushtype 7 gives a notification whose action is titled Start Cooking and whose tap
		// carries no category.
		assertEquals("Start Cooking", other.actions[0].title);
		assertFalse(tap(other).hasExtra("p_cat"));

		Notification picture = push("2", null);
		// pushtype 2 gives a notification titled Cook Book.
		assertEquals("Cook Book", picture.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(tap(picture).hasExtra("p_cat"));

		Notification category = push("1", "soups");
		assertEquals("Soups", category.actions[0].title);
		assertEquals("soups", tap(category).getStringExtra("p_cat"));
	}

	@Test
	public void tappingACategoryPushOpensThatCategorysGrid() throws Exception {
		MainActivity activity = start(true);
		// onNewIntent with the tap intent shows the push text and opens the soups grid on top of
		// home.
		activity.onNewIntent(tap(push("1", "soups")));
		idle();
		assertEquals("Fresh ideas", ShadowToast.getTextOfLatestToast());
		assertEquals("soups", shown(activity).getArguments().getString("cat"));
		settle();
		assertTrue(((GridFragment) shown(activity)).gridView.getAdapter().getCount() == 3);
	}
}
