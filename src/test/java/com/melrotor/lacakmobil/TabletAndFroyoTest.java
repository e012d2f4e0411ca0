/*
 * Covers the two home layouts a login can lead to. On an xlarge screen the agen login opens
 * HomeFragmentActivity, whose list and map share one screen. There, polling positions moves the
 * map, list taps recenter it, engine buttons and menu items open their screens, and destroying the
 * activity unregisters its location listener. VehicleListFroyoActivity instead polls /vinfo one
 * vehicle at a time in a loop. The tests check the request order, the rest after the last vehicle,
 * the restart on a user change, and that only one loop survives a late answer and an answer
 * without an address. LoginActivity.stopInfo ends the loop.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.CountDownLatch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class TabletAndFroyoTest extends TestSupport {

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletHomeShowsListAndMapSideBySide() throws Exception {
		Intent next = login("agen", "agen123");
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup();
		HomeFragmentActivity home = controller.get();
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Agen Jaya", home.getTitle().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutUser).getVisibility());
		// Three users can be picked in the spinner.
		assertEquals(3, ((Spinner) home.findViewById(R.id.spinner1)).getAdapter().getCount());

		pollPositions();
		assertTrue(text(home, R.id.textViewLastCheck).startsWith("Pengecekan terakhir "));
		// After polling, the map centers on latitude -6.2; the 1e-9 tolerance compares the
		// doubles.
		assertEquals(-6.2, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(View.VISIBLE, home.findViewById(R.id.menumap_stopengine).getVisibility());

		ListView list = (ListView) home.findViewById(R.id.listView1);
		assertEquals("Xenia B 5678 EF", text(list.getAdapter().getView(1, null, list), R.id.textView1));
		// Tapping row 2 recenters the map on -6.19 and makes that vehicle current, so the
		// stop-engine screen gets vIndex 2.
		list.performItemClick(null, 2, 2);
		assertEquals(-6.19, map.getCameraPosition().target.latitude, 1e-9);
		home.findViewById(R.id.menumap_stopengine).performClick();
		Intent engine = nextStarted(home);
		assertEquals(CutOffEngineActivity.class.getName(), engine.getComponent().getClassName());
		assertEquals(2, engine.getIntExtra("vIndex", -1));
		home.findViewById(R.id.menumap_startengine).performClick();
		assertEquals(ResumeEngineActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		shadowOf(home).clickMenuItem(R.id.action_terrain);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		int[] items = { R.id.action_setting_geofence, R.id.action_setting_speed, R.id.action_setting_park, R.id.action_setting_expired,
				R.id.action_payment, R.id.action_info, R.id.action_changepass, R.id.action_about };
		Class<?>[] screens = { SettingGeofenceAlertActivity.class, SettingMaxSpeedAlertActivity.class, SettingMaxParkAlertActivity.class,
				SettingExpiredActivity.class, PaymentInfoActivity.class, UserInfoActivity.class, ChangePasswordActivity.class, AboutUsActivity.class };
		// Menu items and screens are matched by index, and each item must open its own screen.
		for (int i = 0; i < items.length; i++) {
			shadowOf(home).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}

		// another user in the spinner loads that user's vehicles
		home.onItemSelected(null, null, 1, 1);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Innova D 1111 KL", text(list.getAdapter().getView(0, null, list), R.id.textView1));

		shadowOf(home).clickMenuItem(R.id.action_changeaccount);
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		// the closed screen no longer follows the phone
		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().contains(home));
	}

	@Test
	public void froyoListPollsOneVehicleAtATimeAndItsMenuOpensTheScreens() throws Exception {
		ActivityController<VehicleListFroyoActivity> screen = Robolectric.buildActivity(VehicleListFroyoActivity.class, login("agen", "agen123")).setup();
		VehicleListFroyoActivity froyo = screen.get();
		try {
			ListView list = (ListView) froyo.findViewById(R.id.listView1);
			// the three vehicles in service are asked for one after the other; the expired one is skipped
			waitUntil(() -> server.requests("/vinfo").size() == 3);
			// The order 11, 12, 13 shows the vehicles are asked for one at a time.
			assertEquals("11", server.requests("/vinfo").get(0).getString("v"));
			assertEquals("12", server.requests("/vinfo").get(1).getString("v"));
			assertEquals("13", server.requests("/vinfo").get(2).getString("v"));
			assertEquals("Jl. Sudirman, Jakarta", text(list.getAdapter().getView(0, null, list), R.id.textView2));
			assertEquals("ON", text(list.getAdapter().getView(0, null, list), R.id.textView9));
			// past the last vehicle the list rests; another user's vehicles end that rest
			Thread.sleep(1200);
			shadowOf(Looper.getMainLooper()).idle();

			Spinner users = (Spinner) froyo.findViewById(R.id.spinner1);
			users.setSelection(1);
			// Picking user 1 ends the rest and restarts polling with that user's only vehicle,
			// which is asked for as 21.
			waitUntil(() -> list.getAdapter().getCount() == 1);
			assertEquals("Innova D 1111 KL", text(list.getAdapter().getView(0, null, list), R.id.textView1));
			waitUntil(() -> server.requests("/vinfo").get(server.requests("/vinfo").size() - 1).getString("v").equals("21"));
			LoginActivity.stopInfo = true;

			shadowOf(froyo).clickMenuItem(R.id.action_setting);
			assertEquals(SettingActivity.class.getName(), nextStarted(froyo).getComponent().getClassName());
			shadowOf(froyo).clickMenuItem(R.id.action_payment);
			assertEquals(PaymentInfoActivity.class.getName(), nextStarted(froyo).getComponent().getClassName());
			shadowOf(froyo).clickMenuItem(R.id.action_changepass);
			assertEquals(ChangePasswordActivity.class.getName(), nextStarted(froyo).getComponent().getClassName());
			shadowOf(froyo).clickMenuItem(R.id.change_account);
			assertEquals(LoginActivity.class.getName(), nextStarted(froyo).getComponent().getClassName());
			assertTrue(froyo.isFinishing());
		} finally {
			// stops the polling, whose waits would hold up the requests of the tests after this one
			LoginActivity.stopInfo = true;
			screen.pause();
		}
	}

	@Test
	public void froyoListKeepsOneLoopAcrossAUserChangeAndPastAnUnreadableAnswer() throws Exception {
		Intent next = login("agen", "agen123");
		// holds the requests' queue, so the first vehicle's answer is still on its way when the demo user is picked
		CountDownLatch hold = new CountDownLatch(1);
		// The blocking task sits on AsyncTask's serial executor, so every request the screen
		// queues waits behind it until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<VehicleListFroyoActivity> screen = Robolectric.buildActivity(VehicleListFroyoActivity.class, next).setup();
		VehicleListFroyoActivity froyo = screen.get();
		try {
			ListView list = (ListView) froyo.findViewById(R.id.listView1);
			// Picks user 2 while the first vehicle's request is still queued. The first of the
			// four requests is for that earlier vehicle, and the other three are the new user's.
			froyo.onItemSelected(null, null, 2, 2);
			hold.countDown();
			// the bus's answer has no address; the loop goes on past it
			waitUntil(() -> server.requests("/vinfo").size() == 4 && text(list.getAdapter().getView(2, null, list), R.id.textView2).length() > 0);
			assertEquals("31", server.requests("/vinfo").get(1).getString("v"));
			assertEquals("33", server.requests("/vinfo").get(2).getString("v"));
			assertEquals("32", server.requests("/vinfo").get(3).getString("v"));
			assertEquals("Tunjungan, Surabaya", text(list.getAdapter().getView(0, null, list), R.id.textView2));
			// Row 1's answer carries no address, yet its progress indicator is hidden and the loop
			// still moved on to row 2.
			assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.layoutProgress).getVisibility());
			assertEquals("Pasar Turi, Surabaya", text(list.getAdapter().getView(2, null, list), R.id.textView2));
			// after the last step one loop rests, and leaving the screen ends that rest; no second loop rests on
			final boolean[] stepped = new boolean[1];
			// A marker on the serial executor runs only after the work queued before it, so the
			// last step has finished before the screen pauses.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> stepped[0] = true);
			waitUntil(() -> stepped[0]);
			shadowOf(Looper.getMainLooper()).idle();
			screen.pause();
			drainRequests();
			// The count is still four after draining, so pausing ended the rest and no other loop
			// sent a fifth request.
			assertEquals(4, server.requests("/vinfo").size());
		} finally {
			LoginActivity.stopInfo = true;
			screen.pause();
		}
	}
}
