/*
 * Holds the name of the C2D_MESSAGE permission as a string constant.
 */
package com.selraRen.ambandroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selraRen.ambandroid.permission.C2D_MESSAGE";
    }
}
