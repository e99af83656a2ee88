package com.selraRen.ambandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;

/**
 * Button whose typeface comes from the application's shared font rather than from XML attributes.
 */
public class CustomButtons extends Button {

	/**
	 * This constructor never applies the custom font, so buttons built in code keep the default
	 * typeface.
	 */
	public CustomButtons(Context context) { // Simply call parents.
		super(context);
	}

	public CustomButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}
	
	/**
	 * Here we apply the custom font.
	 */
	private void setCustomFont(final Context ctx, final AttributeSet attrs) {
		final String customFont = "RobotoRegular.ttf"; // Set the name of your font in assets;
		setCustomFont(ctx, customFont);
	}

	/**
	 * The asset argument is ignored; the font always comes from AMBApplication.getFont(). Returns
	 * false if the application context is not an AMBApplication or the lookup throws.
	 */
	public boolean setCustomFont(final Context ctx, final String asset) {
		final Typeface tf;               
		try {
		    tf = ((AMBApplication) ctx.getApplicationContext()).getFont(); // This is where the singleton is called
		} catch (Exception e) {
			AMBDebug.log("Could not get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}
    
}
