/*
 * Swaps null-like strings for the localized not-available text, and formats numbers with the
 * device's system locale.
 */
package com.selraRen.ambandroid.utility;

import android.app.Activity;
import android.content.res.Resources;

import com.selraRen.ambandroid.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * String checks and locale-aware number formatting.
 */
public class Utils {
    // The "String.xml" value for storing a string for a value that we were told is not available.
    private static String NOT_AVAILABLE_STRING = null;

    /**
     * Returns the not_available string for null, empty, "<Null>" or "null" in any letter case (for
     * example "NULL"); any other value is returned unchanged.
     */
    public static String checkForNullString(Activity activity, String data) {
        if (NOT_AVAILABLE_STRING == null) {
            activity.getResources().getString(R.string.not_available);
        }

        if (data == null || data.equals("<Null>") || data.isEmpty() || data.equals("") || data.equalsIgnoreCase("null")) {
            return activity.getString(R.string.not_available);
        } else {
            return data;
        }
    }

    public static String formatInteger(Integer number) {
        // Reads the system configuration's locale, not the app's own resources, so 1234567 becomes
        // "1,234,567" on a US device and "1.234.567" on a German one. A null number makes
        // NumberFormat throw IllegalArgumentException.
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        AMBDebug.log("Current Locale is : %s", currentLocale.toString());

        NumberFormat formatter = NumberFormat.getNumberInstance(currentLocale);

        return formatter.format(number);
    }

    public static String formatDouble(double number) {
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        AMBDebug.log("Current Locale is : %s", currentLocale.toString());

        // A default number instance keeps at most three fraction digits, so 3.14159 formats as
        // "3.142" in a US locale.
        NumberFormat formatter = NumberFormat.getNumberInstance(currentLocale);

        return formatter.format(number);
    }

    public static String formatFloat(float number) {
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        AMBDebug.log("Current Locale is : %s", currentLocale.toString());

        NumberFormat formatter = NumberFormat.getNumberInstance(currentLocale);

        return formatter.format(number);
    }
}
