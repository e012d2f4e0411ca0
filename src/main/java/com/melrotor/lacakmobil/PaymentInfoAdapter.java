/*
 * Turns a list of VehicleItem records into rows showing a date header, name, sequence number,
 * amount, optional total, status icon and a confirm button. getView reuses a recycled row through
 * its ViewHolder tag and resets each visibility it may change. It hides the date header when the
 * previous item has the same activedate, so consecutive rows with one date show it once. Confirm
 * passes the row's item to the constructor's PaymentInfoInterface.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class PaymentInfoAdapter extends ArrayAdapter<VehicleItem> 
{
	private   BaseActivity activity; 
	 private int resource;
	 private PaymentInfoInterface callback;

	public PaymentInfoAdapter(Context context, int resource, List<VehicleItem> objects,PaymentInfoInterface callback) {
	 super(context, resource, objects);
	 // The context must be a BaseActivity or this cast throws ClassCastException; its inflater
	 // builds new rows.
	 this.activity= (BaseActivity)context;
	 this.resource = resource;
	 this.callback = callback;
	}
	
	/**
	 * Splits an int packed as year*10000 + month*100 + day into day/month/year text with no range
	 * checks; 123456 gives y=12, m=34, d=56, so "56/34/12".
	 */
	public static String dateFormat(int date)
	{
		int y = date / 10000;
		int m = (date % 10000 )/100;
		int d = (date % 10000) % 100;
		return String.format("%02d/%02d/%d", d,m,y);
	}
	
	/**
	 * True when the packed date is on or before today plus n days. Only date fields are replaced,
	 * so both instants keep the current clock time; with n=5, a date five days ahead gives now ==
	 * t and true, and six days ahead gives false.
	 */
	public static boolean isExpiredAlert(int date,int n)
	{
		int y = date / 10000;
		int m = (date % 10000 )/100;
		int d = (date % 10000) % 100;
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, n);
		long now = calendar.getTimeInMillis();
		calendar.set(Calendar.DAY_OF_MONTH, d);
		calendar.set(Calendar.MONTH, m-1);
		calendar.set(Calendar.YEAR, y);
		long t = calendar.getTimeInMillis();
		
		return now >= t ;
	}
	
	static class ViewHolder {
		LinearLayout vLayoutExpiredDate;
		LinearLayout vlayoutTotal;
		TextView vExpiredDate;
		ImageView vIcon;
		TextView vName;
		TextView vNo;
		TextView vAmount;
		TextView vTotal;
		Button vKonfirmasi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	 ViewHolder h;

	 if (convertView == null) {
		LayoutInflater inflater = activity.getLayoutInflater();
	    convertView = inflater.inflate(resource, null);
	   
	    h = new ViewHolder();
	    h.vLayoutExpiredDate = (LinearLayout) convertView.findViewById(R.id.layoutExpiredDate);
	    h.vlayoutTotal = (LinearLayout) convertView.findViewById(R.id.layouttotal);
	    h.vExpiredDate = (TextView) convertView.findViewById(R.id.textView1);
	    h.vIcon = (ImageView) convertView.findViewById(R.id.imageView1);
	    h.vName = (TextView) convertView.findViewById(R.id.textView2);
	    h.vAmount = (TextView) convertView.findViewById(R.id.textView3);
	    h.vTotal = (TextView) convertView.findViewById(R.id.textView5);
	    h.vNo = (TextView) convertView.findViewById(R.id.textView6);
	    h.vKonfirmasi = (Button) convertView.findViewById(R.id.button1);
	    
	    convertView.setTag(h);
	 }
	 
	 
	 VehicleItem item = getItem(position);
	 
	 h = (ViewHolder) convertView.getTag();

	 // A recycled row may have had its header hidden by the check at the end, so it is shown again
	 // first.
	 h.vLayoutExpiredDate.setVisibility(View.VISIBLE);
	 h.vExpiredDate.setText( dateFormat( item.activedate ));
	 h.vName.setText(item.name);
	 h.vNo.setText(item.order+".");
	 // A total of -1 marks an item without a total; the confirm button copies this visibility.
	 h.vlayoutTotal.setVisibility(item.total == -1 ? View.GONE : View.VISIBLE);
	 h.vKonfirmasi.setVisibility(h.vlayoutTotal.getVisibility());
	 h.vKonfirmasi.setTag(item);
	 h.vKonfirmasi.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callback.onConfirm((VehicleItem)v.getTag());
			
		}
	});
	 
	 // Reset so a recycled row keeps no earlier icon; the expired icon wins over the five-day
	 // alert.
	 h.vIcon.setVisibility(View.GONE);
	 if(item.isExpired)
	 {
		 h.vIcon.setImageResource(R.drawable.expired);
		 h.vIcon.setVisibility(View.VISIBLE);
	 }
	 else if(isExpiredAlert(item.activedate, 5))
	 {
		 h.vIcon.setImageResource(R.drawable.expired_alert);
		 h.vIcon.setVisibility(View.VISIBLE);
	 }
	 
	 
	 String _expired = item.expired.replaceFirst(">=", "Lebih dari");
	 _expired = new StringBuilder()
     .append(Character.toUpperCase(_expired.charAt(0)))
     .append(_expired.substring(1))
     .toString();
	 
	 // Groups thousands, e.g. 1500000 becomes 1,500,000 with the default locale's separators.
	 DecimalFormat formatter = new DecimalFormat("#,##0");
	 h.vAmount.setText("Rp. "+formatter.format(item.amount));
	 h.vTotal.setText("Rp. "+formatter.format(item.total));
	 
	 int prev = position- 1;
	 if(prev >= 0 )
	 {
		 VehicleItem prevItem = getItem(prev);
		 if(prevItem.activedate == item.activedate)
		 {
			 h.vLayoutExpiredDate.setVisibility(View.GONE);
		 }
	 }
	 
	 return convertView;
	}
}
