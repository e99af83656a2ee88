/*
 * Side menu with three entries. A tap replaces the main content through
 * MainActivity.switchContent, records the chosen screen in the static currentMenu and refreshes
 * the adapter so the rows redraw.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selraRen.ambandroid.MenuItem;
import com.selraRen.ambandroid.MenuListAdapter;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;

public class MenuFragment extends ListFragment {

	private MenuListAdapter menuAdapter;
	/**
	 * Static, so it can be read without a reference to this fragment; it is reset to Search each
	 * time the activity is created.
	 */
	public static MainActivity.FRAGMENTS currentMenu; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reuses the shared list layout and hides its imageView3.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list, null);
		ImageView image = (ImageView) layout.findViewById(R.id.imageView3);
		image.setVisibility(View.GONE);
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The array order must match the switch positions in onListItemClick: search, favourites,
		// more.
		MenuItem[] itemData = new MenuItem[] {
				new MenuItem(R.drawable.toolbar_cerca_on, R.drawable.toolbar_cerca_off, getString(R.string.search)),
				new MenuItem(R.drawable.fav_on ,R.drawable.fav_off, getString(R.string.favourite)), 
				new MenuItem(R.drawable.more_on,R.drawable.more_off , getString(R.string.more))
        };
        currentMenu = MainActivity.FRAGMENTS.Search;
        menuAdapter = new MenuListAdapter(getActivity(), R.layout.menu_item, itemData);
        setListAdapter(menuAdapter);
        
        
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		// update the main content by replacing fragments
		 Fragment newContent = null;
		 
		switch (position) {
		case 0:
			newContent = new SearchFragment();
			currentMenu = MainActivity.FRAGMENTS.Search;
			break;
		case 1:
			newContent = new FavouriteFragment();
			currentMenu = MainActivity.FRAGMENTS.Favourites;
			break;
		case 2:
			newContent = new MoreFragment();
			currentMenu = MainActivity.FRAGMENTS.More;
			break;
		default:
			break;
		}
		// Only positions 0 to 2 switch content, and the adapter is notified after currentMenu
		// changes.
		if (newContent != null){
			((MainActivity) getActivity()).switchContent(newContent, currentMenu);
			menuAdapter.notifyDataSetChanged();
		}
		

	}

}
