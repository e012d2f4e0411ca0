/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
