/*
 * Checks the main screen of a freshly started app. setUp runs the splash sync and opens
 * MainActivity, menu() reveals the menu list, and each test clicks a row. It then reads which
 * fragment holds the content frame, the heading, and the icon each row would draw.
 */
package com.selraRen.ambandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.fragments.FavouriteFragment;
import com.selraRen.ambandroid.fragments.MoreFragment;
import com.selraRen.ambandroid.fragments.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top bar, the menu and its three entries. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithBackend {
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppStart.main();
    }

    /**
     * The menu button toggles the menu, so this helper only works while the menu is hidden. It
     * relies on each row click hiding the menu again.
     */
    private ListView menu() {
        AppStart.tap(main.findViewById(R.id.imageView2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
        return (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
    }

    private static int icon(ListView menu, int position) {
        // A fresh row built without a recycled view shows the icon for whatever section is current
        // at the moment of the call, so one ListView reference can be checked before and after a
        // switch.
        View row = menu.getAdapter().getView(position, null, menu);
        // Robolectric's shadow records which resource id built the drawable, so it can be compared
        // with the R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.menuIcon)).getDrawable()).getCreatedFromResId();
    }

    private String heading() {
        return AppStart.text(main, R.id.heading);
    }

    @Test
    public void menuButtonOpensTheMenuAndEachEntrySwitchesTheContent() {
        assertTrue(AppStart.content(main) instanceof SearchFragment);
        assertEquals("Search", heading());
        assertEquals(View.GONE, main.findViewById(R.id.menu_frame).getVisibility());

        ListView menu = menu();
        assertEquals(R.drawable.toolbar_cerca_on, icon(menu, 0));
        AppStart.clickRow(menu, 1);
        assertTrue(AppStart.content(main) instanceof FavouriteFragment);
        assertEquals("Favourites", heading());
        assertEquals(View.GONE, main.findViewById(R.id.menu_frame).getVisibility());
        assertEquals(R.drawable.fav_on, icon(menu, 1));
        assertEquals(R.drawable.toolbar_cerca_off, icon(menu, 0));

        // The previous row click hid the menu, so it has to be opened again before the next row
        // can be clicked.
        AppStart.clickRow(menu(), 0);
        assertTrue(AppStart.content(main) instanceof SearchFragment);
        assertEquals(R.drawable.toolbar_cerca_on, icon(menu, 0));
        assertEquals(R.drawable.fav_off, icon(menu, 1));
    }

    @Test
    public void moreOpensItsScreen() {
        ListView menu = menu();
        AppStart.clickRow(menu, 2);
        assertTrue(AppStart.content(main) instanceof MoreFragment);
        assertEquals("More", heading());
        assertEquals(R.drawable.more_on, icon(menu, 2));
        // visibleTexts gathers only views that are shown, so these texts must actually be on
        // screen, not merely inflated.
        assertTrue(AppStart.visibleTexts(main).contains("AMB Industrial Land"));
        assertTrue(AppStart.visibleTexts(main).contains("Version 1.0"));
    }
}
