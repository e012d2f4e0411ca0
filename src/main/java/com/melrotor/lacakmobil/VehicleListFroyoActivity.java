/*
 * Lists the user's vehicles and polls each one's status in turn, one request at a time.
 * initLayaout builds the list from the VehicleData singleton and posts the first getInfo. getInfo
 * sends "/vinfo" for the vehicle at vIndex and skips expired ones. onResponse stores the reply in
 * that row, fetches the car icon if needed, notifies a handler, then advances vIndex after one
 * second. After the last vehicle it waits 120 seconds and starts again at 0. The static
 * LoginActivity.stopInfo flag halts the loop while other screens are open, and onActivityResult
 * restarts it. Users other than type 2 get a spinner of accounts whose selection reloads the list
 * through "/vehicles".
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListFroyoActivity extends BaseActivity implements HttpInterface, AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private VehicleListAdapter adapter;
	/**
	 * Pending 120-second wait between rounds, or null. It is cancelled on pause and when another
	 * account is picked, and a cancelled task never calls onPostExecute, so that round's restart
	 * does not happen.
	 */
	private AsyncTask<Void, Void, Void> wait120000;
	/**
	 * Makes the first onItemSelected call a no-op, so only later spinner picks reload the list.
	 */
	private boolean first;
	/**
	 * When set, the next getInfo restarts the round from the first vehicle.
	 */
	private boolean refresh;
	/**
	 * Row index of the vehicle being polled. The background parts of the wait and step tasks also
	 * write it.
	 */
	private int	vIndex;
	/**
	 * Set while the one-second step after a reply runs. Any getInfo call clears it, so a step that
	 * a restart of the loop has overtaken ends there, and only one loop runs.
	 */
	private boolean stepping;
	
	@Override
	protected int getLayout(){
		return R.layout.vehiclelistfroyo_layout;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling interrupts the sleep, and the cancelled task skips onPostExecute, so no new
		// round is started from it.
		if (wait120000 != null) {
			wait120000.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_setting:
			showSetting();
			break;
		case R.id.action_payment:
			showPaymentInfo();
			break;
		case R.id.action_changepass:
			showChangePassword();
			break;
        case R.id.change_account:
            // Switching account empties the ".login" file and the vehicle and session singletons
            // before opening the login screen.
            saveToFile(".login", "");
            VehicleData data1 = VehicleData.getInstance();
            data1.getData().clear();
            Session.getInstance().setData(null);

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            // Calls BaseActivity's back handling directly, because this class's own override only
            // clears the selection.
            super.onBackPressed();
            break;
		}
		return true;
	}
	
	private void showSetting() {
		// With stopInfo set, the next getInfo returns without scheduling anything, so polling
		// pauses until onActivityResult clears the flag.
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showPaymentInfo() {
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, PaymentInfoActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showChangePassword() {
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override 
	protected void initLayaout() {
		wait120000 = null;
		first = true;
		refresh = false;
		
		Session session = Session.getInstance();
		UserData user = session.getData();
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        // For these users the spinner lists every account, showing the login when the name is
        // empty.
        if (user.type != 2) {
        	spinner.setVisibility(View.VISIBLE);
        	List<String> lst = new LinkedList<String>();
        	ListUser listUser = ListUser.getInstance();
        	for (int i=0;i<listUser.getData().size();i++) {
            	UserData d = listUser.getData().get(i);
            	lst.add(d.name.length() == 0 ? d.login : d.name);
        	}
        	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lst);
        	spinner.setAdapter(dataAdapter);        	
        	spinner.setOnItemSelectedListener(this);
        	setTitle(((user.login.equalsIgnoreCase(Setting.USER_DEMO) ? "Demo" : user.name) + ": " + "List Kendaraan"));
        } else {
        	spinner.setVisibility(View.GONE);
        	if (user != null && user.login != null) {
        		setTitle(((user.login.equalsIgnoreCase(Setting.USER_DEMO) ? "Demo" : user.name) + ": " + "List Kendaraan"));
        	}
        }
        
        
        RelativeLayout layoutFeature = (RelativeLayout) findViewById(R.id.layoutFeature);
        layoutFeature.setVisibility(View.GONE);
        
        VehicleData data = VehicleData.getInstance();
        adapter = new VehicleListAdapter(this, R.layout.vehicle_layout, data.getData());
        
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        
        ImageView	image_map = (ImageView) findViewById(R.id.image_map);
        image_map.setOnClickListener(this);
    	ImageView	image_startengine = (ImageView) findViewById(R.id.image_startengine);
        image_startengine.setOnClickListener(this);
        ImageView	image_stopengine = (ImageView) findViewById(R.id.image_stopengine);
        image_stopengine.setOnClickListener(this);
        ImageView	image_payment = (ImageView) findViewById(R.id.image_payment);
        image_payment.setOnClickListener(this);
        
        // Display guide
        
        if( loadFromFile(".guide").length() == 0) {
        	Toast.makeText(this, "Untuk memilih kendaraan, tekan lama pada kendaraan yang diinginkan", Toast.LENGTH_LONG).show();
        }
        
        // Posted so that polling starts after initLayaout has returned, starting from the first
        // vehicle with stopInfo cleared.
        listView.post(new Runnable() {
			@Override
			public void run() {
				LoginActivity.stopInfo = false;
				vIndex = 0;
				getInfo();
			}
		});
	}
	
	private void getInfo() {
		// Both resets come first. Any pending one-second step then sees stepping false and does
		// not start a second loop.
		wait120000 = null;
		stepping = false;
		if (LoginActivity.stopInfo) {
			return;
		}
		if (refresh) {
			refresh = false;
			vIndex = 0;
		}
		// With 3 vehicles where row 1 is expired: row 0 is requested; row 1 is skipped at once by
		// the recursive call; row 2 is requested; at index 3 (3 >= 3) the 120-second wait starts.
		int count = adapter.getCount();
		if (vIndex >= count) {
			wait120000 = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(120000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Resets the index in the background so that onPostExecute's getInfo begins a
					// new round at row 0.
					vIndex = 0;
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					getInfo();
				}
			}.execute();
		}
		else {
			VehicleItem item = adapter.getItem(vIndex);
			if (item.isExpired) {
				vIndex++;
				getInfo();
			}
			else {
				// Marks the row as updating before the request. onResponse clears the mark when
				// the reply for that vehicle arrives.
				item.updating = true;
				adapter.notifyDataSetChanged();
				HttpEngine engine = new HttpEngine(this, "/vinfo", this);
				engine.addParam("v", Integer.toString(item.id));
				engine.start();
			}
		}
	}
	
	@Override
	protected void update(Message msg) {
	}
	
	@Override
	public void onResponse(String path, JSONObject response) {
		// Replaces the list with the vehicles in the reply and restarts polling from the first
		// one.
		if (path.equalsIgnoreCase("/vehicles")) {
			VehicleData data = VehicleData.getInstance();
			data.getData().clear();
			adapter.clear();
			data.setData(response);
			for (int i=0;i<data.getData().size();i++) {
				adapter.add(data.getData().get(i));
			}
			adapter.notifyDataSetChanged();
			LoginActivity.stopInfo = false;
			vIndex = 0;
			getInfo();
		}
		else {
			final String url = Setting.BASE_URL;
			try {
				boolean expired = response.getBoolean("expired");
				// An expired reply carries vehicle_id at the top level; a live reply carries it
				// inside "info".
				int vid = expired ? response.getInt("vehicle_id") : response.getJSONObject("info").getInt("vehicle_id");
				// The list may have changed since the request. The reply is matched back to its row
				// by vehicle_id, and if no row matches, the list is treated as stale and polling
				// restarts from 0.
				if (vIndex >= adapter.getCount() || adapter.getItem(vIndex).id != vid) {
					boolean found = false;
					for (int i=0;i<adapter.getCount();i++) {
						VehicleItem item = adapter.getItem(i);
						if (item.id == vid) {
							found = true;
							vIndex = i;
							break;
						}
					}
					if (!found) {
						refresh = true;
						getInfo();
						return;
					}
				}
				VehicleItem item = adapter.getItem(vIndex);
				item.isExpired = expired;
				item.updating = false;
				item.info = !item.isExpired;
				if (!expired) {
					JSONObject info = response.getJSONObject("info");
					JSONObject gps = info.getJSONObject("gps");
					JSONObject geo = gps.getJSONObject("georeverse");
					item.info = true;
					item.direction = gps.getInt("direction");
					item.latitude = gps.getDouble("gps_latitude_real");
					item.longitude = gps.getDouble("gps_longitude_real");
					item.updating = false;
					item.address = geo.getString("display_name");
					item.date = gps.getString("gps_time_fmt");
					item.speed = gps.getInt("gps_speed_fmt");
					// The status is true for any gps_status other than "V", compared
					// case-insensitively.
					item.status = !gps.getString("gps_status").equalsIgnoreCase("V");
					if (info.has("status1")) {
						// The engine shows "ON" or "OFF" from status1, or "-" when the reply has
						// no status1.
						item.engine = info.getBoolean("status1") ? "ON" : "OFF";
					}
					else {
						item.engine = "-";
					}
					// For example, image "sedan" with direction 90 gives BASE_URL +
					// "/assets/images/sedan/car90.png". Each direction value has its own cached
					// icon.
					String src = String.format("%s/assets/images/%s/car%d.png", url, item.image, item.direction);
					adapter.notifyDataSetChanged();
					CarIcon icon = CarIcon.getInstance();
					// The icon is downloaded only if the CarIcon cache has no entry for this URL.
					// A failed download stores nothing, so a later reply tries again.
					if (!icon.getData().containsKey(src)) {
						getBitmapFromURL(src);
					}
					// Tells the current activity, or the map screen when there is none, that the
					// row at arg1 has new data.
					Message msg = new Message();
					msg.what = MessageType.VehicleUpdate.ordinal();
					msg.arg1 = vIndex;
					if (BaseActivity.currenct != null) {
						BaseActivity.currenct.handler.sendMessage(msg);
					} else {
						MapActivity.instance.handler.sendMessage(msg);
					}
				}
				// Runs after both expired and live replies, and moves on to the next vehicle one
				// second later, unless the loop has been restarted meanwhile.
				stepping = true;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						vIndex += 1;
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Any getInfo call in the meantime clears stepping, which stops this step
						// after vIndex has already been incremented.
						if (stepping) {
							getInfo();
						}
					}
				}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that can't be read still moves the loop on to the next vehicle.
				if (vIndex < adapter.getCount()) {
					adapter.getItem(vIndex).updating = false;
				}
				vIndex += 1;
				getInfo();
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		onItemClick(arg0, arg1, arg2, arg3);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_map:
				showMap();
				break;
			case R.id.image_startengine:
				showResumeEngine();
				break;
			case R.id.image_stopengine:
				showCutOffEngine();
				break;
			case R.id.image_payment:
				showPaymentConfirmation();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row becomes the selection that the map and the engine and payment screens
		// receive as "vIndex".
		adapter.selected = position;
		showMap();
	}
	
	private void showPaymentConfirmation() {
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, PaymentConfirmationActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	private void showMap() {
		
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	private void showResumeEngine() {
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, ResumeEngineActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	private void showCutOffEngine() {
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, CutOffEngineActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	private void showNavigation() {
		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// The Map and Navigation result codes reopen that screen for the row in "selected",
		// falling back to the current selection. Any other result restarts polling, but only when
		// it was stopped.
		if (resultCode == FinishType.Map.ordinal()) {
			int selected = data.getIntExtra("selected", adapter.selected);
			adapter.selected = selected;
			showMap();
		}
		else if (resultCode == FinishType.Navigation.ordinal()) {
			int selected = data.getIntExtra("selected", adapter.selected);
			adapter.selected = selected;
			showNavigation();
		}
		else if (LoginActivity.stopInfo) {
			LoginActivity.stopInfo = false;
			adapter.notifyDataSetChanged();
			getInfo();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves this activity. With a selection it clears it, hides the feature panel
		// and may show the hint again. Otherwise it does nothing.
		if (adapter.selected >= 0) {
			String guide = loadFromFile(".guide");
	    	if( guide.length()== 0) 
				  Toast.makeText(this, "Untuk memilih kendaraan, tekan lama pada kendaraan yang diinginkan", Toast.LENGTH_LONG).show();            
	    	
			RelativeLayout layoutFeature = (RelativeLayout) findViewById(R.id.layoutFeature);
			layoutFeature.setVisibility(View.GONE);
			adapter.selected = -1;
			adapter.notifyDataSetChanged();
		}
	}

	private void getBitmapFromURL(final String src) {
		// Runs on a background thread, and the only output is the entry put into the CarIcon cache
		// under the URL. An IOException is logged and nothing is stored.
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
					    int h = myBitmap.getHeight();
					    int w = myBitmap.getWidth();
					    int wnew = 64;
					    // Keep the aspect ratio at the new width
					    int hnew = (int) (h * 1.0 / (w / 64.0));
					    CarIcon icon = CarIcon.getInstance();
					    Bitmap resizedbitmap=Bitmap.createScaledBitmap(myBitmap, wnew, hnew, true);
					    icon.getData().put(src, resizedbitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int select, long arg3) {
		if (first) {
			first = false;
		}
		else {
			// The loop is stopped and any wait is cancelled before reloading. The "/vehicles"
			// reply then clears stopInfo and restarts polling in onResponse.
			LoginActivity.stopInfo = true;
			if (wait120000 != null) {
				wait120000.cancel(true);
			}
	    	ListUser listUser = ListUser.getInstance();
	    	UserData d = listUser.getData().get(select);
	    	HttpEngine engine = new HttpEngine(this, "/vehicles", this);
	    	// Requests the vehicles of the account at the picked spinner position, sending its id
	    	// as "s".
	    	engine.addParam("s", Integer.toString(d.id));
	    	engine.setProgressMessage("Tunggu sedang mengambil data kendaraan...");
	    	engine.start();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
