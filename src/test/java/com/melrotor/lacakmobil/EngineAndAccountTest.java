/*
 * Covers the engine commands opened from the map and the account screens for update interval,
 * password change and user info. engineScreen logs budi in and polls positions so the map has
 * vehicles. It then clicks a map button and checks which screen starts before building it.
 * ResumeEngineActivity extends CutOffEngineActivity, so both share the disclaimer check and the
 * /cutoffengine request and differ in its "s" field. Each screen test checks its refusals before a
 * valid submit and confirms that refused input sends no request.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EngineAndAccountTest extends TestSupport {

	/**
	 * vIndex picks the vehicle by list position: 0 is the Avanza and 1 is the Xenia.
	 */
	private CutOffEngineActivity engineScreen(int mapButton, int vIndex, Class<? extends CutOffEngineActivity> screen) throws Exception {
		login("budi", "budi123");
		pollPositions();
		MapActivity map = open(MapActivity.class, new Intent().putExtra("vIndex", vIndex));
		map.findViewById(mapButton).performClick();
		Intent next = nextStarted(map);
		// The map must start exactly the expected screen class before that screen is built from
		// the intent.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	@Test
	public void cutOffEngineNeedsTheDisclaimerAndTurnsTheEngineOff() throws Exception {
		CutOffEngineActivity screen = engineScreen(R.id.menumap_stopengine, 0, CutOffEngineActivity.class);
		assertEquals("Avanza B 1234 CD", text(screen, R.id.textView2));
		assertEquals(screen.getString(R.string.cutoff_disclaimer), text(screen, R.id.textView1));

		// Without the checkbox ticked, the command is refused and nothing is sent.
		screen.findViewById(R.id.button2).performClick();
		assertEquals("Anda harus setuju dengan disclaimer diatas", alertMessage());
		pressOk();
		assertEquals(0, server.requests("/cutoffengine").size());

		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.button2).performClick();
		assertEquals("Perintah mematikan mesin telah dikirim", alertMessage());
		// The request carries the login name, vehicle id 11 and "s" set to "0" to turn the engine
		// off; resume sends "1".
		JSONObject sent = server.requests("/cutoffengine").get(0);
		assertEquals("budi", sent.getString("u"));
		assertEquals("11", sent.getString("v"));
		assertEquals("0", sent.getString("s"));
		pressOk();
		assertTrue(screen.isFinishing());
		// A fresh poll shows the engine state the test server now reports for the vehicle.
		pollPositions();
		assertEquals("OFF", VehicleData.getInstance().get(0).engine);
	}

	@Test
	public void resumeEngineTurnsTheEngineOn() throws Exception {
		CutOffEngineActivity screen = engineScreen(R.id.menumap_startengine, 1, ResumeEngineActivity.class);
		assertEquals("Xenia B 5678 EF", text(screen, R.id.textView2));
		assertEquals(screen.getString(R.string.resume_disclaimer), text(screen, R.id.textView1));
		// The Xenia starts with its engine off, so the change to ON after the poll can be seen.
		assertEquals("OFF", VehicleData.getInstance().get(1).engine);
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.button2).performClick();
		assertEquals("Perintah menghidupkan mesin telah dikirim", alertMessage());
		assertEquals("1", server.requests("/cutoffengine").get(0).getString("s"));
		pollPositions();
		assertEquals("ON", VehicleData.getInstance().get(1).engine);
	}

	@Test
	public void updateIntervalStoresMinutesAndRefusesBadValues() throws Exception {
		login("budi", "budi123");
		UpdateIntervalActivity screen = open(UpdateIntervalActivity.class, new Intent());
		// The field shows the stored interval, 2 minutes before anything has been saved.
		assertEquals("2", text(screen, R.id.fieldInterval));
		// Each pair is an input and the alert it must raise: empty, zero and a non-number.
		String[][] refused = { { "", "Interval waktu tidak boleh kosong" }, { "0", "Interval waktu harus lebih dari 0" }, { "dua", "Interval waktu salah" } };
		for (String[] value : refused) {
			type(screen, R.id.fieldInterval, value[0]);
			screen.findViewById(R.id.okBtn).performClick();
			assertEquals(value[1], alertMessage());
			pressOk();
		}
		// Empties the started-service queue so the check below sees only the restart that the save
		// causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		type(screen, R.id.fieldInterval, "5");
		screen.findViewById(R.id.okBtn).performClick();
		assertTrue(screen.isFinishing());
		// The minutes go to the file "interval", which AlertService reads when it is restarted
		// with restarttimer.
		assertEquals("5", readFile("interval"));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlertService.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("restarttimer", false));

		// the same value again just closes the screen
		screen = open(UpdateIntervalActivity.class, new Intent());
		assertEquals("5", text(screen, R.id.fieldInterval));
		screen.findViewById(R.id.okBtn).performClick();
		assertTrue(screen.isFinishing());
		// An unchanged value starts no service, so the timer is not re-armed.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheNewPasswordLogsIn() throws Exception {
		login("budi", "budi123");
		ChangePasswordActivity screen = open(ChangePasswordActivity.class, new Intent());
		// An empty old password is refused first.
		screen.findViewById(R.id.btnResume).performClick();
		assertEquals("Masukkan password sebelumnya", alertMessage());
		pressOk();
		type(screen, R.id.fieldOldPassword, "salah");
		type(screen, R.id.fieldNewsPassword, "baru123");
		type(screen, R.id.fieldConfirmPassword, "baru124");
		screen.findViewById(R.id.btnResume).performClick();
		// A new password and a confirmation that differ are refused before any request is sent.
		assertEquals("Ulangi password yang baru dengan benar", alertMessage());
		pressOk();
		assertEquals(0, server.requests("/changepass").size());

		type(screen, R.id.fieldConfirmPassword, "baru123");
		screen.findViewById(R.id.btnResume).performClick();
		// The server rejects the wrong old password, and the screen then clears all three fields.
		assertEquals("Password lama Anda salah", alertMessage());
		assertEquals("", text(screen, R.id.fieldOldPassword));
		assertEquals("", text(screen, R.id.fieldNewsPassword));
		assertEquals("", text(screen, R.id.fieldConfirmPassword));
		pressOk();

		type(screen, R.id.fieldOldPassword, "budi123");
		type(screen, R.id.fieldNewsPassword, "baru123");
		type(screen, R.id.fieldConfirmPassword, "baru123");
		screen.findViewById(R.id.btnResume).performClick();
		assertEquals("Password Anda telah diubah", alertMessage());
		pressOk();
		assertTrue(screen.isFinishing());

		// Deleting the stored log-in keeps the next log-in from reusing the old credentials, so
		// the new password is the one sent.
		RuntimeEnvironment.getApplication().deleteFile(LoginActivity.STORAGE);
		assertEquals(VehicleListActivity.class.getName(), login("budi", "baru123").getComponent().getClassName());
	}

	@Test
	public void accountInfoShowsTheSessionAndSavesTheEditedValues() throws Exception {
		login("budi", "budi123");
		UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
		// The fields are filled from the session stored at log-in.
		assertEquals("Agen Jaya", text(screen, R.id.labelAgent));
		assertEquals("Budi Santoso", text(screen, R.id.fieldUserName));
		assertEquals("budi@mail.test", text(screen, R.id.fieldUserMail));
		assertEquals("081100000002", text(screen, R.id.fieldUserMobile));

		// A mail of spaces only counts as empty and is refused without a request.
		type(screen, R.id.fieldUserMail, "  ");
		screen.findViewById(R.id.btnResume).performClick();
		assertEquals("Masukkan alamat email Anda", alertMessage());
		pressOk();
		assertEquals(0, server.requests("/saveuser").size());

		type(screen, R.id.fieldUserMail, "budi@baru.test");
		type(screen, R.id.fieldUserMobile, "0899");
		screen.findViewById(R.id.btnResume).performClick();
		assertEquals("Informasi Anda telah disimpan", alertMessage());
		// The request sends name, mail and mobile under the keys n, m and h, with the login name
		// as u.
		JSONObject sent = server.requests("/saveuser").get(0);
		assertEquals("budi", sent.getString("u"));
		assertEquals("Budi Santoso", sent.getString("n"));
		assertEquals("budi@baru.test", sent.getString("m"));
		assertEquals("0899", sent.getString("h"));
		pressOk();
		assertTrue(screen.isFinishing());
		// the session keeps what the server took, so the screen opens with it next time
		screen = open(UserInfoActivity.class, new Intent());
		assertEquals("budi@baru.test", text(screen, R.id.fieldUserMail));
		assertEquals("0899", text(screen, R.id.fieldUserMobile));
	}
}
