/*
 * Shows tracked vehicles from the shared VehicleData list on a Google map. One selected vehicle
 * (vIndex) fills the detail panels, gets a polyline trail and is followed by the camera. onCreate
 * picks the selection from the intent, draws every vehicle through update(int) and starts location
 * updates for the device's own marker. Later refreshes come from update(Message), location
 * callbacks, marker taps and child-screen results, and all of them go through update(int).
 * Markers, trail points and zoom are fields shared across these callbacks.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

public class MapActivity extends FragmentActivity implements View.OnClickListener, 
														 GoogleMap.OnMarkerClickListener,
														 GoogleMap.OnCameraChangeListener,
														 LocationListener {
	
	/**
	 * Set in onCreate so code outside the activity can reach the live map screen through a static
	 * reference; cleared when that screen is destroyed.
	 */
	public static MapActivity instance;
	
	/**
	 * Position in VehicleData.getInstance().getData() of the selected vehicle, not its id.
	 */
	private int vIndex;
	private GoogleMap map;
	private int mapType;
	/**
	 * Camera zoom reused whenever update(int) recentres on the selected vehicle; onCameraChange
	 * keeps it in step with the user's zoom.
	 */
	private int zoom;
	/**
	 * Keyed by vehicle id, so each vehicle has at most one marker on the map; the device's own
	 * marker is kept separately in myMarker.
	 */
	private HashMap<Integer, Marker> markers;
	private boolean show;
	/**
	 * Trail of the selected vehicle with consecutive duplicates dropped; it is cleared whenever
	 * the selection changes.
	 */
	private List<LatLng> points;
	private Polyline path;
	private Marker myMarker;
	private double myLatitude;
	private double myLongitude;
	private BitmapDescriptor me;
	
	public BaseHandler handler;
	
	/**
	 * Time in milliseconds of the last accepted location fix; it starts at 0, so the first change
	 * always passes the 30-second check.
	 */
	private long lastupdate;
		
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.map_layout);
		
		// 
		// Check for Google Play Services Initialization
		//
        try {
        	// If Play Services is unavailable, the dialog finishes the activity and no other field
        	// is set up.
        	MapsInitializer.initialize(getApplicationContext());
		} catch (GooglePlayServicesNotAvailableException e) {
			alert("Hp Anda tidak mendukung peta.", DialogAction.Finish);
			return;
		}
				
		handler = new BaseHandler(this);
		
		MapActivity.instance = this;
		
		myMarker = null;
		// The pair 0.0/0.0 marks the device position as unknown; update(int) draws no "me" marker
		// while both are zero.
		myLatitude = myLongitude = 0.0;
		me = BitmapDescriptorFactory.fromResource(R.drawable.me);
		
		markers = new HashMap<Integer, Marker>();
		
		mapType = GoogleMap.MAP_TYPE_NORMAL;
		zoom = 15;
		points = new LinkedList<LatLng>();
		path = null;
	
		initGoogleMap();
		
		show = true;
		
		Intent callerIntent = getIntent();

		VehicleData vehicles = VehicleData.getInstance();        
        
        if (callerIntent.hasExtra("vid")) {
        	
        	//
        	// Vehicle given by id, so look up its index
        	//
        	vIndex = 0;
        	int vid = callerIntent.getIntExtra("vid", 0);
        	
        	if (vehicles.getData() != null) {
	        	List<VehicleItem> list = vehicles.getData();
	        	for(int i = 0; i < list.size(); i++) {        		
	        		VehicleItem item = list.get(i);        		
	        		if (item.id == vid) {
	        			vIndex = i;
	        			break;
	        		}
	        	}
        	}
		}
		else {
			//
			// Vehicle given by index
			//
			vIndex = callerIntent.getIntExtra("vIndex", 0);
		}
		
        if (vehicles.getData() == null) {
        	alert("Pengambilan data peta tidak berhasil. Silahkan diulangi lagi", DialogAction.Finish);
        }
        else {
        	if (vIndex < vehicles.getData().size()) {

	            VehicleItem item = vehicles.getData().get(vIndex);
	            
	            Session session = Session.getInstance();
	            UserData data = session.getData();        

	            // The demo login hides the real owner name in the title.
	            String owner = data.login.equalsIgnoreCase(Setting.USER_DEMO) ? "Demo" : item.ownerName;
	            setTitle(owner + ": Peta Kendaraan");
	            
	        	ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1); 
	    		imageButton1.setVisibility(View.VISIBLE);
	    		imageButton1.setOnClickListener(this);
	
	    		ImageView menumap_startengine = (ImageView) findViewById(R.id.menumap_startengine);    		
	    		menumap_startengine.setOnClickListener(this);
	
	    		ImageView menumap_stopengine = (ImageView) findViewById(R.id.menumap_stopengine);    		
	    		menumap_stopengine.setOnClickListener(this);
	
	    		ImageView menumap_payment = (ImageView) findViewById(R.id.menumap_payment);    		
	    		menumap_payment.setOnClickListener(this);
	    		// The payment entry is always hidden, although its click handler is still
	    		// registered.
	    		menumap_payment.setVisibility(View.GONE);

	    		if (map == null) {
	    			alert("Pengambilan data peta tidak berhasil. Silahkan diulangi lagi", DialogAction.Finish);
	    			return;
	        	}
	    			
		        // Draws every vehicle, not only the selected one; update(int) gives the selected
		        // index its panels and trail.
		        for(int i = 0; i < vehicles.getData().size(); i++) {        		
		            update(i);
		        }
		        
				LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								
				// With a cached GPS fix, only GPS updates are requested. Otherwise the network
				// position seeds the marker, and both providers are registered with no minimum
				// time or distance.
				if (location != null) {
					myLatitude = location.getLatitude();
					myLongitude = location.getLongitude();
					manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
				else {
					location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						myLatitude = location.getLatitude();
						myLongitude = location.getLongitude();
					}
					manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
					manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
	
				setLastCheck();
        	}
	        else {
	        	alert("Pengambilan data peta tidak berhasil. Silahkan diulangi lagi", DialogAction.Finish);
	        }
        }

	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity as the current one in place of any BaseActivity, also when a
		// child screen closes.
		BaseActivity.currenct = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The phone's position is followed only while the screen exists.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		if (MapActivity.instance == this) {
			MapActivity.instance = null;
		}
	}
	
	private void initGoogleMap() {
		
		if (map == null) {
			
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map = mapFragment.getMap();
            
            if (map != null) {
              	map.setOnMarkerClickListener(this);
            	map.setMapType(mapType);
            	map.setOnCameraChangeListener(this);
            }
		}
	}
	
	/**
	 * Redraws the device marker, then rebuilds the marker for vehicle index. For the selected
	 * vehicle it also recentres the camera, extends the trail and refreshes the detail panels.
	 * Indexes outside the current list are ignored.
	 */
	private void update(int index) {
	
		if (!(myLatitude == 0.0 && myLongitude == 0.0)) {			
			LatLng latLng = new LatLng(myLatitude, myLongitude);
			
			if (myMarker != null) {
				// Removing the old marker first keeps exactly one "me" marker on the map.
				myMarker.remove();
			}
			
			MarkerOptions options = new MarkerOptions().position(latLng).title("me");
			options.icon(this.me);
			options.anchor(0.5f, 0.5f);	        
			myMarker = map.addMarker(options);
		}
		
	    VehicleData vehicles = VehicleData.getInstance();        	    		
    	if (vehicles.getData() == null) { return; }
    	if (index >= vehicles.getData().size()) { return; }
		VehicleItem item = vehicles.getData().get(index);

		// Name, card number and expiry are shown even when the vehicle has no position info yet.
		if (index == vIndex) {
	    	TextView textView = (TextView) findViewById(R.id.textView1);
            textView.setText(item.name);
    	    		    		
	    	textView = (TextView) findViewById(R.id.textView4);
            textView.setText(item.cardNo);
                        		
	    	textView = (TextView) findViewById(R.id.textView6);
            textView.setText(item.expired);
    	}
		// Vehicles without info get no marker, and the selected one then skips its trail and
		// status panels.
		if (!item.info) { return; }

		Marker marker;
        // A stale marker for this id is removed from both the map and the HashMap before a new one
        // is added.
        if (markers.containsKey(item.id)) {        	
        	marker = markers.get(item.id);
        	marker.remove();
        	marker = null;
        	markers.remove(item.id);
        }

        LatLng latLng = new LatLng(item.latitude, item.longitude);
		MarkerOptions options = new MarkerOptions().position(latLng).title(item.name);

		// The icon cache key combines the image name and the direction number; if that bitmap is
		// not cached, the marker keeps the default pin and anchor.
		String url = String.format("%s/assets/images/%s/car%d.png", Setting.BASE_URL, item.image, item.direction);
		
	    CarIcon icons = CarIcon.getInstance();
    		
	    if (icons.getData().containsKey(url)) {
    		Bitmap bitmap = icons.getData().get(url);
    				    			    			
	    	if (bitmap != null) {	        	
    			BitmapDescriptor bid = BitmapDescriptorFactory.fromBitmap(bitmap);
				if (bid != null) {
	 				options.icon(bid);
					options.anchor(0.5f, 0.5f);	        
		        	}
    		}
	    	}
    	
        marker = map.addMarker(options);
        
        if (index != vIndex) {
         	markers.put(item.id, marker);
         }
        else {
        		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
       			        	
            // A point is added only when it differs from the last one. For example, trail [A] plus
            // A again stays [A], while B makes it [A,B].
            if (points.size() == 0) {
            	points.add(latLng);
            }
            else {
        		LatLng data = points.get(points.size() - 1);
        		
            	if (data.latitude != latLng.latitude || data.longitude != latLng.longitude) {
        			points.add(latLng);
            	}
            }
            
    		if (path == null) {
	    		// The line is created with the same point twice, and setPoints right after
	    		// replaces it with the real trail.
	    		PolylineOptions polie = new PolylineOptions().add(latLng).add(latLng).color(Color.BLUE);
	    		path = map.addPolyline(polie);
	    		path.setGeodesic(true);
    		}
    		
    		path.setPoints(points);
			
    		marker.showInfoWindow();
    		
         	markers.put(item.id, marker);
		        		
            VehicleItem data = vehicles.getData().get(vIndex);
	    	
	    	LinearLayout linear = (LinearLayout) findViewById(R.id.layoutProgress);                   		
	    	// The progress bar follows the updating flag, while the update and info panels, map
	    	// and address follow info.
	    	linear.setVisibility(data.updating ? View.VISIBLE : View.GONE);
    	                    	
	    	linear = (LinearLayout) findViewById(R.id.layoutUpdate);                   		
	    	linear.setVisibility(data.info ? View.VISIBLE : View.GONE);
    	                    	
	    	linear = (LinearLayout) findViewById(R.id.layoutInfo);                   		
	    	linear.setVisibility(data.info ? View.VISIBLE : View.GONE);
                        	
      		View view = findViewById(R.id.map);
        	
        	view.setVisibility(data.info ? View.VISIBLE : View.GONE);
        	
        	TextView textView = (TextView) findViewById(R.id.textView2);
            textView.setVisibility(data.info ? View.VISIBLE : View.GONE);
            textView.setText(data.address);
            
            textView = (TextView) findViewById(R.id.textView3);
            textView.setText(data.date);
	
            textView = (TextView) findViewById(R.id.textView10);
            textView.setText("GPS : " + data.status);
            
            textView = (TextView) findViewById(R.id.textView8);
            textView.setText(String.valueOf(data.speed) + " km/jam");   

            textView = (TextView) findViewById(R.id.textView9);
            textView.setText(data.engine);
            textView.setVisibility("carsite.example".equalsIgnoreCase("bikesite.example") ? View.GONE : View.VISIBLE);
            
            ImageView imageView = (ImageView) findViewById(R.id.imageView4);
            imageView.setVisibility("carsite.example".equalsIgnoreCase("bikesite.example") ? View.GONE : View.VISIBLE);
         }
        
		return;	        	
	}
	
	@Override
	public void onClick(View v) {
		
		// Routes the toggle button and the three engine/payment icons to their handlers.
		switch (v.getId()) {
		case R.id.imageButton1: {
			changeInfo();
			break;
		}			
		case R.id.menumap_startengine: {
			showResumeEngine();
			break;
		}
		case R.id.menumap_stopengine: {
			showCutOffEngine();
			break;
		}
		case R.id.menumap_payment: {
			showPaymentConfirmation();
			break;
		}
		default:
			break;
		}
	}
		
	private void showPaymentConfirmation() {
		
		// Sets LoginActivity.stopInfo before opening the child screen; onActivityResult clears it
		// on return.
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, PaymentConfirmationActivity.class);
	    intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}
		
	private void showResumeEngine() {

		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, ResumeEngineActivity.class);
	    intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs for every child screen, because all of them use request code 0. Neither the request
		// code nor the result code is checked.
		LoginActivity.stopInfo = false;				
	    
		// Only a returned intent resets the trail. It reselects the vehicle from its vIndex extra,
		// or keeps the current one if the extra is absent.
		if (data != null) {
		    
		    if (path != null) {
		    	path.remove();
		    	path = null;
			}
		    
		    if (points != null) {
		    	points.clear();
		    	
	            vIndex = data.getIntExtra("vIndex", vIndex);
	            update(vIndex);
	            
		    }
		}

		return;
	}
		
	private void showCutOffEngine() {
		
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, CutOffEngineActivity.class);
	    intent.putExtra("vIndex", vIndex);
		startActivityForResult(intent, 0);
	}
	
	private void changeInfo() {
		
		// Hides or shows the info panels by hand. A later update(int) may set layoutUpdate,
		// layoutInfo and textView2 from the vehicle's info flag again, regardless of show.
		show = !show;
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.layoutUpdate);                   		
		linear.setVisibility(show ? View.VISIBLE : View.GONE);                 		

		linear = (LinearLayout) findViewById(R.id.layoutInfo);                   		
		linear.setVisibility(show ? View.VISIBLE : View.GONE);
    	                        	
		linear = (LinearLayout) findViewById(R.id.layoutVehicleInfo);                   		
		linear.setVisibility(show ? View.VISIBLE : View.GONE);

		RelativeLayout rLinear = (RelativeLayout) findViewById(R.id.layoutFeature);                   		
		rLinear.setVisibility(show ? View.VISIBLE : View.GONE);

		TextView textView = (TextView) findViewById(R.id.textView2);
		textView.setVisibility(show ? View.VISIBLE : View.GONE);

    	ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);	    	
    	imageButton1.setImageResource(show ? android.R.drawable.arrow_down_float :
    								      android.R.drawable.arrow_up_float);
	}
	
	public void update(Message msg) {
		
		// VehicleUpdating only refreshes the last-check time. VehicleUpdate passes arg1 to
		// update(int) as a list index.
		if (msg.what == MessageType.VehicleUpdating.ordinal()) {
			setLastCheck();
		} 
		else if (msg.what == MessageType.VehicleUpdate.ordinal()) {
        	int id = msg.arg1;
        	update(id);
		}
		
		return;
	}
	
	private void setLastCheck() {
    	
	    final Calendar c = Calendar.getInstance();
	    
	    // Zero-padded 24-hour time; for example 9:05:03 becomes "09:05:03".
	    String time = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	    
	    TextView textViewLastCheck = (TextView) findViewById(R.id.textViewLastCheck);
	    textViewLastCheck.setVisibility(View.VISIBLE);
	    textViewLastCheck.setText("Pengecekan terakhir " + time);
	}
				
	@Override
	public boolean onMarkerClick(Marker marker) {

	    VehicleData vehicles = VehicleData.getInstance();        	    		
		
	    // Finds the vehicle id for the tapped marker by scanning the id-to-marker map; a tap on
	    // the "me" marker matches nothing.
	    Iterator<Entry<Integer, Marker>> iterator = markers.entrySet().iterator();

	    while (iterator.hasNext()) {

	        Entry<Integer, Marker> pair = (Entry<Integer, Marker>)iterator.next();
	    	
	    	if (marker.equals(pair.getValue())) {
	    		
	    		int vid = pair.getKey();
	    		
				points.clear();
				
	        	for(int i = 0; i < vehicles.getData().size(); i++) {
	        		
	        		VehicleItem item = vehicles.getData().get(i);
	        		
	        		// The id is turned back into a list index, and the old trail is dropped before
	        		// the new vehicle is selected.
	        		if (item.id == vid) {
	        			
	        			if (path != null) {
					    	path.remove();
					    	path = null;
	        			}
	        			
	    				points.clear();
	            	    
	        			vIndex = i;
	        			update(vIndex);
	        			break;
	        		}
	        	}
	        	// Returning false lets the map still run its default marker-tap behaviour.
	        	return false;
	    	}
	    }
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		
		// Zoom changes are ignored until markers exist, so the camera move during map setup does
		// not overwrite the default of 15.
		if (markers.size() == 0) {
			// this is fake zoom from map initialization
			return;
		}
		
		// Truncated, not rounded; for example 15.7 is stored as 15.
		this.zoom = (int) position.zoom;
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mapmenu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        case R.id.action_road: {
	        	// Only the live map changes here; the mapType field is read just once, in
	        	// initGoogleMap.
	        	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	        	break;
	        }
	        case R.id.action_terrain: {
	        	map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	        	break;
	        }
	        case R.id.action_satellite: {
	        	map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	        	break;
	        }
	        case R.id.action_hybrid: {
	        	map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	        	break;
	        }
	        case R.id.action_vehicle: {
	    		showVehicleList();
	            break;
	        }
	        case R.id.action_navigation: {
	    		showNavigation();
	            break;
	        }
	        default:
	    		break;
	    }
	    // Returns false even when an item was handled.
	    return false;
	}
	
	private void showVehicleList() {
		Intent intent = new Intent(this, VehicleListChoice.class);
		intent.putExtra("vIndex", vIndex);
		// Its result arrives in onActivityResult, which switches to the vIndex the list returns.
		this.startActivityForResult(intent, 0);
	}
	
	private void showNavigation() {
		Intent intent = new Intent();
		intent.putExtra("selected", vIndex);
		// The list that opened the map reopens the navigation screen for this FinishType.
		setResult(FinishType.Navigation.ordinal(), intent);
		finish();
	}
	
	public void alert(String msg, final DialogAction action) {
   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// Cancelling with back dismisses the dialog without running the button action, so Finish
		// does not close the activity in that case.
		builder.setCancelable(true);

		builder.setNegativeButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					switch (action) {
					// Finish closes this activity after the user confirms.
					case Finish: {
						dialog.dismiss();
						finish(); 
						break;
					}
					default:
						dialog.dismiss();
						break;
					}
				}
		});

		final AlertDialog dialog = builder.create();	
		dialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {

		// only react to an actual change of position
		if (myLatitude != location.getLatitude() ||
		    myLongitude != location.getLongitude()) {

			final Calendar c = Calendar.getInstance();
			
			long ms = c.getTimeInMillis();

			// refresh at most once every 30 seconds
			if ((ms-lastupdate)/1000 >= 30) {

				lastupdate = ms;
				
				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				
				// Refreshes the selected vehicle so that update(int) also redraws the "me" marker
				// at the new position.
				update(vIndex);
			}
	    }
	}

	/**
	 * Provider state changes need no handling; only position fixes are used.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
