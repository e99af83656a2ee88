/*
 * Drives a filter panel over a Google map. Map-type buttons change the map style and then hand
 * control to the subclass through viewMapButtonClicked. Region images toggle the city and
 * industrial polygon overlays, and service images toggle service markers. Each image keeps its own
 * selected flag: a click with the flag false adds the shapes from DataManager and a click with it
 * true takes them away, and the flag then flips. Polygons are removed and forgotten each time they
 * are hidden, while markers are built once per service, cached in servicesMarkersMap and after
 * that only shown or hidden.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Fragment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.datamodels.CityData;
import com.selraRen.ambandroid.datamodels.PoligonData;
import com.selraRen.ambandroid.datamodels.ServicesData;
import com.selraRen.ambandroid.utility.Constants.SERVICES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CustomMapFragment extends Fragment{

	/**
	 * Never assigned here, so it must hold a map before createFilters' listeners fire or any
	 * overlay method is called.
	 */
	protected GoogleMap googleMap;
	/**
	 * Holds the polygons now drawn for the city overlay so removeCityOverlay can take them off the
	 * map; it is empty while that overlay is off.
	 */
	protected List<Polygon> cityPoligons = new ArrayList<Polygon>();
	protected List<Polygon> industrialPoligons = new ArrayList<Polygon>();
	/**
	 * A key present here means markers for that service were built, so later toggles only change
	 * their visibility instead of building them again.
	 */
	protected Map<SERVICES, List<Marker>> servicesMarkersMap = new HashMap<SERVICES, List<Marker>>();
	
	/**
	 * Created lazily on the first service load and bound to the calling thread's looper (the UI
	 * thread when reached from a click listener), so posted marker additions run there.
	 */
	private Handler handler;
	
	/**
	 * The selection flags mirror the on/off image of each filter; each click listener reads one to
	 * choose add or remove and then flips it.
	 */
	protected boolean industrialImageSelected = false;
	protected boolean cityImageSelected = false;
	
	protected boolean parkingImageSelected = false;
	protected boolean taxiImageSelected = false;
	protected boolean safetyImageSelected = false;
	protected boolean healthImageSelected = false;
	protected boolean wasteImageSelected = false;
	
	/**
	 * Called when a map type button or the view map button is clicked
	 */
	abstract protected void viewMapButtonClicked(final ViewGroup parentLayout, final LinearLayout filtersLayout);
	
	/**
	 * Called to add cities polygons
	 */
	protected void addCityOverlay(){
		// Adds a new Polygon per city on each call, so it relies on removeCityOverlay having
		// cleared the previous ones.
		List<CityData> list = DataManager.getInstance().getCitiesList();
		
		for(CityData cityData : list){
			Polygon polygon = googleMap.addPolygon(cityData.getPoligonOptions());
			cityPoligons.add(polygon);
		}
	}
	
	/**
	 * Called to remove cities polygons
	 */
	protected void removeCityOverlay(){
		for(Polygon polygon : cityPoligons){
			polygon.remove();
		}
		// Clearing lets the next add start from an empty list, so polygons already taken off the
		// map are not removed again.
		cityPoligons.clear();
	}
	
	/**
	 * Called to add industrial (poligons) polygons
	 */
	protected void addPoligonOverlay(){
		List<PoligonData> list = DataManager.getInstance().getPoligonsList();
		
		for(PoligonData poligonData : list){
			Polygon polygon = googleMap.addPolygon(poligonData.getPoligonOptions());
			industrialPoligons.add(polygon);
		}
	}
	
	/**
	 * Called to remove industrial (poligons) polygons
	 */
	protected void removePoligonOverlay(){
		for(Polygon polygon : industrialPoligons){
			polygon.remove();
		}
		industrialPoligons.clear();
	}
	
	/**
	 * Called to initialise the map filters (polygon and services)
	 */
	protected void createFilters(final ViewGroup parentLayout, final LinearLayout filtersLayout){
		//--- Add listeners to map buttons
		Button mapButton = (Button) filtersLayout.findViewById(R.id.mapButton);
		// Each map-type button sets the map style first, so the subclass callback runs with the
		// new type already applied.
		mapButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				viewMapButtonClicked(parentLayout, filtersLayout);
			}
		});
		
		Button satelliteButton = (Button) filtersLayout.findViewById(R.id.satelliteButton);
		satelliteButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				viewMapButtonClicked(parentLayout, filtersLayout);
			}
		});
		
		Button hybirdButton = (Button) filtersLayout.findViewById(R.id.hybirdButton);
		hybirdButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				viewMapButtonClicked(parentLayout, filtersLayout);
			}
		});
		
		Button viewMapButton = (Button) filtersLayout.findViewById(R.id.viewMapButton);
		viewMapButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Keeps the current map type and only calls the subclass callback.
				viewMapButtonClicked(parentLayout, filtersLayout);
			}
		});
		
		//--- Add listeners to region filters
		final ImageView cityImage = (ImageView)filtersLayout.findViewById(R.id.cityImage);
		cityImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example: flag false gives the municipi_on image and the polygons are added, then
				// the flag becomes true; the next click shows municipi_off, removes the polygons
				// and sets it back to false.
				if(!cityImageSelected){
					cityImage.setImageResource(R.drawable.municipi_on);
					addCityOverlay();
				}else{
					cityImage.setImageResource(R.drawable.municipi_off);
					removeCityOverlay();
				}
				cityImageSelected = !cityImageSelected;
			}
		});
		
		final ImageView industrialEstateImage = (ImageView)filtersLayout.findViewById(R.id.industrialEstateImage);
		industrialEstateImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!industrialImageSelected){
					industrialEstateImage.setImageResource(R.drawable.poligon_on);
					addPoligonOverlay();
				}else{
					industrialEstateImage.setImageResource(R.drawable.poligon_off);
					removePoligonOverlay();
				}
				industrialImageSelected = !industrialImageSelected;
			}
		});
		
		//--- Add listeners to service filters
		final ImageView parkingImage = (ImageView)filtersLayout.findViewById(R.id.parkingImage);
		// The parking image controls the TRANSPORTS service markers.
		parkingImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!parkingImageSelected){
					parkingImage.setImageResource(R.drawable.transport_on);
					addServiceMarkers(SERVICES.TRANSPORTS);
				}else{
					parkingImage.setImageResource(R.drawable.transport_off);
					removeServiceMarkers(SERVICES.TRANSPORTS);
				}
				parkingImageSelected = !parkingImageSelected;
			}
		});
		
		final ImageView taxiImage = (ImageView)filtersLayout.findViewById(R.id.taxiImage);
		taxiImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!taxiImageSelected){
					taxiImage.setImageResource(R.drawable.taxi_on);
					addServiceMarkers(SERVICES.TAXI);
				}else{
					taxiImage.setImageResource(R.drawable.taxi_off);
					removeServiceMarkers(SERVICES.TAXI);
				}
				taxiImageSelected = !taxiImageSelected;
			}
		});
		
		final ImageView safetyImage = (ImageView)filtersLayout.findViewById(R.id.safetyImage);
		safetyImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!safetyImageSelected){
					safetyImage.setImageResource(R.drawable.seguretat_on);
					addServiceMarkers(SERVICES.SAFETY);
				}else{
					safetyImage.setImageResource(R.drawable.seguretat_off);
					removeServiceMarkers(SERVICES.SAFETY);
				}
				safetyImageSelected = !safetyImageSelected;
			}
		});
		
		final ImageView healthImage = (ImageView)filtersLayout.findViewById(R.id.healthImage);
		healthImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!healthImageSelected){
					healthImage.setImageResource(R.drawable.sanitat_on);
					addServiceMarkers(SERVICES.HEALTH);
				}else{
					healthImage.setImageResource(R.drawable.sanitat_off);
					removeServiceMarkers(SERVICES.HEALTH);
				}
				healthImageSelected = !healthImageSelected;
			}
		});
		
		final ImageView wasteImage = (ImageView)filtersLayout.findViewById(R.id.wasteImage);
		wasteImage.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!wasteImageSelected){
					wasteImage.setImageResource(R.drawable.residus_on);
					addServiceMarkers(SERVICES.WASTE);
				}else{
					wasteImage.setImageResource(R.drawable.residus_off);
					removeServiceMarkers(SERVICES.WASTE);
				}
				wasteImageSelected = !wasteImageSelected;
			}
		});
	}
	
	/**
	 * Called to add markers for a particular service
	 */
	private void addServiceMarkers(SERVICES serviceType){
		// Example: the first TAXI toggle finds no key, so markers are built from DataManager's
		// TAXI list; every later toggle finds the list and sets each marker visible.
		List<Marker> markers = servicesMarkersMap.get(serviceType);
		if(markers == null){
			final List<ServicesData> data = DataManager.getInstance().getServiceList(serviceType);
			if(handler == null){
				handler = new Handler();
			}
			// Each service entry becomes its own Runnable posted to handler, so markers appear on
			// later passes of the message loop rather than before this method returns.
			Thread thread = new Thread(){
				@Override
				public void run() {
					for(final ServicesData servicesData : data){
						handler.post(new Runnable(){
							@Override
							public void run() {
								// Picks the marker icon from the entry's service; for example a
								// HEALTH entry gets sanitat_on and a TRANSPORTS entry gets
								// parking_on.
								int resourceId = 0;
								if(servicesData.getService() == SERVICES.WASTE){
									resourceId = R.drawable.residus_on;
								}else if(servicesData.getService() == SERVICES.HEALTH){
									resourceId = R.drawable.sanitat_on;
								}else if(servicesData.getService() == SERVICES.SAFETY){
									resourceId = R.drawable.seguretat_on;
								}else if(servicesData.getService() == SERVICES.TRANSPORTS){
									resourceId = R.drawable.parking_on;
								}else if(servicesData.getService() == SERVICES.TAXI){
									resourceId = R.drawable.transport_on;
								}
							
								
								Marker m = googleMap.addMarker(new MarkerOptions()
								.position(new LatLng(servicesData.getLatitude(), servicesData.getLongitude()))
								.icon(BitmapDescriptorFactory.fromResource( resourceId )) );
								// The map entry only appears when the first posted Runnable runs,
								// so until then the service still counts as not built.
								List<Marker> markers = servicesMarkersMap.get(servicesData.getService());
								if(markers == null){
									markers = new ArrayList<Marker>();
								}
								markers.add(m);
								servicesMarkersMap.put(servicesData.getService(), markers);
							}
						});
						
					}
				}
			};
			// Calling run() executes the loop on the current thread; only the posting happens
			// there, and the markers are added by the handler.
			thread.run();
		}else{
			for(Marker marker : markers){
				marker.setVisible(true);
			}
		}
	}
	
	/**
	 * Called to hide markers for a particular service
	 */
	private void removeServiceMarkers(SERVICES serviceType){
		// Markers are hidden rather than removed so the cached list can be shown again; with
		// nothing built yet there is nothing to hide.
		List<Marker> markers = servicesMarkersMap.get(serviceType);
		if(markers == null){
			return;
		}
		
		for(Marker marker : markers){
			marker.setVisible(false);
		}
	}
}
