/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** Play services are always taken as available here. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
