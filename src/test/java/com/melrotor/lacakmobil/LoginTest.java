/*
 * Covers the log-in screen: a successful log-in for each account type and what it loads, the
 * refusals, the remembered log-in on the next start, and the news, contact and about buttons.
 * welcomedLoginScreen builds a first-start screen and dismisses its welcome alert, so the alert
 * checks that follow read the test's own dialog. Requests are checked through the test server's
 * record by path, where get(1) is the second request sent.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends TestSupport {

	/** The log-in screen of a first start, with its welcome message dismissed. */
	private static LoginActivity welcomedLoginScreen() throws Exception {
		// setup runs create, start and resume, so the welcome alert is already showing when it is
		// dismissed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pressOk();
		return login;
	}

	@Test
	public void ownerLogsInAndTheVehicleListOpensWithHisVehicles() throws Exception {
		Intent next = login("budi", "budi123");

		assertEquals(VehicleListActivity.class.getName(), next.getComponent().getClassName());
		// budi's session type is 2, and his vehicles are fetched with his own id "2" as s; no
		// /users request is made.
		assertEquals(2, Session.getInstance().getData().type);
		assertEquals(4, VehicleData.getInstance().getData().size());
		assertEquals("Avanza B 1234 CD", VehicleData.getInstance().get(0).name);
		assertEquals("2", server.requests("/vehicles").get(0).getString("s"));
		assertEquals(0, server.requests("/users").size());
	}

	@Test
	public void agentAndAdminLoadTheirUsersThenTheFirstUsersVehicles() throws Exception {
		login("agen", "agen123");
		// The agent asks /users with his id "3" as a, then fetches the vehicles of the first user
		// listed, budi with id "2".
		assertEquals("3", server.requests("/users").get(0).getString("a"));
		assertEquals("budi", ListUser.getInstance().getData().get(0).login);
		assertEquals(3, ListUser.getInstance().getData().size());
		assertEquals("2", server.requests("/vehicles").get(0).getString("s"));
		assertEquals(4, VehicleData.getInstance().getData().size());

		// "Ganti Akun": the next log-in lists only its own users
		VehicleListActivity list = open(VehicleListActivity.class, new Intent());
		// Ganti Akun returns to the log-in screen, so another account logs in while the same
		// ListUser and VehicleData instances are in use.
		shadowOf(list).clickMenuItem(R.id.change_account);
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		login("admin", "admin123");
		// The admin's /users request has no a field, and it lists seven users against the agent's
		// three.
		assertTrue(!server.requests("/users").get(1).has("a"));
		assertEquals(7, ListUser.getInstance().getData().size());

		// an agent with no users yet gets the vehicles under his own id
		RuntimeEnvironment.getApplication().deleteFile(LoginActivity.STORAGE);
		// agenbaru has no users, so the vehicles are requested with his own id "8" and come back
		// empty.
		assertEquals(VehicleListActivity.class.getName(), login("agenbaru", "agenbaru123").getComponent().getClassName());
		assertEquals("8", server.requests("/vehicles").get(server.requests("/vehicles").size() - 1).getString("s"));
		assertEquals(0, VehicleData.getInstance().getData().size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndClearsTheForm() throws Exception {
		LoginActivity login = welcomedLoginScreen();
		type(login, R.id.editText1, "budi");
		type(login, R.id.editText2, "salah");
		login.findViewById(R.id.button1).performClick();

		// The alert shows the message from the server's reply; both fields are emptied, and the
		// form and help stay visible.
		assertEquals("User ID atau password Anda salah", alertMessage());
		assertEquals("", ((EditText) login.findViewById(R.id.editText1)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.editText2)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.formLogin).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.formHelp).getVisibility());
		assertEquals(0, server.requests("/vehicles").size());
	}

	@Test
	public void emptyUserIdOrPasswordIsRefusedWithoutARequest() throws Exception {
		LoginActivity login = welcomedLoginScreen();
		// The user id is checked before the password, and neither refusal sends a /login request.
		login.findViewById(R.id.button1).performClick();
		assertEquals("Silahkan isi user ID Anda", alertMessage());
		pressOk();

		type(login, R.id.editText1, "budi");
		login.findViewById(R.id.button1).performClick();
		assertEquals("Silahkan isi password Anda", alertMessage());
		assertEquals(0, server.requests("/login").size());
	}

	@Test
	public void theLoginIsRememberedAndTheNextStartLogsInByItself() throws Exception {
		login("budi", "budi123");

		// The new screen finds the stored log-in, hides the form and help, and logs in by itself.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.formLogin).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.formHelp).getVisibility());
		assertEquals(VehicleListActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		// The second /login is sent by the new screen with the stored name and password, without
		// any typing.
		JSONObject second = server.requests("/login").get(1);
		assertEquals("budi", second.getString("u"));
		assertEquals("budi123", second.getString("p"));
	}

	@Test
	public void newsButtonShowsTheServersMessage() throws Exception {
		LoginActivity login = welcomedLoginScreen();
		login.findViewById(R.id.imageButton3).performClick();
		// The news text is the message the server returns.
		assertEquals("Versi baru: peta kini menampilkan jejak kendaraan yang dipilih.", alertMessage());
	}

	@Test
	public void contactUsSendsTheFormAndShowsTheAnswer() throws Exception {
		LoginActivity login = welcomedLoginScreen();
		login.findViewById(R.id.imageButton2).performClick();
		ContactUsActivity contact = open(ContactUsActivity.class, nextStarted(login));

		// The address is left blank, so the form is refused before any /contactus request.
		type(contact, R.id.fieldName, "Andi");
		type(contact, R.id.fieldEmail, "andi@mail.test");
		type(contact, R.id.fieldMobile, "0811");
		contact.findViewById(R.id.btnResume).performClick();
		assertEquals("Masukkan alamat Anda", alertMessage());
		pressOk();
		assertEquals(0, server.requests("/contactus").size());

		type(contact, R.id.fieldAddress, "Jl. Melati 1");
		type(contact, R.id.fieldMessage, "Mohon info pemasangan");
		contact.findViewById(R.id.btnResume).performClick();
		assertEquals("Terima kasih. Kami akan memproses pesan Anda secepatnya.", alertMessage());
		JSONObject sent = server.requests("/contactus").get(0);
		// A contact sent before log-in goes under "guest", with all fields joined into one m value
		// separated by <br />.
		assertEquals("guest", sent.getString("u"));
		assertEquals(" <br />name=Andi<br />mail=andi@mail.test <br />mobile=0811 <br />address=Jl. Melati 1 <br />message=Mohon info pemasangan", sent.getString("m"));
		pressOk();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndCopyright() throws Exception {
		LoginActivity login = welcomedLoginScreen();
		login.findViewById(R.id.imageButton1).performClick();
		AboutUsActivity about = open(AboutUsActivity.class, nextStarted(login));
		assertEquals("v 1.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
		assertEquals(about.getString(R.string.copyright), ((TextView) about.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void pushRegistrationReachesTheServerAfterLogin() throws Exception {
		login("budi", "budi123");
		// Registration reaches the server in the background after log-in, so the test waits for
		// it.
		waitUntil(() -> server.registration("budi") != null);
		assertEquals("gcm-YOUR_GCM_SENDER_ID-com.melrotor.lacakmobil", server.registration("budi"));
	}
}
