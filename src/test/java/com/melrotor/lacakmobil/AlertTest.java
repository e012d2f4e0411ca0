/*
 * Drives AlertService, its alarm and the screens its notifications open, with Robolectric and the
 * test server and log-in helpers that TestSupport provides. pollAlerts logs budi in, starts the
 * service twice and waits for the chat notification, so a test that calls it sees every alert
 * already posted. tap follows a notification's content intent through PendingActivity to the
 * screen that PendingActivity starts. Option files written with save must exist before pollAlerts
 * runs, because they shape what gets posted. The ids checked below tie each notification to a
 * vehicle and an alert type: 112 opens vehicle 11 and 122 opens vehicle 12.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlertTest extends TestSupport {
	/**
	 * The shared Robolectric application; files, system services and started intents are all read
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the alarms held by the shadow AlarmManager; the tests expect one entry after a
	 * restart, so a re-armed timer has to replace the earlier one.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Writes content into an app-private file, replacing what was there; the tests use it for
	 * option strings such as "0;1;0" and for the interval in minutes.
	 */
	private void save(String file, String content) throws Exception {
		java.io.FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE);
		out.write(content.getBytes());
		out.close();
	}

	/**
	 * The content title is read back from the notification's extras bundle.
	 */
	private static String title(Notification notification) {
		return notification.extras.getString(Notification.EXTRA_TITLE);
	}

	/** Logs budi in, which stores his user id in ".session", and starts AlertService twice, as the log-in and the timer do. */
	private NotificationManager pollAlerts() throws Exception {
		login("budi", "budi123");
		// The same controller is reused for the second start, so it reaches a service that is
		// already created, as a start from the timer would.
		ServiceController<AlertService> service = Robolectric.buildService(AlertService.class, new Intent()).create().startCommand(0, 1);
		service.withIntent(new Intent()).startCommand(0, 2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the chat comes after the alerts
		waitUntil(() -> shadowOf(manager).getNotification(135020) != null);
		// Two starts still yield a single /gcmread request.
		assertEquals(1, server.requests("/gcmread").size());
		return manager;
	}

	/** Taps the notification in the shade and returns what the screen it opens starts. */
	private Intent tap(NotificationManager manager, int id) throws Exception {
		// Firing the PendingIntent records a PendingActivity intent as the next started activity,
		// which open builds so that its forwarding can be read.
		shadowOf(manager).getNotification(id).contentIntent.send();
		return nextStarted(open(PendingActivity.class, shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void timerIsArmedAtTheStoredIntervalAndReArmedOnRestart() throws Exception {
		// A first start with no extras arms one repeating RTC_WAKEUP alarm at the default 2
		// minutes, 120000 ms, aimed at TimerReceiver.
		ServiceController<AlertService> service = Robolectric.buildService(AlertService.class, new Intent()).create().startCommand(0, 1);
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2 * 60000, alarm.getIntervalMs());
		assertEquals(TimerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Storing "5" and then starting with restarttimer makes the service re-read the interval:
		// 5 * 60000 = 300000 ms, still as a single alarm.
		save("interval", "5");
		service.withIntent(new Intent().putExtra("restarttimer", true)).startCommand(0, 2);
		assertEquals(1, alarms().size());
		assertEquals(5 * 60000, alarms().get(0).getIntervalMs());
		// no session stored: the later start polls nothing
		service.withIntent(new Intent()).startCommand(0, 3);
		// Idling the main looper lets any posted poll run before the requests are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, server.requests("/gcmread").size());
	}

	@Test
	public void eachAlarmStartsThePollingAndAlertServices() throws Exception {
		Robolectric.buildService(AlertService.class, new Intent()).create().startCommand(0, 1);
		// Drains the started-service queue so the two checks below see only what the alarm starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Sending the alarm's PendingIntent starts GPSLastInfoService first and AlertService
		// second, in that order.
		alarms().get(0).operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(GPSLastInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void positionPollingFillsTheVehiclesAndTellsTheScreenInFront() throws Exception {
		login("budi", "budi123");
		// Collects the what code of each message the polling posts to the screen in front.
		final List<Integer> told = new ArrayList<Integer>();
		// The polling reaches that screen through the static HomeFragmentActivity.handler, so
		// replacing it with a recording HomeHandler captures the messages.
		HomeFragmentActivity.handler = new HomeHandler(null) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		pollPositions();
		// Index 0 is the Avanza, and its fields are filled from the position reply.
		VehicleItem avanza = VehicleData.getInstance().get(0);
		assertEquals(-6.2, avanza.latitude, 1e-9);
		assertEquals(106.8166, avanza.longitude, 1e-9);
		assertEquals(90, avanza.direction);
		assertEquals("Jl. Sudirman, Jakarta", avanza.address);
		assertEquals(40, avanza.speed);
		assertEquals("ON", avanza.engine);
		assertTrue(avanza.status && avanza.info && !avanza.isExpired);
		// The date is kept as a time of day, hh:mm:ss.
		assertTrue(avanza.date.matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("3 hari lagi", VehicleData.getInstance().get(1).expired);
		VehicleItem pickup = VehicleData.getInstance().get(3);
		// The fourth vehicle is expired, and it carries no info.
		assertTrue(pickup.isExpired && !pickup.info);

		// Polling runs in the background, so the test waits for VehicleCar before it checks the
		// other messages and the icon cache.
		waitUntil(() -> told.contains(MessageType.VehicleCar.ordinal()));
		assertTrue(told.contains(MessageType.VehicleUpdating.ordinal()));
		assertTrue(told.contains(MessageType.VehicleUpdate.ordinal()));
		// The icon cache is keyed by full URL, here the red car at 90 degrees, matching the
		// Avanza's direction of 90.
		assertTrue(CarIcon.getInstance().getData().containsKey(Setting.BASE_URL + "/assets/images/red/car90.png"));
	}

	@Test
	public void alertsAndChatArePostedAsNotifications() throws Exception {
		NotificationManager manager = pollAlerts();
		// one for each vehicle and alert type, and the chat
		assertEquals(6, shadowOf(manager).getAllNotifications().size());
		assertEquals("Pengingat Geofence", title(shadowOf(manager).getNotification(111)));
		assertEquals("Pengingat Parkir", title(shadowOf(manager).getNotification(112)));
		assertEquals("Pengingat Kecepatan", title(shadowOf(manager).getNotification(113)));
		assertEquals("Xenia B 5678 EF berhenti lebih dari 30 menit", shadowOf(manager).getNotification(122).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Pengingat Pembayaran Abodemen", title(shadowOf(manager).getNotification(124)));
		assertEquals("Avanza B 1234 CD melaju 120 km/jam", shadowOf(manager).getNotification(113).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Lacak Mobil", title(shadowOf(manager).getNotification(135020)));
		// With no option file stored, an alert plays the system's default notification sound.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shadowOf(manager).getNotification(111).sound);
		// The read request carries budi's user id "2", not his login name.
		assertEquals("2", server.requests("/gcmread").get(0).getString("u"));
	}

	@Test
	public void eachAlertObeysItsOwnOptions() throws Exception {
		// With these options the geofence alert ("0;1;0") is not posted, the park alert ("1;0;0")
		// is posted without sound, and the speed alert ("1;1;1") plays the stored tone and
		// vibrates, leaving five notifications of six.
		save(SettingGeofenceAlertActivity.STORAGE, "0;1;0");
		save(SettingMaxParkAlertActivity.STORAGE, "1;0;0");
		save(SettingMaxSpeedAlertActivity.STORAGE, "1;1;1");
		save(SettingMaxSpeedAlertActivity.STORAGE_TONE, "content://media/internal/audio/media/2");
		NotificationManager manager = pollAlerts();
		assertEquals(5, shadowOf(manager).getAllNotifications().size());
		assertNull(shadowOf(manager).getNotification(111));
		assertNull(shadowOf(manager).getNotification(112).sound);
		assertEquals("content://media/internal/audio/media/2", shadowOf(manager).getNotification(113).sound.toString());
		// The vibrator shadow keeps the last duration requested, 1000 ms here.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aTappedNotificationOpensTheScreenForItsAlert() throws Exception {
		// The intent a tapped notification delivers, carrying vehicle id 11 and an alert type;
		// with nobody logged in, PendingActivity sends the user to log in and finishes.
		Intent tapped = new Intent(app, PendingActivity.class).putExtra("vid", 11).putExtra("type", 3);
		PendingActivity pending = open(PendingActivity.class, tapped);
		assertEquals(LoginActivity.class.getName(), nextStarted(pending).getComponent().getClassName());
		assertTrue(pending.isFinishing());

		NotificationManager manager = pollAlerts();
		// the log-in screen is in front
		pending = open(PendingActivity.class, tapped);
		assertEquals(LoginActivity.class.getName(), nextStarted(pending).getComponent().getClassName());

		// Once a screen past the log-in has been opened, the same intent reaches MapActivity with
		// the vehicle id.
		open(VehicleListActivity.class, new Intent());
		pending = open(PendingActivity.class, tapped);
		Intent map = nextStarted(pending);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(11, map.getIntExtra("vid", 0));
		assertTrue(pending.isFinishing());

		// each alert in the shade opens its own target: a park alert its vehicle's map, the payment alert the payment info
		assertEquals(11, tap(manager, 112).getIntExtra("vid", 0));
		map = tap(manager, 122);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(12, map.getIntExtra("vid", 0));
		assertEquals(PaymentInfoActivity.class.getName(), tap(manager, 124).getComponent().getClassName());

		// isPhone is static; when it is false, PendingActivity drops the tapped intent and only
		// finishes.
		LoginActivity.isPhone = false;
		pending = open(PendingActivity.class, tapped);
		assertTrue(pending.isFinishing());
		assertNull(shadowOf(pending).getNextStartedActivity());
	}
}
