/*
 * Pages through a list of drawable resource ids for a ViewPager, one full-screen image per page.
 * instantiateItem inflates the tutorial layout for a position, adds it to the pager's container
 * and returns the view itself. That lets isViewFromObject compare by identity and destroyItem
 * remove the same view. The close and OK buttons on every page both store tutorial=1 in the app's
 * private preferences and then restart the host activity with its own intent.
 */
package com.garrivia.healthyrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private List<Integer> _imageIds;
	private LayoutInflater inflater;

	// constructor
	public FullScreenImageAdapter(Activity activity,
			List<Integer> imageIds) {
		this._activity = activity;
		this._imageIds = imageIds;
	}

	@Override
	public int getCount() {
		return this._imageIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the pager expects the page to be added explicitly, which
        // happens just before the return.
        View viewLayout = inflater.inflate(R.layout.image_tutorial, container,
                false);

		ImageView imgDisplay;

		ImageView btnClose;
		ImageView btnOk;
		
		imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		btnClose = (ImageView) viewLayout.findViewById(R.id.imageDu1);
		btnOk = (ImageView) viewLayout.findViewById(R.id.imageok);

		// The pager passes positions from 0 to getCount()-1, so position always indexes an entry
		// of the id list.
		imgDisplay.setImageResource(_imageIds.get(position));
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = _activity.getSharedPreferences(_activity.getPackageName(),
						Context.MODE_PRIVATE);
		        // commit writes synchronously, so the flag is stored before the activity is
		        // finished and relaunched.
		        prefs.edit().putInt("tutorial",1).commit();
				Intent i = _activity.getIntent();
		        _activity.finish();
		        _activity.startActivity(i);

			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = _activity.getSharedPreferences(_activity.getPackageName(),
						Context.MODE_PRIVATE);
		        prefs.edit().putInt("tutorial",1).commit();
				Intent i = _activity.getIntent();
		        _activity.finish();
		        _activity.startActivity(i);

			}
		});
		
		// Only the page at index 6 makes the OK button visible; other pages keep the visibility
		// set in the layout.
		if(position == 6){
			btnOk.setVisibility(View.VISIBLE);
		}
        container.addView(viewLayout);

		return viewLayout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}
}
