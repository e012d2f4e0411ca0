/*
 * Checks the settings screens: the menu rows and their icons in both menu activities, the
 * alert-option switches and notification tone stored in per-screen files, and the speed and
 * parking limits sent to /maxspeed and /maxpark. Switch files are read right after each change, so
 * the screens write on toggle, not on leaving. The limit screens send a pending change when
 * another vehicle is picked or back is pressed. They send nothing for an unchanged or unparsable
 * value, which the test proves by logging in again and recounting requests.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends TestSupport {

	@Test
	public void settingsMenuRowsOpenTheirScreens() throws Exception {
		login("budi", "budi123");
		Class<?>[] screens = { SettingGeofenceAlertActivity.class, SettingMaxSpeedAlertActivity.class, SettingMaxParkAlertActivity.class,
				SettingExpiredActivity.class, UpdateIntervalActivity.class, ChangePasswordActivity.class, UserInfoActivity.class, AboutUsActivity.class };
		int[] icons = { R.drawable.geofence, R.drawable.maxspeed, R.drawable.park, R.drawable.timer, R.drawable.update,
				R.drawable.changepass, R.drawable.man, R.drawable.aboutus };
		// The same eight rows, icons and target screens are expected from both menu classes.
		for (Class<? extends SettingActivity> menu : java.util.Arrays.asList(SettingActivity.class, SettingDialogActivity.class)) {
			SettingActivity setting = open(menu, new Intent());
			ListView rows = (ListView) setting.findViewById(R.id.listView1);
			assertEquals(8, rows.getAdapter().getCount());
			assertEquals("Pengaturan Area Geofence", text(rows.getAdapter().getView(0, null, rows), R.id.textView1));
			for (int i = 0; i < screens.length; i++) {
				View row = rows.getAdapter().getView(i, null, rows);
				// getCreatedFromResId tells which drawable resource the row's icon came from, so a
				// wrong icon fails even when the row text is right.
				assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
				// nextStarted consumes the started intent, so each iteration sees only the screen
				// its own click opened.
				rows.performItemClick(row, i, i);
				assertEquals(screens[i].getName(), nextStarted(setting).getComponent().getClassName());
			}
		}
	}

	@Test
	public void alertOptionSwitchesAndToneAreStoredInTheScreensOwnFiles() throws Exception {
		PhoneTones.install();
		login("budi", "budi123");
		SettingGeofenceAlertActivity screen = open(SettingGeofenceAlertActivity.class, new Intent());
		// Before any file exists the first and second switches are on and the third is off, which
		// is "1;1;0" in the file.
		assertTrue(((Switch) screen.findViewById(R.id.switch1)).isChecked());
		assertTrue(((Switch) screen.findViewById(R.id.switch2)).isChecked());
		assertTrue(!((Switch) screen.findViewById(R.id.switch3)).isChecked());

		((Switch) screen.findViewById(R.id.switch1)).setChecked(false);
		// The file holds the three switches in order as 1 or 0, separated by semicolons; turning
		// the first off turns "1;1;0" into "0;1;0".
		assertEquals("0;1;0", readFile(SettingGeofenceAlertActivity.STORAGE));
		((Switch) screen.findViewById(R.id.switch3)).setChecked(true);
		assertEquals("0;1;1", readFile(SettingGeofenceAlertActivity.STORAGE));
		ListView tones = (ListView) screen.findViewById(R.id.listView1);
		((Switch) screen.findViewById(R.id.switch2)).setChecked(false);
		assertEquals("0;0;1", readFile(SettingGeofenceAlertActivity.STORAGE));
		// The second switch governs the tone list: off hides it, and on shows it again.
		assertEquals(View.GONE, tones.getVisibility());
		((Switch) screen.findViewById(R.id.switch2)).setChecked(true);
		assertEquals(View.VISIBLE, tones.getVisibility());

		// the phone's tones are listed with the default one marked; a tapped one is stored and marked
		assertEquals(3, tones.getAdapter().getCount());
		assertEquals("Ding", text(tones.getAdapter().getView(0, null, tones), R.id.textView1));
		assertTrue(((RadioButton) tones.getAdapter().getView(0, null, tones).findViewById(R.id.radioButton1)).isChecked());
		// Position 2 is the third tone, so its URI ends in /3 and that string is stored.
		tones.performItemClick(null, 2, 2);
		assertEquals(PhoneTones.tone(2).toString(), readFile(SettingGeofenceAlertActivity.STORAGE_TONE));
		assertTrue(((RadioButton) tones.getAdapter().getView(2, null, tones).findViewById(R.id.radioButton1)).isChecked());
		assertTrue(!((RadioButton) tones.getAdapter().getView(0, null, tones).findViewById(R.id.radioButton1)).isChecked());

		// the next visit shows what was stored; the other alerts keep their own files
		screen = open(SettingGeofenceAlertActivity.class, new Intent());
		assertTrue(!((Switch) screen.findViewById(R.id.switch1)).isChecked());
		tones = (ListView) screen.findViewById(R.id.listView1);
		assertTrue(((RadioButton) tones.getAdapter().getView(2, null, tones).findViewById(R.id.radioButton1)).isChecked());
		// a phone with no default sound marks no tone
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND, null);
		SettingExpiredActivity expired = open(SettingExpiredActivity.class, new Intent());
		tones = (ListView) expired.findViewById(R.id.listView1);
		// With no default sound and no tone file for this screen, no row is marked.
		assertTrue(!((RadioButton) tones.getAdapter().getView(0, null, tones).findViewById(R.id.radioButton1)).isChecked());
		((Switch) expired.findViewById(R.id.switch3)).setChecked(true);
		// This screen starts from the defaults in its own file, so one toggle gives "1;1;1" while
		// the geofence file keeps its last value.
		assertEquals("1;1;1", readFile(SettingExpiredActivity.STORAGE));
		assertEquals("0;1;1", readFile(SettingGeofenceAlertActivity.STORAGE));
	}

	@Test
	public void speedAndParkLimitsAreSentWhenAnotherVehicleIsPickedOrOnBack() throws Exception {
		login("budi", "budi123");
		SettingMaxSpeedAlertActivity speed = open(SettingMaxSpeedAlertActivity.class, new Intent());
		Spinner vehicles = (Spinner) speed.findViewById(R.id.spinner1);
		assertEquals(4, vehicles.getAdapter().getCount());
		// The field shows the selected vehicle's current limit.
		assertEquals("80", text(speed, R.id.editText1));
		type(speed, R.id.editText1, "90");
		// Picking another vehicle sends the typed 90 for the vehicle that was shown and clears the
		// field for the new one; idle() runs the selection callback.
		vehicles.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", text(speed, R.id.editText1));
		type(speed, R.id.editText1, "50");
		speed.onBackPressed();
		// Back sends the second vehicle's pending 50. Requests go out off the main thread, so the
		// test polls until both have arrived.
		waitUntil(() -> server.requests("/maxspeed").size() == 2);
		List<JSONObject> sent = server.requests("/maxspeed");
		assertEquals("2", sent.get(0).getString("u"));
		assertEquals("11", sent.get(0).getString("v"));
		assertEquals("90", sent.get(0).getString("p"));
		assertEquals("12", sent.get(1).getString("v"));
		assertEquals("50", sent.get(1).getString("p"));

		SettingMaxParkAlertActivity park = open(SettingMaxParkAlertActivity.class, new Intent());
		assertEquals("Batas Lama Parkir", text(park, R.id.textView4));
		assertEquals("30", text(park, R.id.editText1));
		((Switch) park.findViewById(R.id.switch1)).setChecked(false);
		// The park screen keeps its switches in the same three-flag format, in its own file.
		assertEquals("0;1;0", readFile(SettingMaxParkAlertActivity.STORAGE));
		type(park, R.id.editText1, "45");
		park.onBackPressed();
		waitUntil(() -> server.requests("/maxpark").size() == 1);
		assertEquals("45", server.requests("/maxpark").get(0).getString("p"));
		// an unchanged limit sends nothing, nor does text that is no int
		park = open(SettingMaxParkAlertActivity.class, new Intent());
		// Back with the loaded limit unchanged sends no /maxpark request.
		park.onBackPressed();
		// "-" cannot be parsed as an int, so switching vehicles sends nothing.
		type(park, R.id.editText1, "-");
		((Spinner) park.findViewById(R.id.spinner1)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		speed = open(SettingMaxSpeedAlertActivity.class, new Intent());
		// 99999999999 is above Integer.MAX_VALUE, so it is not sent, yet back still closes the
		// screen.
		type(speed, R.id.editText1, "99999999999");
		speed.onBackPressed();
		assertTrue(speed.isFinishing());

		// After the stored login is removed and the user logs in again, the vehicle data shows the
		// limits that were sent, and the counts prove none of the later edits reached the server.
		RuntimeEnvironment.getApplication().deleteFile(LoginActivity.STORAGE);
		login("budi", "budi123");
		assertEquals(90, VehicleData.getInstance().get(0).maxspeed);
		assertEquals(50, VehicleData.getInstance().get(1).maxspeed);
		assertEquals(45, VehicleData.getInstance().get(0).maxpark);
		assertEquals(1, server.requests("/maxpark").size());
		assertEquals(2, server.requests("/maxspeed").size());

		// a user with no vehicles leaves the screen with back
		RuntimeEnvironment.getApplication().deleteFile(LoginActivity.STORAGE);
		login("joko", "joko123");
		// A user without vehicles has an empty spinner, and back must still finish the screen.
		speed = open(SettingMaxSpeedAlertActivity.class, new Intent());
		speed.onBackPressed();
		assertTrue(speed.isFinishing());
	}
}
