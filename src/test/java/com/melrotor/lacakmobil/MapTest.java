/*
 * Checks MapActivity, VehicleListChoice and NavigationActivity against Robolectric's location
 * shadow. The tests log budi in and poll positions first, so VehicleData holds the four vehicles
 * the screens read. givePhonePosition seeds the GPS fix used by the map's "me" marker and as the
 * route's start. A second pollPositions moves the Avanza, so its marker, trail and address show
 * whether an open screen follows the polling. The map and navigation screens listen for location
 * updates while open, and the tests check that each stops listening once destroyed.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class MapTest extends TestSupport {

	/**
	 * The map is reached through the fragment with id map in the screen's layout.
	 */
	private static GoogleMap mapOf(MapActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Finds a marker by title, or returns null; vehicles are titled by name and the phone's marker
	 * by "me".
	 */
	private static Marker markerTitled(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Sets the last known GPS fix the LocationManager returns; tests set it before opening the
	 * screen, and the notification test sets none and finds no "me" marker.
	 */
	private static void givePhonePosition(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void mapShowsTheSelectedVehicleItsMarkersTrailAndCarIcon() throws Exception {
		login("budi", "budi123");
		pollPositions();
		givePhonePosition(-6.21, 106.82);
		// vIndex 0 selects the Avanza; setup runs create, start and resume, so the screen is
		// listening for locations.
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("vIndex", 0)).setup();
		MapActivity screen = controller.get();
		GoogleMap map = mapOf(screen);

		assertEquals("Budi Santoso: Peta Kendaraan", screen.getTitle().toString());
		assertEquals("Avanza B 1234 CD", text(screen, R.id.textView1));
		assertEquals("0812000011", text(screen, R.id.textView4));
		assertEquals("Jl. Sudirman, Jakarta", text(screen, R.id.textView2));
		assertEquals("40 km/jam", text(screen, R.id.textView8));
		assertEquals("ON", text(screen, R.id.textView9));
		assertEquals("GPS : true", text(screen, R.id.textView10));
		assertTrue(text(screen, R.id.textViewLastCheck).startsWith("Pengecekan terakhir "));
		// three vehicles with a position; the expired one has none
		assertEquals(3, map.getMarkers().size());
		// The camera centres on the selected vehicle at zoom 15.
		assertEquals(-6.2, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, map.getCameraPosition().zoom, 0f);
		// The trail starts with one point, the first polled position.
		assertEquals(1, map.getPolylines().get(0).getPoints().size());

		// the poll downloads the car icons; on the next one the car moves and its icon shows
		waitUntil(() -> CarIcon.getInstance().getData().containsKey(Setting.BASE_URL + "/assets/images/red/car270.png"));
		pollPositions();
		// The poll that moves the vehicle adds a point, so 1 becomes 2.
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(-6.201, markerTitled(map, "Avanza B 1234 CD").getPosition().latitude, 1e-9);
		assertEquals("Jl. Thamrin, Jakarta", text(screen, R.id.textView2));
		// The "me" marker stays at the seeded phone position after the poll.
		assertEquals(-6.21, markerTitled(map, "me").getPosition().latitude, 1e-9);
		// Once downloaded, the Jazz's car icon is drawn 64 pixels wide.
		assertEquals(64, markerTitled(map, "Jazz B 9012 GH").getIcon().getBitmap().getWidth());

		// a closed map no longer follows the phone
		LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// The screen itself is registered as the location listener.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(screen));
		controller.pause().stop().destroy();
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().contains(screen));
	}

	@Test
	public void panelsToggleMapTypeChangesAndAnotherVehicleIsSelected() throws Exception {
		login("budi", "budi123");
		pollPositions();
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("vIndex", 0)).setup();
		MapActivity screen = controller.get();
		GoogleMap map = mapOf(screen);

		// imageButton1 toggles both panels: one click hides the info and feature panels, and the
		// next click shows them again.
		screen.findViewById(R.id.imageButton1).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.layoutVehicleInfo).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layoutFeature).getVisibility());
		screen.findViewById(R.id.imageButton1).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutVehicleInfo).getVisibility());

		shadowOf(screen).clickMenuItem(R.id.action_satellite);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		shadowOf(screen).clickMenuItem(R.id.action_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

		// a tap on another vehicle's marker selects it
		screen.onMarkerClick(markerTitled(map, "Jazz B 9012 GH"));
		assertEquals("Jazz B 9012 GH", text(screen, R.id.textView1));
		assertEquals(-6.19, map.getCameraPosition().target.latitude, 1e-9);

		// the vehicle choice lists the names with the current one checked, and its choice comes back
		shadowOf(screen).clickMenuItem(R.id.action_vehicle);
		// The map is paused, as it is when the chooser opens over it, before its result comes
		// back.
		controller.pause();
		Intent choose = nextStarted(screen);
		// The chooser gets the current index, 2 for the Jazz, so that row is checked.
		assertEquals(2, choose.getIntExtra("vIndex", -1));
		VehicleListChoice choice = open(VehicleListChoice.class, choose);
		ListView names = (ListView) choice.findViewById(R.id.listView1);
		assertEquals(4, names.getAdapter().getCount());
		View row = names.getAdapter().getView(2, null, names);
		assertTrue(((RadioButton) row.findViewById(R.id.radioButton1)).isChecked());
		// the row is recycled for another name, as a scrolled list does
		RadioButton xenia = (RadioButton) names.getAdapter().getView(1, row, names).findViewById(R.id.radioButton1);
		assertEquals("Xenia B 5678 EF", xenia.getText().toString());
		assertTrue(!xenia.isChecked());
		// A click on a row's radio button returns that row's index and finishes the chooser.
		xenia.performClick();
		assertTrue(choice.isFinishing());
		assertEquals(1, shadowOf(choice).getResultIntent().getIntExtra("vIndex", -1));

		// The result is delivered to the map before resume, the order the platform uses.
		shadowOf(screen).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		controller.resume();
		assertEquals("Xenia B 5678 EF", text(screen, R.id.textView1));
		assertEquals("OFF", text(screen, R.id.textView9));

		// back in front, the map follows the next poll: the Avanza moves on
		pollPositions();
		assertEquals(-6.201, markerTitled(map, "Avanza B 1234 CD").getPosition().latitude, 1e-9);
	}

	@Test
	public void aNotificationsVehicleIdFindsTheVehicle() throws Exception {
		login("budi", "budi123");
		pollPositions();
		// A notification passes vid, the vehicle id, instead of vIndex; 13 finds the Jazz. No
		// phone fix is seeded, so there is no "me" marker.
		MapActivity screen = open(MapActivity.class, new Intent().putExtra("vid", 13));
		assertEquals("Jazz B 9012 GH", text(screen, R.id.textView1));
		assertNull(markerTitled(mapOf(screen), "me"));
	}

	@Test
	@Config(qualifiers = "in-rID")
	public void theMapsNavigationShowsTheRouteFromThePhoneToTheVehicle() throws Exception {
		// The intent that login returns opens the vehicle list, the screen that follows log-in.
		VehicleListActivity list = open(VehicleListActivity.class, login("budi", "budi123"));
		pollPositions();
		givePhonePosition(-6.3, 106.7);
		((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		Intent opened = nextStarted(list);
		MapActivity screen = open(MapActivity.class, opened);
		screen.onMarkerClick(markerTitled(mapOf(screen), "Avanza B 1234 CD"));
		// The navigation action finishes the map with a result that the list turns into the start
		// of NavigationActivity.
		shadowOf(screen).clickMenuItem(R.id.action_navigation);
		assertTrue(screen.isFinishing());
		shadowOf(list).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// on this Indonesian phone decimals take a comma; the route URL keeps the dot
		assertEquals("-6,3", String.format("%.1f", -6.3));
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, nextStarted(list)).setup();
		NavigationActivity navigation = controller.get();

		assertEquals("Budi Santoso: Navigasi", navigation.getTitle().toString());
		assertEquals("Avanza B 1234 CD", text(navigation, R.id.textView1));
		// Coordinates are written with six decimals and a dot: saddr is the phone at -6.3, 106.7
		// and daddr the Avanza at -6.2, 106.8166.
		assertEquals("https://maps.google.com/maps?saddr=-6.300000,106.700000&daddr=-6.200000,106.816600&z=10&t=m&view=map",
				shadowOf((WebView) navigation.findViewById(R.id.webView1)).getLastLoadedUrl());

		// a vehicle picked within the minute gets its route at once
		shadowOf(navigation).clickMenuItem(R.id.action_vehicle);
		Intent choose = nextStarted(navigation);
		VehicleListChoice choice = open(VehicleListChoice.class, choose);
		ListView names = (ListView) choice.findViewById(R.id.listView1);
		// Row 1 is the Xenia, so the route reloads with its position -6.175, 106.827 as daddr.
		names.getAdapter().getView(1, null, names).findViewById(R.id.radioButton1).performClick();
		shadowOf(navigation).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("Xenia B 5678 EF", text(navigation, R.id.textView1));
		assertEquals("https://maps.google.com/maps?saddr=-6.300000,106.700000&daddr=-6.175000,106.827000&z=10&t=m&view=map",
				shadowOf((WebView) navigation.findViewById(R.id.webView1)).getLastLoadedUrl());

		// The map button finishes navigation with the result code FinishType.Map and the selected
		// index, 1 for the Xenia.
		navigation.findViewById(R.id.menunav_map).performClick();
		assertTrue(navigation.isFinishing());
		assertEquals(FinishType.Map.ordinal(), shadowOf(navigation).getResultCode());
		assertEquals(1, shadowOf(navigation).getResultIntent().getIntExtra("selected", -1));
		// a closed navigation screen no longer follows the phone
		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) navigation.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().contains(navigation));
	}
}
