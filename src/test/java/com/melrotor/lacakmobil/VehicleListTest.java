/*
 * Robolectric tests of VehicleListActivity once a user has logged in. They cover the title and the
 * services it starts, the rows filled in after position polling, an agent picking another user's
 * vehicles, and the screens opened from a row tap or the menu. They also cover logging out and the
 * two presses of back needed to leave.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VehicleListTest extends TestSupport {

	@Test
	public void rowsShowWhatThePositionPollingBrings() throws Exception {
		VehicleListActivity list = open(VehicleListActivity.class, login("budi", "budi123"));
		assertEquals("Budi Santoso: List Kendaraan", list.getTitle().toString());
		// Robolectric's getNextStartedService takes intents off a queue in start order, so
		// AlertService must be the first one. waitUntil then keeps taking intents until a
		// GPSLastInfoService start shows up, however late it arrives.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlertService.class.getName(), service.getComponent().getClassName());
		waitUntil(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			return next != null && next.getComponent().getClassName().equals(GPSLastInfoService.class.getName());
		});

		// The row fields checked below (address, speed, engine and GPS state, time) come from the
		// polled positions, so the poll has to run before any row is read.
		pollPositions();

		assertTrue(text(list, R.id.textView1).startsWith("Pengecekan terakhir "));
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		// Passing a null convertView makes the adapter build a new row for that index, so each row
		// can be checked without laying out the ListView.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Avanza B 1234 CD", text(row, R.id.textView1));
		assertEquals("Jl. Sudirman, Jakarta", text(row, R.id.textView2));
		assertEquals("40 km/jam", text(row, R.id.textView8));
		assertEquals("ON", text(row, R.id.textView9));
		assertEquals("GPS: OK", text(row, R.id.textView10));
		// The time comes from the clock at the moment of polling, so only its hh:mm:ss shape is
		// checked, not its value.
		assertTrue(text(row, R.id.textView3).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(">= 6 bulan lagi", text(row, R.id.textView6));
		row = listView.getAdapter().getView(1, null, listView);
		assertEquals("OFF", text(row, R.id.textView9));
		assertEquals("3 hari lagi", text(row, R.id.textView6));
		row = listView.getAdapter().getView(2, null, listView);
		assertEquals("GPS: NO", text(row, R.id.textView10));
		row = listView.getAdapter().getView(3, null, listView);
		assertEquals("Silahkan lakukan pembayaran", text(row, R.id.textView2));
		// This row shows the payment message in the address field and hides its info block
		// entirely.
		assertEquals(View.GONE, row.findViewById(R.id.layoutInfo).getVisibility());
	}

	@Test
	public void agentsUserListLoadsTheChosenUsersVehicles() throws Exception {
		VehicleListActivity list = open(VehicleListActivity.class, login("agen", "agen123"));
		// Loading the chosen user's vehicles finishes later, so the test waits for exactly one
		// vehicle. The last /vehicles request must carry s as the string "4".
		list.onNavigationItemSelected(1, 1);
		waitUntil(() -> VehicleData.getInstance().getData().size() == 1);
		List<JSONObject> asked = server.requests("/vehicles");
		assertEquals("4", asked.get(asked.size() - 1).getString("s"));
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Innova D 1111 KL", text(listView.getAdapter().getView(0, null, listView), R.id.textView1));
	}

	@Test
	public void tappingARowOpensItsMapAndTheMenuOpensTheOtherScreens() throws Exception {
		VehicleListActivity list = open(VehicleListActivity.class, login("budi", "budi123"));
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		// The clicked position, 2, has to reach MapActivity as its vIndex extra.
		listView.performItemClick(null, 2, 2);
		Intent map = nextStarted(list);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getIntExtra("vIndex", -1));

		shadowOf(list).clickMenuItem(R.id.action_setting);
		assertEquals(SettingActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.action_payment);
		assertEquals(PaymentInfoActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.action_changepass);
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted(list).getComponent().getClassName());

		// Changing account opens LoginActivity and finishes this screen. It also empties the
		// stored login file and resets the session's user id to 0.
		shadowOf(list).clickMenuItem(R.id.change_account);
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		assertTrue(list.isFinishing());
		assertEquals("", readFile(LoginActivity.STORAGE));
		assertEquals(0, Session.getInstance().getData().id);
	}

	@Test
	public void backNeedsTwoPressesToLeave() throws Exception {
		VehicleListActivity list = open(VehicleListActivity.class, login("budi", "budi123"));
		// The first press only shows a toast and leaves the activity open; the second press
		// finishes it.
		list.onBackPressed();
		assertEquals("Tekan sekali lagi untuk keluar dari aplikasi", ShadowToast.getTextOfLatestToast());
		assertTrue(!list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}
}
