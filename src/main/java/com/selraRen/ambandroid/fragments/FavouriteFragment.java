/*
 * Lists the favourites kept by DataManager and opens a details screen for the tapped entry.
 * onActivityCreated loads the list into a field and builds the adapter from it, and
 * onListItemClick reads that same list by position before asking MainActivity to switch to the
 * details fragment.
 */
package com.selraRen.ambandroid.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.FavouriteListAdapter;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;

import java.util.List;

public class FavouriteFragment extends ListFragment {

	private List<MapCityData> favouritesData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
		 return inflater.inflate(R.layout.favourite_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept in a field because onListItemClick needs the same list the adapter shows.
		favouritesData = DataManager.getInstance().getFavouritesList();
		FavouriteListAdapter favAdapter = new FavouriteListAdapter(getActivity(), R.layout.map_detail_item, favouritesData, true);
		setListAdapter(favAdapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// position indexes favouritesData, which matches the adapter's rows since both use this list.
		MapCityData d = favouritesData.get(position);
		
		MapDetailsFragment fragment = new MapDetailsFragment();
		// The details screen moves through MapResultFragment.data, so it gets this list.
		MapResultFragment.data = favouritesData;
		// The fragment gets the tapped entry before it is shown, so it has its data when
		// switchContent displays it.
		fragment.init(d);
		
		((MainActivity)getActivity()).switchContent(fragment, MainActivity.FRAGMENTS.MapDetails);
	}

}
