/*
 * Binds VehicleItem objects to recycled row views and caches each row's child views in a
 * ViewHolder stored as the view's tag. The constructor that is called decides whose inflater is
 * used, a BaseActivity's or a HomeFragmentActivity's. The public selected index, -1 for none,
 * marks the highlighted row, and screens both read and set it.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class VehicleListAdapter extends ArrayAdapter<VehicleItem>
{
	private int resource;
	private BaseActivity activity;
	private HomeFragmentActivity home;
	public int selected;
	
	public VehicleListAdapter(Context context, int resource, List<VehicleItem> items)
	{
		super(context, resource, items);
		this.resource = resource;
		activity = (BaseActivity)context;
		selected = -1;
	}
	
	/**
	 * Only the presence of the boolean matters, since its value is never read. The context must be
	 * a HomeFragmentActivity here, while the first constructor needs a BaseActivity, or the cast
	 * fails.
	 */
	public VehicleListAdapter(Context context, int resource, List<VehicleItem> items, boolean home)
	{
		super(context, resource, items);
		this.resource = resource;
		this.home = (HomeFragmentActivity)context;
		selected = -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder from their tag.
		if(convertView == null )
		{
			convertView = (home == null ? activity.getLayoutInflater() : home.getLayoutInflater()).inflate(resource, null);
			ViewHolder holder = new ViewHolder();
			holder.vName = (TextView)convertView.findViewById(R.id.textView1);
			holder.vAddress = (TextView)convertView.findViewById(R.id.textView2);
			holder.vCard = (TextView)convertView.findViewById(R.id.textView4);
			holder.vDate = (TextView)convertView.findViewById(R.id.textView3);
			holder.vExpired = (TextView)convertView.findViewById(R.id.textView6);
			holder.vSpeed = (TextView)convertView.findViewById(R.id.textView8);
			holder.vEngine = (TextView)convertView.findViewById(R.id.textView9);
			holder.vStatus = (TextView)convertView.findViewById(R.id.textView10);
			
			holder.vLayoutUpdate = (LinearLayout)convertView.findViewById(R.id.layoutUpdate);
			holder.vLayoutProgress = (LinearLayout)convertView.findViewById(R.id.layoutProgress);
			holder.vLayoutInfo = (LinearLayout)convertView.findViewById(R.id.layoutInfo);
			
			holder.vRoot = (LinearLayout)convertView.findViewById(R.id.layoutVehicle); 
			
			holder.vImageEngine = (ImageView)convertView.findViewById(R.id.imageView4);
			
			convertView.setTag(holder);
		}
		
		VehicleItem item = getItem(position);
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.vName.setText(item.name);
		holder.vCard.setText(item.cardNo);
		holder.vExpired.setText(item.expired);
		// The address line shows when info is set or the vehicle is expired. For expired vehicles
		// it carries a payment prompt instead of the address.
		holder.vAddress.setVisibility(item.info || item.isExpired ? View.VISIBLE : View.GONE);
		holder.vLayoutUpdate.setVisibility(item.info ? View.VISIBLE : View.GONE);
		holder.vLayoutProgress.setVisibility(item.updating ? View.VISIBLE : View.GONE);
		holder.vLayoutInfo.setVisibility(item.info ? View.VISIBLE : View.GONE);
		// The two literals differ, so this test is always false, and the engine image and text are
		// always shown.
		holder.vImageEngine.setVisibility(("car-tracker.example".equalsIgnoreCase("bike-tracker.example")) ? View.GONE : View.VISIBLE);
		holder.vEngine.setVisibility(("car-tracker.example".equalsIgnoreCase("bike-tracker.example")) ? View.GONE : View.VISIBLE);
		
		holder.vAddress.setText(item.isExpired ? "Silahkan lakukan pembayaran" : item.address);
		holder.vDate.setText(item.date);

		holder.vSpeed.setText(item.speed + " km/jam");
		holder.vEngine.setText(item.engine);
		holder.vStatus.setText("GPS: " + (item.status ? "OK" : "NO"));

		// The else branch clears the background because a recycled row may still carry the
		// highlight from the position it showed before.
		if ( selected == position )
		{
			holder.vRoot.setBackgroundColor(Color.parseColor("#aaaaff"));
		}
		else
		{
			holder.vRoot.setBackgroundDrawable(null);
		}			
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that getView avoids repeated findViewById calls.
	 */
	static class ViewHolder
	{
		public TextView vName;
		public TextView vAddress;
		public TextView vCard;
		public TextView vDate;
		public TextView vExpired;
		public TextView vSpeed;
		public TextView vEngine;
		public TextView vStatus;
		
		public LinearLayout vRoot;
		public LinearLayout vLayoutUpdate;
		public LinearLayout vLayoutProgress;
		public LinearLayout vLayoutInfo;
		
		public ImageView vImageEngine;
	}
}
