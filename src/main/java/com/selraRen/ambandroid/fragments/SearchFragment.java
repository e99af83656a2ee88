/*
 * Builds the first search screen, where the user picks operation types, property types and a
 * location mode, and only then can move on to more filters. Every check box and radio listener
 * updates a counter and one of three JSON objects, then calls enableNextButton. The button becomes
 * clickable once at least one operation and one property type are checked. City and poligon rows
 * open SelectCityPoligonActivity for a result, and onActivityResult writes the chosen name and id
 * back into the location JSON. GPS fixes land in static latitude and longitude, which are copied
 * when "around me" is checked. The next button nests the three JSON objects and hands them to
 * SearchFragmentMoreFilters through MainActivity.switchContent.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.activities.MainActivity.FRAGMENTS;
import com.selraRen.ambandroid.activities.SelectCityPoligonActivity;
import com.selraRen.ambandroid.utility.AMBDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
	
	/**
	 * Extra keys sent to and read back from SelectCityPoligonActivity, plus the two request codes
	 * that onActivityResult uses to tell a city result from a poligon result.
	 */
	public static final String SELECTED_CITY_ID = "selectedcityid";
	public static final String SELECTED_POLIGON_ID = "selectedpoligonid";
	public static final String POLIGON_ID = "poligonId";
	public static final String CITY_ID = "cityId";
	public static final String POLIGON_DATA = "poligonData";
	public static final String CITY_DATA = "cityData";
	public static final String IS_CITY = "isCity";
	public static final int FRAGMENT_CODE_CITY = 1000;
	public static final int FRAGMENT_CODE_POLIGON = 1001;
	
	private LinearLayout radioGroupLayout;
	private LinearLayout subMenu;
	private Button nextButton;
	private TextView cityText;
	private TextView poligonText;
	
	/**
	 * The first two count how many boxes are checked in each group. isLocationSelected is 1 for
	 * "around me" and 2 for the city/poligon submenu. isLocationFinalized is 1 after a city or
	 * poligon is chosen and -1 after the city is cleared.
	 */
	private int isOperationSelected = 0;
	private int isPropertyTypeSelected = 0;
	private int isLocationSelected = 0;
	private int isLocationFinalized = 0;
	/**
	 * An id of -1 means nothing is chosen; both ids are sent to the selection screen so it can
	 * mark the current choice.
	 */
	private int selectedCityId = -1;
	private int selectedPoligonId = -1;
	/**
	 * A key is present only while its option is checked or chosen. For example,
	 * operationTypesSelected is {"buy":1} while only Buy is checked.
	 */
	private JSONObject operationTypesSelected = new JSONObject();
	private JSONObject propertyTypesSelected = new JSONObject();
	private JSONObject locationsSelected = new JSONObject();
	/**
	 * Set from the GPS provider callbacks. While it is false, checking "around me" shows the
	 * settings prompt instead of recording a location.
	 */
	private boolean isLocationEnabled = true;
	// Registered with each view in onCreateView and removed with it in onDestroyView.
	private LocationListener locationListener;
	/**
	 * Static, so the values are shared by every instance and outlive the view. They stay 0.0 until
	 * the first cached or live fix arrives.
	 */
	public static double latitude;
	public static double longitude;

	
	public SearchFragment() {
		// A retained instance keeps these fields across configuration changes while its views are
		// rebuilt, which is why onCreateView resets the counters and onResume restores the labels.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The restored check boxes of a rebuilt view call their listeners again, which count them
		// afresh.
		isOperationSelected = 0;
		isPropertyTypeSelected = 0;
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.search_layout_initial, null);
		// Buy checkbox
		CheckBox buyCheckbox = (CheckBox) rootLayout.findViewById(R.id.buyCheckbox);
		buyCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The counter and the "buy" key change together, so the counter follows how many
				// operation boxes are checked in this view.
				try {
					if (isChecked) {
						isOperationSelected++;
						operationTypesSelected.put("buy", 1);
					} else {
						isOperationSelected--;
						operationTypesSelected.remove("buy");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		// Rent checkbox
		CheckBox rentCheckbox = (CheckBox) rootLayout.findViewById(R.id.rentCheckbox);
		rentCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (isChecked) {
						isOperationSelected++;
						operationTypesSelected.put("rent", 1);
					} else {
						isOperationSelected--;
						operationTypesSelected.remove("rent");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		// Realstate checkbox
		CheckBox realstateCheckbox = (CheckBox) rootLayout.findViewById(R.id.realstateCheckbox);
		realstateCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (isChecked) {
						isPropertyTypeSelected++;
						propertyTypesSelected.put("realstate", 1);
					} else {
						isPropertyTypeSelected--;
						propertyTypesSelected.remove("realstate");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		// Floor checkbox
		CheckBox floorCheckbox = (CheckBox) rootLayout.findViewById(R.id.floorCheckbox);
		floorCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (isChecked) {
						isPropertyTypeSelected++;
						propertyTypesSelected.put("floor", 1);
					} else {
						isPropertyTypeSelected--;
						propertyTypesSelected.remove("floor");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		RadioButton aroundMeRadio = (RadioButton) rootLayout.findViewById(R.id.radioButton1);
		aroundMeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Returning here leaves the radio checked but records no location and skips
					// enableNextButton; the values are stored only when the checked state changes
					// again.
					if (!isLocationEnabled && isChecked) {
						displayPromptForEnablingGPS();
						return;
					}
					// Stores the coordinates as they are at this moment, so later GPS fixes do not
					// update the search. Unchecking removes only "aroundMeValue"; checking the
					// submenu radio overwrites "aroundme" with 2.
					if (isChecked) {
						isLocationSelected = 1;
						locationsSelected.put("aroundme", 1);
						locationsSelected.put("latitude", latitude);
						locationsSelected.put("longitude", longitude);
						locationsSelected.put("aroundMeValue", getString(R.string.aroundme));
						
					} else {
						locationsSelected.remove("aroundMeValue");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		RadioButton submenuRadio = (RadioButton) rootLayout.findViewById(R.id.radioButton2);
		submenuRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Checking attaches the submenu view and unchecking detaches it. Any city or
					// poligon already stored in locationsSelected stays there.
					if (isChecked) {
						isLocationSelected = 2;
						addSubMenus();
						locationsSelected.put("aroundme", 2);
					} else {
						removeSubMenu();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				enableNextButton();
			}
		});
		
		nextButton = (Button) rootLayout.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, this produces
				// {"operationTypes":{"buy":1},"propertyTypes":{"floor":1},"locations":{...}}, and
				// the same string is both stored under "data" and passed to switchContent.
				JSONObject json = new JSONObject();
				try {
					json.put("operationTypes", operationTypesSelected);
					json.put("propertyTypes", propertyTypesSelected);
					json.put("locations", locationsSelected);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				SearchFragmentMoreFilters fragment = new SearchFragmentMoreFilters();
				Bundle args = new Bundle();
				args.putString("data", json.toString());
				fragment.setArguments(args);
				// Call the method manually
				fragment.init();
				((MainActivity)getActivity()).switchContent(fragment, FRAGMENTS.SearchMoreFilters, json.toString());
			}
		});
		
		// The button starts unclickable; its text colour comes from the layout until the first
		// enableNextButton call.
		nextButton.setClickable(false);
		
		// Layout for adding submenus later on
		radioGroupLayout = (LinearLayout) rootLayout.findViewById(R.id.radioGroupLayout);
		
		// Create submenu
		createSubMenu(inflater);
		
		// Initialize location provider
		initializeLocationGPS();
		
		return rootLayout;
	}
	
	/**
	 * Registers the GPS listener first, then seeds latitude and longitude from the last cached fix
	 * so "around me" has a value before any live update. Without a cached fix they keep their
	 * previous values.
	 */
	private void initializeLocationGPS() {
		LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

		// A minTime and minDistance of 0 ask for every fix. The listener is unregistered when the
		// view goes away.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				isLocationEnabled = true;
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				isLocationEnabled = false;
			}
			
			@Override
			public void onLocationChanged(Location location) {
				
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		});
		
		try {
			// getLastKnownLocation returns null when no fix is cached. Any exception here, such as
			// a missing permission, is only logged.
			Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (locationGPS != null) {
				latitude = locationGPS.getLatitude();
				longitude = locationGPS.getLongitude();
			}
		} catch (Exception e) {
			AMBDebug.log(e);
		}
	}
	/**
	 * Inflates the submenu once per view but does not attach it; addSubMenus attaches it later.
	 * The poligon row starts disabled and grey because a poligon needs a city first.
	 */
	private void createSubMenu(LayoutInflater inflater) {
		subMenu = (LinearLayout) inflater.inflate(R.layout.submenu, null);
		
		RelativeLayout cityMenu = (RelativeLayout) subMenu.findViewById(R.id.citymenu);
		cityText = (TextView) cityMenu.findViewById(R.id.textView1);
		cityMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectCityPoligonActivity.class);
				intent.putExtra(IS_CITY, true);
				// The current city id lets the selection screen highlight it, and tapping it again
				// clears it.
				intent.putExtra(SELECTED_CITY_ID, selectedCityId);
				startActivityForResult(intent, FRAGMENT_CODE_CITY);
			}
		});
		
		RelativeLayout poligonMenu = (RelativeLayout) subMenu.findViewById(R.id.poligonmenu);
		poligonMenu.setEnabled(false);
		poligonMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectCityPoligonActivity.class);
				intent.putExtra(IS_CITY, false);
				// The city id tells the selection screen which city's poligons to list.
				intent.putExtra(CITY_ID, selectedCityId);
				intent.putExtra(SELECTED_POLIGON_ID, selectedPoligonId);
				startActivityForResult(intent, FRAGMENT_CODE_POLIGON);
			}
		});
		poligonText = (TextView) poligonMenu.findViewById(R.id.textView2);
		poligonText.setTextColor(Color.GRAY);
	}
	
	private void addSubMenus() {
		// Always the single subMenu instance from createSubMenu, so detaching and reattaching
		// keeps its labels and its enabled state.
		radioGroupLayout.addView(subMenu);
	}
	
	private void removeSubMenu() {
		radioGroupLayout.removeView(subMenu);
	}
	
	
	// Receiving data from the selection activity.
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as leaving with back, changes nothing. On RESULT_OK the extras
		// are assumed present.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FRAGMENT_CODE_CITY) {
				
				final String text = data.getExtras().getString(CITY_DATA);
				// Bundle.getInt returns 0 when the key is missing. A value of -1 means the user
				// cleared the city by tapping the selected one again.
				selectedCityId = data.getExtras().getInt(CITY_ID);
				
				// onActivityResult already runs on the main thread, so runOnUiThread runs this
				// block at once.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cityText.setTextColor(Color.BLACK);
						if (selectedCityId != -1) {
							cityText.setText(text);
							// Put the values in the JSON.
							try {
								locationsSelected.put("city", text);
								locationsSelected.put("cityId", selectedCityId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Update the location finalization.
							isLocationFinalized = 1;
							
							enablePoligonSelection();
						} else {
							
							// Automatically remove the previously selected value for city.
							cityText.setText(getResources().getString(R.string.select_city));
							locationsSelected.remove("city");
							locationsSelected.remove("cityId");
							
							isLocationFinalized = -1;
							
							disablePoligonSelection();

						}
						
						// Automatically remove the previously selected value for poligon, name and id
						String poligon = locationsSelected.optString("poligon");
						if (poligon != null) {
							locationsSelected.remove("poligon");
							locationsSelected.remove("poligonId");
						}
						selectedPoligonId = -1;
						
						enableNextButton();
					}
				});
			} else if (requestCode == FRAGMENT_CODE_POLIGON) {
				final String text = data.getExtras().getString(POLIGON_DATA);
				selectedPoligonId = data.getExtras().getInt(POLIGON_ID);
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A poligon id of -1 clears its name and id and shows the placeholder
						// again. isLocationFinalized keeps whatever the city result set.
						if (selectedPoligonId != -1) {
							isLocationFinalized = 1;
							
							poligonText.setTextColor(Color.BLACK);
							poligonText.setText(text);
							// Put the values in the JSON.
							try {
								locationsSelected.put("poligon", text);
								locationsSelected.put("poligonId", selectedPoligonId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							poligonText.setTextColor(Color.BLACK);
							poligonText.setText(getResources().getString(R.string.industrial_estate));
							locationsSelected.remove("poligon");
							locationsSelected.remove("poligonId");
						}
						
						
						enableNextButton();
					}
				});
			}
		}
	}
	
	/**
	 * Both this method and the next look up the row in subMenu again and reset its label to the
	 * placeholder, so any poligon name shown earlier disappears when the city changes.
	 */
	private void enablePoligonSelection() {
		RelativeLayout poligonMenu = (RelativeLayout) subMenu.findViewById(R.id.poligonmenu);
		poligonMenu.setEnabled(true);
		TextView text = (TextView)poligonMenu.findViewById(R.id.textView2);
		text.setTextColor(Color.BLACK);
		text.setText(getResources().getString(R.string.industrial_estate));
	}
	
	private void disablePoligonSelection() {
		RelativeLayout poligonMenu = (RelativeLayout) subMenu.findViewById(R.id.poligonmenu);
		poligonMenu.setEnabled(false);
		TextView text = (TextView)poligonMenu.findViewById(R.id.textView2);
		text.setTextColor(Color.GRAY);
		text.setText(getResources().getString(R.string.industrial_estate));
	}
	
	/**
	 * Only the two check-box groups decide here, not the location mode. With Buy checked (1) and
	 * no property type (0) the button is grey; checking Floor gives 1 and 1, so it turns white and
	 * clickable.
	 */
	private void enableNextButton() {
		if (isOperationSelected >= 1 && isPropertyTypeSelected >= 1) {
			// Enable the button
			nextButton.setTextColor(getResources().getColor(R.color.white));
			nextButton.setClickable(true);
			
		} else {
			// Disable the button
			nextButton.setTextColor(getResources().getColor(R.color.grey));
			nextButton.setClickable(false);
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (locationsSelected.length() != 0) {
			String selectedCityText = locationsSelected.optString("city", "-1");
			if (!selectedCityText.equals("-1")) {
				cityText.setText(selectedCityText);
				enablePoligonSelection();
			}
			
			String selectedPoligonText = locationsSelected.optString("poligon", "-1");
			if (!selectedPoligonText.equals("-1")) {
				poligonText.setText(selectedPoligonText);
			}
		}
	}
	
	/**
	 * OK opens the system location settings and Cancel just closes the dialog. Either way the
	 * radio stays checked until the user toggles it again.
	 */
	public void displayPromptForEnablingGPS()
    {		
		final AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());

		final String message = getResources().getString(R.string.enable_location);
        		

        builder.setMessage(message)
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d,int id) {
                    	getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    	d.dismiss();
                    }
                })
            .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                             d.cancel();
                        }
                    });
        builder.create().show();
    }
}
