/*
 * Stand-in for Google Play services' Wearable entry point: the API token and the one in-process
 * Data Layer that the phone and watch sides of this app share.
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
}
