/*
 * Contract for data items that expose a display name and an integer id.
 */
package com.selraRen.ambandroid;

public interface CommonData {
    String getName();
    int getId();
}
