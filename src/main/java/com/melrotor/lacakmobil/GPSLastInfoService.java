/*
 * Refreshes the latest GPS state of every vehicle held by VehicleData on the IntentService worker
 * thread. onHandleIntent marks each vehicle as updating, notifies the UI and starts one "/vinfo"
 * request per vehicle with this service as its HttpInterface. Each JSON reply reaching onResponse
 * goes to update, which finds the vehicle by id, fills in its expiry, position, address, speed and
 * engine fields and posts a VehicleUpdate message with its list index. After a non-expired update
 * the heading-specific car icon is downloaded in the background unless CarIcon already caches it,
 * and a VehicleCar message follows. All UI notification goes through send, which writes to
 * whichever activity handler is set.
 */
package com.melrotor.lacakmobil;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSLastInfoService extends IntentService implements HttpInterface {

	public GPSLastInfoService() {
		super("GPSLastInfoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		VehicleData vehicle = VehicleData.getInstance();
		List<VehicleItem> vehicles = vehicle.getData();
		
		// The list index i goes out as arg1 so the receiver can locate the row; update finds the
		// vehicle again by the id in the reply, not by this index.
		for (int i=0; i<vehicles.size(); i++) {
			VehicleItem item = vehicles.get(i);
			item.updating = true;
			Message message = new Message();
			message.what = MessageType.VehicleUpdating.ordinal();
			message.arg1 = i;
			send(message);
			
			HttpEngine engine = new HttpEngine("/vinfo", this);
			engine.addParam("v", Integer.toString(item.id));
			engine.start();
			
			// A 50 ms pause separates successive requests.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A reply lacking any expected key throws JSONException and is dropped here, so that vehicle
	 * keeps its old fields, including updating set to true.
	 */
	public void onResponse(String url, JSONObject result) {
		try {
			update(result);
		} catch (JSONException e) {

		}
	}

	private void update(JSONObject result) throws JSONException {
		boolean found = false;
		int index = 0;
		VehicleData vehicle = VehicleData.getInstance();
		VehicleItem item = null;
		List<VehicleItem> vehicles = vehicle.getData();
		JSONObject info = null;

		// An expired reply carries vehicle_id and vehicle_active_date2 at the top level; otherwise
		// they and the gps block sit inside "info".
		boolean expired = result.getBoolean("expired");
		if (!expired) {
			info = result.getJSONObject("info");
		}

		int vehicle_id;
		if (expired) {
			vehicle_id = result.getInt("vehicle_id");
		} else {
			vehicle_id = info.getInt("vehicle_id");
		}

		// If no vehicle in the list has this id, nothing is changed and no message is sent.
		for (int i = 0; i < vehicles.size(); i++) {
			item = vehicles.get(i);
			if (item.id == vehicle_id) {
				index = i;
				found = true;
				break;
			}
		}

		if (found) {
			item.isExpired = expired;
			item.info = !expired;
			item.updating = false;
			item.activedate = (info == null ? result.getInt("vehicle_active_date2") : info.getInt("vehicle_active_date2"));
			item.expired = item.getExpiredDateLeft(item.activedate);

			if (item.isExpired) {
				sendMessage(index);
			} else {
				String[] months = { "Januari", "Februari", "Maret", "April",
						"Mei", "Juni", "Juli", "Agustus", "September",
						"Oktober", "Nopember", "Desember" };
				Calendar cal = Calendar.getInstance();
				// today is built as day number, month name and year separated by spaces, so it
				// equals gps_date_fmt only when the server uses that same form.
				String today = cal.get(Calendar.DATE) + " "
						+ months[cal.get(Calendar.MONTH)] + " "
						+ cal.get(Calendar.YEAR);
				JSONObject gps = info.getJSONObject("gps");
				JSONObject geo = gps.getJSONObject("georeverse");

				item.info = true;
				item.updating = false;
				item.direction = gps.getInt("direction");
				item.latitude = gps.getDouble("gps_latitude_real");
				item.longitude = gps.getDouble("gps_longitude_real");
				item.address = geo.getString("display_name");

				// a position from today shows only the time
				String today2 = gps.getString("gps_date_fmt");
				if (today.equalsIgnoreCase(today2)) {
					item.date = gps.getString("gps_time_fmt");
				} else {
					item.date = today2 + " " + gps.getString("gps_time_fmt");
				}

				item.speed = gps.getInt("gps_speed_fmt");
				// A gps_status of "V", in any letter case, sets status to false; any other value
				// sets it to true.
				item.status = !gps.getString("gps_status").equalsIgnoreCase("V");

				// Replies without status1 show the engine as "-".
				if (info.has("status1")) {
					item.engine = info.getBoolean("status1") ? "ON" : "OFF";
				} else {
					item.engine = "-";
				}

				sendMessage(index);

				// The URL depends on the vehicle's image set and its direction, and also serves as
				// the cache key in CarIcon.
				final String url = String.format("%s/assets/images/%s/car%d.png", Setting.BASE_URL, item.image, item.direction);
				CarIcon icons = CarIcon.getInstance();
				HashMap<String, Bitmap> map = icons.getData();
				// A key mapped to null counts as absent, so the icon is fetched again.
				if (map.containsKey(url)) {
					Bitmap bitmap = map.get(url);
					if (bitmap != null) {
						return;
					}
				}

				getBitmapFromURL(url);
			}
		}
	}

	private void sendMessage(int index) {
		Message message = new Message();
		message.what = MessageType.VehicleUpdate.ordinal();
		message.arg1 = index;
		send(message);
	}

	/**
	 * Handlers are tried in a fixed order and only the first one set receives the message; if none
	 * is set the message is discarded.
	 */
	private void send(Message message) {
		if (HomeFragmentActivity.handler != null) {
			HomeFragmentActivity.handler.sendMessage(message);
		} else if (BaseActivity.currenct != null && BaseActivity.currenct.handler != null) {
			BaseActivity.currenct.handler.sendMessage(message);
		} else if (MapActivity.instance != null && MapActivity.instance.handler != null) {
			MapActivity.instance.handler.sendMessage(message);
		}
	}

	private void getBitmapFromURL(final String src) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL url = new URL(src);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					if (myBitmap != null) {
						// scale the icon to 64 px wide, keeping its aspect ratio
						int h = myBitmap.getHeight();
						int w = myBitmap.getWidth();
						int wnew = 64;
						// hnew keeps the aspect ratio: a 128 by 96 source gives 96 / (128 / 64) =
						// 48, so the icon becomes 64 by 48.
						int hnew = (int) (h*1d/(w/64d));
						CarIcon icons = CarIcon.getInstance();
						icons.getData().put(src, Bitmap.createScaledBitmap(myBitmap, wnew, hnew, true));
						Message message = new Message();
						message.what = MessageType.VehicleCar.ordinal();
						// This message carries no index; it only signals that a new icon is in the
						// cache.
						send(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

}
