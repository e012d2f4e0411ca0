/*
 * Shows the settings menu as a list of eight titled, iconed entries and opens a separate screen
 * for the tapped one. initLayaout fills the list through SettingAdapter and registers this
 * activity as the click listener. onItemClick maps the row position onto the SettingMenu constant
 * of the same ordinal and calls the matching show method. Each show method starts its screen with
 * startActivityForResult and request code 0, and six of the eight first set the static
 * LoginActivity.stopInfo flag to true.
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	// Order matches the items added in initLayaout()
	enum SettingMenu
	{
		Menu_Geofence, Menu_Speed, Menu_Park, Menu_Expired, Menu_Update,
		Menu_Change_Password, Menu_Info, Menu_About_us
	}

	@Override
	protected int getLayout()
	{
		return R.layout.setting_layout;
	}

	@Override
	protected void initLayaout()
	{
		final List<SettingItem> settings = new LinkedList<SettingItem>();
		settings.add(new SettingItem("Pengaturan Area Geofence",R.drawable.geofence));
		settings.add(new SettingItem("Pengaturan Batas Kecepatan Kendaraan", R.drawable.maxspeed));
		settings.add(new SettingItem("Pengaturan Batas Lama Berhenti Kendaraan", R.drawable.park));
		settings.add(new SettingItem("Pengaturan Pengingat Masa Berlaku Layanan", R.drawable.timer));
		settings.add(new SettingItem("Pengaturan Interval Pembaruan Posisi", R.drawable.update));
		settings.add(new SettingItem("Ubah Password", R.drawable.changepass));
		settings.add(new SettingItem("Info Akun", R.drawable.man));
		settings.add(new SettingItem("Tentang kami", R.drawable.aboutus));

		final SettingAdapter adapter = new SettingAdapter(this,
				R.layout.setting_item_layout, settings);

		final ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(this);
		
	}

	/**
	 * Messages given to update are ignored on this screen.
	 */
	@Override
	protected void update(Message msg)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Position 4, the fifth row, gives values()[4] = Menu_Update and so showIntervalUpdate.
		switch (SettingMenu.values()[position])
		{
		case Menu_Geofence:
			showGeofenceAlert();
			break;
		case Menu_Speed:
			showMaxSpeedAlert();
			break;
		case Menu_Park:
			showMaxParkAlert();
			break;
		case Menu_Expired:
			showExpiredAlert();
			break;
		case Menu_Update:
			showIntervalUpdate();
			break;
		case Menu_Change_Password:
			showChangePassword();
			break;
		case Menu_Info:
			showInfo();
			break;
		case Menu_About_us:
			showAboutUs();
			break;
		default:
			break;
		}
	}

	private void showGeofenceAlert()
	{
		// Raises the shared static flag before the geofence screen starts; the same step comes
		// before five other screens.
		LoginActivity.stopInfo = true;

		final Intent intent = new Intent(this,SettingGeofenceAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showMaxSpeedAlert()
	{	
		LoginActivity.stopInfo = true;
		
		final Intent intent = new Intent(this, SettingMaxSpeedAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showMaxParkAlert()
	{
		LoginActivity.stopInfo = true;

		final Intent intent = new Intent(this, SettingMaxParkAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showExpiredAlert()
	{
		LoginActivity.stopInfo = true;

		final Intent intent = new Intent(this, SettingExpiredActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showChangePassword()
	{
		LoginActivity.stopInfo = true;

		final Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Unlike most launchers, this one and showIntervalUpdate leave LoginActivity.stopInfo as it
	 * is.
	 */
	private void showAboutUs()
	{
		final Intent intent = new Intent(this, AboutUsActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showInfo()
	{
		LoginActivity.stopInfo = true;

		final Intent intent = new Intent(this, UserInfoActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showIntervalUpdate()
	{
		final Intent intent = new Intent(this, UpdateIntervalActivity.class);
		startActivityForResult(intent, 0);
	}
}
