/*
 * Searches through AppStart, then checks the results fragment: the result count, the list rows and
 * their sorting, the map markers and their info windows, the arc menu for offers at one spot, and
 * the overlay and map-type buttons on both the results map and the details map. The map fragments'
 * views are searched as ViewGroups. Markers are TextView children matched by their text, polygons
 * are plain View children and service points are visible ImageView children. The newest child
 * after a tap is taken to be the info window.
 */
package com.selraRen.ambandroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.google.android.gms.maps.GoogleMap;
import com.selraRen.ambandroid.AppStart;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.WithBackend;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The results, their map and list, and the map overlays. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends WithBackend {
    /**
     * Both operations and both property kinds, which lets all eight offers through.
     */
    private static final int[] EVERY_OFFER = {R.id.buyCheckbox, R.id.rentCheckbox, R.id.realstateCheckbox, R.id.floorCheckbox};
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppStart.main();
    }

    private MapResultFragment results(int... checkBoxes) {
        AppStart.searchStep(main, checkBoxes);
        return AppStart.results(main);
    }

    static ViewGroup mapView(MainActivity main, int id) {
        // The map fragment's root view; the helpers below look only at its direct children.
        return (ViewGroup) main.getFragmentManager().findFragmentById(id).getView();
    }

    /** The map's markers that show the given text (a title, a count, or the pin of an untitled one). */
    static List<TextView> markers(ViewGroup map, String text) {
        List<TextView> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            // The whole text must equal the given one, so a title is matched exactly, not as a
            // prefix.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                found.add((TextView) child);
            }
        }
        return found;
    }

    /** Taps a marker and returns the name its info window shows, or null for a cluster. */
    private String windowName(ViewGroup map, TextView marker) {
        AppStart.tap(marker);
        // The info window is taken to be the last child after the tap; a window without
        // markername, as for a cluster, gives null.
        View window = map.getChildAt(map.getChildCount() - 1);
        TextView name = (TextView) window.findViewById(R.id.markername);
        return name == null ? null : name.getText().toString();
    }

    private List<Integer> column(boolean area) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listView1)).getAdapter();
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MapCityData offer = (MapCityData) adapter.getItem(i);
            // true reads superficie and false reads precio_lloguer, in adapter order, so the
            // result shows the list's current sort.
            values.add(area ? offer.getSuperficie() : offer.getPrecio_lloguer());
        }
        return values;
    }

    private String cityTitle() {
        // The title is filled in after the details load, so this waits until it is non-empty.
        AppStart.waitFor(() -> !AppStart.text(main, R.id.cityTitle).isEmpty());
        return AppStart.text(main, R.id.cityTitle);
    }

    @Test
    public void resultsShowTheMatchingOffersOnTheMapAndInTheList() {
        results(EVERY_OFFER);
        assertEquals("8", AppStart.text(main, R.id.resultDataText));
        ListView list = (ListView) main.findViewById(R.id.listView1);
        assertEquals(8, list.getAdapter().getCount());
        // Offer 103's index in MapResultFragment.data is used as its list position; as an offer
        // for rent or sale, its row shows both prices, 300,000 and 2,500.
        int rentOrSale = MapResultFragment.data.indexOf(MapResultFragment.data.stream().filter(o -> o.getId() == 103).findFirst().get());
        assertEquals("Sale 300,000 \u20AC\nRent: 2,500 \u20AC",
                ((TextView) list.getAdapter().getView(rentOrSale, null, list).findViewById(R.id.textView6)).getText().toString());
        ViewGroup map = mapView(main, R.id.map);
        assertEquals(1, markers(map, "Nau Badalona Sud").size());
        assertEquals("Nau Badalona Sud", windowName(map, markers(map, "Nau Badalona Sud").get(0)));

        AppStart.tap(main.findViewById(R.id.listViewButton));
        assertEquals(View.VISIBLE, main.findViewById(R.id.listView1).getVisibility());
        assertEquals("Map view", AppStart.text(main, R.id.vistallistatText));

        AppStart.tap(main.findViewById(R.id.filterButton));
        assertTrue(AppStart.content(main) instanceof SearchFragment);
    }

    @Test
    public void areaSortPutsZeroAreasLastInBothDirections() {
        results(EVERY_OFFER);
        AppStart.tap(main.findViewById(R.id.listViewButton));
        AppStart.tap(main.findViewById(R.id.areaSortButton));
        // The first tap sorts by area descending with the area-0 offer last; the second tap gives
        // 800 up to 5000, and 0 is still last rather than first.
        assertEquals(Arrays.asList(5000, 3000, 2500, 2000, 1500, 1200, 800, 0), column(true));
        AppStart.tap(main.findViewById(R.id.areaSortButton));
        assertEquals(Arrays.asList(800, 1200, 1500, 2000, 2500, 3000, 5000, 0), column(true));
    }

    @Test
    public void priceSortUsesThePriceOfTheSelectedOperation() {
        results(R.id.rentCheckbox, R.id.realstateCheckbox, R.id.floorCheckbox);
        // Rent only gives four offers, first in ascending rent from 2500 to 5000; the price sort
        // turns them to descending.
        assertEquals(Arrays.asList(2500, 3000, 4000, 5000), column(false));
        AppStart.tap(main.findViewById(R.id.listViewButton));
        AppStart.tap(main.findViewById(R.id.priceSortButton));
        assertEquals(Arrays.asList(5000, 4000, 3000, 2500), column(false));
    }

    @Test
    public void markerInfoWindowOpensThatOffersDetails() {
        results(EVERY_OFFER);
        ViewGroup map = mapView(main, R.id.map);
        // The first untitled pin is tapped to read its window's name, then the window is tapped to
        // open the details, whose title must be that name.
        String name = windowName(map, markers(map, "\u25CF").get(0));
        AppStart.tap(map.getChildAt(map.getChildCount() - 1));
        assertTrue(AppStart.content(main) instanceof MapDetailsFragment);
        assertEquals(name, cityTitle());
    }

    @Test
    public void offersAtOneSpotOpenTheArcMenuAndEachStaysReachable() {
        results(EVERY_OFFER);
        ViewGroup map = mapView(main, R.id.map);
        List<String> names = new ArrayList<>();
        for (TextView marker : markers(map, "\u25CF")) {
            // Every untitled pin is opened, and one of them must be Solar Salines Nord.
            names.add(windowName(map, marker));
        }
        assertTrue(names.contains("Solar Salines Nord"));

        // The marker labelled 2 stands for two offers at one spot. Tapping it opens the ArcMenu,
        // whose shown ImageView children are its items, one per offer.
        AppStart.tap(markers(map, "2").get(0));
        ArcMenu arc = (ArcMenu) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.arc_menu)).getChildAt(0)).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < arc.getChildCount(); i++) {
            if (arc.getChildAt(i) instanceof ImageView && arc.getChildAt(i).isShown()) {
                items.add(arc.getChildAt(i));
            }
        }
        assertEquals(2, items.size());
        AppStart.tap(items.get(0));
        assertTrue(Arrays.asList("Nau Salines Centre", "Nau Salines Vella").contains(cityTitle()));
    }

    private static int strips(ViewGroup map) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            // The class is compared exactly, so subclasses such as TextView and ImageView never
            // count as strips.
            count += map.getChildAt(i).getClass() == View.class ? 1 : 0;
        }
        return count;
    }

    private static int icons(ViewGroup map) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only visible ImageViews count, so an icon that is hidden but still attached is not
            // counted.
            count += map.getChildAt(i) instanceof ImageView && map.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /** Taps an overlay twice: the first tap shows the expected strips or icons, the second takes them away. */
    private void toggle(ViewGroup map, int id, int polygons, int points) {
        AppStart.tap(main.findViewById(id));
        // These are the counts after the first tap; the second tap must bring both back to 0.
        assertEquals(polygons, strips(map));
        assertEquals(points, icons(map));
        AppStart.tap(main.findViewById(id));
        assertEquals(0, strips(map));
        assertEquals(0, icons(map));
    }

    @Test
    public void eachOverlayTogglesOnBothMapsAndTheMapTypeFollowsItsButton() {
        CustomMapFragment results = results(EVERY_OFFER);
        ViewGroup map = mapView(main, R.id.map);
        AppStart.tap(main.findViewById(R.id.bottomButton));
        // Three city strips and four poligon strips, as many as the start-up stores; parking shows
        // two points and each other service one, six points in all.
        toggle(map, R.id.cityImage, 3, 0);
        toggle(map, R.id.industrialEstateImage, 4, 0);
        toggle(map, R.id.parkingImage, 0, 2);
        toggle(map, R.id.taxiImage, 0, 1);
        toggle(map, R.id.safetyImage, 0, 1);
        toggle(map, R.id.healthImage, 0, 1);
        toggle(map, R.id.wasteImage, 0, 1);
        AppStart.tap(main.findViewById(R.id.satelliteButton));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, results.googleMap.getMapType());
        // Choosing a map type empties bottomButtonLayout; tapping bottomButton again puts back one
        // child.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bottomButtonLayout)).getChildCount());
        AppStart.tap(main.findViewById(R.id.bottomButton));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bottomButtonLayout)).getChildCount());
        AppStart.tap(main.findViewById(R.id.mapButton));

        AppStart.tap(markers(map, "Nau Badalona Sud").get(0));
        // The newest child after the marker tap is its info window. Tapping it opens the details,
        // also a CustomMapFragment, with its own map R.id.mapd.
        AppStart.tap(map.getChildAt(map.getChildCount() - 1));
        CustomMapFragment details = (CustomMapFragment) AppStart.content(main);
        cityTitle();
        ViewGroup detailsMap = mapView(main, R.id.mapd);
        AppStart.tap(main.findViewById(R.id.mapFilterButton));
        // On the details screen, mapFilterButton shows the overlay buttons and choosing hybrid
        // hides them as GONE instead of removing its children.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomButtonLayout).getVisibility());
        toggle(detailsMap, R.id.cityImage, 3, 0);
        toggle(detailsMap, R.id.taxiImage, 0, 1);
        AppStart.tap(main.findViewById(R.id.hybirdButton));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, details.googleMap.getMapType());
        assertEquals(View.GONE, main.findViewById(R.id.bottomButtonLayout).getVisibility());
    }
}
