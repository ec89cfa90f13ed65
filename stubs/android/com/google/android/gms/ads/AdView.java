package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view. The ad service is not rebuilt here: this is a plain
 * view that shows a placeholder banner once a request is loaded.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	/**
	 * Shows fixed text at once and ignores the request; the real loadAd fetches an ad
	 * asynchronously.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad banner");
	}
}
