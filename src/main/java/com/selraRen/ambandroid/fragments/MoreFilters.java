/*
 * A LinearLayout with only the single-context constructor and nothing added.
 */
package com.selraRen.ambandroid.fragments;

import android.content.Context;
import android.widget.LinearLayout;

public class MoreFilters extends LinearLayout {

	public MoreFilters(Context context) {
		super(context);
	}

}
