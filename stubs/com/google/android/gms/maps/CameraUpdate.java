/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
