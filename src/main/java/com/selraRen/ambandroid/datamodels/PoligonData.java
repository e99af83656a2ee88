/*
 * Builds the polygons that divide each municipality from a GeoJSON-style feature collection, and
 * groups them by municipioid. parseData replaces three static collections: an id lookup, a
 * per-city list sorted by name, and a list of all polygons in feature order. Each instance builds
 * its PolygonOptions once in the constructor from the first outer ring. Its fill is more
 * transparent than the one CityData uses.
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

public class PoligonData implements CommonData, Comparable<PoligonData> {
	private final String poligonName;
	private final int cityId;
	private final int poligonId;
	private final String tipo;
	private final String color;
	private final String strokecolor;
	private final int zindex;
	private final PolygonOptions poligonOptions;
	private final List<Coordinates> coordinates;
	private static List<PoligonData> allPoligonsList;
	/**
	 * Keyed by municipioid; a city with no readable polygon has no entry.
	 */
	private static Map<Integer, List<PoligonData>> cityToPoligonMap;
	private static Map<Integer, PoligonData> poligonMap;

	public PoligonData(String poligonName, int cityId, int poligonId, String tipo, String color, String strokecolor,
			int zindex, List<Coordinates> coordinates) {
		super();
		this.poligonName = poligonName;
		this.cityId = cityId;
		this.poligonId = poligonId;
		this.tipo = tipo;
		this.color = color;
		this.strokecolor = strokecolor;
		this.zindex = zindex;
		this.coordinates = coordinates;
		poligonOptions = new PolygonOptions();

		for (Coordinates c : coordinates) {
			poligonOptions.add(new LatLng(c.getLatitiude(), c.getLongitude()));
		}

		// Alpha 35 of 255, about 14% opaque; for example "#3366CC" fills as argb(35, 0x33, 0x66,
		// 0xCC).
		int c = Color.parseColor(color);
		int fillColor = Color.argb(35, Color.red(c), Color.green(c),
				Color.blue(c));
		poligonOptions.strokeColor(Color.parseColor(strokecolor));
		poligonOptions.fillColor(fillColor);
	}

	public String getPoligonName() {
		return poligonName;
	}

	public int getCityId() {
		return cityId;
	}

	public int getPoligonId() {
		return poligonId;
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

	public PolygonOptions getPoligonOptions() {
		return poligonOptions;
	}

	public List<Coordinates> getCoordinates() {
		return coordinates;
	}

	/**
	 * Returns null for a city id with no polygons. Otherwise it returns the map's own list, so
	 * changes made through it show up in later calls. Before any parse, the map is null and this
	 * throws NullPointerException.
	 */
	public static List<PoligonData> getPoligonsForCity(int cityId) {
		return cityToPoligonMap.get(cityId);
	}

	/**
	 * Needs a prior parse and an id that was read; otherwise the lookup yields null and the call
	 * throws NullPointerException.
	 */
	public static String getPoligonNameForId(int id) {
		return poligonMap.get(id).getPoligonName();
	}

	/**
	 * In feature order; only the per-city lists are sorted.
	 */
	public static List<PoligonData> getPoligonsList() {
		return allPoligonsList;
	}

	public static void parseData(JSONObject jsonData) {
		parse(jsonData);
	}

	/**
	 * Text that is not valid JSON is logged, and the earlier data stays, because parse never runs.
	 */
	public static void parseData(String jsonData) {
		try {
			JSONObject parsedJsonData = new JSONObject(jsonData);
			parse(parsedJsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void parse(JSONObject parsedJsonData) {
		cityToPoligonMap = new HashMap<Integer, List<PoligonData>>();
		poligonMap = new HashMap<Integer, PoligonData>();
		allPoligonsList = new ArrayList<PoligonData>();
		try {
			JSONArray featuresArray = parsedJsonData.getJSONArray("features");

			for (int i = 0; i < featuresArray.length(); i++) {
				PoligonData p = null;
				// Declared outside the try so the storing step can read them; they are used only
				// when p was built.
				int id = 0;
				int cityId = 0;
				try {
					JSONObject obj = featuresArray.getJSONObject(i);

					JSONObject propertiesObj = obj.getJSONObject("properties");
					String name = propertiesObj.getString("name");
					id = propertiesObj.getInt("id");
					cityId = propertiesObj.getInt("municipioid");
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
						JSONArray values = (JSONArray) realCoordinates.get(j);
						// GeoJSON points are [longitude, latitude], which matches the argument
						// order of Coordinates.
						Coordinates co = new Coordinates(values.getDouble(0), values.getDouble(1));
						c.add(co);
					}

					p = new PoligonData(name, cityId, id, tipo, color, strokecolor, zindex, c);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (p != null) {
					poligonMap.put(id, p);
					// Gets or creates the city's list. Putting it back matters only for a new list
					// and is harmless for an existing one.
					List<PoligonData> listPoligions = cityToPoligonMap.get(cityId);
					if (listPoligions == null)
						listPoligions = new ArrayList<PoligonData>();
					listPoligions.add(p);
					allPoligonsList.add(p);
					cityToPoligonMap.put(cityId, listPoligions);
				}
			}
			// Sorts each city's list in place by name, ignoring case. A duplicate id replaces the
			// entry in poligonMap, but both polygons stay in the lists.
			for (int cityId : cityToPoligonMap.keySet()) {
				List<PoligonData> listPoligions = cityToPoligonMap.get(cityId);
				Collections.sort(listPoligions);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(PoligonData anotherPoligon) {
		return this.getPoligonName().compareToIgnoreCase(anotherPoligon.getPoligonName());
	}

	@Override
	public int getId() {
		return getPoligonId();
	}

	@Override
	public String getName() {
		return getPoligonName();
	}
}
