package com.selraRen.ambandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.activities.SelectCityPoligonActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.fragments.MapResultFragment;
import com.selraRen.ambandroid.fragments.SearchFragment;
import com.selraRen.ambandroid.fragments.SearchFragmentMoreFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The two search steps and the city and poligon picker. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithBackend {
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppStart.main();
    }

    @Test
    public void nextWorksOnlyWithAnOperationAndAPropertyType() {
        // Nothing is ticked yet, so Next must do nothing.
        AppStart.tap(main.findViewById(R.id.nextButton));
        AppStart.tap(main.findViewById(R.id.buyCheckbox));
        AppStart.tap(main.findViewById(R.id.nextButton));
        assertTrue(AppStart.content(main) instanceof SearchFragment);
        // A tap toggles a box, so this unticks Buy before Floor is ticked. This tries a property
        // type with no operation.
        AppStart.tap(main.findViewById(R.id.buyCheckbox));
        AppStart.tap(main.findViewById(R.id.floorCheckbox));
        AppStart.tap(main.findViewById(R.id.nextButton));
        assertTrue(AppStart.content(main) instanceof SearchFragment);

        // Floor is still ticked from before, so Rent plus Floor finally passes; step 2 names that
        // property "Plot".
        AppStart.searchStep(main, R.id.rentCheckbox);
        assertTrue(AppStart.content(main) instanceof SearchFragmentMoreFilters);
        assertEquals("Rent", AppStart.text(main, R.id.operationText));
        assertEquals("Plot", AppStart.text(main, R.id.propertyText));

        // Back rebuilds step 1 with its boxes ticked and one GPS listener, and Rent unticked stops Next.
        AppStart.back(main);
        // A count of two would mean the torn-down step 1 left its GPS listener registered next to
        // the rebuilt one.
        assertEquals(1, shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
        AppStart.tap(main.findViewById(R.id.rentCheckbox));
        AppStart.tap(main.findViewById(R.id.nextButton));
        assertTrue(AppStart.content(main) instanceof SearchFragment);
    }

    @Test
    public void aroundMeWithTheGpsOffPromptsToEnableIt() {
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling lets the provider change reach the screen before the around-me option is tapped.
        AppStart.idle();
        AppStart.tap(main.findViewById(R.id.radioButton1));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.enable_location),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    /** Opens the picker that the tapped row starts, taps the named row and hands the result back. */
    private List<String> pick(int menuId, String name) {
        // Robolectric only records startActivityForResult, so the picker is built by hand from the
        // recorded intent and its result is handed back with receiveResult.
        AppStart.tap(main.findViewById(menuId));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SelectCityPoligonActivity picker = Robolectric.buildActivity(SelectCityPoligonActivity.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read as CommonData so the names come out in the order the list shows them.
            names.add(((CommonData) list.getAdapter().getItem(i)).getName());
        }
        // indexOf gives -1 for a name the list lacks, so callers must pass a name that is present.
        AppStart.clickRow(list, names.indexOf(name));
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return names;
    }

    @Test
    public void citiesAreSortedPoligonsBelongToTheCityAndTheChosenCityClearsOnASecondTap() {
        // This option switches to city mode; the poligon row stays disabled until a city is
        // chosen.
        AppStart.tap(main.findViewById(R.id.radioButton2));
        assertFalse(main.findViewById(R.id.poligonmenu).isEnabled());

        assertEquals(Arrays.asList("Badalona", "Cornellà de Llobregat", "Sant Boi de Llobregat"), pick(R.id.citymenu, "Sant Boi de Llobregat"));
        assertEquals("Sant Boi de Llobregat", AppStart.text(main, R.id.textView1));
        assertTrue(main.findViewById(R.id.poligonmenu).isEnabled());
        assertEquals(Arrays.asList("Can Calderon", "Les Salines"), pick(R.id.poligonmenu, "Les Salines"));
        assertEquals("Les Salines", AppStart.text(main, R.id.textView2));

        // Picking the city that is already chosen clears it, which also disables the poligon row
        // again.
        pick(R.id.citymenu, "Sant Boi de Llobregat");
        assertEquals("Select city", AppStart.text(main, R.id.textView1));
        assertFalse(main.findViewById(R.id.poligonmenu).isEnabled());
    }

    @Test
    public void aRecreatedPickerKeepsItsListAndClosesOnTheFirstBack() {
        AppStart.tap(main.findViewById(R.id.radioButton2));
        AppStart.tap(main.findViewById(R.id.citymenu));
        SelectCityPoligonActivity picker = Robolectric.buildActivity(SelectCityPoligonActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().recreate().get();
        AppStart.idle();
        assertEquals(3, ((ListView) picker.findViewById(android.R.id.list)).getAdapter().getCount());
        // The back helper pops the fragment back stack first. The picker has nothing there, so one
        // back finishes it.
        AppStart.back(picker);
        assertTrue(picker.isFinishing());
    }

    /** Opens the row's picker, turns it to the label and closes it again. */
    private void choose(int rowId, String label) {
        // The first tap opens the number picker inside the row's parent, and the last tap closes
        // it with the new value.
        AppStart.tap(main.findViewById(rowId));
        NumberPicker picker = (NumberPicker) ((android.view.ViewGroup) main.findViewById(rowId).getParent()).findViewById(R.id.numberPicker);
        // The index comes from the displayed labels, so a label missing from them would give -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        AppStart.tap(main.findViewById(rowId));
    }

    private static List<Integer> ids(List<MapCityData> offers) {
        List<Integer> ids = new ArrayList<>();
        for (MapCityData offer : offers) {
            ids.add(offer.getId());
        }
        // Sorting with natural order makes the comparison independent of the order the results
        // arrive in.
        ids.sort(null);
        return ids;
    }

    @Test
    public void pickedMaximumPriceAndMinimumSizeReachTheSearchAndLimitTheResults() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        choose(R.id.maxPriceInternal, "1,000,000 €");
        choose(R.id.minimumSizeInternal, "1,000 m²");
        assertEquals("1,000,000 €", AppStart.text(main, R.id.maxPriceText));

        AppStart.results(main);
        Map<String, String> sent = backend.lastSearch;
        // The label "1,000,000 €" goes out as the raw 1000000.
        assertEquals("1000000", sent.get("maxVenda"));
        // A minimum sale price of 0 is sent even though none was picked.
        assertEquals("0", sent.get("minVenda"));
        assertEquals("1000", sent.get("minSup"));
        assertEquals(Arrays.asList(101, 105, 108), ids(MapResultFragment.data));
    }

    @Test
    public void clearFiltersDropsThePickedValues() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        choose(R.id.maxPriceInternal, "100,000 €");
        AppStart.tap(main.findViewById(R.id.clearFiltersButton));
        // Clearing empties the shown value rather than resetting it to "No limit".
        assertEquals("", AppStart.text(main, R.id.maxPriceText));

        AppStart.results(main);
        // With the cap gone, no maxVenda is sent and the results widen.
        assertFalse(backend.lastSearch.containsKey("maxVenda"));
        assertEquals(Arrays.asList(101, 103, 104, 105, 108), ids(MapResultFragment.data));
    }

    @Test
    public void searchThatMatchesNothingSaysSo() {
        SearchFragmentMoreFilters step = AppStart.searchStep(main, R.id.buyCheckbox, R.id.floorCheckbox);
        // "+ 5000 m²" is the largest size option, chosen here to leave no match.
        choose(R.id.minimumSizeInternal, "+ 5000 m²");
        AppStart.tap(main.findViewById(R.id.searchButton));
        AppStart.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
        // The search stays on the same step 2 instance; no results screen replaces it.
        assertTrue(AppStart.content(main) == step);
    }

    /** A new search screen from the menu. */
    private void newSearch() {
        AppStart.tap(main.findViewById(R.id.imageView2));
        AppStart.clickRow((ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list), 0);
    }

    @Test
    public void stepTwoSummarisesAndSendsEachKindOfLocation() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        // Before a location mode is chosen, the city summary is absent from the layout and the
        // poligon summary is hidden.
        assertNull(main.findViewById(R.id.cityTextLayout));
        assertEquals(View.GONE, main.findViewById(R.id.poligonLayout).getVisibility());

        newSearch();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.341);
        here.setLongitude(2.041);
        // The fix is simulated before the around-me tap, so the screen already has a location when
        // the option is chosen.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppStart.tap(main.findViewById(R.id.radioButton1));
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        assertEquals("Around me", AppStart.text(main, R.id.locationText));
        assertEquals(View.GONE, main.findViewById(R.id.poligonLayout).getVisibility());
        AppStart.results(main);
        assertEquals("41.341", backend.lastSearch.get("latitud"));
        // A radius of 5 is sent although no distance was picked in this search.
        assertEquals("5", backend.lastSearch.get("radio"));
        assertEquals(Arrays.asList(101, 103, 104, 108), ids(MapResultFragment.data));

        newSearch();
        AppStart.tap(main.findViewById(R.id.radioButton2));
        pick(R.id.citymenu, "Badalona");
        pick(R.id.poligonmenu, "Sud");
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        assertEquals("Badalona", AppStart.text(main, R.id.locationText));
        assertEquals("Sud", AppStart.text(main, R.id.poligonText));
        AppStart.results(main);
        assertEquals("2", backend.lastSearch.get("municipioId"));
        // The ids sent are the ones for the chosen city and poligon, not their names.
        assertEquals("21", backend.lastSearch.get("poligonoId"));
        assertEquals(Arrays.asList(105), ids(MapResultFragment.data));

        newSearch();
        AppStart.tap(main.findViewById(R.id.radioButton2));
        pick(R.id.citymenu, "Sant Boi de Llobregat");
        pick(R.id.poligonmenu, "Les Salines");
        // Choosing a different city after a poligon drops that poligon, so no poligonoId is sent.
        pick(R.id.citymenu, "Badalona");
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.results(main);
        assertEquals("2", backend.lastSearch.get("municipioId"));
        assertFalse(backend.lastSearch.containsKey("poligonoId"));
    }

    @Test
    public void moreFiltersSendTheirChoicesWithDistanceOnlyAfterPortAndHeightOnlyForBuildings() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        AppStart.tap(main.findViewById(R.id.distanceInKilometersLayoutInternal));
        // The distance picker does not open while port is not ticked.
        assertNull(main.findViewById(R.id.distanceInKilometersLayout).findViewById(R.id.numberPicker));
        AppStart.tap(main.findViewById(R.id.office));
        AppStart.tap(main.findViewById(R.id.loadingDock));
        AppStart.tap(main.findViewById(R.id.port));
        AppStart.tap(main.findViewById(R.id.airport));
        // The second tap unticks airport, leaving port as the only ticked destination. distancia_a
        // comes out as 1.
        AppStart.tap(main.findViewById(R.id.airport));
        choose(R.id.distanceInKilometersLayoutInternal, "25 Km");
        choose(R.id.minimumHeightLayoutInternal, "8 m");
        choose(R.id.maxPowerContractLayoutInternal, "+ 500 KW");

        AppStart.results(main);
        Map<String, String> sent = backend.lastSearch;
        assertEquals("true", sent.get("oficines"));
        assertEquals("true", sent.get("mollcarga"));
        assertEquals("1", sent.get("distancia_a"));
        assertEquals("25", sent.get("valor_distancia"));
        assertEquals("8", sent.get("altura"));
        // The "+ 500 KW" label is sent as 500, as the parser rules require.
        assertEquals("500", sent.get("potencia"));
        assertEquals(Arrays.asList(101, 105), ids(MapResultFragment.data));

        newSearch();
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.floorCheckbox);
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        AppStart.tap(main.findViewById(R.id.minimumHeightLayoutInternal));
        // For a floor search the height row opens no picker.
        assertNull(main.findViewById(R.id.minimumHeightLayout).findViewById(R.id.numberPicker));
    }

    @Test
    public void clearFiltersClosesThePanelAndItsPickersAndUnticksPortAndAirport() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        AppStart.tap(main.findViewById(R.id.port));
        AppStart.tap(main.findViewById(R.id.minimumHeightLayoutInternal));
        AppStart.tap(main.findViewById(R.id.clearFiltersButton));

        // Clearing closed the panel, so this tap opens it again rather than closing it.
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        choose(R.id.minimumHeightLayoutInternal, "8 m");
        AppStart.tap(main.findViewById(R.id.port));
        // Port is ticked and unticked again, so the distance row goes back to disabled.
        AppStart.tap(main.findViewById(R.id.port));
        assertFalse(main.findViewById(R.id.distanceInKilometersLayoutInternal).isEnabled());
        AppStart.results(main);
        // The height picked after clearing still reaches the search.
        assertEquals("8", backend.lastSearch.get("altura"));
    }

    @Test
    public void theOpenPanelAndPickerCloseAndOpenAgainAfterARotation() {
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        AppStart.tap(main.findViewById(R.id.maxPriceInternal));
        // mainController is the controller AppStart.main kept, so recreate() rebuilds this same
        // MainActivity as a rotation does.
        main = AppStart.mainController.recreate().get();
        AppStart.idle();

        // The first tap on each row closes what was open before the rotation.
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        // The second tap on the panel row reopens it.
        AppStart.tap(main.findViewById(R.id.moreFiltersInternal));
        // This is the price row's first tap after the rotation, which closes its old picker;
        // choose then opens it anew.
        AppStart.tap(main.findViewById(R.id.maxPriceInternal));
        choose(R.id.maxPriceInternal, "1,000,000 \u20AC");
        AppStart.tap(main.findViewById(R.id.office));
        AppStart.results(main);
        assertEquals("1000000", backend.lastSearch.get("maxVenda"));
        assertEquals("true", backend.lastSearch.get("oficines"));
    }
}
