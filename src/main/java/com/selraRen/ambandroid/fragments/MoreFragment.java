/*
 * Inflates the More screen and fills its version line with the installed package's versionName,
 * passed through a formatted string resource. If the package lookup fails, the line keeps whatever
 * text the layout gives it.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selraRen.ambandroid.R;

/**
 * The menu's third entry: the app's name and its version.
 */
public class MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.more_layout, container, false);
		TextView versionText = (TextView) layout.findViewById(R.id.versionText);
		try {
			// A flags value of 0 asks for no extra package details; only versionName is read here.
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// The version string resource takes the name as its format argument; the tests expect
			// it to read "Version 1.0".
			versionText.setText(getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return layout;
	}
}
