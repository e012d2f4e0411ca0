/*
 * Main screen listing the current vehicles, with action-bar choices for settings, payment info and
 * switching account. Rows come from the shared VehicleData list through VehicleListAdapter.
 * Tapping a row stores it in adapter.selected and opens the map, and the feature buttons pass that
 * index as vIndex to their screens. Users who are not type 2 get an account drop-down whose choice
 * fetches /vehicles; onResponse then reloads the rows and restarts GPSLastInfoService. Messages
 * handled in update refresh the rows and the last-check time.
 */
package com.melrotor.lacakmobil;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class VehicleListActivity  
extends 
	BaseActivity 
implements 
	HttpInterface, 
	AdapterView.OnItemLongClickListener,
	View.OnClickListener,
	AdapterView.OnItemClickListener,
	ActionBar.OnNavigationListener
{
	private VehicleListAdapter adapter;
	/**
	 * Set by the first back press when nothing is selected, so that the second press exits.
	 * onPause clears it, so both presses must come while the screen stays in front.
	 */
	private boolean isquit;
	
	@Override
	protected int getLayout() 
	{
		return R.layout.vehiclelist_layout;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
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
			{
				// Switching account empties the saved login file, the vehicle list and the session
				// before opening the login screen.
				saveToFile(".login", "");
				
				VehicleData vdata = VehicleData.getInstance();
				vdata.getData().clear();
				Session.getInstance().setData(null);
				
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				
				finish();
				// Calls the base back handling, which skips this class's override with its
				// selection and double-press logic.
				super.onBackPressed();
			}
			break;
		}
		
		return true;
	}
	
	private void showSetting()
	{
		// showSetting, showPaymentInfo, showChangePassword, showResumeEngine, showCutOffEngine and
		// showPaymentConfirmation set LoginActivity.stopInfo before starting their screen; showMap
		// and showNavigation do not.
		LoginActivity.stopInfo = true;
		
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showPaymentInfo()
	{
		LoginActivity.stopInfo = true;

		Intent intent = new Intent(this, PaymentInfoActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void showChangePassword()
	{
		LoginActivity.stopInfo = true;

		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void initLayaout() 
	{
		isquit = false;
		
		Session session = Session.getInstance();
		UserData data = session.getData();
		
		// An id of 0 is what the empty UserData holds, so it is read as an ended session, and the
		// alert finishes the screen.
		if ( data.id == 0 )
		{
			alert("Sesi sudah habis. Silahkan login kembali", DialogAction.Finish);
		}
		else
		{
			if ( data.type != 2 )
			{
				// Drop-down labels follow ListUser order and show a user's name, or the login when
				// the name is empty. onNavigationItemSelected relies on this same order to map a
				// position back to a user.
				List<String> list = new LinkedList<String>();
				
				ListUser users = ListUser.getInstance();
				for ( int i = 0; i < users.getData().size(); ++i )
				{
					UserData d = users.getData().get(i);
					list.add( d.name.length()==0 ? d.login : d.name);
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				getActionBar().setListNavigationCallbacks(adapter, this);
				setTitle(null);
			}
			else if ( data != null && data.login != null )
			{				
				// Type 2 users get no drop-down. Their title shows Demo for the demo account
				// and the user name otherwise.
				setTitle((data.login.equalsIgnoreCase(Setting.USER_DEMO) ? "Demo" : data.name)+ ": List Kendaraan");
			}
				
			
			RelativeLayout layoutFeature = (RelativeLayout)findViewById(R.id.layoutFeature);
			layoutFeature.setVisibility(View.GONE);
			
			VehicleData vehicles = VehicleData.getInstance();
	
			// The adapter wraps the singleton's current list object itself, which matters when
			// onResponse later replaces that list.
			adapter = new VehicleListAdapter(this, R.layout.vehicle_layout, vehicles.getData());
			ListView listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
	
			listView.setOnItemLongClickListener(this);
			listView.setOnItemClickListener(this);
			
			ImageView image_map = (ImageView)findViewById(R.id.image_map);
			image_map.setOnClickListener(this);

			ImageView image_startengine = (ImageView)findViewById(R.id.image_startengine);
			image_startengine.setOnClickListener(this);
			
			ImageView image_stopengine = (ImageView)findViewById(R.id.image_stopengine);
			image_stopengine.setOnClickListener(this);
			
			ImageView image_payment = (ImageView)findViewById(R.id.image_payment);
			image_payment.setOnClickListener(this);
			
			final VehicleListActivity activity = this;
			
			{
				TextView textView = (TextView)findViewById(R.id.textView1);
				textView.setText("");
				
				loadFromFile(".guide");
			}
			
			// Posting queues the service start on the UI thread's message queue, so it runs after
			// the rest of this setup.
			listView.post(new Runnable()
			{
				public void run()
				{
					Intent service = new Intent(activity, GPSLastInfoService.class);
					activity.startService(service);
				}
			});
		}
	}
	
	@Override
	public void onResponse(String method, JSONObject data) 
	{
		if (method.equalsIgnoreCase("/vehicles"))
		{
			VehicleData vehicles = VehicleData.getInstance();
			// ArrayAdapter keeps the list it was given, but setData swaps in a new list, so each
			// new item is added through the adapter to reach the rows it shows. Clearing both
			// first drops the old entries.
			vehicles.getData().clear();
			adapter.clear();
			vehicles.setData(data);
			for ( int i = 0; i < vehicles.getData().size(); ++i )
			{
				adapter.add(vehicles.getData().get(i));
			}
			adapter.notifyDataSetChanged();
			
			Intent service = new Intent(this, GPSLastInfoService.class);
			startService(service);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		// A long press acts like a tap and returns true, so the event counts as handled.
		onItemClick(parent, view, position, id);
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		switch ( v.getId() )
		{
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		adapter.selected = position;
		showMap();
	}
	
	private void showPaymentConfirmation()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, PaymentConfirmationActivity.class);
		
		// adapter.selected starts at -1, so the feature buttons pass -1 when no row has been
		// tapped.
		intent.putExtra("vIndex", adapter.selected);
		
		startActivityForResult(intent, 0);
	}
	
	private void showMap()
	{
		Intent intent = new Intent(this, MapActivity.class);
		
		intent.putExtra("vIndex", adapter.selected);
		
		startActivityForResult(intent, 0);
	}
	
	private void showResumeEngine()
	{
		LoginActivity.stopInfo = true;
		Intent intent = new Intent(this, ResumeEngineActivity.class);
		
		intent.putExtra("vIndex", adapter.selected);
		
		startActivityForResult(intent, 0);
	}
	
	private void showCutOffEngine()
	{
		LoginActivity.stopInfo = true;
		
		Intent intent = new Intent(this, CutOffEngineActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		
		startActivityForResult(intent, 0);
	}
	
	private void showNavigation()
	{
		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putExtra("vIndex", adapter.selected);
		startActivityForResult(intent, 0);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The child screen's result code is matched against FinishType ordinals. A Map or
		// Navigation result may carry a selected extra that switches the vehicle; without it the
		// current selection is kept. That screen is then reopened.
		if ( resultCode == FinishType.Map.ordinal() )
		{
			int selected = data.getIntExtra("selected", adapter.selected);
			adapter.selected = selected;
			showMap();
		}
		else if ( resultCode == FinishType.Navigation.ordinal() )
		{
			int selected = data.getIntExtra("selected", adapter.selected);
			adapter.selected = selected;
			showNavigation();
		}
	}

	@Override
	public void onBackPressed()
	{
		// With a row selected, back clears the selection, hides the feature panel and zeroes the
		// list margins instead of leaving.
		if ( adapter.selected >= 0 )
		{
			loadFromFile(".guide");
			
			RelativeLayout layoutFeature = (RelativeLayout)findViewById(R.id.layoutFeature);
			layoutFeature.setVisibility(View.GONE);
			
			adapter.selected = -1;
			adapter.notifyDataSetChanged();
			
			ListView listView = (ListView) findViewById(R.id.listView1);
			
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
			mlp.setMargins(0,0,0,0);
		    listView.setLayoutParams(mlp);
		}
		else
		{
			if ( isquit )
			{				
				finish();
			}
			else
			{
				Toast.makeText(this, "Tekan sekali lagi untuk keluar dari aplikasi", Toast.LENGTH_LONG).show();
				isquit = true;
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isquit = false;
	}
	
	@Override
	protected void update(Message msg) 
	{
		// VehicleUpdating also stamps the time of the check as HH:mm:ss in the status text;
		// VehicleUpdate only redraws the rows.
		if ( msg.what == MessageType.VehicleUpdating.ordinal() )
		{
			Calendar calendar = Calendar.getInstance();
			
			String updatetime = String.format("%02d:%02d:%02d", 
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			TextView textView = (TextView)findViewById(R.id.textView1);
			textView.setText("Pengecekan terakhir " + updatetime);
			
			adapter.notifyDataSetChanged();
		}
		else if ( msg.what == MessageType.VehicleUpdate.ordinal() )
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) 
	{
		ListUser users = ListUser.getInstance();
		UserData data = users.getData().get(itemPosition);
		
		// Fetches the chosen user's vehicles, sending that user's id as s; the reply arrives in
		// onResponse under /vehicles. Returning false reports the selection as not handled.
		HttpEngine http = new HttpEngine(this, "/vehicles", this);
		http.addParam("s", Integer.toString(data.id));
		http.setProgressMessage("Tunggu sedang mengambil data kendaraan...");
		http.start();		
		return false;
	}	
}
