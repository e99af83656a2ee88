/*
 * Builds the list and id lookup of city areas from a GeoJSON-style feature collection, and turns
 * each feature's outline into map polygon settings. A caller passes JSON text or an object to
 * parseData. That replaces both static collections, reads each feature's properties and first
 * outer ring, and builds one instance per feature. Features with a missing key or a wrong type are
 * skipped. Each instance builds its PolygonOptions once in the constructor, so the getters hand
 * back ready-to-draw settings. The static getters return whatever the last parse stored and are
 * null until a parse has run.
 */
package com.selraRen.ambandroid.datamodels;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.selraRen.ambandroid.CommonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances sort by name, ignoring case, and expose their id and name through the CommonData
 * accessors.
 */
public class CityData implements CommonData, Comparable<CityData> {
	private final String cityName;
	private final int cityId;
	private final String tipo;
	private final String color;
	private final String strokecolor;
	private final int zindex;
	private final PolygonOptions poligonOptions;
	private final List<Coordinates> coordinates;
	/**
	 * Filled by parse: the list is sorted by name and the map is keyed by the feature's id. A
	 * later duplicate id replaces the earlier entry in the map, but both stay in the list.
	 */
	private static List<CityData> citiesList;
	private static Map<Integer, CityData> citiesMap;

	public CityData(String cityName, int cityId, String tipo, String color, String strokecolor, int zindex,
			List<Coordinates> coordinates) {
		super();
		this.cityName = cityName;
		this.cityId = cityId;
		this.tipo = tipo;
		this.color = color;
		this.strokecolor = strokecolor;
		this.zindex = zindex;
		this.coordinates = coordinates;
		poligonOptions = new PolygonOptions();

		// Each point goes in as LatLng(latitude, longitude), and the ring keeps its JSON order.
		for (Coordinates c : coordinates) {
			poligonOptions.add(new LatLng(c.getLatitiude(), c.getLongitude()));
		}

		// The fill keeps the hue of color with alpha 75 of 255, about 29% opaque; for example
		// "#3366CC" becomes argb(75, 0x33, 0x66, 0xCC). Color.parseColor throws
		// IllegalArgumentException for a string it cannot read, and parse does not catch that
		// exception.
		int c = Color.parseColor(color);
		int fillColor = Color.argb(75, Color.red(c), Color.green(c),
				Color.blue(c));
		poligonOptions.strokeColor(Color.parseColor(strokecolor));
		poligonOptions.fillColor(fillColor);
	}

	public String getCityName() {
		return cityName;
	}

	public int getCityId() {
		return cityId;
	}

	public String getTipo() {
		return tipo;
	}

	public String getColor() {
		return color;
	}

	public String getStrokecolor() {
		return strokecolor;
	}

	public int getZindex() {
		return zindex;
	}

	/**
	 * Returns the same options object on every call.
	 */
	public PolygonOptions getPoligonOptions() {
		return poligonOptions;
	}

	public List<Coordinates> getCoordinates() {
		return coordinates;
	}

	public static List<CityData> getCitiesList() {
		return citiesList;
	}

	/**
	 * Needs a prior parse and an id that was read; otherwise the lookup yields null and the call
	 * throws NullPointerException.
	 */
	public static String getCityNameForId(int id) {
		return citiesMap.get(id).getCityName();
	}

	@Override
	public int compareTo(CityData anotherCity) {
		return this.getCityName().compareToIgnoreCase(anotherCity.getCityName());
	}

	/**
	 * Text that is not valid JSON is logged, and the earlier parsed data stays, because parse
	 * never runs.
	 */
	public static void parseData(String jsonData) {
		try {
			JSONObject parsedJsonData = new JSONObject(jsonData);
			parse(parsedJsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public static void parseData(JSONObject json) {
		parse(json);
	}

	private static void parse(JSONObject parsedJsonData) {
		// New collections are made on every call, so each parse replaces what the previous one
		// stored instead of adding to it.
		citiesMap = new HashMap<Integer, CityData>();
		citiesList = new ArrayList<CityData>();
		try {
			// Without a features array, the exception is caught below and both collections stay
			// empty.
			JSONArray featuresArray = parsedJsonData.getJSONArray("features");
			for (int i = 0; i < featuresArray.length(); i++) {
				CityData cityData = null;
				int id = 0;
				// A missing key or a wrong type here only drops this feature, since cityData stays
				// null and nothing is stored for it.
				try {
					JSONObject obj = featuresArray.getJSONObject(i);
					JSONObject propertiesObj = obj.getJSONObject("properties");
					String name = propertiesObj.getString("name");
					id = propertiesObj.getInt("id");
					String tipo = propertiesObj.getString("tipo");
					String color = propertiesObj.getString("color");
					String strokecolor = propertiesObj.getString("strokecolor");
					int zindex = propertiesObj.getInt("zindex");
					List<Coordinates> c = new ArrayList<Coordinates>();

					JSONObject geometryObj = obj.getJSONObject("geometry");
					JSONArray coordinates = geometryObj.getJSONArray("coordinates");
					// only the outer ring of the first polygon is used
					JSONArray realCoordinates = coordinates.getJSONArray(0).getJSONArray(0);
					for (int j = 0; j < realCoordinates.length(); j++) {
						JSONArray values = (JSONArray)realCoordinates.get(j);
						// GeoJSON points are [longitude, latitude], which matches the argument
						// order of the Coordinates constructor.
						Coordinates co = new Coordinates(values.getDouble(0), values.getDouble(1));
						c.add(co);
					}
					cityData = new CityData(name, id, tipo, color, strokecolor, zindex, c);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (cityData != null) {
					citiesMap.put(id, cityData);
					citiesList.add(cityData);
				}
			}
			// Sorted by name, ignoring case, through compareTo.
			Collections.sort(citiesList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getId() {
		return getCityId();
	}

	@Override
	public String getName() {
		return getCityName();
	}
}
