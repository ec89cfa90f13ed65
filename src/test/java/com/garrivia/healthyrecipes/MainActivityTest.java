/*
 * Tests the activity's own features: the seven-page tutorial and the restart into the home screen
 * when it closes, the run count behind the share prompt and the link the prompt shares, and the
 * language choice that changes the next grid's names.
 */
package com.garrivia.healthyrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppCase {

	@Test
	public void tutorialShowsSevenPagesWithOkOnTheLastAndCloseOpensHome() throws Exception {
		MainActivity activity = start(false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(7, pager.getAdapter().getCount());
		// Page 0 already exists as a child after layout. Page 6 does not, so instantiateItem
		// builds it for the check.
		View first = pager.getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.imageok).getVisibility());
		View last = (View) pager.getAdapter().instantiateItem(pager, 6);
		assertEquals(View.VISIBLE, last.findViewById(R.id.imageok).getVisibility());

		// imageDu1 closes the tutorial: it stores tutorial 1, finishes, and starts MainActivity
		// again, which then shows HomeFragment.
		first.findViewById(R.id.imageDu1).performClick();
		assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("tutorial", 0));
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertTrue(shown(home) instanceof HomeFragment);
	}

	@Test
	public void sharePromptComesAtTheThresholdResetsTheCountAndSendsTheAppLink() throws Exception {
		MainActivity activity = start(true);
		// SHARE_RUNS - 2 is 3. Opening a grid adds one, giving 4, still below the threshold, so
		// the latest dialog is the loading ProgressDialog and not the prompt.
		activity.prefs.edit().putInt("runcount", MainActivity.SHARE_RUNS - 2).commit();
		HomeFragment.openCategory(activity, "salads");
		idle();
		assertEquals(MainActivity.SHARE_RUNS - 1, activity.getruncount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
		settle();

		activity.onBackPressed();
		// The next open brings the count to 5, equal to SHARE_RUNS. That shows the prompt and
		// resets the count to 0.
		HomeFragment.openCategory(activity, "salads");
		idle();
		assertEquals(0, activity.getruncount());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text ends with the store link for this package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.garrivia.healthyrecipes"));
		settle();
	}

	@Test
	public void chosenLanguageIsStoredAndTranslatesTheNextGrid() throws Exception {
		MainActivity activity = start(true);
		RoboMenu menu = new RoboMenu(activity);
		// These two calls drive the Sherlock menu callbacks as the platform would, reaching
		// onCreateOptionsMenu and onOptionsItemSelected.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		// Index 9 of language_names is the entry whose code in language_codes is fr.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		assertEquals("fr", activity.prefs.getString("lang", null));

		HomeFragment.openCategory(activity, "soups");
		settle();
		GridFragment grid = (GridFragment) shown(activity);
		assertEquals(3, grid.gridView.getAdapter().getCount());
		// trim is needed because the translated names come back padded with spaces.
		assertEquals("[fr] Lentil soup", grid.gridView.getAdapter().getItem(0).toString().trim());
		assertEquals("[fr] Pumpkin soup", grid.gridView.getAdapter().getItem(2).toString().trim());

		// A name holding the separator would shift each later name onto the wrong recipe: the
		// English names stay.
		activity.onBackPressed();
		HomeFragment.openCategory(activity, "breakfast");
		settle();
		grid = (GridFragment) shown(activity);
		assertEquals(3, grid.gridView.getAdapter().getCount());
		assertEquals("Berry smoothie", grid.gridView.getAdapter().getItem(1));
	}
}
