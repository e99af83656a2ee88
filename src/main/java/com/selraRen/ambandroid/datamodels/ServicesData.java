/*
 * Groups public-service point locations from a GeoJSON-style feature collection by their
 * Constants.SERVICES category. parseData replaces the static map and reads each feature's
 * properties and its single [longitude, latitude] point. It picks the category from the concepte
 * text and, for transports, from the grupo text. getServiceList then returns the list for one
 * category.
 */
package com.selraRen.ambandroid.datamodels;

import com.selraRen.ambandroid.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesData {
	private final double longitude;
	private final double latitude;
	private final String tipo;
	private final String grupo;
	private final String codiBCN;
	private final Constants.SERVICES service;
	/**
	 * Null until the first parse. Features whose concepte matches no category are stored under the
	 * null key, which HashMap allows.
	 */
	private static Map<Constants.SERVICES, List<ServicesData>> servicesMap;
	
	public ServicesData(double longitutde, double latitude, String tipo, String grupo, String codiBCN, Constants.SERVICES service) {
		super();
		this.longitude = longitutde;
		this.latitude = latitude;
		this.tipo = tipo;
		this.grupo = grupo;
		this.codiBCN = codiBCN;
		this.service = service;
	}
	
	public static Map<Constants.SERVICES, List<ServicesData>> getServicesMap() {
		return servicesMap;
	}

	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public String getTipo() {
		return tipo;
	}
	public String getGrupo() {
		return grupo;
	}
	public String getCodiBCN() {
		return codiBCN;
	}
	public Constants.SERVICES getService() {
		return service;
	}
	

	/**
	 * Returns null before any parse and for a category with no features.
	 */
	public static List<ServicesData> getServiceList(Constants.SERVICES serviceType) {
		return servicesMap == null ? null : servicesMap.get(serviceType);
	}
	
	/**
	 * Text that is not valid JSON is logged, and the earlier map stays, because parse never runs.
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
		// A new map on every call, so each parse replaces the previous one.
		servicesMap = new HashMap<Constants.SERVICES, List<ServicesData>>();
		try {
			JSONArray featuresArray = parsedJsonData.getJSONArray("features");
			for (int i = 0; i < featuresArray.length(); i++) {
				// Declared outside the try so the storing step can use it; it stays null when no
				// branch below matches.
				Constants.SERVICES service = null;
				ServicesData c = null;
				try {
					JSONObject obj = featuresArray.getJSONObject(i);
					JSONObject propertiesObj = obj.getJSONObject("properties");
					String tipo = propertiesObj.getString("tipo");
					String grupo = propertiesObj.getString("grupo");
					String codi_bcn = propertiesObj.getString("codi_bcn");
					String concepte = propertiesObj.getString("concepte");
					
					JSONObject geometry = obj.getJSONObject("geometry");
					JSONArray coordinates = geometry.getJSONArray("coordinates");
					// A Point geometry holds one coordinate pair, longitude first.
					double longitute = coordinates.getDouble(0);
					double latitude = coordinates.getDouble(1);

					
					// Matches are exact and case-sensitive. For example, concepte "TRANSPORTS"
					// with grupo "Metro" matches no branch, so service stays null. "SANITAT"
					// becomes HEALTH whatever grupo holds.
					if (concepte.equals("DEIXALLERIES I TRACTAMENTS DE RESIDUS")) {
						service = Constants.SERVICES.WASTE;
					} else if (concepte.equals("SEGURETAT")) {
						service = Constants.SERVICES.SAFETY;
					} else if (concepte.equals("SANITAT")) {
						service = Constants.SERVICES.HEALTH;
					} else if (concepte.equals("TRANSPORTS") && grupo.equals("Taxi")) {
						service = Constants.SERVICES.TAXI;
					} else if (concepte.equals("TRANSPORTS") && grupo.equals("Aparcaments")) {
						service = Constants.SERVICES.TRANSPORTS;
					}
					
					
					c = new ServicesData(longitute, latitude, tipo, grupo, codi_bcn, service);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// c is null only when reading the feature threw, so every readable feature is
				// stored, whether or not it matched a category.
				if (c != null) {
					List<ServicesData> list = servicesMap.get(service);
					if (list == null) list = new ArrayList<ServicesData>();
					list.add(c);
					servicesMap.put(service, list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
