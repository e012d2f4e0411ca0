/*
 * Turns one vehicle JSON object into display fields and works out whether its paid period has run
 * out, plus a text for how long remains. Dates are packed as int yyyymmdd, so plain integer
 * comparison orders them. Position, speed, engine and status fields are not set by the
 * constructor.
 */
package com.melrotor.lacakmobil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleItem 
{
	public String ownerLogin;
	public String ownerName;
	public int id;
	public String name;
	public String cardNo;
	public int activedate;
	public String expired;
	public boolean isExpired;
	public String image;
	
	public int payment;
	public int amount;
	
	public int direction;
	
	public int order;
	public int total;
	
	public double latitude;
	public double longitude;
	public String address;
	public String date;
	public int speed;
	public String engine;
	
	public boolean status;
	public boolean updating;
	public boolean info;
	
	public int maxspeed;
	public int maxpark;
	
	public VehicleItem(JSONObject vehicle) 
	{
		// total is set before the try, so it stays -1 even if parsing fails. A missing key stops
		// parsing there and leaves the later fields at their defaults.
		this.total = -1;
		
		try {
			Calendar dnow = Calendar.getInstance();
			int y = dnow.get(Calendar.YEAR);
			int m = dnow.get(Calendar.MONTH)+1;
			int d = dnow.get(Calendar.DAY_OF_MONTH);
			int ndate = y*10000+m*100+d;
			int date = vehicle.getInt("vehicle_active_date2");
			
			maxspeed = (int)vehicle.getDouble("vehicle_maxspeed");
			maxpark = (int)vehicle.getDouble("vehicle_maxparking");

			ownerLogin = vehicle.getString("user_login");
			ownerName = vehicle.getString("user_name").trim().length() == 0 ? ownerLogin : vehicle.getString("user_name");
			
			
			this.id = vehicle.getInt("vehicle_id");
			this.name = vehicle.getString("vehicle_name") + " " + vehicle.getString("vehicle_no");
			this.cardNo = vehicle.getString("vehicle_card_no");
			
			this.image = vehicle.getString("vehicle_image");
			// A vehicle counts as expired only when its stored date is before today; on the date
			// itself it still counts as active.
			this.isExpired = (date >= ndate) ? false : true;
			
			this.direction = 0;
			this.activedate = vehicle.getInt("vehicle_active_date2");
			this.expired = isExpired ? "telah habis" : getExpiredDateLeft(date);
			this.info = false;
			this.updating = false;
			
			this.payment = vehicle.getInt("user_payment_type");
			this.amount = (int)vehicle.getDouble("vehicle_payment_amount");
			// A vehicle amount of 0 means the user's amount is used instead.
			if ( this.amount == 0 )
				this.amount = (int)vehicle.getDouble("user_payment_amount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getDateFormat(int date)
	{
		// Splits yyyymmdd: date/10000 is the year, the middle two digits are the month and the
		// last two the day, printed as dd/mm/yyyy.
		int y = date/10000;
		int m = ((date % 10000)/100);
		int d = (date % 10000) % 100;
		
		return String.format("%02d/%02d/%d",d,m,y);
	}
	
	public String getExpiredDateLeft(int expiredDate)
	{
		try
		{
			Calendar dnow = Calendar.getInstance(); 
			int y = dnow.get(Calendar.YEAR);
			int m = dnow.get(Calendar.MONTH)+1;
			int d = dnow.get(Calendar.DAY_OF_MONTH);
			int ndate = y*10000+m*100+d;
			// When today equals the expiry date, this branch is skipped and the plain date is
			// shown instead of a count.
			if (ndate < expiredDate)
			{	
				int total = 0;
				// count days one at a time until the expiry date is reached
				for ( ;; )
				{
					y = dnow.get(Calendar.YEAR);
					m = dnow.get(Calendar.MONTH)+1;
					d = dnow.get(Calendar.DAY_OF_MONTH);
					ndate = y*10000+m*100+d;
					if ( ndate >= expiredDate)
						break;
					// Setting a day past the month's end relies on Calendar's default lenient mode
					// to roll into the next month, so each pass moves exactly one day.
					d += 1;
					dnow.set(Calendar.DAY_OF_MONTH, d);
					++total;
				}
				// Counts are whole units by integer division: 45 days gives 45/30 = 1 month, 400
				// days gives 400/365 = 1 year, and 29 days stays as 29 days.
				if ( total >= 365 )
				{
					total /= 365;
					return String.format(">= %d tahun lagi", total);
				}
				else if ( total >= 30 )
				{
					total /= 30;
					return String.format(">= %d bulan lagi", total);
				}
				else
					return String.format("%d hari lagi",total);
			}
			else
			{
				return getDateFormat(expiredDate);
			}
		}
		catch(NumberFormatException e)
		{
			return getDateFormat(expiredDate);
		}
	}
}
