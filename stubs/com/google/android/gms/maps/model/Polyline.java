/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private List<LatLng> points;

	/** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
	public Polyline(List<Polyline> owner, List<LatLng> points) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(points);
	}

	public void setGeodesic(boolean geodesic) {
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		owner.remove(this);
	}
}
