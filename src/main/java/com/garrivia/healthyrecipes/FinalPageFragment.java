/*
 * Fills the screen with a WebView that loads the url argument and sets the action bar title from
 * the header argument.
 */
package com.garrivia.healthyrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the recipe page at the "url" argument, with "header" as the title.
 */
public class FinalPageFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// With a WebViewClient set, links tapped on the page load inside this WebView instead of
		// opening in a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		getSherlockActivity().getSupportActionBar().setTitle(getArguments().getString("header"));
		return webView;
	}
}
