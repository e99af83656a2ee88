/*
 * Runs the app's start-up against a fresh Backend and checks three things: the exact list of
 * request names the backend recorded, the JSON files the app left in its files directory, and what
 * DataManager then reports. getlastts serves MD5 hashes of the data, so a second start with
 * unchanged data should skip all three data sets, and a changed one should be fetched again.
 * backend.requests is cleared before each later start, so only that start's requests are compared.
 */
package com.selraRen.ambandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.selraRen.ambandroid.activities.SplashScreenActivity;
import com.selraRen.ambandroid.datamodels.CityData;
import com.selraRen.ambandroid.datamodels.PoligonData;
import com.selraRen.ambandroid.datamodels.ServicesData;
import com.selraRen.ambandroid.utility.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash screen's sync with the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartUpSyncTest extends WithBackend {

    /**
     * Reads a file the app stored in the application's files directory and parses it as UTF-8
     * JSON; Files.readAllBytes throws if the app never wrote it, which fails the test.
     */
    private static JSONObject file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void firstStartFetchesEveryDataSetStoresThemAndOpensMain() throws Exception {
        AppStart.main();
        // The order is checked as well: the timestamp check comes first, getrangos last.
        assertEquals(Arrays.asList("getlastts", "getmunicipis", "getpoligons", "GetJSONServicios", "getrangos"), backend.requests);
        // 3, 4 and 7 are the feature counts Backend serves from municipios.json, poligons.json and
        // data.json's services, so each stored file must hold the whole answer.
        assertEquals(3, file("city.json").getJSONArray("features").length());
        assertEquals(4, file("poligon.json").getJSONArray("features").length());
        assertEquals(7, file("services.json").getJSONArray("features").length());
        assertEquals(3, DataManager.getInstance().getCitiesList().size());
    }

    @Test
    public void secondStartWithTheSameTimestampsReadsTheFiles() throws Exception {
        AppStart.main();
        backend.requests.clear();
        // Each model is re-parsed from an empty object, so the lists checked below have to be
        // filled again by the second start.
        CityData.parseData(new JSONObject());
        PoligonData.parseData(new JSONObject());
        ServicesData.parseData(new JSONObject());

        AppStart.main();
        // None of the three hashes changed, so no data set is requested, but getrangos still is.
        assertEquals(Arrays.asList("getlastts", "getrangos"), backend.requests);
        assertEquals(3, DataManager.getInstance().getCitiesList().size());
        assertEquals(4, DataManager.getInstance().getPoligonsList().size());
        assertEquals(1, DataManager.getInstance().getServiceList(Constants.SERVICES.TAXI).size());
    }

    @Test
    public void changedCitiesStillLeaveTheServicesLoaded() throws Exception {
        AppStart.main();
        // Renaming the first city changes cities.toString() and so MunicipiosTS; the poligon and
        // service hashes stay the same.
        backend.cities.getJSONArray("features").getJSONObject(0).getJSONObject("properties").put("name", "Sant Boi");
        backend.requests.clear();
        // Only the services are emptied, so the non-null check below needs them loaded again even
        // though their timestamp is unchanged.
        ServicesData.parseData(new JSONObject());

        AppStart.main();
        assertEquals(Arrays.asList("getlastts", "getmunicipis", "getrangos"), backend.requests);
        assertEquals("Sant Boi", DataManager.getInstance().getCityNameForId(1));
        assertNotNull(DataManager.getInstance().getServiceList(Constants.SERVICES.TAXI));
    }

    @Test
    public void aDataSetWhoseFetchFailedIsFetchedAgainAtTheNextStart() throws Exception {
        backend.failing.add("getpoligons");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // ProgressDialog extends AlertDialog, so the latest alert can still be the progress
        // dialog; this waits for the error prompt instead.
        AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        backend.failing.clear();
        backend.requests.clear();

        // After the failed poligon fetch, every data set is expected again, not only the poligons.
        AppStart.newProcess();
        AppStart.main();
        assertEquals(Arrays.asList("getlastts", "getmunicipis", "getpoligons", "GetJSONServicios", "getrangos"), backend.requests);
        assertEquals(4, file("poligon.json").getJSONArray("features").length());
    }

    @Test
    public void failedRequestShowsTheNoConnectionPromptWhoseButtonCloses() {
        backend.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppStart.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        AppStart.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(splash.isFinishing());
    }
}
