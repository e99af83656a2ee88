/*
 * Opens an offer's details from the results list and checks the text fields, the tab host,
 * stepping to neighbouring results with the right and left buttons, the favourite toggle and the
 * website button. Each test gets a new MainActivity from setUp against a fresh backend.
 * openDetails picks a row by its position in the sorted list, so which offer opens depends on the
 * checkboxes and the order noted above each call. Details arrive after the click, so the tests
 * wait on the title before reading any field.
 */
package com.selraRen.ambandroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.selraRen.ambandroid.AppStart;
import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.WithBackend;
import com.selraRen.ambandroid.activities.MainActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An offer's details, moving through the results, favourite and website buttons. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends WithBackend {
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppStart.main();
    }

    /** Searches, then opens the details of the list row at the position through its details icon. */
    private void openDetails(int position, int... checkBoxes) {
        AppStart.searchStep(main, checkBoxes);
        AppStart.results(main);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // The row view is built from the adapter with no recycled view, so any position can be
        // used whether or not the ListView has laid it out; the click goes to that row's details
        // icon.
        AppStart.click(list.getAdapter().getView(position, null, list).findViewById(R.id.detailsImageView));
    }

    private void waitForTitle(String title) {
        AppStart.waitFor(() -> AppStart.text(main, R.id.cityTitle).equals(title));
    }

    private int favouriteIcon() {
        // Robolectric's shadow records the resource id a drawable was created from, which tells
        // favorito_on apart from favorito_off.
        return shadowOf(((ImageView) main.findViewById(R.id.favouriteButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheOfferAndItsButtonsWork() {
        // Sorted by sale price: 106, 103, 101, 108, 105, then 104 with no price.
        openDetails(5, R.id.buyCheckbox, R.id.realstateCheckbox, R.id.floorCheckbox);
        waitForTitle("Nau Salines Vella");
        assertEquals("Venda", AppStart.text(main, R.id.vendaTextView));
        assertEquals("Sant Boi de Llobregat", AppStart.text(main, R.id.cityTownTextView));
        assertEquals("Les Salines", AppStart.text(main, R.id.industrialStateTextView));
        // Offer 104 comes last in the sale-price order because it has no sale price, so this field
        // reads Not available.
        assertEquals("Not available", AppStart.text(main, R.id.salesPriceTextView));
        assertEquals("12/03/2015", AppStart.text(main, R.id.lastPublishedTextView));
        assertEquals("Not available", AppStart.text(main, R.id.lastUpdatedTextView));
        assertEquals("EDAR Sant Feliu", AppStart.text(main, R.id.dependEDARText));
        assertEquals("Mitja pressio", AppStart.text(main, R.id.networkPresenceTextView));
        // The average price text is matched exactly, including the two spaces before the euro
        // sign.
        assertEquals("850.5  \u20AC/ m\u00B2", AppStart.text(main, R.id.avgSalePriceTextView));
        TabHost tabs = (TabHost) main.findViewById(R.id.mapDetailsTabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabWidget().getTabCount());

        // Right wraps to 106, which has no details, and goes on to 103; a pause keeps the tabs.
        AppStart.mainController.pause().resume();
        AppStart.tap(main.findViewById(R.id.rightButton));
        waitForTitle("Nau Salines Centre");
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // 103's sale price is grouped with a comma and followed by the euro sign.
        assertEquals("300,000 \u20AC", AppStart.text(main, R.id.salesPriceTextView));

        assertEquals(R.drawable.favorito_off, favouriteIcon());
        AppStart.tap(main.findViewById(R.id.favouriteButton));
        assertEquals(R.drawable.favorito_on, favouriteIcon());
        // In the sale-price order 106, 103, ..., index 1 of MapResultFragment.data is 103, the
        // offer now shown. Its md5 is the favourite key: present after the first tap, gone after
        // the second.
        assertNotNull(DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap(MapResultFragment.data.get(1).getMd5()));
        AppStart.tap(main.findViewById(R.id.favouriteButton));
        assertEquals(R.drawable.favorito_off, favouriteIcon());
        assertNull(DataManager.getInstance().getMapCityDataForKeyFromFavouriteMap(MapResultFragment.data.get(1).getMd5()));

        AppStart.tap(main.findViewById(R.id.estateAgentWebsiteButton));
        // getNextStartedActivity gives the intent the activity last asked to start, here a view
        // intent for the offer's url.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://agent.example/offers/103", browser.getDataString());

        // With the server stopped, the details request for the offer on the left gets no answer,
        // and a Server error toast is expected.
        backend.stop();
        AppStart.tap(main.findViewById(R.id.leftButton));
        AppStart.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsWithoutAnyDetailsAreAskedForOnceEach() {
        // Buy and Plot find 106 alone, which has no details.
        openDetails(0, R.id.buyCheckbox, R.id.floorCheckbox);
        // Backend returns an empty features array for an offer marked sinDetalle; once the loading
        // dialog closes, exactly one DetalleOferta request must have been made, with no retry.
        AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Collections.frequency(backend.requests, "DetalleOferta"));
    }

    @Test
    public void offerWithoutPoligonServicesOrFiguresHidesThoseBlocks() {
        // Sorted by rent: 103, 102, 107, 108.
        openDetails(2, R.id.rentCheckbox, R.id.realstateCheckbox, R.id.floorCheckbox);
        // Position 2 in the rent order is 107. Backend sends empty strings for any municipio,
        // poligono or serviciosPoligono record that data.json lacks for an offer, and this test
        // expects each of those blocks to be GONE for 107.
        waitForTitle("Nau Almeda");
        assertEquals(View.GONE, main.findViewById(R.id.mapDetailsTabs).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cityTownTechnicalDetailsTableView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.industrialEstateTechnicalDetailsTableLayout).getVisibility());
    }
}
