/*
 * Central, app-wide store that loads, parses and persists the app's JSON data and filter options.
 * City, polygon and service JSON from the app's private files or bundled assets goes to static
 * parsers on CityData, PoligonData and ServicesData. Favourites and filter ranges are held here.
 * Favourites live both in favourite.json and in an in-memory list and map that every save and
 * remove keeps in step. Methods that touch files, assets, resources or preferences read the
 * context field, so setContext must be called before any of them.
 */
package com.selraRen.ambandroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.selraRen.ambandroid.datamodels.CityData;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.datamodels.PoligonData;
import com.selraRen.ambandroid.datamodels.ServicesData;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;
import com.selraRen.ambandroid.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public operation goes through the single object returned by getInstance.
 */
public class DataManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DataManager instance = null;

    private Context context;
    /**
     * Each filter keeps a pair: a list of display labels in menu order, and a map from each label
     * back to its raw integer. In each map the shared "none" label maps to -1.
     */
    private List<String> maximumPrices;
    private HashMap<String, Integer> maximumPricesMap = new HashMap<>();
    private List<String> minimumSize;
    private HashMap<String, Integer> minimumSizeMap = new HashMap<>();
    private List<String> distance;
    private HashMap<String, Integer> distanceMap = new HashMap<>();
    private List<String> minimumHeight;
    private HashMap<String, Integer> minimumHeightMap = new HashMap<>();
    private List<String> maximumElecticPower;
    private HashMap<String, Integer> maximumElecticPowerMap = new HashMap<>();
    /**
     * Both collections hold the same MapCityData objects; the map is keyed by each entry's md5,
     * which is also its key in favourite.json.
     */
    private List<MapCityData> favouritesList = new ArrayList<>();
    private HashMap<String, MapCityData> favouritesMap  = new HashMap<>();

    private DataManager(){

    }

    /**
     * The first call creates the instance and later calls return that same object. Nothing here
     * sets the context.
     */
    public static DataManager getInstance(){
        if(instance==null){
            instance = new DataManager();
        }
        return instance;
    }

    public void setContext(Context c){
        context = c;
    }

    /**
     * For each of favourite.json, city.json and poligon.json, a missing file (loadFile throws
     * FileNotFoundException) is created holding an empty JSON object, "{}". Other read errors only
     * print a stack trace. services.json is not created here.
     */
    public void createFilesIfNotExist(){
        try{
            loadFile("favourite.json");
        }catch (FileNotFoundException fe){
            saveFile("favourite.json", new JSONObject().toString());
        }catch (IOException io){
            io.printStackTrace();
        }

        try {
            loadFile("city.json");
        }catch (FileNotFoundException fe){
            saveFile("city.json", new JSONObject().toString());
        }catch (IOException io){
            io.printStackTrace();
        }
        try {
            loadFile("poligon.json");
        }catch (FileNotFoundException fe){
            saveFile("poligon.json", new JSONObject().toString());
        }catch (IOException io){
            io.printStackTrace();
        }
    }

    public void parseCityData(final JSONObject results) {
        CityData.parseData(results);
    }

    /**
     * Reads the bundled asset municipios.json in one read of is.available() bytes and decodes it
     * as UTF-8. On an IOException the trace is printed and json stays null, which is still handed
     * to CityData.parseData.
     */
    public void parseCityData() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("municipios.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        CityData.parseData(json);
    }

    public List<CityData> getCitiesList(){
        return CityData.getCitiesList();
    }

    public String getCityNameForId(int id){
        return CityData.getCityNameForId(id);
    }

    public void parsePoligonData(final JSONObject results) {
        PoligonData.parseData(results);
    }

    public void parseServiceData(final JSONObject results) {
        ServicesData.parseData(results);
    }

    public List<ServicesData> getServiceList(Constants.SERVICES serviceType){
        return ServicesData.getServiceList(serviceType);
    }

    /**
     * Each key becomes a map key, and its string value is passed to the MapCityData constructor. A
     * key whose value fails getString is skipped with a printed trace. Existing entries are not
     * cleared, so a second call adds every entry to the list again and replaces the map entries.
     */
    public void parseFavouritesData(final JSONObject results){
        Iterator<String> iter = results.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = results.getString(key);
                MapCityData d = new MapCityData(value);
                favouritesList.add(d);
                favouritesMap.put(key,d);
            } catch (JSONException e) {
                // Something went wrong!
                e.printStackTrace();
            }
        }
    }

    /**
     * Same asset-reading steps as parseCityData(), using poligons.json and PoligonData.
     */
    public void parsePoligonData() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("poligons.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        PoligonData.parseData(json);
    }

    public List<PoligonData> getPoligonsList(){
        return PoligonData.getPoligonsList();
    }

    public List<PoligonData> getPoligonsForCity(final int cityId){
        AMBDebug.log("FA cityid: " + cityId);
        return PoligonData.getPoligonsForCity(cityId);
    }

    public String getPoligonNameForId(int id){
        return PoligonData.getPoligonNameForId(id);
    }

    /**
     * Builds the five filter menus from one JSON object. The value of each range key is read as a
     * string and re-parsed as a JSONArray. The lists are rebuilt on each call, but the maps are
     * only added to. A JSONException at any step stops the rest, so later lists keep their
     * previous values, or stay null if never built.
     */
    public void parsePrices(final JSONObject results){
        try {
            String rangoPreciosVentaString = results.getString("RangoPreciosVenta");
            JSONArray maxPriceVenta = new JSONArray(rangoPreciosVentaString);
            String rangoPreciosLloguerString = results.getString("RangoPreciosLloguer");
            JSONArray maxPriceLloguer = new JSONArray(rangoPreciosLloguerString);

            // Localized "none" label; it heads every menu and means no filter (-1).
            final String none =  context.getResources().getString(R.string.none);
            if (null != maxPriceVenta && null != maxPriceLloguer) {
                // Sale and rent prices go into one set, so a price present in both arrays shows up
                // only once in the menu.
                Set<Integer> maximumPricesLocal = new HashSet<>(maxPriceVenta.length());
                for(int i=0;i<maxPriceVenta.length();i++){
                    int price = maxPriceVenta.getInt(i);
                    maximumPricesLocal.add(price);
                }
                for(int i=0;i<maxPriceLloguer.length();i++){
                    int price = maxPriceLloguer.getInt(i);
                    maximumPricesLocal.add(price);
                }
                ArrayList<Integer> maximumPricesLocalSorted = new ArrayList<>(maximumPricesLocal);
                // Descending, so the menu runs from highest to lowest price. Example: sale
                // [500,1000] and rent [1000,5001] give {500,1000,5001}, sorted 5001,1000,500. The
                // labels are then none, "+ 5000 €", the formatted 1000 plus " €", and the
                // formatted 500 plus " €".
                Collections.sort(maximumPricesLocalSorted, Collections.reverseOrder());
                maximumPrices = new ArrayList<>(maximumPricesLocal.size() + 1);
                maximumPrices.add(none);
                maximumPricesMap.put(none,-1);
                for(Integer p:maximumPricesLocalSorted){
                    String number = Utils.formatInteger(p);
                    String finalValue;
                    // 5001 is shown as the open-ended top label "+ 5000 €" and still maps back to
                    // 5001.
                    if(p==5001) {
                        finalValue = "+ 5000 €";
                    }else{
                        finalValue = number + " €";
                    }
                    maximumPrices.add(finalValue);
                    maximumPricesMap.put(finalValue,p);
                }
            }

            String rangoSuperficieString = results.getString("RangoSuperficie");
            JSONArray minimumSizeJson = new JSONArray(rangoSuperficieString);
            if(null != minimumSizeJson){
                minimumSize = new ArrayList<>(minimumSizeJson.length() + 1);
                minimumSize.add(none);
                minimumSizeMap.put(none,-1);
                ArrayList<Integer> minimumSizeLocal = new ArrayList<>(minimumSizeJson.length());
                for(int i=0;i<minimumSizeJson.length();i++){
                    minimumSizeLocal.add(minimumSizeJson.getInt(i));
                }

                // Sizes are sorted ascending; 5001 becomes "+ 5000 m²".
                Collections.sort(minimumSizeLocal);

                for(Integer p:minimumSizeLocal){
                    String number = Utils.formatInteger(p);
                    String finalValue;
                    if(p==5001) {
                        finalValue = "+ 5000 m²";
                    }else{
                        finalValue = number + " m²";
                    }
                    minimumSize.add(finalValue);
                    minimumSizeMap.put(finalValue,p);
                }
            }

            String rangoDistanciasString = results.getString("RangoDistancias");
            JSONArray distanceJson = new JSONArray(rangoDistanciasString);
            if(null != distanceJson){
                distance = new ArrayList<>(distanceJson.length() + 1);
                distance.add(none);
                distanceMap.put(none,-1);
                ArrayList<Integer> distanceLocal = new ArrayList<>(distanceJson.length());
                for(int i=0;i<distanceJson.length();i++){
                    distanceLocal.add(distanceJson.getInt(i));
                }
                // Distances are sorted descending, and every label gets " Km" with no special
                // value.
                Collections.sort(distanceLocal, Collections.reverseOrder());

                for(Integer p:distanceLocal){
                    String number = Utils.formatInteger(p);
                    String finalValue = number + " Km";
                    distance.add(finalValue);
                    distanceMap.put(finalValue,p);
                }
            }

            String rangoAlturasString = results.getString("RangoAlturas");
            JSONArray minimumHeightJson = new JSONArray(rangoAlturasString);
            if(null != minimumHeightJson){
                minimumHeight = new ArrayList<>(minimumHeightJson.length() + 1);
                minimumHeight.add(none);
                minimumHeightMap.put(none,-1);
                ArrayList<Integer> minimumHeightLocal = new ArrayList<>(minimumHeightJson.length());
                for(int i=0;i<minimumHeightJson.length();i++){
                    minimumHeightLocal.add(minimumHeightJson.getInt(i));
                }
                // Heights are sorted ascending and labelled with " m".
                Collections.sort(minimumHeightLocal);

                for(Integer p:minimumHeightLocal){
                    String number = Utils.formatInteger(p);
                    String finalValue = number + " m";
                    minimumHeight.add(finalValue);
                    minimumHeightMap.put(finalValue,p);
                }
            }

            String rangoPotenciasString = results.getString("RangoPotencias");
            JSONArray electricPowerJson = new JSONArray(rangoPotenciasString);
            if(null != electricPowerJson){
                maximumElecticPower = new ArrayList<>(electricPowerJson.length() + 1);
                maximumElecticPower.add(none);
                maximumElecticPowerMap.put(none,-1);
                ArrayList<Integer> maximumElecticPowerLocal = new ArrayList<>(electricPowerJson.length());
                for(int i=0;i<electricPowerJson.length();i++){
                    maximumElecticPowerLocal.add(electricPowerJson.getInt(i));
                }
                // Power values are sorted descending; 500 gets the label "+ 500 KW", while every
                // other value gets " KW".
                Collections.sort(maximumElecticPowerLocal, Collections.reverseOrder());

                for(Integer p:maximumElecticPowerLocal){
                    String number = Utils.formatInteger(p);
                    String finalValue;
                    if(p==500) {
                        finalValue = "+ 500 KW";
                    }else{
                        finalValue = number + " KW";
                    }
                    maximumElecticPower.add(finalValue);
                    maximumElecticPowerMap.put(finalValue,p);
                }
            }
        } catch (JSONException e) {
            // Only the stack trace is printed; callers get no signal, and the filter lists may be
            // partly built.
            e.printStackTrace();
        }
    }

    /**
     * Each getter below returns the field itself, which is null until parsePrices has built it.
     */
    public List<String> getMaximumPrices() {
        return maximumPrices;
    }

    /**
     * Maps a display label back to its raw number: the "none" label gives -1, and a label that was
     * never added gives null.
     */
    public Integer getOriginalMaximumPrices(String price){
        return maximumPricesMap.get(price);
    }

    public List<String> getMinimumSize() {
        return minimumSize;
    }

    public Integer getOriginalMinimumSize(String price){
        return minimumSizeMap.get(price);
    }

    public List<String> getDistance() {
        return distance;
    }

    public Integer getOriginalDistance(String d){
        return distanceMap.get(d);
    }

    public List<String> getMinimumHeight() {
        return minimumHeight;
    }

    public Integer getOriginalMinimumHeight(String d){
        return minimumHeightMap.get(d);
    }

    public List<String> getMaximumElecticPower() {
        return maximumElecticPower;
    }

    public Integer getOriginalMaximumElecticPower(String d){
        return maximumElecticPowerMap.get(d);
    }

    public List<MapCityData> getFavouritesList(){
        return favouritesList;
    }

    public MapCityData getMapCityDataForKeyFromFavouriteMap(String md5){
        return favouritesMap.get(md5);
    }

    /**
     * Reads city.json from private storage and passes it to the JSONObject overload of
     * parseCityData. It returns true in every case; a missing file or bad JSON only prints a
     * trace.
     */
    public boolean loadCityFile(){
        //load file city.json and parse
        try {
            String jsonData = loadFile("city.json");
            JSONObject j = new JSONObject(jsonData);
            parseCityData(j);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException io){
            io.printStackTrace();
        }
        return true;
    }

    public void saveCityData(final String data) {
        AMBDebug.log("Saving %s with data : %s","city.json", data);
        saveFile("city.json", data);
    }

    /**
     * Same pattern as loadCityFile for poligon.json; it also returns true in every case.
     */
    public boolean loadPoligonFile(){
        //load file poligon.json and parse
        try {
            String jsonData = loadFile("poligon.json");
            JSONObject j = new JSONObject(jsonData);
            parsePoligonData(j);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException io){
            io.printStackTrace();
        }
        return true;
    }

    public void savePoligonData(String data){
        AMBDebug.log("Saving %s with data : %s","poligon.json", data);
        saveFile("poligon.json", data);
    }

    /**
     * Same pattern for services.json. createFilesIfNotExist does not create this file, so before
     * any saveServiceData call it ends in the FileNotFoundException branch.
     */
    public boolean loadServiceFile(){
        //load file services.json and parse
        try {
            String jsonData = loadFile("services.json");
            JSONObject j = new JSONObject(jsonData);
            parseServiceData(j);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException io){
            io.printStackTrace();
        }
        return true;
    }

    public void saveServiceData(String data){
        AMBDebug.log("Saving %s with data : %s","services.json", data);
        saveFile("services.json", data);
    }

    /**
     * Unlike the other loaders, a missing favourites file is replaced with "{}" right away, and
     * the in-memory favourites stay unchanged.
     */
    public void loadFavourites(){
        try {
            String jsonData = loadFile("favourite.json");
            JSONObject j = new JSONObject(jsonData);
            parseFavouritesData(j);
        } catch (FileNotFoundException fe){
            saveFile("favourite.json", new JSONObject().toString());
        } catch (JSONException j){
            j.printStackTrace();
        } catch (IOException io){
            io.printStackTrace();
        }
    }

    /**
     * Writes the file first and updates memory only after saveFile returns. A JSON error while
     * reading the file leaves both the file and memory unchanged.
     */
    public void saveFavourites(MapCityData data){
        try {
            String jsonData = loadFile("favourite.json");
            JSONObject jData = new JSONObject(jsonData);
            // The value is stored as a string from toJSONString, which is the form
            // parseFavouritesData later passes to the MapCityData constructor. An md5 already
            // present is overwritten in the file and map, but the list still gets another element.
            jData.put(data.getMd5(),data.toJSONString());
            saveFile("favourite.json", jData.toString());

            //Add it to favourite list
            favouritesList.add(data);
            //Add it to map as a key - value pair
            favouritesMap.put(data.getMd5(),data);

        } catch (FileNotFoundException fe){
            // When the file is missing, a new file holding just this entry is written, and the
            // entry joins the in-memory list and map as well.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put(""+data.getMd5(),data.toJSONString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
            saveFile("favourite.json", jsonData.toString());
            favouritesList.add(data);
            favouritesMap.put(data.getMd5(),data);
        } catch (JSONException j){
            j.printStackTrace();
        } catch (Exception io){
            io.printStackTrace();
        }
    }

    /**
     * Deletes the md5 key from the file, rewrites it, and then drops the entry from memory. The
     * list removal uses MapCityData's equals, while the map removal uses the md5.
     */
    public void removeFavourites(MapCityData data){
        try {
            String jsonData = loadFile("favourite.json");
            JSONObject jData = new JSONObject(jsonData);
            jData.remove(data.getMd5());
            saveFile("favourite.json", jData.toString());

            //Remove it from favourite list
            favouritesList.remove(data);
            //Remove it from map
            favouritesMap.remove(data.getMd5());

        } catch (FileNotFoundException fe){
            // When the file is missing, an empty one is written, and the entry leaves memory.
            saveFile("favourite.json", new JSONObject().toString());
            favouritesList.remove(data);
            favouritesMap.remove(data.getMd5());
        } catch (JSONException j){
            j.printStackTrace();
        } catch (Exception io){
            io.printStackTrace();
        }
    }

    /**
     * Reads the whole file under the app's files directory and joins its lines with their line
     * breaks dropped, which leaves JSON content intact. A FileNotFoundException for a missing file
     * is what the callers rely on to create the file.
     */
    private String loadFile(String fileName) throws FileNotFoundException, IOException {
        StringBuilder data = new StringBuilder();
        BufferedReader in = new BufferedReader(new FileReader(new File(context.getFilesDir(), fileName)));
        while(true){
            String line = in.readLine();
            if(null != line){
                data.append(line);
            }
            else{
                break;
            }
        }
        in.close();
        return data.toString();
    }

    /**
     * Replaces the whole file with data. Write errors are only printed, so callers cannot tell
     * whether the save worked.
     */
    private void saveFile(String fileName, String data){
        try{
            FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName));
            out.write(data);
            out.close();
        }catch(IOException eStream){
            eStream.printStackTrace();
        }
    }

    /**
     * Uses a preferences file named after the package, opened in MODE_PRIVATE. apply() commits the
     * change to memory at once and writes it to disk in the background.
     */
    public void saveStringInSharedPreferences(String key, String data){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sharedPref.edit().putString(key, data).apply();
    }

    /**
     * Returns "" when the key was never stored, so an empty value and an absent one look the same.
     */
    public String getStringFromSharedPreferences(String key){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }
 }
