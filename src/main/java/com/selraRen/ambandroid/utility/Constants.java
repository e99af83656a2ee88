/*
 * Holds app-wide flags, result codes, service endpoints, file names, message keys, a service enum
 * and unit symbols as static constants. Within the shown code, DEBUG switches logging, and
 * ServerTask reports its outcome with SUCCESS or FAILURE_SERVER_NOT_AVAILABLE.
 */
package com.selraRen.ambandroid.utility;

public class Constants {

    /**
     * Every AMBDebug method checks this flag before logging, except criticalLog, which logs
     * nothing either way; it also gates the locale lines that Utils writes on each format call.
     */
    public static final boolean DEBUG = true;
    public static final boolean STAGING_SERVER = true;

    public static final boolean DEBUG_SCREEN = false;

    public static final boolean SERVER_TEST = false;

    public static final double LONGITUTDE_OFFSET = 3E-9;
    public static final double LATITUDE_OFFSET = 3E-9;

    /** Result for function success */
    public static final int SUCCESS = 20000;
    /** Result for function failure  */
    public static final int FAILURE = 50000;
    /** Result for server not available*/
    public static final int FAILURE_SERVER_NOT_AVAILABLE = 50001;
    /** Result for server down for maintenance */
    public static final int FAILURE_SERVER_MAINTENANCE = 50002;
    /** Result for feature down for maintenance */
    public static final int FAILURE_FEATURE_MAINTENANCE = 50003;
    /** Result for deprecated version in use */
    public static final int FAILURE_DEPRECATED_VERSION = 50004;
    /** Result for a failure where the request failed specifically due to a custom error */
    public static final int FAILURE_CUSTOM_ERROR = 50005;

    public static final boolean LOGIN_REQUIRED = false;

    /**
     * Each endpoint is a full absolute address with no query part, because the GET path in
     * ServerTask appends "?" and the encoded parameters directly to it.
     */
    public static final String CITIES_META_PATH = "http://api.example/geojson/getmunicipis";
    public static final String POLIGON_META_PATH = "http://api.example/geojson/getpoligons";
    public static final String SERVICES_META_PATH = "http://api.example/geojson/GetJSONServicios";
    public static final String PRICES_META_PATH = "http://api.example/geojson/getrangos";
    public static final String TIMESTAMP_META_PATH = "http://api.example/geojson/getlastts";
    public static final String MAP_RESULT_PATH = "http://api.example/geojson/getjsonsearch";
    public static final String LOCATION_DETAIL_PATH = "http://api.example/geojson/DetalleOferta";

    public static final String FILE_NAME_CITIES = "city.json";
    public static final String FILE_NAME_POLIGONS = "poligon.json";
    public static final String FILE_NAME_SERVICES = "services.json";
    public static final String FILE_NAME_FAVOURITES = "favourite.json";

    /**
     * Each value equals its constant's name, so a message shows up in logs under the same text as
     * the constant.
     */
    public static final String MESSAGE_CITY = "MESSAGE_CITY";
    public static final String MESSAGE_POLIGON = "MESSAGE_POLIGON";
    public static final String MESSAGE_SERVICES = "MESSAGE_SERVICES";
    public static final String MESSAGE_MAPRESULT = "MESSAGE_MAPRESULT";
    public static final String MESSAGE_LOCATIONDETAIL = "MESSAGE_LOCATIONDETAIL";
    public static final String MESSAGE_TIMESTAMPS = "MESSAGE_TIMESTAMPS";
    public static final String MESSAGE_PRICES = "MESSAGE_PRICES";

    // MARK: Services Type
    public enum SERVICES {
        SAFETY,
        TRANSPORTS,
        HEALTH,
        WASTE,
        TAXI
    }

    // MARK: Units
    public static final String SYMBOL_PRICES_MEASUREMENT = " €"; //Euros
    /**
     * Each symbol starts with a space so it can be appended straight after a formatted number; for
     * example, formatDouble(85.5) + SYMBOL_SIZES_MEASUREMENT gives "85.5 m²" in an English locale
     * and "85,5 m²" in a Spanish one.
     */
    public static final String SYMBOL_SIZES_MEASUREMENT = " m²"; // square Meter
    public static final String SYMBOL_PERCENTAGE = " %"; // percentage
    public static final String SYMBOL_DISTANCE_METER_MEASUREMENT = " m"; // Meter
    public static final String SYMBOL_DISTANCE_KILOMETER_MEASUREMENT = " Km"; // Kilometer
    public static final String SYMBOL_POWER_MEASUREMENT = " KW"; // KW
}
