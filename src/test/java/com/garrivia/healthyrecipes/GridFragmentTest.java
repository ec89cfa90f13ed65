/*
 * Tests the grid screen through what the user sees: the home list and the grid cells, and the
 * dialogs and toasts for an empty list, a reply without a list and an unreachable server. It also
 * covers the recipe page and the way Back returns from it.
 */
package com.garrivia.healthyrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GridFragmentTest extends AppCase {

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void homeListsCategoriesAndATapShowsItsRecipesByNameAndThumbnail() throws Exception {
		MainActivity activity = start(true);
		// getView wraps the view that onCreateView returned, so child 0 is HomeFragment's
		// ListView.
		ListView list = (ListView) ((ViewGroup) shown(activity).getView()).getChildAt(0);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Soups", list.getAdapter().getItem(2));
		// Position 2 opens ids[2] through openCategory, and settle then waits for the grid's
		// fetch.
		list.performItemClick(null, 2, 2);
		settle();

		// No language chosen reads as "DEFAULT", which the translation service refuses: the
		// English names stay.
		GridView grid = ((GridFragment) shown(activity)).gridView;
		// The stub server's soups reply holds three recipes.
		assertEquals(3, grid.getAdapter().getCount());
		// A null convertView inflates a fresh cell and starts its thumbnail download, which the
		// second settle lets finish.
		View cell = grid.getAdapter().getView(1, null, grid);
		settle();
		assertEquals("Tomato soup", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.grid_image)).getDrawable());
		assertEquals("Ad banner", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void anEmptyListSaysNoRecipesAndOkGoesHome() throws Exception {
		MainActivity activity = start(true);
		// desserts is a category the stub server answers with an empty list, which leads to the
		// dialog rather than a grid.
		HomeFragment.openCategory(activity, "desserts");
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry.. No Recipes! :(", message(dialog));
		// OK must leave HomeFragment shown, so the grid pops itself off the back stack.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	@Test
	public void aReplyWithNoListSaysNoResultsAndGoesHome() throws Exception {
		MainActivity activity = start(true);
		// An unknown category gets a reply with no list at all, which ends in a toast and a return
		// home instead of a dialog.
		HomeFragment.openCategory(activity, "no-such-category");
		settle();
		assertEquals("No results Found", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	@Test
	public void anUnreachableServerOffersRetryWhichChecksTheNetworkAndExit() throws Exception {
		MainActivity activity = start(true);
		GridFragment fragment = new GridFragment();
		Bundle args = new Bundle();
		// The URL points at a port the stub server does not use, so the fetch fails the way an
		// unreachable server would.
		args.putString("url", "http://localhost:1/recipes?cat=soups");
		args.putString("cat", "soups");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		settle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Issue", message(first));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, Retry shows no_internet instead of fetching again. The earlier
		// network info is kept so it can be restored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_internet), message(dialog));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, OK retries the same unreachable URL, so a new Network Issue
		// dialog appears, not the first one again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, dialog);
		assertEquals("Network Issue", message(dialog));
		// The negative button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void englishNamesOpenTheirRecipePageAndBackReturnsToGridThenHome() throws Exception {
		MainActivity activity = start(true);
		// With lang set to en, the grid shows the names as the server sent them, and position 1 is
		// Tabbouleh.
		activity.prefs.edit().putString("lang", "en").commit();
		HomeFragment.openCategory(activity, "arabic");
		settle();
		GridFragment grid = (GridFragment) shown(activity);
		assertEquals("Tabbouleh", grid.gridView.getAdapter().getItem(1));
		grid.gridView.performItemClick(null, 1, 1);
		idle();

		FinalPageFragment page = (FinalPageFragment) shown(activity);
		String url = shadowOf((WebView) ((ViewGroup) page.getView()).getChildAt(0)).getLastLoadedUrl();
		// The page URL is built as main_url + "?rurl=tabbouleh&" + … + "&from=arabic", carrying
		// both the recipe and the category it came from.
		assertTrue(url, url.startsWith(activity.getString(R.string.main_url) + "?rurl=tabbouleh&"));
		assertTrue(url, url.endsWith("&from=arabic"));
		assertEquals("Tabbouleh", activity.getSupportActionBar().getTitle());

		// The first Back pops the recipe page, and the same GridFragment instance comes back
		// visible.
		activity.onBackPressed();
		idle();
		assertTrue(shown(activity) == grid && grid.isVisible());
		// A Back key sent to the grid's own view also returns to the home list.
		grid.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(shown(activity) instanceof HomeFragment);
	}
}
