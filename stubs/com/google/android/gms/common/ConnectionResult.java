/*
 * Stand-in for Google Play services' ConnectionResult: the in-process Data Layer stand-in never
 * fails to connect, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
