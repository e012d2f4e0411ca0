/*
 * Shows the signed-in account's vehicles on a Google map and in a list, tracks the phone's own
 * position, and opens the engine, payment and settings screens. Vehicle data lives in the
 * VehicleData singleton and is refreshed by GPSLastInfoService, which reports back through the
 * static HomeHandler into update(). Every redraw goes through updateMap, which uses the selection
 * held in adapter.selected, the markers map and the trail in points. Picking another user in the
 * spinner clears all map state and reloads that user's vehicles, which arrive in onResponse.
 */
package com.melrotor.lacakmobil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragmentActivity extends FragmentActivity 
		implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnCameraChangeListener,
		AdapterView.OnItemClickListener,
		HttpInterface,View.OnClickListener, AdapterView.OnItemSelectedListener, LocationListener {
	/**
	 * Static so the service can post to the current screen; each onCreate replaces it with a
	 * handler bound to the new activity.
	 */
	public static HomeHandler handler;
	private GoogleMap map;
	/**
	 * Trail of positions for the selected vehicle only; cleared whenever the selection or user
	 * changes.
	 */
	private List<LatLng> points;
	/**
	 * Vehicle id to its map marker, so a vehicle's old marker can be removed before it is redrawn.
	 */
	private HashMap<Integer,Marker> markers;
	private VehicleListAdapter adapter;
	private int mapType;
	/**
	 * Zoom used when centring on the selected vehicle; kept in step with the user's own zooming by
	 * onCameraChange.
	 */
	private int zoom;
	private Polyline path;
	private boolean isquit;
	private Marker myMarker;
	private double myLongitude;
	private double myLatitude;
	private BitmapDescriptor me;
	/**
	 * True until the spinner's first selection callback, which is skipped so the vehicles already
	 * loaded are not fetched again.
	 */
	private boolean first;
	/**
	 * Millisecond time of the last accepted location fix; -1 lets the first fix always pass the
	 * 30-second check.
	 */
	private long lastupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		isquit = false;
		first = true;
		myMarker = null;
		myLongitude = 0;
		myLatitude = 0;
		handler = new HomeHandler(this);
		me = BitmapDescriptorFactory.fromResource(R.drawable.me);
		
		final HomeFragmentActivity activity = this;
		
		Session session = Session.getInstance();
		
		LinearLayout layoutUser = (LinearLayout)findViewById(R.id.layoutUser);
		// Accounts of type 2 get no user chooser; for the others the spinner lists every user,
		// showing the login when the name is empty.
		layoutUser.setVisibility(session.getData().type==2 ? View.GONE : View.VISIBLE);
		if(session.getData().type!=2)
		{
			List<String> list = new LinkedList<String>();
			ListUser users = ListUser.getInstance();
			for(int i=0;i<users.getData().size();i++)
			{
				UserData data = users.getData().get(i);
				list.add(data.name.length()==0 ? data.login : data.name);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
			Spinner spinner1 = (Spinner)findViewById(R.id.spinner1);
			spinner1.setAdapter(adapter);
			spinner1.setOnItemSelectedListener(this);	
		}
		
		// mengatur adapter
		VehicleData vehicles = VehicleData.getInstance();
		// Selects the first vehicle, or -1 when the list is empty, which updateMap treats as
		// nothing to draw.
		adapter = new VehicleListAdapter(this, R.layout.vehicle_layout,vehicles.getData(), true);
		ListView listView1 = (ListView)findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(this);
		adapter.selected = vehicles.getData().size() > 0 ? 0 : -1;
		
		// Posting defers the service start until the UI thread has finished creating this screen,
		// so its first messages find the list and map ready.
		listView1.post(new Runnable() {
			@Override
			public void run() {
				Intent service = new Intent(activity,GPSLastInfoService.class);
				activity.startService(service);
			}
		});
		lastupdate = -1;
		markers = new HashMap<Integer,Marker>();
		mapType = GoogleMap.MAP_TYPE_NORMAL;
		zoom = 15;
		
		points = new LinkedList<LatLng>();
		path = null;
		
		// menginisialisasi map
		initGoogleMap();
		// Draws every vehicle; the one at adapter.selected also centres the camera and starts the
		// trail.
		for(int i=0;i<vehicles.getData().size();i++)
		{
			updateMap(i);
		}
		// tampilkan title yang sesuai
		UserData user = session.getData();
		// The demo login gets a fixed title instead of the user's name.
		setTitle(user.login.equalsIgnoreCase(Setting.USER_DEMO) ? "Demo" : user.name);
		// mengatur button yang harus ditekan
		ImageView menumap_startengine = (ImageView)findViewById(R.id.menumap_startengine);
		menumap_startengine.setOnClickListener(this);
		ImageView menumap_stopengine = (ImageView)findViewById(R.id.menumap_stopengine);
		menumap_stopengine.setOnClickListener(this);
		ImageView menumap_payment = (ImageView)findViewById(R.id.menumap_payment);
		menumap_payment.setOnClickListener(this);
		menumap_payment.setVisibility(View.GONE);
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Seeds the phone's position from the last GPS fix, falling back to the network fix;
		// updates are requested with no minimum time or distance, so onLocationChanged does its
		// own throttling.
		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(lastKnownLocation!=null)
		{
			myLatitude = lastKnownLocation.getLatitude();
			myLongitude = lastKnownLocation.getLongitude();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		else
		{
			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(lastKnownLocation!=null)
			{
				myLatitude = lastKnownLocation.getLatitude();
				myLongitude = lastKnownLocation.getLongitude();
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}
	
	/**
	 * Skips the first call, then clears the list, trail and markers, redraws only the phone marker
	 * and requests the chosen user's vehicles; the reply is handled in onResponse.
	 */
	private void changeUser(int index)
	{
		// menangani perubahan user
		if(!first)
		{
			// mengatur adapter
			adapter.clear();
			adapter.notifyDataSetChanged();
			// menghapus path
			if(path!=null)
			{
				path.remove();
				path = null;
			}
			points.clear();
			// menghapus semua marker
			for(Map.Entry<Integer, Marker> entry : markers.entrySet())
			{
				Marker marker = entry.getValue();
				marker.remove();
			}
			markers.clear();
			updateMap(-1);
			// mengambil daftar user terupdate
			ListUser users = ListUser.getInstance();
			// mengambil informasi user terpilih
			UserData user = users.getData().get(index);
			HttpEngine engine = new HttpEngine(this,"/vehicles",this);
			// The selected user's id is sent as the "s" parameter.
			engine.addParam("s", Integer.toString(user.id));
			engine.setProgressMessage("Tunggu sedang mengambil data kendaraan...");
			engine.start();
		}
		else
			first = false;
		
	}
	
	/**
	 * Runs only while map is null; the listeners and map type are attached only when the fragment
	 * returns a map.
	 */
	private void initGoogleMap()
	{
		// mencoba menginisialisasi map
		if(map==null)
		{
			// ambil fragment
			SupportMapFragment fragment = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map));
			// ambil map fragment tersebut
			map = fragment.getMap();
			// jika map berhasil dibuat
			if(map!=null)
			{
				// inisialisasi semua listener yang dibutuhkan
				map.setOnMarkerClickListener(this);
				map.setMapType(mapType);
				map.setOnCameraChangeListener(this);				
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// jika ada marker yang ditekan
		VehicleData vehicles = VehicleData.getInstance();
		for(Map.Entry<Integer, Marker> entry : markers.entrySet())
		{
			if(marker.equals(entry.getValue()))
			{
				// cari kendaraan yang ditekan
				int vid = entry.getKey();
				points.clear();
				for(int i=0;i<vehicles.getData().size();i++)
				{
					VehicleItem item = vehicles.getData().get(i);
					if(item.id==vid)
					{
						if(path!=null)
						{
							path.remove();
							path = null;
						}
						points.clear();
						adapter.selected = i;
						adapter.notifyDataSetChanged();
						updateMap(adapter.selected);
						break;
					}
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * The phone marker is redrawn whenever a position is known; 0,0 is treated as unknown. The
	 * engine buttons stay hidden unless the selected vehicle has info and has not expired.
	 */
	private void updateMap(int index)
	{
		if(map!=null && (myLatitude!=0 || myLongitude!=0))
		{
			LatLng latLng = new LatLng(myLatitude, myLongitude);
			if(myMarker!=null)
				myMarker.remove();
			MarkerOptions markerOptions = new MarkerOptions()
			.position(latLng)
			.title("me");
			markerOptions.icon(me);
			markerOptions.anchor(0.5f, 0.5f);
			myMarker = map.addMarker(markerOptions);
		}
		// index kendaraan tidak valid
		if(index == -1)
			return;
		// jika kendaraan belum diambil sebelumnya, kembali
		VehicleData vehicles = VehicleData.getInstance();
		// Returns for an index past the loaded list, for example when the list was just cleared.
		if(vehicles.getData()==null || index >= vehicles.getData().size())
			return;
		// ambil data kendaraan
		VehicleItem item = vehicles.getData().get(index);
		// Only the selected vehicle sets the engine buttons.
		final ImageView menumap_startengine = (ImageView)findViewById(R.id.menumap_startengine);
		final ImageView menumap_stopengine = (ImageView)findViewById(R.id.menumap_stopengine);
		if(index == adapter.selected)
		{
			menumap_startengine.setVisibility(item.info && !item.isExpired ? View.VISIBLE : View.GONE);
			menumap_stopengine.setVisibility(item.info && !item.isExpired ? View.VISIBLE : View.GONE);
		}
		// Without a map there is nothing more to draw.
		if(map==null || !item.info || item.isExpired)
			return;
		// hapus marker, jika ada
		if(markers.containsKey(item.id))
		{
			// The old marker is removed first so each vehicle keeps a single marker.
			Marker marker = markers.get(item.id);
			marker.remove();
			markers.remove(item.id);
		}
		// buat lokasi baru
		LatLng latLng = new LatLng(item.latitude, item.longitude);
		// buat marker baru
		MarkerOptions markerOptions = new MarkerOptions()
		.position(latLng)
		.title(item.name);
		// ikon kendaraan sesuai arah, jika sudah diunduh
		String url = String.format("%s/assets/images/%s/car%d.png", Setting.BASE_URL,item.image,item.direction);
		CarIcon icons = CarIcon.getInstance();
		if(icons.getData().containsKey(url))
		{
			Bitmap bitmap = icons.getData().get(url);
			if(bitmap!=null)
			{
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
				markerOptions.icon(bitmapDescriptor);
				markerOptions.anchor(0.5f, 0.5f);	
			}
		}
		Marker marker = map.addMarker(markerOptions);
		// Other vehicles just get their marker stored; the selected one also centres the camera,
		// extends the trail and shows its info window.
		if(index != adapter.selected)
		{
			markers.put(item.id, marker);
		}
		else
		{
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
			if(points.size() == 0)
			{
				points.add(latLng);
			}
			else
			{
				LatLng latlng2 = points.get(points.size()-1);
				// A point is added only when the position moved, so repeated service updates at
				// the same spot do not pile up duplicates.
				if(latlng2.latitude!=latLng.latitude || latlng2.longitude!=latLng.longitude)
					points.add(latLng);
			}
			if(path == null)
			{
				// Created once with a placeholder point; setPoints then replaces it with the whole
				// trail.
				PolylineOptions polylineOptions = new PolylineOptions()
				.add(latLng)
				.add(latLng)
				.color(Color.BLUE);
				path = map.addPolyline(polylineOptions);
				path.setGeodesic(true);
			}
			path.setPoints(points);
			marker.showInfoWindow();
			markers.put(item.id, marker);			
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		// Zoom is recorded only once markers exist; position.zoom is truncated, so 15.7 is kept as
		// 15.
		if(markers.size()==0)
			return;
		zoom = (int)(position.zoom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected row does nothing; another row drops the old trail so the new
		// vehicle's trail starts from its current position.
		if(adapter.selected != position)
		{
			adapter.selected = position;
			adapter.notifyDataSetChanged();
			if(path!=null)
			{
				path.remove();
				path = null;
			}
			points.clear();
			updateMap(adapter.selected);
		}
	}

	// membuat alert dialog
	public void alert(String message, final DialogAction action)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(action)
				{
				case Finish:
					dialog.dismiss();
					finish();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	// membuat alert dialog
	public void alert(String message)
	{
		alert(message, DialogAction.None);
	}

	@Override
	public void onResponse(String path, JSONObject json) {

		// jika respon kendaraan, perbaharui data kendaraan
		if(path.equalsIgnoreCase("/vehicles"))
		{
			// ambil singleton
			VehicleData vehicles = VehicleData.getInstance();
			// set data
			vehicles.setData(json);
			// atur adapter
			for(int i=0;i<vehicles.getData().size();i++)
			{
				VehicleItem item = vehicles.getData().get(i);
		        adapter.add(item);
			}
			adapter.selected = vehicles.getData().size() > 0 ? 0 : -1;
			updateMap(adapter.selected);
			adapter.notifyDataSetChanged();
	        
			// membuat service baru
			Intent service = new Intent(this,GPSLastInfoService.class);
			startService(service);
			return;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.menumap_startengine:
			showResumeEngine();
			break;
		case R.id.menumap_stopengine:
			showCutOffEngine();
			break;
		case R.id.menumap_payment:
			showPaymentConfirmation();
			break;
		}
	}
	
	private void showPaymentConfirmation()
	{
		// Raises LoginActivity.stopInfo before leaving; vIndex carries the selected index, which
		// is -1 when no vehicle is loaded.
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this,PaymentConfirmationActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	private void showResumeEngine()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this,ResumeEngineActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}

	private void showCutOffEngine()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this,CutOffEngineActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.home, menu);
	    
	    return true;
	}
	
	private void showGeofenceAlert() {
		Intent intent = new Intent(this,SettingGeofenceAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showSpeedAlert() {
		Intent intent = new Intent(this,SettingMaxSpeedAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showParkAlert() {
		Intent intent = new Intent(this,SettingMaxParkAlertActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showExpiredAlert() {
		Intent intent = new Intent(this,SettingExpiredActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showPaymentInfo()
	{
		Intent intent = new Intent(this,PaymentInfoActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		int id = menu.getItemId();
		switch(id)
		{
		case R.id.action_road:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case R.id.action_terrain:
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case R.id.action_satellite:
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case R.id.action_hybrid:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case R.id.action_setting_geofence:
			showGeofenceAlert();
			break;
		case R.id.action_setting_speed:
			showSpeedAlert();
			break;
		case R.id.action_setting_park:
			showParkAlert();
			break;
		case R.id.action_setting_expired:
			showExpiredAlert();
			break;
		case R.id.action_payment:
			showPaymentInfo();
			break;
		case R.id.action_info:
			showInfo();
			break;
		case R.id.action_changepass:
			showChangePassword();
			break;
		case R.id.action_changeaccount:
			// Changing account overwrites the saved login file with empty content, drops the
			// vehicle data and session and returns to the login screen.
			saveToFile(".login", "");
			VehicleData vdata = VehicleData.getInstance();
			vdata.getData().clear();
			Session.getInstance().setData(null);
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			super.onBackPressed();
			break;
		case R.id.action_about:
			showAboutUs();
			break;
		}
		
		return true;
	}

	// menyimpan data ke file
	private void saveToFile(String fileName, String data)
	{
		try
		{
			FileOutputStream fos = openFileOutput(fileName,Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.close();
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch(IOException e)
		{
			
		}
	}
	
	private void showAboutUs()
	{
		Intent intent = new Intent(this,AboutUsActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showChangePassword()
	{
		Intent intent = new Intent(this,ChangePasswordActivity.class);
		startActivityForResult(intent, 0);
	}

	private void showInfo()
	{
		Intent intent = new Intent(this,UserInfoActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * OK closes this screen, and with DialogAction.Finish first clears the vehicle data and
	 * session; Cancel only dismisses.
	 */
	public void confirm(String message, final DialogAction action)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (action==DialogAction.Finish)
				{
					VehicleData vdata = VehicleData.getInstance();
					vdata.getData().clear();
					Session.getInstance().setData(null);
				}
				finish();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		
		changeUser(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Ignores fixes at the same position and those under 30 seconds after the last accepted
		// one; with lastupdate 10000, t 39999 gives 29 and is dropped, t 40000 gives 30 and
		// redraws.
		if(myLatitude!=location.getLatitude() || myLongitude!=location.getLongitude())
		{
			Calendar calendar = Calendar.getInstance();
			long t = calendar.getTimeInMillis();
			if((t-lastupdate)/1000>=30)
			{
				lastupdate = t;
				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				updateMap(adapter.selected);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onBackPressed() {
		// Exiting needs two presses: the first shows a toast and arms isquit.
		if(isquit)
			finish();
		else
		{
			Toast.makeText(this, "Tekan sekali lagi untuk keluar dari aplikasi", Toast.LENGTH_LONG).show();
			isquit = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disarms the exit so a press after returning needs confirming again.
		isquit = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The phone's position is followed only while the screen exists.
		((LocationManager)getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	// menangani response dari service
	public void update(Message msg) {
		if(msg.what == MessageType.VehicleUpdate.ordinal())
		{
			adapter.notifyDataSetChanged();
			updateMap(adapter.selected);
		}
		else if(msg.what == MessageType.VehicleUpdating.ordinal())
		{
			setLastCheck();
			adapter.notifyDataSetChanged();
		}
		else if(msg.what == MessageType.VehicleCar.ordinal())
		{
			updateMap(adapter.selected);
		}
	}

	// atur label waktu terakhir melakukan pengecekan posisi mobil
	private void setLastCheck()
	{
		Calendar calendar = Calendar.getInstance();
		// Zero-padded 24-hour time, so 9:05:03 shows as 09:05:03.
		String time = String.format("%02d:%02d:%02d",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
		TextView textViewLastCheck = (TextView)findViewById(R.id.textViewLastCheck);
		textViewLastCheck.setText("Pengecekan terakhir " + time);
	}
}
