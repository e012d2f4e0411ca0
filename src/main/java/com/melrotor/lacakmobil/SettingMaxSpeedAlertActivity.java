/*
 * Adds a per-vehicle maximum speed to the expiry screen's switches and tone list, which are stored
 * locally under this class's own keys. A spinner lists the names from VehicleData. Choosing one
 * first saves the field for the vehicle shown before, then loads the field for the new one. For a
 * non-demo user with a nonzero id, save updates the in-memory VehicleItem and, only when the value
 * changed, posts the user id, vehicle id and value to "/maxspeed" through HttpEngine. Leaving by
 * the back button saves the current vehicle too.
 */
package com.melrotor.lacakmobil;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONObject;

public class SettingMaxSpeedAlertActivity extends SettingExpiredActivity implements HttpInterface
{
	public static final String STORAGE = "setting.maxspeed";
	public static final String STORAGE_TONE = "setting.maxspeed.tone";
	
	/**
	 * Spinner position of the vehicle whose value is in editText1, or -1 until the first selection
	 * callback; save uses it as the VehicleData index.
	 */
	protected int selected;

	@Override
	protected void initLayaout()
	{
		super.initLayaout();
		
		selected = -1;
		
		final VehicleData vehicles = VehicleData.getInstance();
		final List<VehicleItem> list = vehicles.getData();
		// Names are taken in getData order, so spinner position i names list element i.
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			final VehicleItem item = list.get(i);
			items[i] = item.name;
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner1.setAdapter(dataAdapter);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Store the value of the previously selected vehicle first
				if (selected >= 0)
				{
					save();
				}
				
				
				final VehicleData vdata = VehicleData.getInstance();
				final VehicleItem item = vdata.get(position);
				
				final EditText editText1 = (EditText) findViewById(R.id.editText1);
				editText1.setText(getInitEditText(item));
				

				// Updated only after save, so that save still targets the previous vehicle.
				selected = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});		
	}
	
	/**
	 * Subclasses override this to show another field of the vehicle; zero or below shows as an
	 * empty field.
	 */
	protected String getInitEditText(VehicleItem item)
	{
		return item.maxspeed <= 0 ? "" : Integer.toString(item.maxspeed);
	}
	
	@Override
	public void onBackPressed()
	{
		// Commits the value for the vehicle currently shown, if the spinner has shown one.
		if (selected >= 0)
		{
			save();
		}
		super.onBackPressed();
	}
	
	protected void save()
	{
		final Session sesion = Session.getInstance();
		final UserData user = sesion.getData();
		if (user.id == 0 || user.login.equalsIgnoreCase(Setting.USER_DEMO))
		{
			return;
		}
		
		final EditText editText1 = (EditText) findViewById(R.id.editText1);
		final String sspeed = editText1.getText().toString().trim();
		int speed;
		// Empty text is saved as 0; for example, maxspeed 80 and an empty field set maxspeed to 0
		// and send p=0.
		if (sspeed.length() == 0)
		{
			speed = 0;
		}
		else
		{
			// Text that is no whole number in int range keeps the vehicle's old limit.
			try
			{
				speed = Integer.parseInt(sspeed);
			}
			catch (NumberFormatException e)
			{
				return;
			}
		}
		
		final VehicleData vdata = VehicleData.getInstance();
		final VehicleItem vehicle = vdata.get(selected);
		if (vehicle.maxspeed != speed)
		{
			vehicle.maxspeed = speed;
			
			HttpEngine engine = new HttpEngine(this, "/maxspeed", this);
			engine.addParam("u", Integer.toString(user.id));
			engine.addParam("v", Integer.toString(vehicle.id));
			engine.addParam("p", Integer.toString(speed));
			engine.start();
		}
	}

	@Override
	protected int getLayout()
	{
		return R.layout.setting_speed_layout;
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

	@Override
	public void onResponse(String path, JSONObject json)
	{
		
		
	}
}
