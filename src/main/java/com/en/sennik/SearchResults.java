/*
 * Shows the hits of a SOAP web service search as a list and switches to a details view for one
 * hit. Each search runs _retrieveServiceData on a worker thread, which fills mylist; when exactly
 * one hit comes back, _retrieveServiceDataDetails fills mysublist straight away. Worker threads do
 * not touch views: they post to handler, handlerDetail or exceptionHandler, whose callbacks set
 * isDisplayMode and call _refreshResults on the UI thread to bind the right adapter. The fields
 * mylist, mysublist and input are shared between those threads and the UI thread. Back, from the
 * details view, returns to the list and, from the list, closes the activity.
 */
package com.en.sennik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SearchResults - search results
 * 
 */
public class SearchResults extends SennikActivity {
	/**
	 * All requests go to this one endpoint as SOAP 1.1 calls with .NET-style encoding; each
	 * SOAP_ACTION pairs with its matching METHOD_NAME.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "http://www.dreamservice.example/service.svc?wsdl";
	private static final String METHOD_NAME = "SennikSearchLimitedLang";
	private static final String SOAP_ACTION = "http://tempuri.org/IGaleriaSekretService/SennikSearchLimitedLang";
	private static final String METHOD_NAME_DETAILS = "SennikGetItemByNameLimitedLang";
	private static final String SOAP_ACTION_DETAILS = "http://tempuri.org/IGaleriaSekretService/SennikGetItemByNameLimitedLang";
	private static final String GUID = "YOUR_SERVICE_GUID";
	/**
	 * Checked only after a failed fetch, to choose between the no-connection and the
	 * server-failure message.
	 */
	private Internet internetHandler = new Internet(this);
	private ProgressDialog progressDialog;
	/**
	 * One map per search hit with a single "name" key, rebuilt by each search and bound by
	 * _loadResultList.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	/**
	 * Detail rows with "name" and "description" keys, rebuilt by each details fetch and bound by
	 * _loadDetails.
	 */
	private ArrayList<HashMap<String, String>> mysublist;
	private ListView listResults;
	private ListView listResultsSubItems;
	/**
	 * Holds the query, then the name of the hit whose details are loaded; _loadDetails shows it as
	 * the title.
	 */
	private String input = "";
	private String description = "";
	private Boolean dataLoaded = false;
	private static String lastSearchedItem = "";
	private AdView mAdView;
	/**
	 * True while the details layout is shown; _refreshResults and the Back handling branch on it.
	 */
	private Boolean isDisplayMode = false;

	/**
	 * Posted after a search with zero or several hits; clears isDisplayMode so _refreshResults
	 * rebinds the result list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isDisplayMode = false;
			_refreshResults();
		}
	};

	/**
	 * Posted after details for a single or a tapped hit were fetched; it switches to the details
	 * view built from mysublist.
	 */
	private Handler handlerDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isDisplayMode = true;
			_refreshResults();
		}
	};

	private ImageButton button = null;

	// Error handler: 0 - no connection, 1 - server failure, otherwise no results
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast mToast = Toast.makeText(getApplicationContext(), getString(R.string.no_connection),
						Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} 
			else if(msg.what== 1) {
				Toast mToast = Toast.makeText(getApplicationContext(),
						getString(R.string.server_failure),
						Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
			else {
				Toast mToast = Toast.makeText(getApplicationContext(),
						getString(R.string.no_results),
						Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresults);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Requests an ad at once; onPause, onResume and onDestroy keep the AdView in step with the
		// activity lifecycle.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		button = (ImageButton) findViewById(R.id.btnSearch);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final EditText inputBox = (EditText) findViewById(R.id.etxtInput);
				input = inputBox.getText().toString();

				try {
					// A blank or all-space query only shows a prompt and makes no request.
					if (input.trim().length() == 0) {
						Toast mToast = Toast.makeText(getApplicationContext(),
								getString(R.string.make_selection), Toast.LENGTH_SHORT);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.show();
					} else {

							lastSearchedItem = input;

							// A new search started from the details view first switches back to
							// the list layout.
							if (listResults.getVisibility() == View.GONE) {
								listResults.setVisibility(View.VISIBLE);
								LinearLayout details = (LinearLayout) findViewById(R.id.layoutDetails);
								details.setVisibility(View.GONE);
							}

							progressDialog = ProgressDialog.show(SearchResults.this, "", getString(R.string.loading));

							listResults = (ListView) findViewById(R.id.RESULTS);

							// The fetch runs off the UI thread; exactly one hit skips the list and
							// fetches its details at once, so a query matching a single name opens
							// its details directly.
							new Thread() {
								public void run() {
									try {
										_retrieveServiceData(input);
										
										if (mylist.size() == 1) {
											HashMap<String, String> item = mylist.get(0);
											input = item.get("name").toString();
											_retrieveServiceDataDetails(input);
											
											handlerDetail.sendEmptyMessage(0);
										}
										else {
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										// Any failure, including a network or SOAP error rethrown
										// by the fetch methods, is reported as a server failure
										// when a network is connected and as no connection
										// otherwise.
										if(internetHandler.isOnline()) {
											exceptionHandler.sendEmptyMessage(1);	
										}
										else {
											exceptionHandler.sendEmptyMessage(0);
										}
									}
									// Reached after both the success path and the failure path, so
									// the dialog closes either way.
									progressDialog.dismiss();
								}
							}.start();

					}
				} catch (Exception e) {
					// Covers only errors on the UI thread before the worker starts; worker
					// failures go to exceptionHandler.
					Toast mToast = Toast.makeText(getApplicationContext(),
							getString(R.string.invalid_values), Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				}
			}

		});

		EditText searchBox = (EditText) findViewById(R.id.etxtInput);

		searchBox.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down runs the same search as the button; returning true consumes
				// the key so no newline reaches the box.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					button.performClick();
					return true;
				}
				return false;
			}
		});

		// Initial search for the "input" extra of the launching intent; the intent must carry
		// extras, since getExtras() returns null otherwise.
		if (!dataLoaded) {
			dataLoaded = true;

			input = this.getIntent().getExtras().getString("input");

			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
			listResults = (ListView) findViewById(R.id.RESULTS);

			new Thread() {
				public void run() {
					try {
						_retrieveServiceData(input);
						// The list is posted first; with a single hit, the details replace it once
						// handlerDetail runs.
						handler.sendEmptyMessage(0);						
						
						if (mylist.size() == 1) {
							HashMap<String, String> item = mylist.get(0);
							input = item.get("name").toString();
							_retrieveServiceDataDetails(input);
							
							handlerDetail.sendEmptyMessage(0);
						}
						
					} catch (Exception e) {
						if(internetHandler.isOnline()) {
							exceptionHandler.sendEmptyMessage(1);	
						}
						else {
							exceptionHandler.sendEmptyMessage(0);
						}
					}
					progressDialog.dismiss();
				}
			}.start();
		}

		// listviews with events
		ListView listResults = (ListView) findViewById(R.id.RESULTS);
		// The local listResults shadows the field but refers to the same view.
		listResults.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onItemClickInternal(parent, v, position, id);
			}
		});

		ImageButton ibutton = (ImageButton) findViewById(R.id.ibtBack);
		ibutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same as the hardware Back key: it leaves the details view or closes the screen.
				moveTaskToBack();
			}

		});
		
		// Applies the list background for the stored style.
		SetBackground(false, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it first leaves the details view instead of closing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * A separate no-argument method, distinct from Activity.moveTaskToBack(boolean): a GONE result
     * list means details are showing, so it restores the list and its background and rebinds
     * mylist; otherwise it finishes the activity.
     */
    public void moveTaskToBack() {
		isDisplayMode = false;
		
		ListView listResults = (ListView) findViewById(R.id.RESULTS);
		
		if(listResults.getVisibility() == View.GONE) {
			listResults.setVisibility(View.VISIBLE);
			LinearLayout details = (LinearLayout) findViewById(R.id.layoutDetails);
			details.setVisibility(View.GONE);
			SetBackground(false, false);
			_refreshResults();
		}
		else {
			finish();
		}
	}

	/**
	 * Fetches details on a worker thread while the progress dialog stays up; handlerDetail then
	 * shows them. A failed fetch, including an item without "name", shows no_data_available.
	 */
	public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
		// Hides the list and shows the details layout before the fetch, so the details area sits
		// behind the progress dialog.
		ListView listResults = (ListView) findViewById(R.id.RESULTS);
		listResults.setVisibility(View.GONE);
		LinearLayout details = (LinearLayout) findViewById(R.id.layoutDetails);
		details.setVisibility(View.VISIBLE);

		progressDialog = ProgressDialog.show(SearchResults.this, "", getString(R.string.loading));

		// Rows are the maps from mylist, so the "name" key carries the hit to look up.
		final HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
		new Thread() {
			public void run() {
				try {
					input = item.get("name").toString();

					_retrieveServiceDataDetails(input);
					handlerDetail.sendEmptyMessage(0);

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast mToast = Toast.makeText(getApplicationContext(),
									getString(R.string.no_data_available), Toast.LENGTH_LONG);
							mToast.setGravity(Gravity.CENTER, 0, 0);
							mToast.show();
						}
					});
				}

				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Calls the search method with the query and fills mylist from the SI element of the response,
	 * one entry per child. Network and SOAP errors are rethrown wrapped, so callers report them by
	 * connectivity; errors while reading SI or an item only post code 2, the no-results toast, and
	 * leave mylist with the items read so far.
	 */
	private void _retrieveServiceData(String name) throws Exception {
		try {
			mylist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("guid", GUID);
			request.addProperty("name", name);
			request.addProperty("volume", 50);
			request.addProperty("language", 2);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();

			try {
				SoapObject resultSI = (SoapObject) result.getProperty("SI");

				if (resultSI != null) {
					for (int i = 0; i < resultSI.getPropertyCount(); i++) {
						SennikItem mem = new SennikItem();
						// The parser fills mem from the item's string form; only N is kept, as the
						// hit name.
						Ksoap2ResultParser.parseBusinessObject(resultSI.getProperty(i).toString(), mem);

						String item = mem.N;
						map = new HashMap<String, String>();
						map.put("name", item);
						mylist.add(map);
					}

					lastSearchedItem = name;
				}
			} catch (Exception e) {	
				exceptionHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	
	/**
	 * Target of Ksoap2ResultParser: N holds a name and D a description.
	 */
	private class SennikItem {
		public String D;
		public String N;
	}

	/**
	 * Pauses the ad while the activity is not in the foreground.
	 */
	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Binds mylist to the result list; any failure is rethrown wrapped so _refreshResults shows no
	 * results.
	 */
	private void _loadResultList() throws Exception {
		try {
			MyAdapterRichard myAdapter = new MyAdapterRichard(mylist, this);
			listResults.setAdapter(myAdapter);
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	/**
	 * Fetches one hit by name into mysublist: first a description row, then one row per child of S
	 * that has a non-blank description. It also replaces input with the name the service returns.
	 * Error handling matches _retrieveServiceData.
	 */
	private void _retrieveServiceDataDetails(String name) throws Exception {
		try {
			lastSearchedItem = name;
			mysublist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_DETAILS);

			request.addProperty("guid", GUID);
			request.addProperty("name", name);
			request.addProperty("language", 2);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION_DETAILS, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();

			try {
				SoapObject resultSI = (SoapObject) result.getProperty("SI");
				
				SennikItem mem2 = new SennikItem();
				Ksoap2ResultParser.parseBusinessObject(resultSI.toString(), mem2);
				
				input = mem2.N;
				description = mem2.D;
				
				
				if(description=="null") {
					description = "";
				}
				
				// The top description must be longer than four characters after trimming: "abcd"
				// is dropped and "abcde" kept; text containing anyType is dropped too.
				if (!(description == null) && !(description.trim().length() <= 4) && !(description.contains("anyType"))) {
					map = new HashMap<String, String>();
					map.put("name", getString(R.string.desc));
					map.put("description", description.trim());
					mysublist.add(map);
				}
				
				// Children of S are further entries; each needs a non-blank description, so one of
				// only spaces is skipped.
				SoapObject subResultSI = (SoapObject) resultSI.getProperty("S");

				if (subResultSI != null) {
					for (int i = 0; i < subResultSI.getPropertyCount(); i++) {
						map = new HashMap<String, String>();

						SennikItem mem = new SennikItem();
						Ksoap2ResultParser.parseBusinessObject(subResultSI.getProperty(i).toString(), mem);

						String item = mem.N;
						String desc = mem.D;
						
						if (!(desc == null) && !(desc.trim().length() <= 0) && !(desc.contains("anyType"))) {
							map.put("name", item.trim());
							map.put("description", desc.trim());
							mysublist.add(map);
						}
					}
				}
			} catch (Exception e) {	
				exceptionHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Binds mysublist to the sub-list and sets the title from input with its first letter
	 * upper-cased, so "river" becomes "River"; an empty input throws, and _refreshResults reports
	 * that as no results.
	 */
	private void _loadDetails() throws Exception {
		try {
			MyAdapterRichard2 myAdapter = new MyAdapterRichard2(mysublist, this);

			listResultsSubItems = (ListView) findViewById(R.id.SUBRESULTS);
			listResultsSubItems.setAdapter(myAdapter);

			TextView tvDes = (TextView) findViewById(R.id.txvName);
			tvDes.setText(input.substring(0, 1).toUpperCase() + input.substring(1, input.length()));
			
			// Details use the background chosen with the details flag set.
			SetBackground(true, false);
			isDisplayMode = true;
			
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_rate: {
			SettingsHandler.SetReviewed(getApplicationContext());
			Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName());
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(marketUri);
			startActivity(marketIntent);
			break;
		}

		case R.id.menu_fb: {
			Uri uri = Uri.parse(getString(R.string.fburl));
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			break;
		}

		// Style IDs 1 to 4 are stored; SettingsHandler treats 3 and 4 as blue backgrounds and 1
		// and 3 as custom fonts, and _refreshResults rebuilds the adapter of the current view.
		case R.id.menu_style_artistic: {
			SettingsHandler.SetStyle(getApplicationContext(), 1);
			_refreshResults();
			break;
		}
		case R.id.menu_style_classic: {
			SettingsHandler.SetStyle(getApplicationContext(), 2);
			_refreshResults();
			break;
		}
		case R.id.menu_style_artistic_blue: {
			SettingsHandler.SetStyle(getApplicationContext(), 3);
			_refreshResults();
			break;
		}
		case R.id.menu_style_classic_blue: {
			SettingsHandler.SetStyle(getApplicationContext(), 4);
			_refreshResults();
			break;
		}
		// finish() closes this screen, and Activity.moveTaskToBack(true) sends the whole task to
		// the background.
		case R.id.menu_exit: {
			finish();
			moveTaskToBack(true);
			break;
		}
		}
		
		// Re-applies the background for the view now shown, so a style change takes effect at
		// once.
		SetBackground(isDisplayMode, false);
		return true;
	}
	
	/**
	 * Runs on the UI thread: in details mode it binds mysublist and shows the details layout,
	 * otherwise it binds mylist; a binding failure shows the no-results toast.
	 */
	private void _refreshResults(){
		if (isDisplayMode) {
			try {
				_loadDetails();
				ListView mainList = (ListView) findViewById(R.id.RESULTS);
				mainList.setVisibility(View.GONE);
				LinearLayout details = (LinearLayout) findViewById(R.id.layoutDetails);
				details.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Toast mToast = Toast.makeText(getApplicationContext(),
						getString(R.string.no_results),
						Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
		} 
		else {
			try {
				_loadResultList();
			} catch (Exception e) {
				Toast mToast = Toast.makeText(getApplicationContext(),
						getString(R.string.no_results),
						Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
		}
	}
	
	/**
	 * Reports whether an active network is connected; a connected network counts as online whether
	 * or not it is roaming, and a missing network or any exception gives false.
	 */
	public class Internet {
		private Activity CurrentActivity = null;

		public Internet(Activity curActivity) {
			CurrentActivity = curActivity;
		}

		public boolean isOnline() {
			boolean bConnected = false;

			try {
				ConnectivityManager cm = (ConnectivityManager) CurrentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null || !ni.isConnected()) {
					bConnected = false;
				} else if (!ni.isRoaming()) {
					bConnected = true;
				} else if (ni.isRoaming()) {
					bConnected = true;
				}
			} catch (Exception e) {
			}

			return bConnected;
		}
	}

}
