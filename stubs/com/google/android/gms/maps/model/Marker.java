/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public void remove() {
		owner.remove(this);
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/** The icon it was given, or null for the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
