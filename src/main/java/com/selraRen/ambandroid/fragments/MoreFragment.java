package com.selraRen.ambandroid.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.utility.AMBApplication;

/**
 * The menu's third entry: the app's name and its version.
 */
public class MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.more_layout, container, false);
		TextView versionText = (TextView) layout.findViewById(R.id.versionText);
		versionText.setText(getString(R.string.version, String.valueOf(AMBApplication.versionName)));
		return layout;
	}
}
