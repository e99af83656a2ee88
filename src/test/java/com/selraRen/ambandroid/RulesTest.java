package com.selraRen.ambandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selraRen.ambandroid.datamodels.CityData;
import com.selraRen.ambandroid.datamodels.PoligonData;
import com.selraRen.ambandroid.datamodels.ServicesData;
import com.selraRen.ambandroid.utility.Constants.SERVICES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: the filter ranges and the parsers of the map data. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rangesBecomeLabelledListsWithNoLimitFirst() throws Exception {
        // Resets the DataManager singleton so getInstance below builds a new one, untouched by
        // other tests.
        AppStart.newProcess();
        DataManager data = DataManager.getInstance();
        data.setContext(RuntimeEnvironment.getApplication());
        // Each range arrives as a JSON array written inside a string. Both price ranges feed the
        // single maximum-price list.
        data.parsePrices(new JSONObject()
                .put("RangoPreciosVenta", "[500, 250000, 5001]").put("RangoPreciosLloguer", "[500, 300]")
                .put("RangoSuperficie", "[2500, 500, 5001]").put("RangoDistancias", "[5, 50]")
                .put("RangoAlturas", "[8, 4]").put("RangoPotencias", "[100, 500]"));

        // The expected list fixes the exact order and shows the label rules. "No limit" comes
        // first, thousands get commas (250000 becomes "250,000 €"), 5001 becomes "+ 5000 €", and
        // the 500 present in both price ranges appears only once.
        assertEquals(Arrays.asList("No limit", "250,000 €", "+ 5000 €", "500 €", "300 €"), data.getMaximumPrices());
        // The "No limit" label maps back to -1, not to a real amount.
        assertEquals(Integer.valueOf(-1), data.getOriginalMaximumPrices("No limit"));
        // The lookup returns the raw value, not the shown one: "+ 5000 €" gives back 5001.
        assertEquals(Integer.valueOf(5001), data.getOriginalMaximumPrices("+ 5000 €"));
        assertEquals(Integer.valueOf(250000), data.getOriginalMaximumPrices("250,000 €"));
        assertEquals(Arrays.asList("No limit", "500 m²", "2,500 m²", "+ 5000 m²"), data.getMinimumSize());
        assertEquals(Arrays.asList("No limit", "50 Km", "5 Km"), data.getDistance());
        assertEquals(Arrays.asList("No limit", "4 m", "8 m"), data.getMinimumHeight());
        assertEquals(Arrays.asList("No limit", "+ 500 KW", "100 KW"), data.getMaximumElecticPower());
        // Unlike the price case, the top power label "+ 500 KW" maps back to exactly 500.
        assertEquals(Integer.valueOf(500), data.getOriginalMaximumElecticPower("+ 500 KW"));
        // A label that is not in the list yields null, not -1.
        assertNull(data.getOriginalMinimumSize("700 m²"));
    }

    /**
     * Builds one area feature: the given properties plus fixed styling fields, and a MultiPolygon
     * ring of four [longitude, latitude] points that closes back on its first point.
     */
    private static String area(String properties) {
        return "{\"type\":\"Feature\",\"properties\":{" + properties + ",\"tipo\":\"t\",\"color\":\"#336699\",\"strokecolor\":\"#000000\",\"zindex\":1},"
                + "\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[[[[2.1,41.3],[2.2,41.3],[2.2,41.4],[2.1,41.3]]]]}}";
    }

    /**
     * Builds one service feature with only the fields a point needs and a single [longitude,
     * latitude] pair.
     */
    private static String point(String concepte, String grupo) {
        return "{\"properties\":{\"tipo\":\"t\",\"grupo\":\"" + grupo + "\",\"codi_bcn\":\"c\",\"concepte\":\"" + concepte + "\"},"
                + "\"geometry\":{\"coordinates\":[2.1,41.3]}}";
    }

    @Test
    public void cityParserSkipsABadFeatureAndSortsByName() {
        // The "Broken" feature has no id, so the parser is expected to drop it.
        CityData.parseData("{\"features\":[" + area("\"name\":\"Terrassa\",\"id\":7") + "," + area("\"name\":\"Broken\"") + ","
                + area("\"name\":\"badalona\",\"id\":2") + "]}");
        List<String> names = new ArrayList<>();
        for (CityData city : CityData.getCitiesList()) {
            names.add(city.getName());
        }
        // Lowercase "badalona" sorts before "Terrassa", which plain String order would not do ('T'
        // comes before 'b'), so the sort must ignore case.
        assertEquals(Arrays.asList("badalona", "Terrassa"), names);
        assertEquals("Terrassa", CityData.getCityNameForId(7));
        // The third point of the ring is [2.2, 41.4], and the parser must take the second number
        // as the latitude.
        assertEquals(41.4, CityData.getCitiesList().get(0).getCoordinates().get(2).getLatitiude(), 0);
    }

    @Test
    public void poligonParserGroupsByCitySortedAndSkipsABadFeature() {
        // "Broken" has an id but no municipioid, and is expected to be skipped.
        PoligonData.parseData("{\"features\":[" + area("\"name\":\"Sud\",\"id\":3,\"municipioid\":1") + ","
                + area("\"name\":\"Nord\",\"id\":4,\"municipioid\":1") + "," + area("\"name\":\"Est\",\"id\":5,\"municipioid\":2") + ","
                + area("\"name\":\"Broken\",\"id\":6") + "]}");
        // Three of the four features remain.
        assertEquals(3, PoligonData.getPoligonsList().size());
        // City 1 lists "Nord" before "Sud" although they were given in the other order, so each
        // city's list is sorted by name.
        assertEquals("Nord", PoligonData.getPoligonsForCity(1).get(0).getName());
        assertEquals("Sud", PoligonData.getPoligonsForCity(1).get(1).getName());
        assertEquals(1, PoligonData.getPoligonsForCity(2).size());
        // A city with no poligons gives null rather than an empty list.
        assertNull(PoligonData.getPoligonsForCity(9));
        assertEquals("Est", PoligonData.getPoligonNameForId(5));
    }

    @Test
    public void servicePointsFallIntoTheirCategories() {
        // Seven features: one for each category checked below, two extra TRANSPORTS points, and
        // one with empty properties.
        ServicesData.parseData("{\"features\":[" + point("TRANSPORTS", "Aparcaments") + "," + point("TRANSPORTS", "Taxi") + ","
                + point("SEGURETAT", "g") + "," + point("SANITAT", "g") + "," + point("DEIXALLERIES I TRACTAMENTS DE RESIDUS", "g") + ","
                + point("TRANSPORTS", "Bus") + ",{\"properties\":{}}]}");
        // Each category holds exactly one point, so Aparcaments and Taxi, both under TRANSPORTS,
        // must go to different categories.
        for (SERVICES service : SERVICES.values()) {
            assertEquals(service.name(), 1, ServicesData.getServiceList(service).size());
        }
        // The Bus point fits no category and is kept under the null key of the map.
        assertEquals("Bus", ServicesData.getServicesMap().get(null).get(0).getGrupo());
        // The point's [2.1, 41.3] yields a latitude of 41.3.
        assertEquals(41.3, ServicesData.getServiceList(SERVICES.TAXI).get(0).getLatitude(), 0);
    }
}
