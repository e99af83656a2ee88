package com.selraRen.ambandroid.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.fragments.MenuFragment;
import com.selraRen.ambandroid.fragments.SearchFragment;
import com.selraRen.ambandroid.views.TopBarLayout;

/**
 * Main screen: the top bar, the content frame and the menu over it. The menu starts hidden and
 * the first content is the search screen, which is not on the back stack.
 */
public class MainActivity extends Activity {

	public enum FRAGMENTS {
		Search,
		Favourites,
		More,
		SearchMoreFilters,
		MapResult,
		MapDetails
	}

	private TopBarLayout topBar;
	private View menuFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		topBar = (TopBarLayout) findViewById(R.id.topBar);
		menuFrame = findViewById(R.id.menu_frame);
		// On a recreation the fragment manager restores both fragments itself, and replacing them
		// again would throw away their restored state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.content_frame, new SearchFragment())
					.commit();
		}
		topBar.setHeaderText(getString(R.string.search));
	}

	public void switchContent(Fragment fragment, FRAGMENTS type) {
		switchContent(fragment, type, null);
	}

	/**
	 * Replaces the content, on the back stack under the given name, hides the menu and shows the
	 * title of the menu section that the type belongs to.
	 */
	public void switchContent(Fragment fragment, FRAGMENTS type, String backStackName) {
		// The commit is asynchronous, so the new content is not in place when this returns. A null
		// name is allowed and leaves the entry unnamed.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(backStackName).commit();
		menuFrame.setVisibility(View.GONE);
		int title;
		// Only Favourites and More change the title; every other type, null included, shows the
		// search title.
		if (type == FRAGMENTS.Favourites) {
			title = R.string.favourite;
		} else if (type == FRAGMENTS.More) {
			title = R.string.more;
		} else {
			title = R.string.search;
		}
		topBar.setHeaderText(getString(title));
	}

	public void showMenu() {
		// Each call flips the menu, so a second call hides it again. INVISIBLE counts as hidden
		// and becomes VISIBLE.
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
