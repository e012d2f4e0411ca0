/*
 * Lists the names of the shared VehicleData vehicles with the row at vIndex marked as selected,
 * defaulting to the first row when no index is passed. update ignores all messages.
 */
package com.melrotor.lacakmobil;

import android.os.Message;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class VehicleListChoice extends BaseActivity
{
	private VehicleListChoiceAdapter adapter;
	
	@Override
	protected int getLayout() 
	{
		return R.layout.vehiclelistchoice_layout;
	}

	@Override
	protected void initLayaout() 
	{
		VehicleData vehicles = VehicleData.getInstance();
		
		List<String> list = new LinkedList<String>();
		for ( int i = 0; i < vehicles.getData().size(); ++i )
		{
			VehicleItem item = vehicles.getData().get(i);
			// Each name already combines the vehicle name and number, as built in VehicleItem.
			list.add(item.name);
		}

		adapter = new VehicleListChoiceAdapter(this, R.layout.vehiclechoice_layout, list);
		adapter.selected = getIntent().getIntExtra("vIndex", 0);
		ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void update(Message msg) 
	{
	}

}
