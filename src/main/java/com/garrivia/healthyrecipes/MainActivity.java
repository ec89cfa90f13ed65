/*
 * The single activity hosts the fragments in frame_container and keeps app state in
 * SharedPreferences named after the package, exposed through the package-visible prefs field.
 * onCreate shows the tutorial pager until the tutorial key is 1. Otherwise it adds HomeFragment
 * and, like onNewIntent, passes the intent to handlePush. A receiver registered in onCreate and
 * removed in onDestroy turns DISPLAY_MESSAGE_ACTION broadcasts into toasts. The runcount methods
 * and share_dialog back the share prompt, and getUserCountry reads the SIM country.
 */
package com.garrivia.healthyrecipes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Shows the tutorial until it is closed, then the home screen. It keeps the run count behind the
 * share prompt, the chosen language, and opens the category of a tapped push.
 */
public class MainActivity extends SherlockFragmentActivity {

	/** The share prompt comes once this many grids have been opened. */
	static final int SHARE_RUNS = 5;

	/**
	 * Set in onCreate and null before then, so the runcount methods and the language dialog must
	 * not run earlier.
	 */
	SharedPreferences prefs;

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
			// A missing or empty message is dropped, so no blank toast appears.
			if (message != null && message.length() > 0) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Paired with unregisterReceiver in onDestroy. Moving only one of the two either leaks the
		// receiver or makes unregisterReceiver throw IllegalArgumentException.
		registerReceiver(messageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// Any value but 1, including the default 0, shows the tutorial. HomeFragment and
		// handlePush are then skipped, so a push tapped during the tutorial does not open its
		// category.
		if (prefs.getInt("tutorial", 0) != 1) {
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new FullScreenImageAdapter(this, Arrays.asList(R.drawable.tutorial1,
					R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5,
					R.drawable.tutorial6, R.drawable.tutorial7)));
			pager.setVisibility(View.VISIBLE);
		} else if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new HomeFragment()).commit();
			handlePush(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this push rather than the launch intent.
		setIntent(intent);
		handlePush(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	/**
	 * A tapped push: its message is shown, and p_cat opens that category.
	 */
	private void handlePush(Intent intent) {
		if (intent.hasExtra("push_message")) {
			Toast.makeText(this, intent.getStringExtra("push_message"), Toast.LENGTH_LONG).show();
		}
		if (intent.hasExtra("p_cat")) {
			// The category opens on top of whatever is shown, with a back stack entry.
			HomeFragment.openCategory(this, intent.getStringExtra("p_cat"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.language).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.language)
				.setItems(R.array.language_names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String lang = getResources().getStringArray(R.array.language_codes)[which];
						// Only stored: nothing here reloads the screen, so the language applies to
						// grids opened afterwards. A position maps to its code only while
						// language_names and language_codes keep the same order.
						prefs.edit().putString("lang", lang).commit();
					}
				}).show();
		return true;
	}

	void IncrRuncount() {
		// Read, add and write happen in separate steps. With runcount at 4, one call stores 5, and
		// DialogCondition becomes true.
		prefs.edit().putInt("runcount", getruncount() + 1).commit();
	}

	int getruncount() {
		return prefs.getInt("runcount", 0);
	}

	void ResetRuncount() {
		prefs.edit().putInt("runcount", 0).commit();
	}

	boolean DialogCondition() {
		// Because the test is >= rather than ==, the prompt stays due until ResetRuncount stores
		// 0.
		return getruncount() >= SHARE_RUNS;
	}

	/**
	 * Offers to share the app: the positive button sends its name and a link to it.
	 */
	void share_dialog() {
		new AlertDialog.Builder(this)
				.setTitle("Enjoying " + getString(R.string.app_name) + "?")
				.setMessage("Share it with your friends.")
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
								+ " https://play.google.com/store/apps/details?id=" + getPackageName());
						startActivity(Intent.createChooser(send, "Share via"));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	/**
	 * The SIM's country code, or null when there is none.
	 */
	static String getUserCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getSimCountryIso();
		// An empty result, such as with no SIM, becomes null, so callers must check for null.
		return country.length() > 0 ? country : null;
	}
}
