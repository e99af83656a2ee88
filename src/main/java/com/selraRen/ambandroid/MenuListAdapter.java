package com.selraRen.ambandroid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selraRen.ambandroid.fragments.MenuFragment;

/**
 * Menu rows: each shows its title, and its "on" icon when its position is the current menu
 * section (0 Search, 1 Favourites, 2 More), else its "off" icon.
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem> {

	private final int layoutResourceId;

	public MenuListAdapter(Context context, int layoutResourceId, MenuItem[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context must be an Activity: any other context passed to the constructor fails
			// with ClassCastException on the first row. A recycled row is reused and only its text
			// and icon are reset.
			row = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		MenuItem item = getItem(position);
		((TextView) row.findViewById(R.id.menuText)).setText(item.title);
		// The list position is compared with the ordinal of MenuFragment.currentMenu, so the data
		// array and that enum must keep the same order, or the wrong row lights up.
		boolean current = MenuFragment.currentMenu.ordinal() == position;
		((ImageView) row.findViewById(R.id.menuIcon)).setImageResource(current ? item.iconOn : item.iconOff);
		return row;
	}
}
