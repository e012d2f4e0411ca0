/*
 * Walks the demo account from the log-in screen's demo button. The log-in sends the Setting demo
 * credentials, the screens title themselves with "Demo:", and the action buttons of six screens
 * are disabled. The speed and park settings send nothing to the server. A fresh LoginActivity then
 * shows its form, because the demo log-in is not remembered.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DemoTest extends TestSupport {

	@Test
	public void theDemoAccountIsTitledDemoAndChangesNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button2).performClick();
		Intent next = nextStarted(login);
		assertEquals(Setting.USER_DEMO, server.requests("/login").get(0).getString("u"));
		assertEquals(Setting.USER_PASSWORD, server.requests("/login").get(0).getString("p"));

		assertEquals("Demo: List Kendaraan", open(VehicleListActivity.class, next).getTitle().toString());
		assertEquals("Demo: Peta Kendaraan", open(MapActivity.class, new Intent().putExtra("vIndex", 0)).getTitle().toString());

		// Each row pairs a screen with the button that would act on the server; all of them must
		// be disabled for the demo.
		Object[][] locked = { { CutOffEngineActivity.class, R.id.button2 }, { ResumeEngineActivity.class, R.id.button2 },
				{ ChangePasswordActivity.class, R.id.btnResume }, { UserInfoActivity.class, R.id.btnResume },
				{ UpdateIntervalActivity.class, R.id.okBtn }, { PaymentConfirmationActivity.class, R.id.btnSubmit } };
		for (Object[] screen : locked) {
			@SuppressWarnings("unchecked")
			Activity activity = open((Class<? extends Activity>) screen[0], new Intent().putExtra("vIndex", 0));
			assertTrue(screen[0].toString(), !activity.findViewById((Integer) screen[1]).isEnabled());
		}

		SettingMaxSpeedAlertActivity speed = open(SettingMaxSpeedAlertActivity.class, new Intent());
		type(speed, R.id.editText1, "120");
		speed.onBackPressed();
		SettingMaxParkAlertActivity park = open(SettingMaxParkAlertActivity.class, new Intent());
		type(park, R.id.editText1, "120");
		park.onBackPressed();
		// The sleep and the always-true waitUntil give any background save time to reach the
		// server before the counts are read.
		Thread.sleep(300);
		waitUntil(() -> true);
		assertEquals(0, server.requests("/maxspeed").size());
		assertEquals(0, server.requests("/maxpark").size());

		// the next start shows the form and logs nobody in
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.formLogin).getVisibility());
		// After draining, the only /login request is the demo one, so the new screen sent no
		// automatic log-in.
		drainRequests();
		assertEquals(1, server.requests("/login").size());
	}
}
