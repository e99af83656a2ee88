/*
 * Brings the city, polygon, service and price data up to date before opening MainActivity. Each
 * onStart asks the server for timestamps. Changed data sets are then fetched one at a time, each
 * request started from the callback of the one before, in the order city, polygon, services,
 * prices, while unchanged sets are read from their files. Every request goes through ServerTask
 * and returns to onNetworkSuccess, which dispatches on the message tag given in setup. When prices
 * arrive, the new timestamps are stored and the activity moves on, first parsing any city or
 * polygon data not yet loaded; any network failure shows an error dialog that closes the activity.
 */
package com.selraRen.ambandroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.servercomunication.AMBNetworkCallback;
import com.selraRen.ambandroid.servercomunication.ServerTask;
import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;
import com.selraRen.ambandroid.views.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity implements AMBNetworkCallback {

	private AMBApplication app;
	private ProgressDialog dialog;
	/**
	 * True once city data is in memory, from a fetch or from loadCityFile; together with the
	 * polygon flag it decides whether LoadMetaData must parse before moving on.
	 */
	private boolean isCityDataParsingSuccessful = false;
	private boolean isPoligonDataParsingSuccessful = false;
	private boolean isServiceDataParsingSuccessful = false;
	/**
	 * Set by checkTimeStamps when a server timestamp differs from the stored one, and read by the
	 * callbacks to decide which request comes next.
	 */
	private boolean isPoligonFetchingRequired = false;
	private boolean isServiceFetchingRequired = false;
	private boolean isCityFetchingRequired = false;
	// The changed timestamps by their preference key, stored once every changed data set is saved.
	private final Map<String, String> changedTimeStamps = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);
		app = (AMBApplication)getApplication();
		// DataManager needs the context before its files are created and favourites loaded; the
		// requests only begin later, in onStart.
		DataManager.getInstance().setContext(getApplicationContext());
		DataManager.getInstance().createFilesIfNotExist();
		DataManager.getInstance().loadFavourites();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this activity checks the timestamps again.
		getTimeStampsData();
	}

	private void switchToSearchScreen() {
		Intent i = new Intent(this, MainActivity.class);
		// The splash is finished before MainActivity starts, so it isn't left on the back stack.
		finish();
		startActivity(i);
	}

	private void getTimeStampsData() {
		ServerTask task = new ServerTask();
		String requestURL = "http://data.example/geojson/getlastts";
		// The last argument is the tag onNetworkSuccess receives as message, which picks the next
		// step; each request below uses its own tag.
		task.setup(app, ServerTask.ServerTaskType.GET, this, requestURL, null, "MESSAGE_TIMESTAMPS");
		task.execute();
	}

	private void getCityData() {
		ServerTask task = new ServerTask();
		String requestURL = "http://data.example/geojson/getmunicipis";
		task.setup(app, ServerTask.ServerTaskType.GET, this, requestURL, null, "MESSAGE_CITY");
		task.execute();
	}

	private void getPoligonData() {
		ServerTask task = new ServerTask();
		String requestURL = "http://data.example/geojson/getpoligons";
		task.setup(app, ServerTask.ServerTaskType.GET, this, requestURL, null, "MESSAGE_POLIGON");
		task.execute();
	}

	private void getServicesData() {
		ServerTask task = new ServerTask();
		String requestURL = "http://data.example/geojson/GetJSONServicios";
		task.setup(app, ServerTask.ServerTaskType.GET, this, requestURL, null, "MESSAGE_SERVICES");
		task.execute();
	}

	private void getPricesData() {
		ServerTask task = new ServerTask();
		String requestURL = "http://data.example/geojson/getrangos";
		task.setup(app, ServerTask.ServerTaskType.GET, this, requestURL, null, "MESSAGE_PRICES");
		task.execute();
	}

	/**
	 * When both city and polygon data are loaded, MainActivity opens at once; otherwise
	 * LoadMetaData first parses the missing sets off the main thread.
	 */
	private void checkIfDataIsLoaded() {
		if (isCityDataParsingSuccessful && isPoligonDataParsingSuccessful) {
			switchToSearchScreen();
		}
		else {
			new LoadMetaData().execute();
		}
	}

	// Compares server timestamps with the stored ones to decide which data sets need refetching
	private void checkTimeStamps(JSONObject body) {
		try {
			String CITY_TIMESTAMP_KEY = getPackageName() + "city.timestamp";
			String POLIGON_TIMESTAMP_KEY = getPackageName() + "poligon.timestamp";
			String SERVICE_TIMESTAMP_KEY = getPackageName() + "service.timestamp";

			// A missing key throws JSONException, which keeps the checks already made, while the
			// sets not yet checked count as unchanged and are read from their files. For example,
			// without ServiciosTS the city and polygon checks have run and services load from
			// their file.
			String cityTimeStamp = body.getString("MunicipiosTS");
			String poligonTimeStamp = body.getString("PoligonosTS");
			String serviceTimeStamp = body.getString("ServiciosTS");

			String currentCityTimeStamp = DataManager.getInstance().getStringFromSharedPreferences(CITY_TIMESTAMP_KEY);
			// An empty stored value counts as changed. The new timestamp is kept aside and stored
			// only once the data itself has been fetched and saved.
			if (currentCityTimeStamp.isEmpty() || (!currentCityTimeStamp.equals(cityTimeStamp))) {
				changedTimeStamps.put(CITY_TIMESTAMP_KEY, cityTimeStamp);
				isCityFetchingRequired = true;
			}
			String currentPoligonTimeStamp = DataManager.getInstance().getStringFromSharedPreferences(POLIGON_TIMESTAMP_KEY);
			if (currentPoligonTimeStamp.isEmpty() || (!currentPoligonTimeStamp.equals(poligonTimeStamp))) {
				changedTimeStamps.put(POLIGON_TIMESTAMP_KEY, poligonTimeStamp);
				isPoligonFetchingRequired = true;
			}
			String currentServiceTimeStamp = DataManager.getInstance().getStringFromSharedPreferences(SERVICE_TIMESTAMP_KEY);
			if (currentServiceTimeStamp.isEmpty() || (!currentServiceTimeStamp.equals(serviceTimeStamp))) {
				changedTimeStamps.put(SERVICE_TIMESTAMP_KEY, serviceTimeStamp);
				isServiceFetchingRequired = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first changed set is requested here, and its callback starts the rest. When
		// nothing changed, all three files are loaded and prices are requested straight away.
		if (isCityFetchingRequired) {
			getCityData();
		}
		else {
			isCityDataParsingSuccessful = DataManager.getInstance().loadCityFile();
			if (isPoligonFetchingRequired) {
				getPoligonData();
			}
			else {
				isPoligonDataParsingSuccessful = DataManager.getInstance().loadPoligonFile();
				if (isServiceFetchingRequired) {
					getServicesData();
				}
				else {
					isServiceDataParsingSuccessful = DataManager.getInstance().loadServiceFile();
				}
			}
			if (!isCityFetchingRequired && !isPoligonFetchingRequired && !isServiceFetchingRequired) {
				getPricesData();
			}
		}
	}

	@Override
	public void onNetworkSuccess(int code, String message, JSONObject body) {
		AMBDebug.log("Code: %d", code);
		AMBDebug.log("Message: %s", message);
		AMBDebug.log("Body: %s", body.toString());

		// Any code other than SUCCESS ends the chain with no further request started.
		if (code == Constants.SUCCESS) {
			if (message.equals("MESSAGE_TIMESTAMPS")) {
				checkTimeStamps(body);
			}
			else if (message.equals("MESSAGE_CITY")) {
				// The next request is started before this body is parsed and saved.
				isCityDataParsingSuccessful = true;
				if (isPoligonFetchingRequired) {
					getPoligonData();
				}
				else {
					// As in checkTimeStamps: the services are fetched when they changed, else read
					// from their file, and the prices come after them.
					isPoligonDataParsingSuccessful = DataManager.getInstance().loadPoligonFile();
					if (isServiceFetchingRequired) {
						getServicesData();
					}
					else {
						isServiceDataParsingSuccessful = DataManager.getInstance().loadServiceFile();
						getPricesData();
					}
				}

				DataManager.getInstance().parseCityData(body);
				DataManager.getInstance().saveCityData(body.toString());
			}
			else if (message.equals("MESSAGE_POLIGON")) {
				isPoligonDataParsingSuccessful = true;
				DataManager.getInstance().parsePoligonData(body);
				DataManager.getInstance().savePoligonData(body.toString());
				// After polygons the services are always requested, whether or not their timestamp
				// changed.
				getServicesData();
			}
            else if (message.equals("MESSAGE_PRICES")) {
                DataManager.getInstance().parsePrices(body);
                // The chain ends here, so each changed data set has been fetched and saved.
                for (Map.Entry<String, String> timeStamp : changedTimeStamps.entrySet()) {
                    DataManager.getInstance().saveStringInSharedPreferences(timeStamp.getKey(), timeStamp.getValue());
                }
                checkIfDataIsLoaded();
            }
			else if (message.equals("MESSAGE_SERVICES")) {
				DataManager.getInstance().parseServiceData(body);
                DataManager.getInstance().saveServiceData(body.toString());
				// Services are always followed by prices, the last request.
				getPricesData();
			}
		}
	}

	@Override
	public void onNetworkFailure(int code, String message, JSONObject body, String messageCache) {
		// A failure on any request ends in this dialog; the changed timestamps are then not
		// stored, so the next start fetches those sets again.
		showInternetConnectivityPropmpt();
	}

	private void showInternetConnectivityPropmpt() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.no_internet_connection))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	public void onPreExecute() {
		// Shown as each request starts and dismissed in onPostExecute.
		dialog = CustomProgressDialog.show(this, "", String.format("%s...",getResources().getString(R.string.loading)), true);
	}

	@Override
	public void onPostExecute() {
		dialog.dismiss();
	}

	/**
	 * Runs the no-argument parse methods on a background thread for the city and polygon sets
	 * still not loaded, then opens MainActivity on the main thread.
	 */
	private class LoadMetaData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCityDataParsingSuccessful) {
				DataManager.getInstance().parseCityData();
			}
			if (!isPoligonDataParsingSuccessful) {
				DataManager.getInstance().parsePoligonData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			switchToSearchScreen();
		}
	}

}
