/*
 * Reuses the max-speed screen for a per-vehicle parking duration limit, swapping its storage keys,
 * label texts, field source and save target. The inherited spinner listener and back handling call
 * save and getInitEditText. The overrides here make those calls read and write maxpark and send it
 * to "/maxpark".
 */
package com.melrotor.lacakmobil;

import android.widget.EditText;
import android.widget.TextView;

public class SettingMaxParkAlertActivity extends SettingMaxSpeedAlertActivity
{
	public static final String STORAGE = "setting.maxpark";
	public static final String STORAGE_TONE = "setting.maxpark.tone";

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
	
	@Override
	protected void initLayaout()
	{
		// Must run first, since it builds the spinner and fills editText1 through this class's
		// getInitEditText.
		super.initLayaout();
		
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText("Tampilkan pengingat batas lama parkir");
		
		final TextView textView4 = (TextView) findViewById(R.id.textView4);
		textView4.setText("Batas Lama Parkir");
		
		final TextView textView5 = (TextView) findViewById(R.id.textView5);
		textView5.setText("menit");
	}
	
	@Override
	protected void save()
	{
		final Session sesion = Session.getInstance();
		final UserData user = sesion.getData();
		// Nothing is saved when no user id is known or the account is the demo account.
		if (user.id == 0 || user.login.equalsIgnoreCase(Setting.USER_DEMO))
		{
			return;
		}
		
		final EditText editText1 = (EditText) findViewById(R.id.editText1);
		final String spark = editText1.getText().toString().trim();
		int value;
		// An empty field means no limit and is stored as 0, which getInitEditText shows again as
		// an empty field.
		if (spark.length() == 0)
		{
			value = 0;
		}
		else
		{
			// Text that is no whole number in int range keeps the vehicle's old limit.
			try
			{
				value = Integer.parseInt(spark);
			}
			catch (NumberFormatException e)
			{
				return;
			}
		}
		
		final VehicleData vdata = VehicleData.getInstance();
		final VehicleItem vehicle = vdata.get(selected);
		// A request goes out only on a change; for example, maxpark 30 and a field reading "30"
		// send nothing.
		if (vehicle.maxpark != value)
		{
			vehicle.maxpark = value;
			
			HttpEngine engine = new HttpEngine(this, "/maxpark", this);
			engine.addParam("u", Integer.toString(user.id));
			engine.addParam("v", Integer.toString(vehicle.id));
			engine.addParam("p", Integer.toString(value));
			engine.start();
		}
	}
	
	@Override
	protected String getInitEditText(VehicleItem item)
	{
		return item.maxpark <= 0 ? "" : Integer.toString(item.maxpark);
	}
}
