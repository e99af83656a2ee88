/*
 * Shows search results as clustered markers on a Google map and as a sortable list, with a filter
 * panel and a fan menu for results that share a position. The results arrive in the fragment
 * arguments and are kept in a static list that the list adapter also displays. Sorting reorders
 * that list in place. Markers are tied back to their results through markerDataInfo, keyed by
 * position, which info windows, cluster taps and info-window taps all read. onCreateView builds
 * the views and asks for the map; onMapReady later fills the cluster manager and wires the map
 * listeners.
 */
package com.selraRen.ambandroid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.FavouriteListAdapter;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.Coordinates;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.datamodels.MyMarker;
import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapResultFragment extends CustomMapFragment implements OnMapReadyCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {

	/**
	 * Static, so every reader sees whichever list was last assigned. Sorting reorders this same
	 * object, which the list adapter holds, and onDestroy sets it back to null.
	 */
	public static List<MapCityData> data;
	/**
	 * Lookups build fresh Coordinates from a marker's position, so they only match when
	 * Coordinates compares by value. A second result at the same position replaces the first one's
	 * entry.
	 */
	private HashMap<Coordinates, MapCityData> markerDataInfo = new HashMap<Coordinates, MapCityData>();
	/**
	 * One view shared by every info window; getInfoWindow refills its text views for each marker
	 * before returning it.
	 */
	private RelativeLayout markerView;
	private ClusterManager<MyMarker> mClusterManager;
	private TextView name;
	private TextView municiapl;
	private TextView poligon;
	private TextView area;
	private TextView price;
	private TextView meter;
	private ImageView favImage;
	/**
	 * Holds the fan menu built by showMarkerDetails; removeMarkerDetails empties it.
	 */
	private RelativeLayout multipleMarkerMenu;
	private LayoutInflater inflater;
	
	private ListView listViewDetails;
	boolean isShowingListview = false;
	private ImageView areaImage; 
	private ImageView priceImage;
	private RelativeLayout rootLayout;
	/**
	 * True while filtersLayout is attached under the bottom button; viewMapButtonClicked resets it
	 * to false.
	 */
	boolean isFilterViewAdded = false;
	// Set on the timer's thread and read on the UI thread.
	private volatile boolean isShowingMultipleMarkers = false;
	private Bundle selectedSearchCriteria;
	
	
	private enum SORT {AREA, PRICE};
	/**
	 * Both start at -1 and each sort call flips the sign first, so the first sort of either kind
	 * runs with 1.
	 */
	int sortAreaWise = -1;
	int sortPriceWise = -1;
	/** Initialize the class members from the arguments passed.
	 * 
	 */
	public void init() {
		// Needs arguments holding a List under "data" and a Bundle under "selectedSearchCriteria";
		// the price comparator reads that Bundle on every comparison.
		data = (List<MapCityData>) getArguments().get("data");
		selectedSearchCriteria = getArguments().getBundle("selectedSearchCriteria");
		checkDataForDuplicates();
	}
	
	/**
	 * The first result at a position keeps it, and each later one is moved by one fixed offset.
	 * For example, with three results at one point, the second and third both get the same offset,
	 * so they end up sharing a position again.
	 */
	private void checkDataForDuplicates() {
		List<MapCityData> duplicates = new ArrayList<MapCityData>();
		List<String> keys = new ArrayList<String>();
		for (MapCityData obj : data) {
			// Builds the key from the two double values. Because keys is a List, each contains
			// call scans every key seen so far.
			String key = obj.getLatitude() + "_" + obj.getLongitude();
			if (keys.contains(key)) {
				duplicates.add(obj);
			} else {
				keys.add(key);
			}
		}
		for (MapCityData mapCityData : duplicates) {
			// Offsets are applied only after the scan, so the scan compares original positions
			// throughout.
			mapCityData.setLatitude(mapCityData.getLatitude() + Constants.LATITUDE_OFFSET);
			mapCityData.setLongitude(mapCityData.getLongitude() + Constants.LONGITUTDE_OFFSET);
		}
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept so showMarkerDetails can inflate the fan menu layout later.
		this.inflater = inflater;
		// The details screen reads the shared list, which the favourites screen may have replaced
		// with its own; the results take theirs back from the arguments.
		data = (List<MapCityData>) getArguments().get("data");
		
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.map_result, null);
		multipleMarkerMenu = (RelativeLayout) rootLayout.findViewById(R.id.arc_menu);
		RelativeLayout filterButton = (RelativeLayout) rootLayout.findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).switchContent(new SearchFragment(), MainActivity.FRAGMENTS.Search);
			}
		});
		
		TextView resultDataText = (TextView) rootLayout.findViewById(R.id.resultDataText);
		resultDataText.setTypeface(((AMBApplication)getActivity().getApplication()).getFont(), Typeface.BOLD);
		resultDataText.setText(data.size() + "");

		 final TableRow sortLayout = (TableRow) rootLayout.findViewById(R.id.sortLayout);
		 areaImage = (ImageView)sortLayout.findViewById(R.id.areaImage);
		 priceImage = (ImageView)sortLayout.findViewById(R.id.priceImage);
		 
			
		RelativeLayout listViewButton = (RelativeLayout) rootLayout.findViewById(R.id.listViewButton);
		final ImageView listViewIcon = (ImageView) listViewButton.findViewById(R.id.vistallistatImage);
		final TextView listViewText = (TextView) listViewButton.findViewById(R.id.vistallistatText);
		listViewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// List mode shows the list over the map and shows the sort row; map mode hides
				// both.
				if (!isShowingListview) {
					sortLayout.setVisibility(View.VISIBLE);
					listViewDetails.setVisibility(View.VISIBLE);
					listViewIcon.setImageResource(R.drawable.vistamapa);
					listViewText.setText(getResources().getString(R.string.map_view));
				} else {
					sortLayout.setVisibility(View.GONE);
					listViewDetails.setVisibility(View.INVISIBLE);
					listViewIcon.setImageResource(R.drawable.vistallistat);
					listViewText.setText(getResources().getString(R.string.list_view));
				}
				isShowingListview = !isShowingListview;
			}
		});

		 // The map arrives asynchronously through onMapReady. onDestroyView removes this fragment
		 // again.
		 MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
		 mapFragment.getMapAsync(this);
		
		createMarkerView(inflater);
		listViewDetails = (ListView) rootLayout.findViewById(R.id.listView1);	
		
		// Runs before the adapter is created and needs selectedSearchCriteria. Because
		// sortPriceWise flips from -1 to 1, the list opens in ascending price order.
		sortMapCityDataList(SORT.PRICE);		
		// The adapter gets the shared list object itself. Sorting rewrites that list in place, so
		// notifyDataSetChanged is enough to refresh the rows.
		final FavouriteListAdapter favAdapter = new FavouriteListAdapter(getActivity(), R.layout.map_detail_item, data, false);
        listViewDetails.setAdapter(favAdapter);
		listViewDetails.setVisibility(View.INVISIBLE);
		
		RelativeLayout areaSortButton = (RelativeLayout) rootLayout.findViewById(R.id.areaSortButton);
		areaSortButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Resets the other column's icon; the sort call sets this column's icon.
				priceImage.setImageResource(R.drawable.sort_neutral);
				sortMapCityDataList(SORT.AREA);
				favAdapter.notifyDataSetChanged();
			}
		});
		
		RelativeLayout priceSortButton = (RelativeLayout) rootLayout.findViewById(R.id.priceSortButton);
		priceSortButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaImage.setImageResource(R.drawable.sort_neutral);
				sortMapCityDataList(SORT.PRICE);
				favAdapter.notifyDataSetChanged();
				
			}
		});
		final LinearLayout bottomButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.bottomButtonLayout);
		// Inflated once, then attached and detached by the bottom button rather than rebuilt.
		final LinearLayout filtersLayout = (LinearLayout) inflater.inflate(R.layout.filters_menu, null);
		createFilters(bottomButtonLayout, filtersLayout);
		RelativeLayout bottomButton = (RelativeLayout) rootLayout.findViewById(R.id.bottomButton);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isFilterViewAdded) {
					bottomButtonLayout.addView(filtersLayout);
				} else {
					bottomButtonLayout.removeView(filtersLayout);
				}
				isFilterViewAdded = !isFilterViewAdded;
			}
		});
		
		
		return rootLayout;
	}
	
	@Override
	protected void viewMapButtonClicked(final ViewGroup parentLayout, final LinearLayout filtersLayout) {
		// Detaches the panel and clears the flag so the next bottom-button tap adds it again.
		parentLayout.removeView(filtersLayout);
		isFilterViewAdded = false;
	}
	
	/**
	 * Results with zero area always go last in either direction, and the list is refilled through
	 * clear and addAll so the adapter keeps the same list object. For example, areas [0, 50, 20]
	 * become [50, 20, 0] on the first tap (sortAreaWise 1) and [20, 50, 0] on the second
	 * (sortAreaWise -1).
	 */
	private void sortMapCityDataList(SORT choice) {
		if (choice == SORT.AREA) {
			sortAreaWise = sortAreaWise * -1;
			 List<MapCityData> zeroAreaMapData = new ArrayList<MapCityData>();
			 List<MapCityData> restOfMapData = new ArrayList<MapCityData>();
			for (MapCityData mapCityData : data) {
				if (mapCityData.getSuperficie() == 0) {
					zeroAreaMapData.add(mapCityData);
				} else {
					restOfMapData.add(mapCityData);
				}
			}
			
			Collections.sort(restOfMapData, new Comparator<MapCityData>() {

				@Override
				public int compare(MapCityData lhs, MapCityData rhs) {
					if (sortAreaWise == -1) {
						if (lhs.getSuperficie() > rhs.getSuperficie()) 
							return 1;
						else if (lhs.getSuperficie() < rhs.getSuperficie()) 
							return -1;
						} else {
						if (lhs.getSuperficie() < rhs.getSuperficie()) 
							return 1;
						else if (lhs.getSuperficie() > rhs.getSuperficie()) 
							return -1;
					}
					return 0;
				}
			});
			// The two partitions already hold the same objects, so the list can be cleared before
			// refilling.
			data.clear();
			data.addAll(restOfMapData);
			data.addAll(zeroAreaMapData);
			if (sortAreaWise != -1) 
				areaImage.setImageResource(R.drawable.sort_ascending);
			else
				areaImage.setImageResource(R.drawable.sort_descending);
		} else {
			sortPriceWise = sortPriceWise * -1;
			
			// Whichever price is chosen, a zero is replaced by the other side's price plus
			// increment, so unpriced results land last in both directions. For example, with
			// sortPriceWise 1, prices 0 and 100 become 101 and 100, and the zero result sorts
			// after; with -1 they become 99 and 100, and the result is still 1.
			Collections.sort(data, new Comparator<MapCityData>() {
				@Override
				public int compare(MapCityData obj1, MapCityData obj2) {
					 int increment = (sortPriceWise == 1) ? 1 : -1;
					 int m1_venta = obj1.getPrecio_venta();
					 int m1_lloguera = obj1.getPrecio_lloguer();
					 int m2_venta = obj2.getPrecio_venta();
					 int m2_lloguera = obj2.getPrecio_lloguer();
					 
					 // Read on every comparison. A missing key reads as false, which falls through
					 // to the per-result branch below.
					 boolean isVendaSelected = selectedSearchCriteria.getBoolean("venda");
					 boolean islloguerSelected = selectedSearchCriteria.getBoolean("lloguer");
					 
					 int x = 0;
					 int y = 0;
					 
					 if (isVendaSelected && !islloguerSelected) {
						 //sort only on the sale price
						 if (m1_venta ==0  && m2_venta != 0) {
							 m1_venta = m2_venta + increment;
						 } 
						 if (m2_venta == 0 && m1_venta != 0) {
							 m2_venta = m1_venta + increment;
						 }
						 x = m1_venta;
						 y = m2_venta;
					 } else if (islloguerSelected && !isVendaSelected) {
						 //sort only on the rental price
						 if (m1_lloguera ==0  && m2_lloguera != 0) {
							 m1_lloguera = m2_lloguera + increment;
						 } 
						 if (m2_lloguera == 0 && m1_lloguera != 0) {
							 m2_lloguera = m1_lloguera + increment;
						 }
						 x = m1_lloguera;
						 y = m2_lloguera;
					 } else {
						 //the price to compare depends on each item's type
						 int price1 = 0;
						 int price2 = 0;
						// A tipus other than the three strings leaves the price at 0, so that
						// result is treated as unpriced. "Lloguer o venda" adds both prices, for
						// example 200000 plus 900 gives 200900.
						if (obj1.getTipus().equals("Venda")) {
							 price1 = m1_venta;
						 } else if (obj1.getTipus().equals("Lloguer")) {
							 price1 = m1_lloguera;
						 } else if (obj1.getTipus().equals("Lloguer o venda")) {
							 price1 = m1_venta + m1_lloguera;
						 }
						if (obj2.getTipus().equals("Venda")) {
							 price2 = m2_venta;
						 } else if (obj2.getTipus().equals("Lloguer")) {
							 price2 = m2_lloguera;
						 } else if (obj2.getTipus().equals("Lloguer o venda")) {
							 price2 = m2_venta + m2_lloguera;
						 }
						 if (price1 ==0  && price2 != 0) {
							 price1 = price2 + increment;
						 } 
						 if (price2 == 0 && price1 != 0) {
							 price2 = price1 + increment;
						 }
						 x = price1;
						 y = price2;
					 }
					 // With sortPriceWise 1 the order is ascending, and with -1 descending.
					 if (x > y) 
						 return sortPriceWise * 1;
					 else if (x<y) 
						 return sortPriceWise * -1;
					 else 
						 return 0;
				}
			});
			if (sortPriceWise != -1) 
				priceImage.setImageResource(R.drawable.sort_descending);
			else
				priceImage.setImageResource(R.drawable.sort_ascending);
		}
		
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		// Stored in the inherited field that moveToCurrentLocation uses.
		googleMap = map;
		// With no results, no cluster manager or listeners are set up. This also keeps
		// LatLngBounds.Builder.build from running with no points, which throws.
		if (data.size() > 0) {
			 // Initialize the manager with the context and the map.
	        mClusterManager = new ClusterManager<MyMarker>(getActivity(), map);
	 
	        // Any camera move closes the fan menu, but only once the timer in showMarkerDetails
	        // has set the flag.
	        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
				
				@Override
				public void onCameraMove() {
					if (isShowingMultipleMarkers) {
						removeMarkerDetails();
						isShowingMultipleMarkers= false;
					}
				}
			});
	       
	        
	        // Add cluster items (markers) to the cluster manager.
		   List<MyMarker> markers = new ArrayList<MyMarker>();
		    // The loop variable shadows the static field, so the field is named through the class.
		    for (MapCityData data : MapResultFragment.data) {
		    	MyMarker marker = new MyMarker(data.getLatitude(), data.getLongitude());
		    	// A plain marker is added for every item as well as a cluster item, so each
		    	// location gets both; it goes in the cluster manager's marker collection, whose
		    	// info windows this fragment draws.
		    	mClusterManager.getMarkerCollection().addMarker(new MarkerOptions()
			      .position(new LatLng(data.getLatitude(), data.getLongitude()))
			      .title(data.getTitulo()));
		    	Coordinates c = new Coordinates(data.getLatitude(), data.getLongitude());
		    	// Keyed by the same latitude and longitude as the plain marker, so info-window
		    	// lookups by marker position find this result.
		    	markerDataInfo.put(c, data);
		    	markers.add(marker);
		    	mClusterManager.addItem(marker);
	        }
		    // The cluster manager draws its items when asked, and again each time the camera stops.
		    map.setOnCameraIdleListener(mClusterManager);
		    mClusterManager.cluster();
		    
		    LatLngBounds.Builder builder = new LatLngBounds.Builder();
		    for (MyMarker marker : markers) {
		        builder.include(marker.getPosition());
		    }
		    LatLngBounds bounds = builder.build();
		    int padding = 0; // offset from edges of the map in pixels
		    // The camera is fitted to every result's position with no edge padding.
		    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		    map.animateCamera(cu);
	    
			// The map hands info windows to the MarkerManager, which passes requests for markers
			// in this collection to this fragment's getInfoWindow and getInfoContents.
			map.setInfoWindowAdapter(mClusterManager.getMarkerManager());
			mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);
	    	    
			// Marker taps go to the cluster manager rather than straight to this fragment.
			map.setOnMarkerClickListener(mClusterManager);
		    mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarker>() {
				
				@Override
				public boolean onClusterClick(Cluster<MyMarker> cluster) {
					// The menu only opens when every item in the cluster shares one position. The
					// zoom then goes up one level, rounded down; for example, 10.6 becomes 11.
					// Returning true consumes the tap.
					showMarkerDetails(cluster.getItems());
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(map
		                    .getCameraPosition().zoom+1)), 300, null);
				
					return true;
				}
			});
		    
		    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Rebuilds the key from the tapped marker's position to find its result, then
					// opens that result's details screen.
					Coordinates c = new Coordinates(marker.getPosition().latitude, marker.getPosition().longitude);
					MapCityData data = markerDataInfo.get(c);
					
		         	MapDetailsFragment fragment = new MapDetailsFragment();
		         	fragment.init(data);
		         	((MainActivity)getActivity()).switchContent(fragment, MainActivity.FRAGMENTS.MapDetails);
					
				}
			});
		    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng latLng) {
					if (isShowingMultipleMarkers) {
						removeMarkerDetails();
						isShowingMultipleMarkers= false;
							
					}
					
				}
			});
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow is asked first; when it returns null, this null lets the map draw its
		// default window.
		return null;
		
	}
	
	private void removeMarkerDetails() {
		multipleMarkerMenu.removeAllViews();
	}
	/**
	 * The first loop stops at the first position that differs from the first item's position; in
	 * that case no menu is shown. Otherwise it builds one 100×100 pixel icon per result, each
	 * opening that result's details screen, which is created up front.
	 */
	private void showMarkerDetails(Collection<MyMarker> list) {
		
		boolean shouldReturn = false;
		Coordinates firstCoordinate = null;
			for (MyMarker myMarker : list) {
				Coordinates c = new Coordinates(myMarker.getPosition().latitude, myMarker.getPosition().longitude);
				if (firstCoordinate == null) {
					firstCoordinate = c;
				} else {
					if (!firstCoordinate.equals(c)){
						shouldReturn = true;
						break;
					}
				} 
			}
			if (shouldReturn) return;
			// A new layout is inflated on each call and added to multipleMarkerMenu.
			RelativeLayout multipleMarkersLayout = (RelativeLayout) inflater.inflate(R.layout.multiple_markers_layout, null);
			ArcMenu arcMenu = (ArcMenu) multipleMarkersLayout.findViewById(R.id.arc_menu);
			arcMenu.setMenuButtonVisibility(View.INVISIBLE);
			arcMenu.setVisibility(View.VISIBLE);
			for (MyMarker myMarker : list) {
				Coordinates c = new Coordinates(myMarker.getPosition().latitude, myMarker.getPosition().longitude);
				final MapCityData data = markerDataInfo.get(c);
				ImageView icon = new ImageView(getActivity()); 
				icon.setImageResource(R.drawable.multiple_marker);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(100,100));
				final MapDetailsFragment fragment = new MapDetailsFragment();
				fragment.init(data);
				arcMenu.addItem(icon, new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		            	 ((MainActivity)getActivity()).switchContent(fragment, MainActivity.FRAGMENTS.MapDetails);
		             }
		         });
			}
			arcMenu.switchMenuState();
			multipleMarkerMenu.addView(multipleMarkersLayout);
			// The flag is set on a Timer thread one second later; until then, camera moves and map
			// taps keep the menu open. The timer then ends its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isShowingMultipleMarkers=true;
					timer.cancel();
				}
			}, 1000);
	}
	
	/**
	 * Inflated once; the fields found here are refilled by getInfoWindow for each marker.
	 */
	private void createMarkerView(LayoutInflater inflater) {
		markerView = (RelativeLayout) inflater.inflate(R.layout.marker_details, null);
		RelativeLayout layout = (RelativeLayout) markerView.findViewById(R.id.marker_text_layout);
		
		favImage = (ImageView) markerView.findViewById(R.id.imageView1);
		name = (TextView) markerView.findViewById(R.id.markername);
		municiapl = (TextView) markerView.findViewById(R.id.markermuniciapl);
		poligon = (TextView) markerView.findViewById(R.id.markerpoligon);
		area = (TextView) markerView.findViewById(R.id.markerarea);
		price = (TextView) markerView.findViewById(R.id.markerprice);
		meter = (TextView) markerView.findViewById(R.id.markermeter);	
	}

	/**
	 * Returns null for positions with no result, leaving the window to getInfoContents and the
	 * map. The star shows whether the result's md5 is among the favourites in DataManager.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		Coordinates c = new Coordinates(marker.getPosition().latitude, marker.getPosition().longitude);
		MapCityData data = markerDataInfo.get(c);
		if (data != null) {
			AMBDebug.log("FAAAA MD5 is: %s", data.getMd5());
			if (DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap(data.getMd5()) != null) {
				favImage.setImageResource(R.drawable.star_green);
			} else {
				favImage.setImageResource(R.drawable.star_white);
			}
			NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
			name.setText(data.getTitulo());
			municiapl.setText(data.getMunicipionom());
			poligon.setText(data.getPoligononom());
			// Grouping follows the device locale; for example, 1234567 may show as 1.234.567 or
			// 1,234,567.
			area.setText(nf.format(data.getSuperficie()) + " m\u00B2");
			price.setText(nf.format(data.getPrecio_venta()) + " \u20AC");
			// Unlike the two values above, this value is not formatted for the locale.
			meter.setText(Integer.toString(data.getPrecio_lloguer()) + " m");
			return markerView;
		}
		
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		moveToCurrentLocation(marker.getPosition());
		return false;
	}
	private void moveToCurrentLocation(LatLng currentLocation) {
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 2));
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The list is static, so other screens see null here until another instance assigns it
        // again.
        data = null;
        markerDataInfo = null;
        googleMap = null;
        markerView = null;
        name = null;
        municiapl = null;
        poligon = null;
        area = null;
        price = null;
        meter = null;
    }
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Removes the nested map fragment along with this view; commitAllowingStateLoss lets the
	    // removal go through even after the activity has saved its state.
	    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
	    if (mapFragment != null)
	        getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
	} 
	
}
