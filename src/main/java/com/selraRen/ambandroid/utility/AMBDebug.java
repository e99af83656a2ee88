package com.selraRen.ambandroid.utility;

import android.util.Log;

/**
 * Wraps up the "Log" class to use more descriptive names.
 */

public class AMBDebug {

    /**
     * For logging useful information when confirming the algorithm lifecycle is running.
     * @param message The message to display.
     */
    public static void memoryLog(String message) {
        if (Constants.DEBUG) {
            Log.i("AMB MEMORY INFO ", message);
        }
    }

    /**
     * For logging desired information when confirming the algorithm is saving data properly.
     * @param message The message to display.
     */
    public static void saveLog(String message) {
        if (Constants.DEBUG) {
            Log.i("AMB SAVE INFO ", message);
        }
    }

    /**
     * For logging desired information when confirming the algorithm is communicating with the
     * server properly.
     * @param message The message to display.
     */
    public static void networkLog(String message) {
        if (Constants.DEBUG) {
            Log.i("AMB NETWORK INFO ", message);
        }
    }

    /**
     * For logging errors involving communicating with the server properly.
     * @param e The exception to log.
     */
    public static void networkLog(Exception e) {
        if (Constants.DEBUG) {
            Log.e("AMB NETWORK INFO ", Log.getStackTraceString(e));
            // The array's toString gives only a type and hash, not the trace; the full trace is in
            // the throwable argument and the line before.
            Log.e("AMB NETWORK INFO ", e.toString() + "\n" + e.getStackTrace().toString(), e);
        }
    }

    /**
     * For logging desired information general algorithm assumptions and results.
     * @param message The message to display.
     * @param args Any fill-ins for the string, if applicable. Can be empty.
     */
    public static void log(String message, Object... args) {
        if (Constants.DEBUG) {
            String finalMessage = format(message, args);

            // Messages of 2000 characters or more go out in chunks, because logcat cuts off very
            // long single entries.
            if (finalMessage.length() < 2000) {
                Log.i("AMB INFO ", finalMessage);
            } else {
                logLongString(finalMessage);
            }
        }
    }

    /**
     * For logging desired information when confirming the algorithm is saving data properly.
     * @param e The exception to log.
     */
    public static void saveLog(Exception e) {
        if (Constants.DEBUG) {
            Log.e("AMB SAVE INFO ", Log.getStackTraceString(e));
            Log.e("AMB SAVE INFO ", e.toString() + "\n" + e.getStackTrace().toString(), e);
        }
    }

    /**
     * For logging errors in the algorithm involving exceptions thrown in handled situations.
     * @param e The exception to log.
     */
    public static void log(Exception e) {
        if (Constants.DEBUG) {
            Log.e("AMB INFO ", Log.getStackTraceString(e));
            Log.e("AMB INFO ", e.toString() + "\n" + e.getStackTrace().toString(), e);
        }
    }

    /**
     * Meant for critical messages; currently logs nothing.
     * @param message The message to display.
     */
    public static void criticalLog(String message) {
    }

    /** With no args the message is logged as it is, so a literal "%" in it can't throw. */
    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    /**
     * For logging desired information when services appear to have been entered properly.
     * @param logString The message to display.
     */
    public static void serviceLog(String logString, Object... args) {
        if (Constants.DEBUG) {
            Log.i("AMB SERVICE INFO", format(logString, args));
        }
    }

    /**
     * For logging desired information when analytics appear to have been entered properly.
     * @param logString The message to display.
     * @param args Any fill-ins for the string, if applicable. Can be empty.
     */
    public static void analyticsLog(String logString, Object... args) {
        if (Constants.DEBUG) {
            Log.i("AMB ANALYTICS INFO", format(logString, args));
        }
    }

    /**
     * For logging errors in analytics data in situations that were intended to be handled.
     * @param e The exception to log.
     */
    public static void analyticsLog(Exception e) {
        if (Constants.DEBUG) {
            Log.e("AMB ANALYTICS INFO", Log.getStackTraceString(e));
            Log.e("AMB ANALYTICS INFO", e.toString() + "\n" + e.getStackTrace().toString(), e);
        }
    }

    /**
     * Break up a too-long string into logged chunks of max size 1000.
     * @param message The message to display.
     */
    private static void logLongString(String message) {
        final int maxLogSize = 1000;
        // Loops length/1000 + 1 times. For example, 2500 characters give chunks 0–1000, 1000–2000
        // and 2000–2500. For an exact multiple such as 2000, the last pass logs an empty chunk.
        for(int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;

            // We need to have this safety as inside the last iteration end may be more than the length.
            if (end > message.length()) {
                end = message.length();
            }

            Log.i("AMB INFO ", message.substring(start, end));
        }
    }
}
