/*
 * Stars an offer in the results and checks that it is written to favourite.json under its md5. It
 * then starts the app again, finds the offer in the favourites list, opens its details and unstars
 * it there. A second test checks that going back from a favourite's details, and back once more,
 * returns to the results with their count unchanged.
 */
package com.selraRen.ambandroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selraRen.ambandroid.AppStart;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.WithBackend;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites saved from the results, listed after a new start, opened and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends WithBackend {

    private static JSONObject favouriteFile() throws Exception {
        // favourite.json is an object keyed by each saved offer's md5, so has(md5) tells whether
        // the offer is stored.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favourite.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    private static ListView favourites(MainActivity main) {
        // Tapping imageView2 opens the menu. Row 1 of its list is taken to be the favourites
        // entry, and the FavouriteFragment it shows owns the list returned.
        AppStart.tap(main.findViewById(R.id.imageView2));
        AppStart.clickRow((ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list), 1);
        return ((FavouriteFragment) AppStart.content(main)).getListView();
    }

    @Test
    public void starredOfferIsSavedListedAfterANewStartOpenedAndRemoved() throws Exception {
        MainActivity main = AppStart.main();
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.results(main);
        ListView results = (ListView) main.findViewById(R.id.listView1);
        MapCityData offer = (MapCityData) results.getAdapter().getItem(0);
        AppStart.click(results.getAdapter().getView(0, null, results).findViewById(R.id.favImageView));
        // The favourite is expected on disk at once, before any restart.
        assertTrue(favouriteFile().has(offer.getMd5()));

        // After AppStart.newProcess, the favourites listed next are expected to come from the
        // stored file.
        AppStart.newProcess();
        main = AppStart.main();
        ListView list = favourites(main);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
        assertEquals(offer.getTitulo(), title.getText().toString());

        AppStart.clickRow(list, 0);
        assertTrue(AppStart.content(main) instanceof MapDetailsFragment);
        // main is reassigned above, so the lambdas below can't capture it; this effectively final
        // copy can be captured.
        MainActivity shown = main;
        AppStart.waitFor(() -> offer.getTitulo().equals(AppStart.text(shown, R.id.cityTitle)));

        AppStart.back(main);
        AppStart.waitFor(() -> AppStart.content(shown) instanceof FavouriteFragment);
        list = ((FavouriteFragment) AppStart.content(main)).getListView();
        // Unstarring from the favourites list must remove the row at once and the md5 key from the
        // file.
        AppStart.click(list.getAdapter().getView(0, null, list).findViewById(R.id.favImageView));
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(favouriteFile().has(offer.getMd5()));
    }

    @Test
    public void resultsReachedBackThroughAFavouritesDetailsStillShowTheResults() {
        MainActivity main = AppStart.main();
        AppStart.searchStep(main, R.id.buyCheckbox, R.id.realstateCheckbox);
        AppStart.results(main);
        ListView results = (ListView) main.findViewById(R.id.listView1);
        AppStart.click(results.getAdapter().getView(1, null, results).findViewById(R.id.favImageView));

        AppStart.clickRow(favourites(main), 0);
        // The first back leaves the details for the favourites; the second is expected to reach
        // the results again.
        AppStart.back(main);
        AppStart.back(main);
        assertTrue(AppStart.content(main) instanceof MapResultFragment);
        // Five offers match buy and real estate, and both the count text and the list must still
        // show all of them.
        assertEquals("5", AppStart.text(main, R.id.resultDataText));
        assertEquals(5, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
