package com.melrotor.lacakmobil;

/**
 * Notification options of the geofence alert; AlertService reads these files for alert type 1.
 */
public class SettingGeofenceAlertActivity extends SettingExpiredActivity
{
	public static final String STORAGE = "setting.geofence";
	public static final String STORAGE_TONE = "setting.geofence.tone";

	@Override
	protected int getLayout()
	{
		return R.layout.setting_geofence_layout;
	}

	@Override
	protected String getStorage()
	{
		return STORAGE;
	}
	
	@Override
	protected String getToneStorage()
	{
		return STORAGE_TONE;

	}
}
