/*
 * Shows one vehicle, chosen by its index "vIndex" in the shared VehicleData list, with its details
 * and a Google Maps route in a WebView from the phone's GPS position to the vehicle. initLayaout
 * sets the starting state, starts GPS updates and calls update(), which fills the views and calls
 * reloadWeb() to decide whether the route page must load again. Vehicle messages and GPS fixes
 * both end in reloadWeb(), so the route follows whichever side moves. The menu icons open engine
 * and payment screens for a result, setting LoginActivity.stopInfo until the result comes back,
 * and a returned "vIndex" can switch the vehicle shown.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class NavigationActivity extends BaseActivity implements LocationListener,View.OnClickListener
{
	/**
	 * Vehicle position last sent to the map; -1 means no route has been loaded yet.
	 */
	private double latitude1,longitude1;
	/**
	 * Phone's own GPS position; -1 means no fix is known, and no route loads until one arrives.
	 */
	private double latitude2,longitude2;
	/**
	 * Time in milliseconds of the last route load; 0 or less means no route has loaded yet, so the
	 * next one is not delayed.
	 */
	private long lastupdate;
	private int vIndex;
	/**
	 * Whether the detail panels are expanded; changeInfo() flips it.
	 */
	private boolean show;

	@Override
	protected int getLayout() {
		return R.layout.navigation_layout;
	}
	
	@Override
	protected void initLayaout()
	{
		latitude1 = longitude1 = -1;
		latitude2 = longitude2 = -1;
		lastupdate = 0;
		show = true;
		
		Intent intent = getIntent();
		vIndex = intent.getIntExtra("vIndex", 0);

		VehicleData vdata = VehicleData.getInstance();
		VehicleItem vehicle = vdata.getData().get(vIndex);

		Session session = Session.getInstance();
		UserData user = session.getData();
		
		// Demo accounts see "Demo" in the title in place of the owner's name.
		String s = ""+ (user.login.equalsIgnoreCase(Setting.USER_DEMO)? "Demo": vehicle.ownerName);				
		setTitle(s + ": Navigasi");
		
		ImageButton toggleButton = (ImageButton)findViewById(R.id.imageButton1);
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setOnClickListener(this);
						
		ImageView menu_map = (ImageView)findViewById(R.id.menunav_map);
		menu_map.setOnClickListener(this);

		ImageView menu_startengine = (ImageView)findViewById(R.id.menunav_startengine);
		menu_startengine.setOnClickListener(this);

		ImageView menu_stopengine = (ImageView)findViewById(R.id.menunav_stopengine);
		menu_stopengine.setOnClickListener(this);
		
		ImageView menu_payment = (ImageView)findViewById(R.id.menunav_payment);
		menu_payment.setOnClickListener(this);

		
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The last known fix lets the first route load at once, without waiting for a new GPS
		// update.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);		
		if ( location != null )
		{
			latitude2 = location.getLatitude();
			longitude2 = location.getLongitude();			
		}
		
		// A zero time and zero distance ask for every fix; onLocationChanged drops the ones that
		// match the stored position.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

		WebView webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);		

		// Must come after latitude2/longitude2 are set, or reloadWeb() has no phone position and
		// shows no route.
		update();

		RelativeLayout features = (RelativeLayout)findViewById(R.id.layoutFeature);
		// The feature icons are only shown when LoginActivity.isPhone is set.
		features.setVisibility(LoginActivity.isPhone? View.VISIBLE: View.GONE);		
	}
	
	/**
	 * Reads the vehicle again on each call, so the newest values in VehicleData are shown.
	 */
	private void update()
	{
		VehicleData vdata = VehicleData.getInstance();
		VehicleItem vehicle = vdata.getData().get(vIndex);
		
		TextView f = (TextView)findViewById(R.id.textView1);
		f.setText(vehicle.name);

		f = (TextView)findViewById(R.id.textView4);
		f.setText(vehicle.cardNo);
		
		f = (TextView)findViewById(R.id.textView6);
		f.setText(vehicle.expired);
		
		LinearLayout progress = (LinearLayout)findViewById(R.id.layoutProgress);
		// The progress bar is visible while vehicle.updating is set.
		progress.setVisibility(vehicle.updating? View.VISIBLE: View.GONE);

		LinearLayout update = (LinearLayout)findViewById(R.id.layoutUpdate);
		update.setVisibility(vehicle.info? View.VISIBLE: View.GONE);

		LinearLayout info = (LinearLayout)findViewById(R.id.layoutInfo);
		info.setVisibility(vehicle.info? View.VISIBLE: View.GONE);
		
		WebView webView = (WebView)findViewById(R.id.webView1);
		webView.setVisibility(vehicle.info? View.VISIBLE: View.GONE);

		f = (TextView)findViewById(R.id.textView2);
		f.setVisibility(vehicle.info? View.VISIBLE: View.GONE);
		f.setText(vehicle.address);
		
		f = (TextView)findViewById(R.id.textView3);
		f.setText(vehicle.date);

		f = (TextView)findViewById(R.id.textView10);
		f.setText("GPS : "+ vehicle.status);

		f = (TextView)findViewById(R.id.textView8);
		f.setText(""+vehicle.speed+" km/jam");
		
		f = (TextView)findViewById(R.id.textView9);
		f.setText(vehicle.engine);

		// Route refresh is left to reloadWeb(), which skips it when nothing relevant changed.
		reloadWeb();
	}
	
	private void reloadWeb()
	{
		if ( latitude2 != -1 && longitude2 != -1 )
		{
			VehicleData vdata = VehicleData.getInstance();
			VehicleItem vehicle = vdata.getData().get(vIndex);
			
			// The route only reloads when the vehicle's position differs from the one last shown.
			if ( latitude1 != vehicle.latitude || longitude1 != vehicle.longitude )
			{
				latitude1 = vehicle.latitude;
				longitude1 = vehicle.longitude;
				
				Calendar now = Calendar.getInstance();
				long ms = now.getTimeInMillis();
				long diff = ms - lastupdate;
				
				// Limits reloads to one a minute: with a load at 100000 ms and a new position at
				// 130000 ms, diff is 30000, under 60000, so nothing loads.
				if ( lastupdate <= 0 || diff >= 60*1000 )
				{
					// Locale.US keeps the dot as the URL's decimal separator whatever the phone's
					// language.
					String url = String.format(Locale.US, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f&z=10&t=m&view=map",
							latitude2, longitude2, vehicle.latitude, vehicle.longitude
							);
					WebView webView = (WebView)findViewById(R.id.webView1);
					webView.loadUrl(url);					
					lastupdate = ms;
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Repeated fixes at the same spot are ignored; reloadWeb() still needs the vehicle's
		// position to differ from the one shown.
		if ( latitude2 != location.getLatitude() || longitude2 != location.getLongitude() )
		{
			latitude2 = location.getLatitude();
			longitude2 = location.getLongitude();			
			reloadWeb();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The phone's position is followed only while the screen exists.
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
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
	protected void update(Message msg) {
		// Only messages whose arg1 equals the shown index refresh this screen.
		if ( vIndex == msg.arg1 )
		{
			update();
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		switch ( view.getId() )
		{
			case R.id.imageButton1: changeInfo(); break;
			case R.id.menunav_map: showMap(); break;  
			case R.id.menunav_startengine: showResumeEngine(); break;   
			case R.id.menunav_stopengine: showCutOffEngine(); break;   
			case R.id.menunav_payment: showPaymentConfirmation(); break;
		}
	}
	
	private void showMap()
	{
		Intent intent = new Intent();
		intent.putExtra("selected", vIndex);
		// The result code is FinishType.Map's ordinal, with the vehicle index under "selected" for
		// the caller.
		setResult(FinishType.Map.ordinal(), intent);
		finish();
	}
	
	private void showPaymentConfirmation()
	{
		// The flag stays set while the child screen is open and is cleared in onActivityResult.
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, PaymentConfirmationActivity.class);
		intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}

	private void showResumeEngine()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, ResumeEngineActivity.class);
		intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs for every child screen, since all are started with request code 0; when data is
		// null nothing is refreshed.
		LoginActivity.stopInfo = false;
		if ( data != null )
		{
			int shown = vIndex;
			// Without a "vIndex" extra the current vehicle stays selected.
			vIndex = data.getIntExtra("vIndex", vIndex);
			// Another vehicle gets its route at once.
			if ( vIndex != shown )
			{
				lastupdate = 0;
			}
			update();
		}
	}
	
	private void showCutOffEngine()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, CutOffEngineActivity.class);
		intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}
	
	private void changeInfo()
	{
		show = !show;

		// This layout and the others below follow the same flag, so they open and close together.
		LinearLayout update = (LinearLayout)findViewById(R.id.layoutUpdate);
		update.setVisibility(show? View.VISIBLE: View.GONE);

		LinearLayout info = (LinearLayout)findViewById(R.id.layoutInfo);
		info.setVisibility(show? View.VISIBLE: View.GONE);
		
		info = (LinearLayout)findViewById(R.id.layoutVehicleInfo);
		info.setVisibility(show? View.VISIBLE: View.GONE);

		RelativeLayout feature = (RelativeLayout)findViewById(R.id.layoutFeature);
		feature.setVisibility(show? View.VISIBLE: View.GONE);
		// On devices where isPhone is false the feature bar stays hidden whatever the toggle says.
		if ( !LoginActivity.isPhone )
		{
			feature.setVisibility(View.GONE);			
		}
		
		TextView f = (TextView)findViewById(R.id.textView2);
		f.setVisibility(show? View.VISIBLE: View.GONE);
		
		ImageButton toggleButton = (ImageButton)findViewById(R.id.imageButton1);
		// A down arrow shows while the panels are expanded, an up arrow while they are collapsed.
		toggleButton.setImageResource( show? android.R.drawable.arrow_down_float: android.R.drawable.arrow_up_float);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.navigationmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
			case R.id.action_vehicle: showVehicleList(); break;
		}
		return false;
	}
	
	private void showVehicleList()
	{
		// The vehicle picked there comes back through onActivityResult as "vIndex".
		Intent intent = new Intent(this, VehicleListChoice.class);
		intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);		
	}
}
