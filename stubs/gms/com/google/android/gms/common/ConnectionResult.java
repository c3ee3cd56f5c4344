/*
 * Stand-in for Google Play services' ConnectionResult, which needs the Play services app that no
 * machine here has. Only what LocationService uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
