/*
 * Inflates the top bar layout into this view, sends clicks on its menu area to the hosting
 * activity's menu, and keeps the logo and heading views so callers can show, hide or retitle them.
 * Every constructor runs the same inflation, so both fields are set before any public method is
 * called.
 */
package com.selraRen.ambandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;

public class TopBarLayout extends RelativeLayout {
	private ImageView ambLogo;
	private TextView headerText;
	public TopBarLayout(Context context) {
		super(context);
		inflateView(context);
	}
	
	public TopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}
	
	public TopBarLayout(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		inflateView(context);
	}
	
	private void inflateView(final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A missing inflater stops construction at once.
		if (layoutInflater == null)
			throw new AssertionError("LayoutInflater not found.");
		layoutInflater.inflate(R.layout.topbar, this);
		
		RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.imageView2);
		// The view must be built with a MainActivity context, or this cast fails on click.
		menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showMenu();
            }
        });
		
		ambLogo = (ImageView) findViewById(R.id.ambLogo);
		
		headerText = (TextView) findViewById(R.id.heading);
	}
	
	/**
	 * GONE frees the logo's space in the layout, unlike INVISIBLE.
	 */
	public void hideAMBLogo() {
		ambLogo.setVisibility(View.GONE);
	}
	
	public void showAMBLogo() {
		ambLogo.setVisibility(View.VISIBLE);
	}
	
	public void hideHeaderText() {
		headerText.setVisibility(View.GONE);
	}
	
	public void showHeaderText() {
		headerText.setVisibility(View.VISIBLE);
	}
	
	public void setHeaderText(String newText) {
		headerText.setText(newText);
	}
	
}
