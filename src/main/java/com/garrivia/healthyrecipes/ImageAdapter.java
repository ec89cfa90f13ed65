/*
 * Feeds a GridView from parallel arrays of thumbnail URLs and recipe names, reporting img_count
 * cells. getView reuses a recycled cell, sets the name, clears the old picture and starts one
 * AsyncTask per call to fetch and decode the thumbnail. onPostExecute sets the picture only if the
 * cell still carries that URL as its tag.
 */
package com.garrivia.healthyrecipes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * One grid cell a recipe: its name, and its thumbnail downloaded off the UI thread.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private String[] thumburl;
	private String[] desc;
	/**
	 * getCount returns this, not an array length, so both arrays need at least img_count entries
	 * or getView indexes past their end.
	 */
	private int img_count;

	public ImageAdapter(Context context, String[] thumburl, String[] desc, int img_count) {
		this.context = context;
		this.thumburl = thumburl;
		this.desc = desc;
		this.img_count = img_count;
	}

	@Override
	public int getCount() {
		return img_count;
	}

	@Override
	public Object getItem(int position) {
		return desc[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((TextView) view.findViewById(R.id.grid_text)).setText(desc[position]);
		final ImageView image = (ImageView) view.findViewById(R.id.grid_image);
		final String url = thumburl[position];
		// The tag tells a recycled cell's late download from the one it shows now.
		image.setTag(url);
		// Clears the recycled picture so the previous recipe's thumbnail is not shown while this
		// one loads.
		image.setImageDrawable(null);
		// Every getView call starts a fresh download, with no cache, so scrolling back to a cell
		// fetches its thumbnail again.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and the cell then stays
					// blank.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(image.getTag())) {
					image.setImageBitmap(bitmap);
				}
			}
		}.execute();
		return view;
	}
}
