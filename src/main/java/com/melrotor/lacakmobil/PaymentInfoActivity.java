/*
 * Lists the vehicles whose service date passes PaymentInfoAdapter.isExpiredAlert, sorted by that
 * date. Vehicles that share a date form one group, and the last of each group carries the group's
 * summed amount. The adapter shows the list and calls back onConfirm, which opens
 * PaymentConfirmationActivity with the vehicle's id and the names of its group. VehicleUpdate
 * messages copy new expiry fields onto the listed items.
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class PaymentInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,PaymentInfoInterface
{
	private PaymentInfoAdapter adapter; 
	
	@Override
	protected int getLayout() {
		return R.layout.paymentinfo_layout;
	}	

	@Override
	protected void initLayaout() 
	{
		VehicleData vdata = VehicleData.getInstance();

		List<VehicleItem> list = vdata.getData();
		List<VehicleItem> listbyexpired = new LinkedList<VehicleItem>();
		for ( int i = 0; i < list.size(); i++ )
		{
			VehicleItem vehicle = list.get(i);
			// Passed to isExpiredAlert as its offset.
			int offset = 7;
			if (  PaymentInfoAdapter.isExpiredAlert(vehicle.activedate,offset) )
			{
				boolean found = false;
				for ( int j = 0; j < listbyexpired.size(); j++ )
				{
					VehicleItem item = listbyexpired.get(j);
					// Inserts before the first item with a later date, so equal dates keep their
					// original order: dates 30, 10, 30 end up as 10, 30, 30.
					if ( vehicle.activedate < item.activedate )
					{
						listbyexpired.add(j, vehicle);
						found = true;
						break;
					}
				}
				if ( !found )
				{
					listbyexpired.add(vehicle);
				}
			}
		}

		// Runs over each group of equal dates: amounts 100, 200 and 50 give totals -1, -1 and 350
		// with orders 1, 2 and 3, so only the last of the group holds the sum.
		for ( int i = 0; i < listbyexpired.size(); i++ )
		{
			VehicleItem vehicle = listbyexpired.get(i);
			if ( i == 0 )
			{
				vehicle.total = vehicle.amount;
				vehicle.order = 1;
			}
			else
			{
				VehicleItem item = listbyexpired.get(i-1);
				if ( vehicle.activedate == item.activedate )
				{
					vehicle.total = vehicle.amount + item.total; 
					item.total = -1;
					vehicle.order =  item.order + 1;
				}
				else
				{
					vehicle.total = vehicle.amount;
					vehicle.order = 1;
				}
			}
		}
		
		adapter = new PaymentInfoAdapter(this, R.layout.payment_item_layout, listbyexpired, this);

		ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Exactly one of the list and the empty label is visible.
		listView.setVisibility( listbyexpired.size() == 0? View.GONE: View.VISIBLE );
		
		TextView label = (TextView)findViewById(R.id.textView1);
		label.setVisibility( listbyexpired.size() > 0? View.GONE: View.VISIBLE);
	}

	@Override
	protected void update(Message msg) {
		if ( msg.what == MessageType.VehicleUpdate.ordinal() )
		{
			VehicleData vdata = VehicleData.getInstance();
			VehicleItem vehicle = vdata.get(msg.arg1);
			for ( int i = 0; i < adapter.getCount(); i++ )
			{
				VehicleItem item = adapter.getItem(i);
				// Only the expiry fields are copied; the order and the totals are not recomputed.
				if ( item.id == vehicle.id )
				{
					item.activedate = vehicle.activedate;
					item.isExpired =  vehicle.isExpired;
					item.expired = vehicle.expired;
					adapter.notifyDataSetChanged();					
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		Toast.makeText(this, "Untuk konfirmasi pembayaran, tekan tombol konfirmasi di bawah Total Tagihan", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConfirm(VehicleItem vehicle) 
	{
		String vname = "";
		for ( int i = 0; i < adapter.getCount(); i++ )
		{
			VehicleItem item = adapter.getItem(i);
			// Collects every listed vehicle sharing the confirmed vehicle's date, so one payment
			// names the whole group, joined with an ampersand.
			if ( item.activedate == vehicle.activedate )
			{
				if ( vname.length() > 0 )
				{
					vname += " &  ";
				}
				vname += item.name;
			}
		}
		
		Intent intent = new Intent(this, PaymentConfirmationActivity.class);
		intent.putExtra("vid", vehicle.id);
		intent.putExtra("vname", vname);
		startActivityForResult(intent, 0);
	}	
}
