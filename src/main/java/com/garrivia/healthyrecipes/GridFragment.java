/*
 * Shows a grid of recipes fetched as JSON from the url passed in the fragment's arguments, with
 * names optionally translated into the user's chosen language. onCreateView reads preferences and
 * arguments, shows a progress dialog and starts json_async. The task's background step downloads
 * the list and fills parallel arrays of thumbnail urls, encoded recipe urls, detail-page urls and
 * names. It then translates the names in batches through FileGetContents. On the UI thread the
 * stored flags choose between a no-results toast, a retry dialog, or an ImageAdapter grid whose
 * taps open FinalPageFragment over this one.
 */
package com.garrivia.healthyrecipes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends SherlockFragment {
	/**
	 * pd is replaced with a new dialog on each retry; onPostExecute dismisses whichever dialog is
	 * current.
	 */
	ProgressDialog pd = null;
	JSONArray jarray = null;
	/**
	 * Each fetch sizes these arrays to its list, and the parse loop writes index i into them.
	 */
	String[] thumburl = new String[1000];
	String[] realurl= new String[1000];
	String[] url_array = new String[1000];
	String[] desc = new String[1000];
	String headerT = new String();
	String[] header_names = new String[1000];
	/**
	 * Translation batches of about 30 names, made anew by each fetch; listcount indexes into them.
	 */
	String[] name_split = new String[]{"","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Outcome flags are set in doInBackground and read in onPostExecute. Only fetch_failed is
	 * reset after use.
	 */
	int fetch_failed = 0;
	int jsonempty = 0;
	GridView gridView;
	int img_count = 0;
	String android_id;
	Context activity_context;
	String locale ,selected_language = "en";
	int has_recipes = 0;
	private String post_url = new String();
	SharedPreferences prefs;
	int runcount=0;
	String cat = "";

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_grid,
				container, false);
		
		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
		activity_context = getActivity();
		
		((MainActivity)getActivity()).IncrRuncount();
		// MainActivity's counter is incremented before it is read, so runcount includes this view.
		runcount = ((MainActivity)getActivity()).getruncount();
		
		FlurryAgent.logEvent("Grid Fragment");
		
		// With no saved language the value is "DEFAULT", which is not "en", so the fetch takes the
		// translation path with that code.
		selected_language = prefs.getString("lang", "DEFAULT").toString();
		android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
		locale = getActivity().getResources().getConfiguration().locale.getCountry();
		
		
		// Without arguments the exception is caught, and post_url and cat keep their empty
		// defaults.
		try {
			post_url = getArguments().getString("url");
			cat = getArguments().getString("cat");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
		pd =  ProgressDialog.show(activity_context, null, getString(R.string.loading_cat)+" :- "+headerT, true, false);
		
		gridView = (GridView) rootView.findViewById(R.id.related_grid);
		
		// gridView must already be found when the task finishes, since onPostExecute sets its
		// adapter.
		new json_async().execute();
		
		AdView adView = (AdView)rootView.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // When MainActivity's DialogCondition holds, its run counter is reset before the share
	    // dialog is shown.
	    if(((MainActivity)getActivity()).DialogCondition()){
	    	((MainActivity)getActivity()).ResetRuncount();
	    	((MainActivity)getActivity()).share_dialog();
	    }
		
		// The root view takes focus so that its key listener receives the back key.
		rootView.setFocusableInTouchMode(true);
		  rootView.requestFocus();
		  rootView.setOnKeyListener(new View.OnKeyListener() {


		   public boolean onKey(View v, int keyCode, KeyEvent event) {

		         if (keyCode ==  KeyEvent.KEYCODE_BACK) {
		        	 // Back pops every entry on the back stack, not just the top one, and the
		        	 // event is consumed.
		        	 getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		        	 return true;
		         }
		   return false;
				 
			 }
	
		 });
		
		return rootView;

	}
	
	/**
	 * Builds but does not show a non-cancelable dialog: Retry calls retryIfNetworkAvailable and
	 * Exit finishes the activity.
	 */
	private AlertDialog makeDialogBox(String msg) 
	{
		AlertDialog myQuittingDialogBox =new AlertDialog.Builder(activity_context)
        .setCancelable(false)
        .setTitle(getString(R.string.no_connection))
        .setMessage(msg)
        .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() { 
            		public void onClick(DialogInterface dialog, int whichButton)
            		{ 
            			retryIfNetworkAvailable();
            		}
        })
        .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
            	getActivity().finish();
			}
        })
        .create();
         
        return myQuittingDialogBox;
        
    };
    
    
	
    /**
     * With no active network it shows the same dialog again, whose Retry calls back here, so the
     * user loops until a network appears or chooses Exit. Otherwise it shows a new progress dialog
     * and starts a fresh json_async.
     */
    void retryIfNetworkAvailable() {
		ConnectivityManager connectivityManager = 
			(ConnectivityManager) activity_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = 
					connectivityManager.getActiveNetworkInfo();
			
			if(activeNetworkInfo == null){
				
				makeDialogBox(getString(R.string.no_internet)).show();			
			}else{
				try {
					 pd = ProgressDialog.show(activity_context, null, getString(R.string.loading_cat), true,
						        false);
					 new json_async().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		 
    }
    
    
  //Reads the content at the given URL into a single string
    public String FileGetContents(String url)
	{
	BufferedReader in = null;
	  String contents ="";
	  // lan_names and lan_list are parallel lists that pair a language code with the charset used
	  // to read its reply.
	  ArrayList<String> lan_names = new ArrayList<String>();
	  ArrayList<String> lan_list = new ArrayList<String>();
	  lan_names.add("en");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("ar");
	  lan_list.add("iso-8859-6");
	  lan_names.add("pt");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("es");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("it");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("ga");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("tl");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("id");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("de");
	  lan_list.add("ISO-8859-1");
	  lan_names.add("fr");
	  lan_list.add("ISO-8859-1");
	  
	  
	  int index_lan;
	  // Only "ar" selects its own entry, iso-8859-6; every other language, listed or not, reads
	  // with the "en" entry, ISO-8859-1.
	  if(selected_language.equals("ar")){
		  index_lan = lan_names.indexOf(selected_language);
	  }else{
		  index_lan = lan_names.indexOf("en");
	  }
	  
	  try {
		
		    URL url_new = new URL(url);
		  
			in = new BufferedReader(new InputStreamReader(url_new.openStream(),lan_list.get(index_lan)));
		
			 String inputLine;
	  		  // Lines are joined with no separator, so line breaks in the page vanish.
	  		  while ((inputLine = in.readLine()) != null)
			  	  contents = contents + inputLine;
	  		  
	  		  in.close();
	
	} catch (MalformedURLException e) {
	
		e.printStackTrace();
	} catch (IOException e) {
		
		e.printStackTrace();
	} finally {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	  // After a bad url or a read error the result is whatever was read before it, possibly the
	  // empty string.
	  return contents;
	  
}
    
    /**
     * The fetch and parse run off the UI thread and leave their results in fields. onPostExecute
     * checks jsonempty, then fetch_failed, then builds the grid.
     */
    public class json_async extends AsyncTask<Void,Void,Void> {
    	
    	@Override
		protected void onPostExecute(Void result) {
    		// The progress dialog is dismissed first, whatever the outcome.
    		if (pd != null)
	        	pd.dismiss();
    		if(jsonempty == 1){
    			if (pd != null)
		        	pd.dismiss();
    			Toast.makeText(getActivity(), "No results Found", Toast.LENGTH_SHORT).show();
    			// With no results this screen is closed through the activity's back handling.
    			getActivity().onBackPressed();
    		}else if(fetch_failed == 1){
    			// fetch_failed is cleared before the dialog appears, so a later retry starts from
    			// 0.
    			fetch_failed = 0;
    			AlertDialog myQuittingDialogBox =new AlertDialog.Builder(activity_context)
		        .setCancelable(false)
		        .setTitle(getString(R.string.no_connection))
		        .setMessage("Network Issue")
		        .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() { 
		            		public void onClick(DialogInterface dialog, int whichButton)
		            		{ 
		            			retryIfNetworkAvailable();
		            		}
		        })
		        .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
		            	getActivity().finish();
					}
		        })
		        .create();
		         myQuittingDialogBox.show();
    		
    		}
    		else{
    		try {
    			// img_count sets how many cells the adapter shows; if this throws, the exception
    			// is printed and the grid does not get this adapter.
    			gridView.setAdapter(new ImageAdapter(activity_context,thumburl,desc,img_count));
			} catch (Exception e) {
				e.printStackTrace();
			}
    		if (pd != null)
            	pd.dismiss();		
    		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	        	
	        	
				@Override
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					Fragment frag = new FinalPageFragment();
					Bundle args = new Bundle();
					// position indexes parallel arrays filled by the same loop, so they must stay
					// aligned. header_names holds the translated name when translation succeeded.
					args.putString("url",url_array[position]);
					args.putString("realurl",realurl[position]);
					args.putString("img_url",thumburl[position]);
					args.putString("header", header_names[position]);
					args.putString("cat", cat);
					args.putString("rel", "1");
					frag.setArguments(args);
					
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// The detail page is added over this fragment, which is hidden rather than
					// replaced. The transaction goes on the back stack, so back shows this grid
					// again.
					ft.add(R.id.frame_container, frag);
					ft.hide(GridFragment.this);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					
				}
	        });
	        // has_recipes stays 0 for an empty list, so the empty grid gets a dialog that pops
	        // back.
	        if(has_recipes == 0){
	        	new AlertDialog.Builder(activity_context)
	    		.setTitle("Oooops")
	    		.setCancelable(false)
	    	    .setMessage("Sorry.. No Recipes! :(")
	    	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	
	    	        public void onClick(DialogInterface dialog, int which){
	    	              getFragmentManager().popBackStack();
	    	
	    	        }
	    	}).show();
	        }
	    	}
    	}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					
				    
				        HttpGet http_get = new HttpGet(post_url);
				        HttpResponse httpResponse = httpClient.execute(http_get);
				        HttpEntity httpEntity = httpResponse.getEntity();
				        InputStream is = httpEntity.getContent();
				        // The list reply is read as ISO-8859-1 through an 8-character buffer, and
				        // line breaks are kept.
				        BufferedReader reader = new BufferedReader(new InputStreamReader(
				                is, "iso-8859-1"), 8);
				        StringBuilder sb = new StringBuilder();
				        String line = null;
				        while ((line = reader.readLine()) != null) {
				            sb.append(line + "\n");
				        }
				        is.close();
				        String json =sb.toString();
				        JSONObject jObj = new JSONObject(json);
				        JSONObject c;
				        jarray = jObj.getJSONArray("list");
				        // engtemp holds the English names, which become desc whenever translation
				        // is skipped, fails or does not line up.
				        String engtemp[] = new String[jarray.length()];
				        thumburl = new String[jarray.length()];
				        realurl = new String[jarray.length()];
				        url_array = new String[jarray.length()];
				        // One slot per started group of 30 names. For example 62 names give
				        // 62/30+1 = 3 slots, and the loop below puts names 0–30 in slot 0, 31–60
				        // in slot 1 and 61 in slot 2.
				        name_split = new String[jarray.length() / 30 + 1];
				        // Each slot starts as an empty string so the loop can append to it.
				        Arrays.fill(name_split, "");
				        int listcount =0;
				        if(jarray.length() > 0){
				        	has_recipes = 1;
				        }
				        
				        for (int i = 0; i < jarray.length(); i++) {
							c = jarray.getJSONObject(i);
							thumburl[i] = c.getString("img");
							// realurl holds the recipe url encoded once. url_array embeds the same
							// encoded value in the detail-page query, along with the device id,
							// country, package name, SIM country and category.
							realurl[i] = URLEncoder.encode(c.getString("url"));
							url_array[i] = getString(R.string.main_url) + "?rurl=" + URLEncoder.encode(c.getString("url")) + "&devid="+android_id+ "&country=" +locale+ "&appname=" +getActivity().getPackageName().toString()+ "&simcountry="+MainActivity.getUserCountry(getActivity())+"&from="+cat;
							
							// Apostrophes are removed from both the English name and the batched
							// text.
							engtemp[i] = c.getString("name").replaceAll("'", "");
							// names are batched into chunks of about 30 for translation
							if(i>(listcount+1)*30){
								listcount++;
							}
							name_split[listcount] = name_split[listcount] + c.getString("name").replaceAll("'", "") + " | ";
							img_count++;
							}
				        // img_count is a field that keeps its value between fetches, so the loop's
				        // count is overwritten with this list's length.
				        img_count = jarray.length();
				        
				        if(!selected_language.equals("en")){
							try {
								String combinedString = "";

								// listcount is the highest batch index used, so this loop runs
								// listcount+1 times, once per batch.
								for(int c_l = 0;c_l<=listcount;c_l++)
								{

									String ret_string = FileGetContents(getString(R.string.translate_url)+"?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m&q="+URLEncoder.encode(name_split[c_l]));
									// The translated text is taken between the first class="t0">
									// marker and the next </div>. A reply without the marker, such
									// as the empty string, has no element 1, and the exception
									// sends control to the fallback catch below.
									String[] split_string = ret_string.split("class=\"t0\">");
									if(!split_string[1].equals(null))
									{
										split_string = split_string[1].split("</div>");
										// Two fromHtml passes undo two levels of escaping:
										// "&amp;amp;" becomes "&amp;" and then "&".
										split_string[0] = Html.fromHtml(split_string[0]).toString();
										split_string[0] = Html.fromHtml(split_string[0]).toString();
										// U+FFFD replacement characters become spaces.
										split_string[0] = split_string[0].replaceAll("\ufffd", " ");
										combinedString = combinedString + " " +split_string[0];
									}
								}
								
								// Splitting the joined batches on "|" gives one entry per name in
								// list order. A translation that drops or adds a separator no longer
								// lines up with the URL arrays, so the English names stay.
								String[] split_string = combinedString.trim().split("\\|");
								
								
								// For example, "a | b | " trims to "a | b |", which splits into "a
								// " and " b ". That gives two entries, because split drops the
								// trailing empty one, and each entry keeps its surrounding spaces.
								desc = split_string.length == img_count ? split_string : engtemp;
								
							}catch(Exception e) {
								desc = engtemp;
								
								header_names = desc;
								e.printStackTrace();
							}
							}else{
								
								desc = engtemp;
								
								
							}
				        header_names = desc;
				    
				    
				    
				} catch(NullPointerException e) {
		            // Any NullPointerException during the fetch or parse counts as a failed fetch.
		            e.printStackTrace();
		            fetch_failed = 1;
		      } catch (UnsupportedEncodingException e1) {
					// Java requires this and ClientProtocolException, both subclasses of
					// IOException, to be caught before it; this one sets no flag.
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					fetch_failed = 1;
					e.printStackTrace();
				} catch (IOException e) {
					fetch_failed = 1;
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
					
					// jarray is a field, so it is null only if no fetch in this fragment has read
					// a list array. In that case the reply counts as empty; otherwise it counts as
					// failed.
					if(jarray == null){
						jsonempty = 1;
					}else{
						fetch_failed = 1;
					}
					
				} catch(Exception e){
					fetch_failed = 1;
				} finally {
					// This also closes the reply's stream when reading it failed.
					httpClient.getConnectionManager().shutdown();
				}
			return null;
		}
    }

}
