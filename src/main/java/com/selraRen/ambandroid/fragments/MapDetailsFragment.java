/*
 * Shows the details of one offer from MapResultFragment.data on a map and in text fields, tabs and
 * tables, and lets the user step through the list, mark favourites and open the offer's URL. init
 * picks the offer and records its position in the static myIndex; onActivityCreated then calls
 * getLocationDetails, which sends a GET request tagged MESSAGE_LOCATIONDETAIL through ServerTask
 * with this fragment as the callback. On success, onNetworkSuccess hands the feature array to
 * parseData, which moves the map marker and splits the properties into offer, estate services,
 * town and estate sections, each read and written to its views by a parse and update method pair.
 * The left and right buttons move myIndex with wrap-around and fetch again, and an offer whose
 * reply has no features makes the fragment skip to the next one. Opening the filters menu blocks
 * the buttons until viewMapButtonClicked enables them again.
 */
package com.selraRen.ambandroid.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.servercomunication.AMBNetworkCallback;
import com.selraRen.ambandroid.servercomunication.ServerTask;
import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;
import com.selraRen.ambandroid.utility.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map, network and click callback, so all three paths read and write the same
 * fields.
 */
public class MapDetailsFragment extends CustomMapFragment implements
		OnMapReadyCallback, AMBNetworkCallback, View.OnClickListener {

	/**
	 * The offer on screen; reloaded from MapResultFragment.data at myIndex before each request and
	 * while parsing, and read for the marker title, the prices and the favourite toggle.
	 */
	private MapCityData currentLocation;
	/**
	 * Holds the url of the last parsed offer; until one is parsed it stays empty, and the website
	 * button then does nothing.
	 */
	private String estateAgentWebsiteURL = "";

	private RelativeLayout rootView;
	private LinearLayout layout;
	private ImageView favButtonImage;
	private Typeface boldTf;
	/**
	 * False while the filters menu is open; onClick ignores every click until viewMapButtonClicked
	 * sets it back.
	 */
	private boolean canClick = true;
	/**
	 * Static, so shared by every instance; filled from the not_available resource in onCreateView
	 * and used as the default for missing optional fields and for zero prices.
	 */
	private static String NOT_AVAILABLE_STRING = "";

	private boolean alreadyInitializedTabs = false;
	// How many offers in a row came back without details, so the search for one stops after a round.
	private int offersWithoutDetails = 0;
	/**
	 * Shown by onPreExecute and dismissed by onPostExecute; each request replaces the reference.
	 */
	private ProgressDialog dialog;
	/**
	 * The single marker on the map; updateMap removes it before adding the next, so one marker is
	 * shown at a time.
	 */
	private Marker currentMarker;

	// CURRENT INDEX IN MapResultFragment.data
	private static int myIndex;

	/**
	 * Server dates carry a time; requiredFormat keeps day, month and year for display. Both use
	 * the device's default locale.
	 */
	private SimpleDateFormat currentFormat;
	private SimpleDateFormat requiredFormat;
	/**
	 * Up to three fraction digits and no grouping, so 12.34567 formats as 12.346.
	 */
	private DecimalFormat df;

	public MapDetailsFragment() {
		currentFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		requiredFormat = new SimpleDateFormat("dd/MM/yyyy");
		df = new DecimalFormat("###.###");
	}

	/**
	 * Must run before the view is created, because onCreateView reads this offer's md5 for the
	 * favourite icon and onMapReady places the first marker from it.
	 */
	public void init(MapCityData currentLocation) {
		this.currentLocation = currentLocation;
		// myIndex is static, so a second instance calling init changes the index that the first
		// one navigates from.
		myIndex = MapResultFragment.data.indexOf(currentLocation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against
		// container.
		rootView = (RelativeLayout) inflater.inflate(R.layout.map_details, null);
		boldTf = ((AMBApplication) getActivity().getApplication())
				.getBoldFont();
		NOT_AVAILABLE_STRING = getString(R.string.not_available);

		layout = (LinearLayout) rootView.findViewById(R.id.detailLayout);
		ImageView leftButtonImage = (ImageView) layout
				.findViewById(R.id.leftButton);
		leftButtonImage.setOnClickListener(this);
		ImageView rightButtonImage = (ImageView) layout
				.findViewById(R.id.rightButton);
		rightButtonImage.setOnClickListener(this);
		favButtonImage = (ImageView) layout.findViewById(R.id.favouriteButton);
		favButtonImage.setOnClickListener(this);
		Button b = (Button) layout
				.findViewById(R.id.estateAgentWebsiteButton);
		b.setOnClickListener(this);

		// The favourite icon is switched on when the favourites map already holds this offer's
		// md5; otherwise the layout's own image stays.
		if (DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap(
				currentLocation.getMd5()) != null) {
			favButtonImage.setImageResource(R.drawable.favorito_on);
		}

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.mapd);

		// The map arrives later through onMapReady, which stores it for updateMap; the marker can
		// only move after that callback.
		mapFragment.getMapAsync(this);

		ImageView mapFilterButton = (ImageView) layout
				.findViewById(R.id.mapFilterButton);
		mapFilterButton.setOnClickListener(this);
		// Builds the filters menu inside bottomButtonLayout through the superclass;
		// showMoreFilters later makes that layout visible.
		setFiltersMenu();

		((TextView) rootView.findViewById(R.id.drinkingWater))
				.setTypeface(boldTf);
		((TextView) rootView.findViewById(R.id.phreaticWater))
				.setTypeface(boldTf);
		((TextView) rootView.findViewById(R.id.recycledWater))
				.setTypeface(boldTf);
		((TextView) rootView
				.findViewById(R.id.industrialEstateTechnicalDetailsTextView))
				.setTypeface(boldTf);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first detail request once the activity exists; the views the reply fills were
		// created in onCreateView.
		getLocationDetails();
	}

	private void setFiltersMenu() {
		LinearLayout bottomButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.bottomButtonLayout);
		createFilters(rootView, bottomButtonLayout);
	}

	private void showMoreFilters() {
		LinearLayout bottomButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.bottomButtonLayout);
		bottomButtonLayout.setVisibility(View.VISIBLE);
		// With the menu open, onClick drops every click, the favourite and website buttons
		// included.
		canClick = false;
	}

	/**
	 * Guarded by alreadyInitializedTabs, which is reset in onDestroyView and onDestroy so a
	 * recreated view sets its tabs up again.
	 */
	private void initialiseTabHost() {
		if (alreadyInitializedTabs) {
			Log.e("TABS", "Already initialized");
		} else {
			Log.e("TABS", "Initializgin tabs");
			// Set before building, so a later call for the same view skips the setup; addTab on a
			// built host would add a second set of tabs.
			alreadyInitializedTabs = true;
			// TAB HOST
			TabHost tabs = (TabHost) layout.findViewById(R.id.mapDetailsTabs);

			// ACTIVATE TABHOST
			tabs.setup();

			// VALUES FOR THE TABABLE
			String tab1 = getString(R.string.water_cycle);
			String tab2 = getString(R.string.energy);
			String tab3 = getString(R.string.telecommunicatoin);

			// SETUP EACH TAB: GIVE IT A NAME, SET THE ID OF THE LAYOUT WE
			// CREATED FOR EACH TAB AND ADD IT TO THE TABHOST
			TabHost.TabSpec waterCycle = tabs.newTabSpec(tab1);
			// Each tab's content is a view already in the layout, so switching tabs only changes
			// which of tab1, tab2 and tab3 is shown.
			waterCycle.setContent(R.id.tab1);
			waterCycle.setIndicator(tab1);
			tabs.addTab(waterCycle);

			TabHost.TabSpec energy = tabs.newTabSpec(tab2);
			energy.setContent(R.id.tab2);
			energy.setIndicator(tab2);
			tabs.addTab(energy);

			TabHost.TabSpec telecommunications = tabs.newTabSpec(tab3);
			telecommunications.setContent(R.id.tab3);
			telecommunications.setIndicator(tab3);
			tabs.addTab(telecommunications);

			// Tab widget children are indexed in the order the tabs were added: 0 water cycle, 1
			// energy, 2 telecommunications.
			TextView waterCycleTitle = (TextView) tabs.getTabWidget()
					.getChildAt(0).findViewById(android.R.id.title);
			// This size is overridden further down, where each title gets setTextSize with 14 or
			// 12.
			waterCycleTitle
					.setTextSize(getResources().getDimension(
							R.dimen.tab_text_size));
			waterCycleTitle.setTypeface(((AMBApplication) getActivity()
					.getApplication()).getFont());
			waterCycleTitle.setPadding(0, 0, 0, 0);

			TextView energyTitle = (TextView) tabs.getTabWidget().getChildAt(1)
					.findViewById(android.R.id.title);
			energyTitle.setTextSize(getResources().getDimension(
					R.dimen.tab_text_size));
			energyTitle.setTypeface(((AMBApplication) getActivity()
					.getApplication()).getFont());
			energyTitle.setPadding(0, 0, 0, 0);

			TextView telecommunicationsTitle = (TextView) tabs.getTabWidget()
					.getChildAt(2).findViewById(android.R.id.title);
			telecommunicationsTitle.setTextSize(getResources().getDimension(
					R.dimen.tab_text_size));
			telecommunicationsTitle.setTypeface(((AMBApplication) getActivity()
					.getApplication()).getFont());
			telecommunicationsTitle.setPadding(0, 0, 0, 0);

			View tabView = tabs.getTabWidget().getChildTabViewAt(0);
			tabView.setPadding(0, 0, 0, 0);
			TextView tv = (TextView) tabView.findViewById(android.R.id.title);
			tv.setSingleLine();
			tv.setTextSize(14);

			tabView = tabs.getTabWidget().getChildTabViewAt(1);
			tabView.setPadding(0, 0, 0, 0);
			tv = (TextView) tabView.findViewById(android.R.id.title);
			tv.setSingleLine();
			tv.setTextSize(14);

			tabView = tabs.getTabWidget().getChildTabViewAt(2);
			tabView.setPadding(0, 0, 0, 0);
			tv = (TextView) tabView.findViewById(android.R.id.title);
			tv.setSingleLine();
			// The telecommunications title alone uses 12 instead of 14.
			tv.setTextSize(12);
		}
	}

	/**
	 * Each call sends one request; navigation and the skipping of empty replies both go through
	 * here.
	 */
	private void getLocationDetails() {
		// Re-reads the offer from the list, so the index, whether changed by the buttons or by
		// skipping, decides which offer is requested.
		currentLocation = MapResultFragment.data.get(myIndex);

		ServerTask task = new ServerTask();
		String requestURL = "http://offers.example/geojson/DetalleOferta";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The one parameter is the offer id as decimal text.
		params.add(new BasicNameValuePair("idoferta", Integer
				.toString(currentLocation.getId())));
		// The tag passed last comes back as message in onNetworkSuccess and onNetworkFailure,
		// where it selects this request's results.
		task.setup(((AMBApplication) getActivity().getApplication()),
				ServerTask.ServerTaskType.GET, this, requestURL, params,
				"MESSAGE_LOCATIONDETAIL");
		task.execute();
	}

	@Override
	public void onPreExecute() {
		// Indeterminate and not cancelable, so it covers the screen until onPostExecute dismisses
		// it.
		dialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
	}

	@Override
	public void onPostExecute() {
		dialog.dismiss();
	}

	@Override
	public void onNetworkSuccess(int code, String message, JSONObject body) {
		// Replies with another code or tag are ignored here without any message.
		if (code == Constants.SUCCESS
				&& message.equals("MESSAGE_LOCATIONDETAIL")) {

			AMBDebug.log("Server call success : body: %s",
					body == null ? "Body null" : body.toString());

			try {
				// getJSONArray throws when features is missing, which lands in the catch and
				// leaves the screen as it was.
				JSONArray features = body.getJSONArray("features");

				// An empty feature list triggers a request for the next offer, once round the list
				// at most, so it ends when no offer in the list has details.
				if (features.length() == 0) {
					// NO DETAILS FOR THIS OFFER - MOVE ON TO THE NEXT ONE
					offersWithoutDetails++;
					// With three offers, none with details, starting at index 0: the counts 1 and
					// 2 each request the next offer, the third empty reply brings the count to 3,
					// which is not below 3, so it resets and no request follows; myIndex stays on
					// the last offer tried.
					if (offersWithoutDetails < MapResultFragment.data.size()) {
						getNextCityData();
					} else {
						offersWithoutDetails = 0;
					}

				} else {
					// A reply with details resets the count, so a later run of empty offers again
					// gets a full round.
					offersWithoutDetails = 0;
					parseData(features);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetworkFailure(int code, String message, JSONObject body,
			String messageCache) {
		if (message.equals("MESSAGE_LOCATIONDETAIL")) {
			// Only this fragment's request tag shows the server error toast. The body may be null,
			// so the log line guards against that.
			AMBDebug.log("Server call fail : body: %s", body == null ? "body: null" : body.toString());
			Toast.makeText(getActivity(), getString(R.string.server_error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the screen from one reply in a fixed order: map, offer, services tabs, town table,
	 * estate table.
	 */
	private void parseData(JSONArray features) {
		try {
			// Only the first feature is read; further ones are ignored.
			JSONObject feature = features.getJSONObject(0);
			JSONObject geometry = feature.getJSONObject("geometry");
			JSONArray coordinates = geometry.getJSONArray("coordinates");
			// The marker is placed from the list item's latitude and longitude, not from the
			// coordinates array read above.
			currentLocation = MapResultFragment.data.get(myIndex);
			double longitute = currentLocation.getLongitude();
			double latitude = currentLocation.getLatitude();
			JSONObject properties = feature.getJSONObject("properties");
			// oferta, serviciosPoligono, municipio and poligono hold JSON text inside strings, so
			// each is parsed a second time with new JSONObject.
			String ofertaString = properties.getString("oferta");
			// The map moves before any section is parsed, so a later parse error still leaves the
			// marker on the new offer.
			JSONObject ofertaJson = new JSONObject(ofertaString);

			// UPDATE THE MAP WITH NEW CITY DATA
			updateMap(latitude, longitute);

			// PARSE OFERTA
			parseOferta(ofertaJson);

			// PARSE SERVICIOS POLIGANO
			String serviciosPoligonoString = properties
					.getString("serviciosPoligono");
			View tabs = layout.findViewById(R.id.mapDetailsTabs);
			// An empty string hides the whole tab host; otherwise it is shown and its tabs are
			// built on first use in parseServiciosPoligono.
			if (!serviciosPoligonoString.isEmpty()) {
				tabs.setVisibility(View.VISIBLE);
				JSONObject serviciosPoligonoJson = new JSONObject(
						serviciosPoligonoString);
				parseServiciosPoligono(serviciosPoligonoJson);
			} else {
				tabs.setVisibility(View.GONE);
			}

			// PARSE MUNICIPIO
			View divider = layout
					.findViewById(R.id.cityTownTechnicalDetailsView);
			TextView textview = (TextView) layout
					.findViewById(R.id.cityTownTechnicalDetailsTextView);
			TableLayout tableLayout = (TableLayout) layout
					.findViewById(R.id.cityTownTechnicalDetailsTableView);
			String municipioString = properties.getString("municipio");
			// An empty town string hides its divider, title and table together; otherwise all
			// three are shown and then filled.
			if (!municipioString.isEmpty()) {
				divider.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.VISIBLE);
				JSONObject municipioJson = new JSONObject(municipioString);
				parseMunicipio(municipioJson);
			} else {
				divider.setVisibility(View.GONE);
				textview.setVisibility(View.GONE);
				tableLayout.setVisibility(View.GONE);
			}

			// PARSE POLIGONO
			divider = layout
					.findViewById(R.id.industrialEstateTechnicalDetailsView);
			textview = (TextView) layout
					.findViewById(R.id.industrialEstateTechnicalDetailsTextView);
			tableLayout = (TableLayout) layout
					.findViewById(R.id.industrialEstateTechnicalDetailsTableLayout);
			String poligonoString = properties.getString("poligono");
			// The estate section keeps the same show-or-hide rule with its own three views.
			if (!poligonoString.isEmpty()) {
				divider.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.VISIBLE);
				JSONObject poligonoJson = new JSONObject(poligonoString);
				parsePoligono(poligonoJson);
			} else {
				divider.setVisibility(View.GONE);
				textview.setVisibility(View.GONE);
				tableLayout.setVisibility(View.GONE);
			}

			String tipo = properties.getString("tipo");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try, so it runs after a JSON error too; a missing key or bad nested JSON
		// skips the sections after it, while those filled before keep their new values.
		rootView.invalidate();
	}

	private void parseOferta(JSONObject body) throws JSONException {
		// getInt, getString and getBoolean throw for a missing key or a value that cannot be
		// converted, which ends parseData at this section.
		int id = body.getInt("Id");
		// optInt falls back to the id when md5 is absent or not a number.
		int md5 = body.optInt("md5", id);
		String tipus = body.getString("tipus");
		int preu_llogu = body.getInt("preu_llogu");
		int preu_venda = body.getInt("preu_venda");
		String oferta = body.getString("oferta");
		String adreca = body.getString("adreca");
		int altura = body.getInt("altura");
		int sup_constr = body.getInt("sup_constr");
		int sup_magatz = body.getInt("sup_magatz");
		int sup_oficin = body.getInt("sup_oficin");
		int sup_parcel = body.getInt("sup_parcel");
		int sup_indust = body.getInt("sup_indust");
		int potencia = body.getInt("potencia");
		boolean moll_carga = body.getBoolean("moll_carga");
		boolean montacarga = body.getBoolean("montacarga");
		int d_a_bcn = body.getInt("d_a_bcn");
		int d_a_aeropo = body.getInt("d_a_aeropo");
		int d_a_port = body.getInt("d_a_port");
		String data_modif = body.getString("data_modif");
		String data_alta = body.getString("data_alta");
		String url = body.getString("url");
		// Read later by the website button in onClick.
		estateAgentWebsiteURL = url;
		// The sale and rent prices shown come from currentLocation's getters rather than from the
		// preu_venda and preu_llogu values read here.
		updateOdertaUI(data_alta, data_modif, tipus, adreca, altura, sup_constr,
				sup_magatz, sup_oficin, sup_parcel, sup_indust, potencia,
				moll_carga, montacarga, d_a_bcn, d_a_aeropo, d_a_port);
	}

	/**
	 * Writes the offer section: dates are reformatted and numbers get their units appended.
	 */
	private void updateOdertaUI(String datePublished, String dateUpdated,
			String tipus, String adreca, int altura, int sup_constr,
			int sup_magatz, int sup_oficin, int sup_parcel, int sup_indust,
			int potencia, boolean moll_carga, boolean montacarga, int d_a_bcn,
			int d_a_aeropo, int d_a_port) {

		TextView cityTitle = (TextView) layout.findViewById(R.id.cityTitle);
		// The title, like the town and estate names below, comes from the list item, not from the
		// server reply.
		cityTitle.setText(currentLocation == null ? "name" : currentLocation
				.getTitulo());
		
		/* DATE LAST PUBLISHED UPDATE */
		TextView lastPublishedTextView = (TextView) layout
				.findViewById(R.id.lastPublishedTextView);
		lastPublishedTextView.setTypeface(boldTf);
		// Stays empty if parsing fails, so the field is then blank.
		String newDateStr = "";
		try {
			// The input must match dd/MM/yyyy HH:mm:ss; the time part is dropped on output.
			Date date = currentFormat.parse(datePublished);
			newDateStr = requiredFormat.format(date).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastPublishedTextView.setText(newDateStr);

		/* DATE LAST UPDATE DATE */
		TextView lastUpdatedTextView = (TextView) layout
				.findViewById(R.id.lastUpdatedTextView);
		lastUpdatedTextView.setTypeface(boldTf);
		// Matched with contains, not equals, so the literal still matches with a time after it;
		// that case shows not_available without parsing.
		if (dateUpdated.contains("01/01/0001")) {
			newDateStr = getString(R.string.not_available);
		} else {
			// On a parse failure here the update field is left empty, as the published one is.
			newDateStr = "";
			try {
				Date date = currentFormat.parse(dateUpdated);
				newDateStr = requiredFormat.format(date).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lastUpdatedTextView.setText(newDateStr);

		/* TIPUS */
		TextView vendaTextView = (TextView) layout
				.findViewById(R.id.vendaTextView);
		vendaTextView.setText(tipus);

		/* CITY NAME */
		TextView cityTownTextView = (TextView) layout
				.findViewById(R.id.cityTownTextView);
		cityTownTextView.setText(currentLocation.getMunicipionom());
		cityTownTextView.setTypeface(boldTf);

		/* INDUSTRIAL STATE */
		TextView industrialStateTextView = (TextView) layout
				.findViewById(R.id.industrialStateTextView);
		industrialStateTextView.setText(currentLocation.getPoligononom());
		industrialStateTextView.setTypeface(boldTf);

		/* ADDRESS */
		TextView addressTextView = (TextView) layout
				.findViewById(R.id.addressTextView);
		addressTextView.setText(Utils.checkForNullString(getActivity(), adreca));
		addressTextView.setTypeface(boldTf);

		/* SALE PRICE */
		TextView salesPriceTextView = (TextView) layout
				.findViewById(R.id.salesPriceTextView);
		String salePrice;
		// Zero stands for no price and shows NOT_AVAILABLE_STRING; any other value shows the
		// formatted integer, a space and the euro sign.
		if (currentLocation.getPrecio_venta() != 0) {
			salePrice = Utils.formatInteger(currentLocation.getPrecio_venta())
					+ " \u20AC";
		} else {
			salePrice = NOT_AVAILABLE_STRING;
		}
		salesPriceTextView.setText(salePrice);
		salesPriceTextView.setTypeface(boldTf);

		/* RENT PRICE */
		TextView rentTextView = (TextView) layout.findViewById(R.id.rentTextView);
		String rentPrice;
		if (currentLocation.getPrecio_lloguer() != 0) {
			rentPrice = Utils.formatInteger(currentLocation
					.getPrecio_lloguer())
					+ " \u20AC";
		} else {
			rentPrice = NOT_AVAILABLE_STRING;
		}
		rentTextView.setText(rentPrice);
		rentTextView.setTypeface(boldTf);

		/* MAX HEIGHT */
		TextView maxHeightTextView = (TextView) layout
				.findViewById(R.id.maxHeightTextView);
		// Height and the three distances below use " m", the areas use " m²" and power uses " KW",
		// each after Utils.formatInteger.
		maxHeightTextView.setText(Utils.formatInteger(altura) + " m");
		maxHeightTextView.setTypeface(boldTf);

		/* OFFICE AREA */
		TextView officeTextView = (TextView) layout
				.findViewById(R.id.officeTextView);
		officeTextView
				.setText(Utils.formatInteger(sup_oficin) + " m\u00B2");
		officeTextView.setTypeface(boldTf);

		/* TOTAL AREA */
		TextView totalTextView = (TextView) layout.findViewById(R.id.totalTextView);
		totalTextView.setText(Utils.formatInteger(sup_constr)
				+ " m\u00B2");
		totalTextView.setTypeface(boldTf);

		/* WAREHOUSE AREA */
		TextView warehouseTextView = (TextView) layout
				.findViewById(R.id.warehouseTextView);
		warehouseTextView.setText((Utils.formatInteger(sup_magatz))
				+ " m\u00B2");
		warehouseTextView.setTypeface(boldTf);

		/* LOT AREA */
		TextView lotAreaTextView = (TextView) layout.findViewById(R.id.lotAreaTextView);
		lotAreaTextView.setText((Utils.formatInteger(sup_parcel))
				+ " m\u00B2");
		lotAreaTextView.setTypeface(boldTf);

		/* INDUSTRIAL AREA */
		TextView industrialTextView = (TextView) layout.findViewById(R.id.industrialTextView);
		industrialTextView.setText((Utils.formatInteger(sup_indust))
				+ " m\u00B2");
		industrialTextView.setTypeface(boldTf);

		/* ELECTRIC POWER */
		TextView electricPowerTextView = (TextView) layout
				.findViewById(R.id.electricPowerTextView);
		electricPowerTextView.setText((Utils.formatInteger(potencia))
				+ " KW");
		electricPowerTextView.setTypeface(boldTf);

		/* LOADING DOCK */
		TextView loadingDockTextView = (TextView) layout.findViewById(R.id.loadingDockTextView);
		// Booleans show fixed YES or NO text, not string resources.
		loadingDockTextView.setText(moll_carga ? "YES" : "NO");
		loadingDockTextView.setTypeface(boldTf);

		/* HOIST (TRUCK LIFT) */
		TextView hoistTextView = (TextView) layout.findViewById(R.id.hoistTextView);
		hoistTextView.setText(montacarga ? "YES" : "NO");
		hoistTextView.setTypeface(boldTf);

		/* DISTANCE TO BCN */
		TextView distanceBcnTextView = (TextView) layout.findViewById(R.id.distanceBcnTextView);
		distanceBcnTextView
				.setText((Utils.formatInteger(d_a_bcn)) + " m");
		distanceBcnTextView.setTypeface(boldTf);

		/* DISTANCE TO AIR PORT */
		TextView distanceAirportTextView = (TextView) layout
				.findViewById(R.id.distanceAirportTextView);
		distanceAirportTextView.setText(Utils.formatInteger(d_a_aeropo)
				+ " m");
		distanceAirportTextView.setTypeface(boldTf);

		/* DISTANCE PORT */
		TextView distancePortTextView = (TextView) layout.findViewById(R.id.distancePortTextView);
		distancePortTextView
				.setText((Utils.formatInteger(d_a_port)) + " m");
		distancePortTextView.setTypeface(boldTf);
	}

	private void parseServiciosPoligono(JSONObject body) throws JSONException {
		// Builds the tabs on the first services reply for this view; later replies skip setup
		// because alreadyInitializedTabs is set.
		initialiseTabHost();
		
		// Each getX call throws JSONException for a missing key, which skips all three tab
		// updates; the optString reads fall back to NOT_AVAILABLE_STRING instead.
		int Id = body.getInt("Id");
		boolean Neteja_vials = body.getBoolean("Neteja_vials");
		boolean Abocament_incontrolat = body
				.getBoolean("Abocament_incontrolat");
		boolean Contenidors_reciclatje = body
				.getBoolean("Contenidors_reciclatje");
		boolean Contenidors_normals = body.getBoolean("Contenidors_normals");
		boolean Urb_zones_verdes = body.getBoolean("Urb_zones_verdes");
		boolean Manteniment_urbanitzacio = body
				.getBoolean("Manteniment_urbanitzacio");
		boolean Centre_serveis = body.getBoolean("Centre_serveis");
		boolean Servei_seguretat = body.getBoolean("Servei_seguretat");
		boolean Associacio_Empreses = body.getBoolean("Associacio_Empreses");
		boolean Pla_seguretat = body.getBoolean("Pla_seguretat");
		boolean Missatgeria = body.getBoolean("Missatgeria");
		boolean Telecentre = body.getBoolean("Telecentre");
		boolean Urb_vials = body.getBoolean("Urb_vials");
		boolean enllumenat = body.getBoolean("enllumenat");
		boolean clavegueram = body.getBoolean("clavegueram");
		boolean Depuradora = body.getBoolean("Depuradora");
		boolean Anti_incendis = body.getBoolean("Anti_incendis");
		boolean niv_qual_urb_baix = body.getBoolean("niv_qual_urb_baix");
		boolean niv_qual_urb_bo = body.getBoolean("niv_qual_urb_bo");
		boolean niv_qual_urb_excelent = body
				.getBoolean("niv_qual_urb_excelent");
		boolean Fibra_optica_desplegada = body
				.getBoolean("Fibra_optica_desplegada");
		// getLong drops any fractional part before the widening to float, so 2.9 becomes 2.0.
		float minDistFerroviari = body.getLong("MinDistFerroviari");
		int NumEstacio = body.getInt("NumEstacio");
		float minDistHotel = body.getLong("MinDistHotel");
		int NumHotel = body.getInt("NumHotel");
		float minDistRestaurant = body.getLong("MinDistRestaurant");
		int NumRestaurant = body.getInt("NumRestaurant");
		int A_Administracio = body.getInt("A_Administracio");
		int NumEquipaments = body.getInt("NumEquipaments");
		int C_Cultura_i_lleure = body.getInt("C_Cultura_i_lleure");
		int D_Educacio = body.getInt("D_Educacio");
		int E_Esports = body.getInt("E_Esports");
		int F_Mercats_i_centres_comercials = body
				.getInt("F_Mercats_i_centres_comercials");
		int G_Llocs_de_culte = body.getInt("G_Llocs_de_culte");
		int I_Sanitat = body.getInt("I_Sanitat");
		int J_Serveis_socials = body.getInt("J_Serveis_socials");
		int M_Reciclatge_i_altres = body.getInt("M_Reciclatge_i_altres");
		int N_Actius_economics = body.getInt("N_Actius_economics");
		String CompXarxaAlta = body.optString("CompXarxaAlta",
				NOT_AVAILABLE_STRING);
		int P_Internet_i_comunicacions = body
				.getInt("P_Internet_i_comunicacions");
		String DistEDAR = body.optString("DistEDAR", NOT_AVAILABLE_STRING);
		String EDAR = body.optString("EDAR", NOT_AVAILABLE_STRING);
		String EmpresaAigua = body.optString("EmpresaAigua",
				NOT_AVAILABLE_STRING);
		String SistemaSanejament = body.optString("SistemaSanejament",
				NOT_AVAILABLE_STRING);
		int Pmax = body.getInt("Pmax");
		int Pmin = body.getInt("Pmin");
		String AquiferAportant = body.optString("AquiferAportant",
				NOT_AVAILABLE_STRING);
		int GrauCobertura = body.getInt("GrauCobertura");
		String XarxaAiguaRegenerada = body.optString("XarxaAiguaRegenerada",
				NOT_AVAILABLE_STRING);
		String EmpresaElectricitat = body.optString("EmpresaElectricitat",
				NOT_AVAILABLE_STRING);
		float tiepi2012 = body.getLong("TIEPI2012");
		String ZonTIEPI_NIEPI = body.optString("ZonTIEPI_NIEPI",
				NOT_AVAILABLE_STRING);
		double PercentTIEPIUrbana = body.getDouble("PercentTIEPIUrbana");
		double PercentTIEPIZona = body.getDouble("PercentTIEPIZona");
		int NIEPI2012 = body.getInt("NIEPI2012");
		double PercentNIEPIUrbana = body.getDouble("PercentNIEPIUrbana");
		double PercentNIEPIZona = body.getDouble("PercentNIEPIZona");
		String EmpresaGas = body.optString("EmpresaGas", NOT_AVAILABLE_STRING);
		String XarxaGas = body.getString("XarxaGas");
		int GrauCoberturaAP = body.getInt("GrauCoberturaAP");
		int PuntsEntradaAP = body.getInt("PuntsEntradaAP");
		int GrauCoberturaBP = body.getInt("GrauCoberturaBP");
		int GrauCoberturaMP = body.getInt("GrauCoberturaMP");
		String ADSL = body.optString("ADSL", NOT_AVAILABLE_STRING);
		// Read as a double and narrowed to float for Utils.formatFloat.
		float DistXarxaOberta = (float) body.getDouble("DistXarxaOberta");
		String WiMAX = body.optString("WiMAX", NOT_AVAILABLE_STRING);
		String Infraestructura = body.optString("Infraestructura",
				NOT_AVAILABLE_STRING);
		String Comentaris = body.getString("Comentaris");
		String PropietariInfraestructura = body
				.getString("PropietariInfraestructura");
		String Operadors = body.optString("Operadors", NOT_AVAILABLE_STRING);

		// By position, EDAR goes to the EDAR dependence field, CompXarxaAlta to network operator,
		// DistEDAR to distance, SistemaSanejament to sanitation, EmpresaAigua to supplier, the
		// Pmin then Pmax text joined by a spaced hyphen to pressure range, AquiferAportant to
		// aquafier and XarxaAiguaRegenerada to availability.
		updateWaterCycleTabUI(EDAR, CompXarxaAlta, DistEDAR, SistemaSanejament,
				EmpresaAigua, String.format("%s - %s", Utils.formatInteger(Pmin),
						Utils.formatInteger(Pmax)), AquiferAportant, XarxaAiguaRegenerada);
		// Fibra_optica_desplegada becomes YES or NO in the distance-to-optical-fibre field;
		// Infraestructura fills the owner field and Operadors the operators field.
		updateTeleCommunicationTabUI(ADSL, WiMAX, Utils.formatFloat(DistXarxaOberta),
				Fibra_optica_desplegada ? "YES" : "NO",
				Infraestructura, Operadors);
		// The electricity company is the wholesaler; the gas network is the network presence
		// value.
		updateEnergyTabUI(EmpresaElectricitat, ZonTIEPI_NIEPI,
				PercentTIEPIZona, PercentTIEPIUrbana, PercentNIEPIZona,
				PercentNIEPIUrbana, XarxaGas, EmpresaGas,
				PuntsEntradaAP, GrauCoberturaAP, GrauCoberturaMP,
				GrauCoberturaBP);
	}

	/**
	 * Each value passes through Utils.checkForNullString before display, and all eight fields use
	 * the bold font.
	 */
	private void updateWaterCycleTabUI(String dependEDAR,
			String networkOperator, String distanceToEdar,
			String environmentalSanitation, String supplier,
			String suppliedPressureRange, String aquafier,
			String availability) {
		TextView dependEDARText = (TextView) layout
				.findViewById(R.id.dependEDARText);
		dependEDARText.setText(Utils.checkForNullString(getActivity(),
				dependEDAR));
		dependEDARText.setTypeface(boldTf);

		TextView networkOperatorText = (TextView) layout
				.findViewById(R.id.networkOperatorText);
		networkOperatorText.setText(Utils.checkForNullString(getActivity(),
				networkOperator));
		networkOperatorText.setTypeface(boldTf);

		TextView distanceToEdarText = (TextView) layout
				.findViewById(R.id.distanceToEdarText);
		distanceToEdarText.setText(Utils.checkForNullString(getActivity(),
				distanceToEdar));
		distanceToEdarText.setTypeface(boldTf);

		TextView environmentalSanitationText = (TextView) layout
				.findViewById(R.id.environmentalSanitationText);
		environmentalSanitationText.setText(Utils.checkForNullString(
				getActivity(), environmentalSanitation));
		environmentalSanitationText.setTypeface(boldTf);

		TextView supplierTextView = (TextView) layout
				.findViewById(R.id.supplierTextView);
		supplierTextView.setText(Utils.checkForNullString(getActivity(),
				supplier));
		supplierTextView.setTypeface(boldTf);

		TextView suppliedPressureRangeTextView = (TextView) layout
				.findViewById(R.id.suppliedPressureRangeTextView);
		suppliedPressureRangeTextView.setText(Utils.checkForNullString(
				getActivity(), suppliedPressureRange));
		suppliedPressureRangeTextView.setTypeface(boldTf);

		TextView aquafierTextView = (TextView) layout
				.findViewById(R.id.aquafierTextView);
		aquafierTextView.setText(Utils.checkForNullString(getActivity(),
				aquafier));
		aquafierTextView.setTypeface(boldTf);

		TextView availabilityTextView = (TextView) layout
				.findViewById(R.id.availabilityTextView);
		availabilityTextView.setText(Utils.checkForNullString(getActivity(),
				availability));
		availabilityTextView.setTypeface(boldTf);
	}

	/**
	 * Percentages go through Utils.formatDouble with " %"; the entry points show a bare integer;
	 * the three coverage degrees get " %" after Utils.formatInteger.
	 */
	private void updateEnergyTabUI(String wholeSaler,
			String industrialEstateZone, double percentTIEPIZona,
			double percentTIEPIUrbana, double percentNIEPIZona,
			double percentNIEPIUrbana, String networkPresence,
			String supplier2, int puntsEntradaAP, int grauCoberturaAP,
			int grauCoberturaMP, int grauCoberturaBP) {
		TextView wholeSalerTextView = (TextView) layout
				.findViewById(R.id.wholeSalerTextView);
		wholeSalerTextView.setText(Utils.checkForNullString(getActivity(),
				wholeSaler));
		wholeSalerTextView.setTypeface(boldTf);

		TextView industrialEstateZoneTextView = (TextView) layout
				.findViewById(R.id.industrialEstateZoneTextView);
		industrialEstateZoneTextView.setText(Utils.checkForNullString(
				getActivity(), industrialEstateZone));
		industrialEstateZoneTextView.setTypeface(boldTf);

		TextView tiepiZoneMaximumTextView = (TextView) layout
				.findViewById(R.id.tiepiZoneMaximumTextView);
		tiepiZoneMaximumTextView.setText(Utils.formatDouble(percentTIEPIZona)
				+ " %");
		tiepiZoneMaximumTextView.setTypeface(boldTf);

		TextView tiepiUrbanZoneMaximumTextView = (TextView) layout
				.findViewById(R.id.tiepiUrbanZoneMaximumTextView);
		tiepiUrbanZoneMaximumTextView.setText(Utils
				.formatDouble(percentTIEPIUrbana) + " %");
		tiepiUrbanZoneMaximumTextView.setTypeface(boldTf);

		TextView niepiZoneMaximumTextView = (TextView) layout
				.findViewById(R.id.niepiZoneMaximumTextView);
		niepiZoneMaximumTextView
				.setText(Utils.formatDouble(percentNIEPIZona) + " %");
		niepiZoneMaximumTextView.setTypeface(boldTf);

		TextView niepiUrbanZoneMaximumTextView = (TextView) layout
				.findViewById(R.id.niepiUrban_ZoneMaximumTextView);
		niepiUrbanZoneMaximumTextView.setText(Utils
				.formatDouble(percentNIEPIUrbana) + " %");
		niepiUrbanZoneMaximumTextView.setTypeface(boldTf);

		TextView networkPresenceTextView = (TextView) layout
				.findViewById(R.id.networkPresenceTextView);
		networkPresenceTextView.setText(Utils.checkForNullString(getActivity(),
				networkPresence));
		networkPresenceTextView.setTypeface(boldTf);

		TextView supplier2TextView = (TextView) layout
				.findViewById(R.id.supplier2TextView);
		supplier2TextView.setText(Utils.checkForNullString(getActivity(),
				supplier2));
		supplier2TextView.setTypeface(boldTf);

		TextView apEnternaceTextView = (TextView) layout
				.findViewById(R.id.apEnternaceTextView);
		apEnternaceTextView.setText(Utils.formatInteger(puntsEntradaAP));
		apEnternaceTextView.setTypeface(boldTf);

		TextView degreeOfCoverageAPTextView = (TextView) layout
				.findViewById(R.id.degreeOfCoverageAPTextView);
		degreeOfCoverageAPTextView.setText((Utils.formatInteger(grauCoberturaAP)) + " %");
		degreeOfCoverageAPTextView.setTypeface(boldTf);

		TextView degreeOfCoverageMPTextView = (TextView) layout
				.findViewById(R.id.degreeOfCoverageMPTextView);
		degreeOfCoverageMPTextView.setText((Utils.formatInteger(grauCoberturaMP)) + " %");
		degreeOfCoverageMPTextView.setTypeface(boldTf);

		TextView degreeOfCoverageBPTextView = (TextView) layout
				.findViewById(R.id.degreeOfCoverageBPTextView);
		degreeOfCoverageBPTextView.setText((Utils.formatInteger(grauCoberturaBP)) + " %");
		degreeOfCoverageBPTextView.setTypeface(boldTf);
	}

	private void updateTeleCommunicationTabUI(String adslCoverage,
			String wimaxCoverage, String distanceToXarxaOberta,
			String distanceToOpticalFiber, String opticalFiberOwner,
			String opticalFiberOperators) {
		TextView adslCoverageTextView = (TextView) layout
				.findViewById(R.id.adslCoverageTextView);
		adslCoverageTextView.setText(Utils.checkForNullString(getActivity(),
				adslCoverage));
		adslCoverageTextView.setTypeface(boldTf);

		TextView wimaxCoverageTextView = (TextView) layout
				.findViewById(R.id.wimaxCoverageTextView);
		wimaxCoverageTextView.setText(Utils.checkForNullString(getActivity(),
				wimaxCoverage));
		wimaxCoverageTextView.setTypeface(boldTf);

		TextView distanceToXarxaObertaTextView = (TextView) layout
				.findViewById(R.id.distanceToXarxaObertaTextView);
		// " m" is appended before the call, so checkForNullString receives the combined text
		// rather than distanceToXarxaOberta alone.
		distanceToXarxaObertaTextView
				.setText(Utils.checkForNullString(getActivity(),
						distanceToXarxaOberta + " m"));
		distanceToXarxaObertaTextView.setTypeface(boldTf);

		TextView distanceToOpticalFiberTextView = (TextView) layout
				.findViewById(R.id.distanceToOpticalFiberTextView);
		distanceToOpticalFiberTextView.setText(Utils.checkForNullString(
				getActivity(), distanceToOpticalFiber));
		distanceToOpticalFiberTextView.setTypeface(boldTf);

		TextView opticalFiberOwnerTextView = (TextView) layout
				.findViewById(R.id.opticalFiberOwnerTextView);
		opticalFiberOwnerTextView.setText(Utils.checkForNullString(getActivity(), opticalFiberOwner));
		opticalFiberOwnerTextView.setTypeface(boldTf);

		TextView opticalFiberOperatorsTextView = (TextView) layout
				.findViewById(R.id.opticalFiberOperatorsTextView);
		opticalFiberOperatorsTextView.setText(Utils.checkForNullString(
				getActivity(), opticalFiberOperators));
		opticalFiberOperatorsTextView.setTypeface(boldTf);
	}

	/**
	 * Uses the same three keys as parseMunicipio but fills the estate table, not the town one;
	 * getDouble throws if any key is missing.
	 */
	private void parsePoligono(JSONObject body) throws JSONException {
		double preu_ven_1 = body.getDouble("preu_ven_1");
		double preu_ll_d = body.getDouble("preu_ll_d");
		double sostre_of = body.getDouble("sostre_of");

		updatePoligonoUI(Utils.formatDouble(preu_ven_1),
				Utils.formatDouble(preu_ll_d), Utils.formatDouble(sostre_of));
	}

	private void updatePoligonoUI(String avgSalePrice, String avgRent,
			String totalAreaOffered) {
		TextView avgSalePriceIndustrialTextView = (TextView) layout
				.findViewById(R.id.avgSalePriceIndustrialTextView);
		// Two spaces separate the number from its unit in all three fields, as in
		// updateMunicipioUI.
		avgSalePriceIndustrialTextView.setText(avgSalePrice + "  \u20AC/ m\u00B2");
		avgSalePriceIndustrialTextView.setTypeface(boldTf);

		TextView avgRentIndustrialTextView = (TextView) layout
				.findViewById(R.id.avgRentIndustrialTextView);
		avgRentIndustrialTextView.setText(avgRent + "  \u20AC/ m\u00B2");
		avgRentIndustrialTextView.setTypeface(boldTf);

		TextView totalAreaOfferedIndustrialTextView = (TextView) layout
				.findViewById(R.id.totalAreaOfferedIndustrialTextView);
		totalAreaOfferedIndustrialTextView.setText(totalAreaOffered + "  m\u00B2");
		totalAreaOfferedIndustrialTextView.setTypeface(boldTf);
	}

	/**
	 * Id and nomm must be present, since getInt and getString throw otherwise; only the three
	 * values after them are displayed.
	 */
	private void parseMunicipio(JSONObject body) throws JSONException {
		int Id = body.getInt("Id");
		String nomm = body.getString("nomm");
		double preu_ven_1 = body.getDouble("preu_ven_1");
		double preu_ll_d = body.getDouble("preu_ll_d");
		double sostre_of = body.getDouble("sostre_of");

		updateMunicipioUI(Utils.formatDouble(preu_ven_1),
				Utils.formatDouble(preu_ll_d), Utils.formatDouble(sostre_of));
	}

	private void updateMunicipioUI(String avgSalePrice, String avgRent,
			String totalAreaOffered) {
		TextView avgSalePriceTextView = (TextView) layout
				.findViewById(R.id.avgSalePriceTextView);
		avgSalePriceTextView.setText(avgSalePrice + "  \u20AC/ m\u00B2");
		avgSalePriceTextView.setTypeface(boldTf);

		TextView avgRentTextView = (TextView) layout
				.findViewById(R.id.avgRentTextView);
		avgRentTextView.setText(avgRent + "  \u20AC/ m\u00B2");
		avgRentTextView.setTypeface(boldTf);

		TextView totalAreaOfferedTextView = (TextView) layout
				.findViewById(R.id.totalAreaOfferedTextView);
		totalAreaOfferedTextView.setText(totalAreaOffered + "  m\u00B2");
		totalAreaOfferedTextView.setTypeface(boldTf);
	}

	@Override
	public void onMapReady(GoogleMap map) {

		// Stored for updateMap, which moves the marker on each later detail reply.
		googleMap = map;

		// The first marker uses the offer given to init; currentMarker keeps it so updateMap can
		// remove it.
		currentMarker = googleMap
				.addMarker(new MarkerOptions()
						.position(
								new LatLng(currentLocation.getLatitude(),
										currentLocation.getLongitude()))
						.title(currentLocation == null ? ""
								: currentLocation.getTitulo()));

		// Zoom level 15, the same as in updateMap.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				currentMarker.getPosition(), 15));
	}

	private void updateMap(double latitude, double longitute) {

		// Null until onMapReady adds the first marker.
		if (currentMarker != null) {
			currentMarker.remove();
		}

		currentMarker = googleMap
				.addMarker(new MarkerOptions().position(
						new LatLng(latitude, longitute)).title(
						currentLocation == null ? "" : currentLocation
								.getTitulo()));

		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				currentMarker.getPosition(), 15));
	}

	@Override
	public void onClick(View v) {
		// Every click handled here is ignored while canClick is false.
		if (canClick) {
			switch (v.getId()) {
			case R.id.leftButton:
				AMBDebug.log("FAAAAA Left buton clicked");
				getPreviousCityData();
				break;
			case R.id.rightButton:
				AMBDebug.log("FAAAAA Right buton clicked");
				getNextCityData();
				break;
			case R.id.mapFilterButton:
				showMoreFilters();
				break;
			case R.id.favouriteButton:
				// Toggles by md5: an offer already in favourites is removed and the icon turned
				// off, otherwise it is saved and the icon turned on.
				if (DataManager.getInstance()
						.getMapCityDataForKeyFromFavouriteMap(
								currentLocation.getMd5()) != null) {
					DataManager.getInstance().removeFavourites(currentLocation);
					favButtonImage.setImageResource(R.drawable.favorito_off);
				} else {
					DataManager.getInstance().saveFavourites(currentLocation);
					favButtonImage.setImageResource(R.drawable.favorito_on);
				}
				break;
			case R.id.estateAgentWebsiteButton: {
				// Opens the URL from the last parsed offer in an external viewer; an offer with no
				// URL has nothing to open.
				if (!estateAgentWebsiteURL.isEmpty()) {
					Uri uriUrl = Uri.parse(estateAgentWebsiteURL);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
				}
			}
				break;

			default:
				break;
			}
		}
	}

	private void getNextCityData() {
		// INCREASE THE INDEX, IF IT EXCEEDS RESTART FROM 0
		myIndex++;
		// With four offers, index 3 becomes 4, equals the size and wraps to 0.
		if (myIndex == MapResultFragment.data.size()) {
			myIndex = 0;
		}
		getLocationDetails();
	}

	private void getPreviousCityData() {
		// DECREASE THE INDEX, IF IT GOES BELOW 0 RESTART FROM THE LAST ONE
		myIndex--;
		// With four offers, index 0 becomes -1 and wraps to 3.
		if (myIndex == -1) {
			myIndex = MapResultFragment.data.size() - 1;
		}
		getLocationDetails();
	}

	// ############################
	// ######## CLEAN UP ##########
	// ############################
	@Override
	public void onDestroy() {
		// Clears the tab flag as onDestroyView does, and drops the offer and layout references.
		super.onDestroy();
		alreadyInitializedTabs = false;
		currentLocation = null;
		layout = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reset so the tab host of the next view is built again; a pause keeps the view and its tabs.
		alreadyInitializedTabs = false;
		// Removes the map fragment that onCreateView looked up by R.id.mapd, if it is still
		// registered; commit schedules the removal rather than running it at once.
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(
				R.id.mapd);
		if (f != null) {
			getFragmentManager().beginTransaction().remove(f).commit();
		}
	}

	/**
	 * Closes the filters menu opened by showMoreFilters and lets onClick handle buttons again.
	 */
	@Override
	protected void viewMapButtonClicked(ViewGroup parentLayout,
			LinearLayout filtersLayout) {
		filtersLayout.setVisibility(View.GONE);
		canClick = true;
	}
}
