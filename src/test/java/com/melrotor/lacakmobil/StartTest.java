/*
 * Finds the app's single launcher activity through the package manager and starts it. It then
 * checks that the screen shows the log-in form with its two fields and two buttons, raises the
 * welcome alert, and starts AlertService.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends TestSupport {

	@Test
	public void launcherShowsLoginFormWelcomeAndStartsAlertService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one activity may answer the launcher intent. Its class is loaded by name, so the
		// test follows whatever the manifest declares.
		assertEquals(1, found.size());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);

		Activity activity = Robolectric.buildActivity(launcher).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.formLogin).getVisibility());
		assertTrue(activity.findViewById(R.id.editText1).isShown());
		assertTrue(activity.findViewById(R.id.editText2).isShown());
		assertEquals("Masuk", ((Button) activity.findViewById(R.id.button1)).getText().toString());
		assertEquals("Demo", ((Button) activity.findViewById(R.id.button2)).getText().toString());
		// The welcome alert is matched by its opening words only.
		assertTrue(alertMessage().startsWith("Terima kasih Anda telah memasang aplikasi"));
		// getNextStartedService returns the service that the launch started.
		assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
