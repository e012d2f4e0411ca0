/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** The bitmap it was made from, or null for one made from a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The drawable it was made from, or 0. */
	public int getResourceId() {
		return resourceId;
	}
}
