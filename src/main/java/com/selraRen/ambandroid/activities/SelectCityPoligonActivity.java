/*
 * Hosts one SelectCityAndPoligonFragment, which picks either a city or a polygon as the isCity
 * extra says, and returns the choice to its caller. onCreate reads the extras, sets up the
 * fragment and puts it on the back stack. Popping that entry finishes the activity, while
 * finishSelection sends back the picked name and id with RESULT_OK.
 */
package com.selraRen.ambandroid.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.fragments.SelectCityAndPoligonFragment;

public class SelectCityPoligonActivity extends Activity {

    /**
     * Set from the extras in onCreate and read again by finishSelection to pick the result keys.
     */
    boolean isCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        SelectCityAndPoligonFragment fragment;

        // The launching intent must carry extras, since getExtras is used without a check; missing
        // ids default to -1.
        isCity = getIntent().getExtras().getBoolean("isCity", false);
        int cityId = getIntent().getExtras().getInt("cityId", -1);
        int selectedCityId = getIntent().getExtras().getInt("selectedcityid", -1);
        // A recreated activity gets back its earlier fragment, without what init gave it; it is
        // popped, so the new fragment below stands alone on the back stack.
        if (savedInstanceState != null) {
            getFragmentManager().popBackStackImmediate();
        }
        if (isCity) {
            fragment = new SelectCityAndPoligonFragment();
            fragment.init(SelectCityAndPoligonFragment.CITY_POLIGON_ENUM.CITY, cityId, selectedCityId);
            switchContent(fragment);
        }
        else {
            // In polygon mode the fragment gets the previously selected polygon instead of the
            // selected city, with cityId still passed along.
            int selectedPoligonId = getIntent().getExtras().getInt("selectedpoligonid", -1);
            fragment = new SelectCityAndPoligonFragment();
            fragment.init(SelectCityAndPoligonFragment.CITY_POLIGON_ENUM.POLIGON, cityId, selectedPoligonId);
            switchContent(fragment);
        }

        FragmentManager fm = getFragmentManager();
        // Close the activity once the last fragment has been popped
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

    }

    /**
     * Each fragment is added to the back stack, which the listener in onCreate relies on to finish
     * the activity once the stack empties.
     */
    public void switchContent(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Writes the result into the launching intent itself, under city or polygon keys as isCity
     * says, and returns that intent with RESULT_OK.
     */
    public void finishSelection(String name, int id) {
        if (isCity) {
            getIntent().putExtra("cityData", name);
            getIntent().putExtra("cityId", id);
        }
        else {
            getIntent().putExtra("poligonData", name);
            getIntent().putExtra("poligonId", id);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
