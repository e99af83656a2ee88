package com.selraRen.ambandroid.utility;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.Date;

/**
 * Application class holding the shared fonts and app-wide values.
 */
public class AMBApplication extends Application {
    // The device id (or if that's not there, the subscriber id);
    public static String deviceIDorSubscriberID;
    // The first running time of the app in this session.
    public static Date firstSession;
    // The version name of this APK, with the dots removed, as a number.
    public static double versionName;

    // The font for style purposes.
    private static Typeface roboto = null;
    // The font for style purposes.
    private static Typeface robotoBold = null;

    public boolean dictionariesLoaded;

    public long lastServerCheckTime;

    /**
     * Fields are set up in onCreate, not here, because the context is not ready yet.
     */
    public AMBApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        firstSession = null;

        // The fonts are static and survive across onCreate calls in the same process, so they load
        // only once.
        if (roboto == null) {
            try {
                roboto = Typeface.createFromAsset(getApplicationContext().getAssets(), "RobotoRegular.ttf");
            } catch (Exception e) {
                AMBDebug.log("COULD NOT LOAD FONT ");
            }
        }

        if (robotoBold == null) {
            try {
                robotoBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "RobotoBold.ttf");
            } catch (Exception e) {
                AMBDebug.log("COULD NOT LOAD FONT ");
            }
        }

        PackageInfo pinfo;
        try {
            pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

            // Removing the dots from "1.2.3" gives 123.0, so "1.10" and "11.0" both give 110; a
            // name with letters throws NumberFormatException, which this catch does not handle.
            String tempName = pinfo.versionName.replace(".", "");
            versionName = Double.parseDouble(tempName);
            AMBDebug.log( "VERSION NAME: " + AMBApplication.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Typeface getFont() {
        return roboto;
    }
    public Typeface getBoldFont() {
        return robotoBold;
    }
}
