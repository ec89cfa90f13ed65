/*
 * Builds the home list from two resource arrays. Names are shown and ids are used, and a tap
 * passes the id to openCategory, which MainActivity also calls for a tapped push. Each time the
 * view is created, it copies the first Google account into the static gcm_name and gcm_email, and
 * it asks GCMRegistrar to register when no registration id is stored. The url and cat keys that
 * openCategory puts in the bundle are the arguments the grid is built from.
 */
package com.garrivia.healthyrecipes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gcm.GCMRegistrar;

/**
 * Lists the recipe categories; a tap opens that category's grid. It also finds the name and email
 * that push registration sends, and starts that registration when the device has none.
 */
public class HomeFragment extends SherlockFragment {

	/**
	 * Both stay empty strings, not null, when the device has no Google account.
	 */
	static String gcm_name = "";
	static String gcm_email = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// category_ids and category_names must have the same order and length, because one list
		// position indexes both.
		final String[] ids = getResources().getStringArray(R.array.category_ids);
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.category_names)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openCategory(getActivity(), ids[position]);
			}
		});

		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		if (accounts.length > 0) {
			gcm_email = accounts[0].name;
			gcm_name = gcm_email.split("@")[0];
		}
		// An empty string means no id is stored, so registration starts only until an id is saved,
		// not on every view creation.
		if (GCMRegistrar.getRegistrationId(getActivity()).equals("")) {
			GCMRegistrar.register(getActivity(), CommonUtilities.SENDER_ID);
		}
		return list;
	}

	/**
	 * Shows the category's grid in frame_container, on the back stack.
	 */
	static void openCategory(FragmentActivity activity, String cat) {
		GridFragment grid = new GridFragment();
		Bundle args = new Bundle();
		// For cat soups this gives main_url + "?cat=soups".
		args.putString("url", activity.getString(R.string.main_url) + "?cat=" + cat);
		args.putString("cat", cat);
		grid.setArguments(args);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_container, grid);
		// The back stack entry lets Back return to the list that was shown before.
		ft.addToBackStack(null);
		ft.commit();
	}
}
