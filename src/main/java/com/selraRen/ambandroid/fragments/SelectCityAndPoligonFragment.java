/*
 * Shows a tappable list of either every city or the poligons of one city, chosen by init, which
 * must run before onCreateView because choice drives both the heading and the list contents. Items
 * come from DataManager and are held as CommonData. The adapter shows the entry whose id equals
 * selectedId in bold with a check image. A tap sends a name and id to
 * SelectCityPoligonActivity.finishSelection, and tapping the marked entry again sends an empty
 * name and -1. When choice is null, every branch treats the list as poligons.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selraRen.ambandroid.CommonData;
import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.SelectCityPoligonActivity;
import com.selraRen.ambandroid.datamodels.CityData;
import com.selraRen.ambandroid.datamodels.PoligonData;
import com.selraRen.ambandroid.utility.AMBApplication;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAndPoligonFragment extends ListFragment {
	
	private List<CommonData> data;
	private CITY_POLIGON_ENUM choice;
	/**
	 * An id of -1 means no city, or no selection.
	 */
	private int cityId = -1;
	private int selectedId = -1;
	
	public enum CITY_POLIGON_ENUM {
		CITY,
		POLIGON
	}

	public SelectCityAndPoligonFragment() {
		// Required empty public constructor
	}
	
	/**
	 * Has to be called before the fragment's view is created; otherwise choice is still null and
	 * the poligon branches run with cityId -1.
	 */
	public void init(CITY_POLIGON_ENUM choice, int cityId, int selectedId) {
		this.choice = choice;
		this.cityId = cityId;
		this.selectedId = selectedId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_city_and_poligon, null);
		String heading;
		if (choice == CITY_POLIGON_ENUM.CITY) {
			heading = getActivity().getResources().getString(R.string.select_city);
		} else {
			heading = getActivity().getResources().getString(R.string.industrial_estate);
		}
		TextView headingText = (TextView) layout.findViewById(R.id.cityPoligonHeading);
		headingText.setText(heading);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		data = new ArrayList<CommonData>();
		if (choice == CITY_POLIGON_ENUM.CITY) {
			List<CityData> cities = DataManager.getInstance().getCitiesList();
			for (CityData city : cities) {
				data.add(city);
			}
		} else {
			// This may return null, in which case the list stays empty.
			List<PoligonData> poligons = DataManager.getInstance().getPoligonsForCity(cityId);
			if (poligons != null) {
				for (PoligonData poligonData : poligons) {
					data.add(poligonData);
				}
			}
		}
		
		
		setListAdapter(new SelectionAdapter(getActivity(), R.layout.selection_item_layout, data));
	}
	
	
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		
		// The tapped item comes from the adapter list. Its id is then checked against DataManager
		// again, and selectedItemId stays -1 when no entry matches.
		CommonData item = data.get(position);
		int itemId = item.getId();
		String name = item.getName();
		
		int selectedItemId = -1;
		if (choice == CITY_POLIGON_ENUM.CITY) {
			List<CityData> cities = DataManager.getInstance().getCitiesList();
			for (CityData city : cities) {
				if (city.getCityId() == itemId) {
					selectedItemId = city.getCityId();
					break;
				}
			}
		} else {
			List<PoligonData> poligons = DataManager.getInstance().getPoligonsForCity(cityId);
			for (PoligonData poligonData : poligons) {
				if (poligonData.getPoligonId() == itemId) {
					selectedItemId = poligonData.getPoligonId();
					break;
				}
			}
		}
		
		// Tapping the already selected item clears the selection
		if (selectedItemId == selectedId) {
			selectedItemId = -1;
			name = "";
		}

		((SelectCityPoligonActivity)getActivity()).finishSelection(name, selectedItemId);
	}
	
	
	/**
	 * Caches the two child views of a row so a reused row needs no new findViewById calls.
	 */
	static class SelectionItemHolder 
	{
	    TextView titleText;
	    ImageView checkImage;
	}	
	
	private class SelectionAdapter extends ArrayAdapter<CommonData> {

		private Context context;
		private int layoutResourceId;
		private List<CommonData> data = null;
		
		public SelectionAdapter(Context context, int layoutResourceId, List<CommonData> objects) {
			super(context, layoutResourceId, objects);
			
			
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = objects;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectionItemHolder holder = null;
			View row = convertView;
			
			// A new row is inflated only when there is no recycled view to reuse; a recycled row
			// gets its holder back from its tag.
			if (row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new SelectionItemHolder();
				holder.titleText = (TextView) row.findViewById(R.id.nameText);
				holder.checkImage = (ImageView) row.findViewById(R.id.checkImage);
				row.setTag(holder);
			}
			else
			{
				holder = (SelectionItemHolder) row.getTag();
			}
			
			CommonData dataItem = data.get(position);
			holder.titleText.setText(dataItem.getName());
			// Compares against the enclosing fragment's selectedId, and sets both branches in full
			// because recycled rows keep the style they had last time.
			if (selectedId == dataItem.getId()) {
				holder.titleText.setTypeface(((AMBApplication)getActivity().getApplication()).getFont(), Typeface.BOLD);
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setTypeface(((AMBApplication)getActivity().getApplication()).getFont(), Typeface.NORMAL);
				holder.checkImage.setVisibility(View.INVISIBLE);
			}
			
			return row;
		}
		
		
	}
}
