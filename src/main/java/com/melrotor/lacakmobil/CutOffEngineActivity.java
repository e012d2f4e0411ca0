/*
 * Sends an engine status command for one vehicle: it looks up the vehicle by the vIndex extra,
 * shows its name and a disclaimer, and, once the disclaimer box is ticked, posts login, vehicle id
 * and status to /cutoffengine. getDisclaimer and getStatus are protected hooks, here returning a
 * fixed disclaimer text and status 0.
 */
package com.melrotor.lacakmobil;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class CutOffEngineActivity extends BaseActivity implements	View.OnClickListener, HttpInterface {

	VehicleItem vehicle;
	
	@Override
	protected int getLayout() {
		return R.layout.cutoff_layout;
	}

	@Override
	protected void initLayaout() {
		VehicleData vehicles = VehicleData.getInstance();
		// A missing extra falls back to index 0.
		int vIndex = getIntent().getIntExtra("vIndex", 0);
		vehicle = vehicles.get(vIndex);
		// With no vehicle only an alert is shown and no button gets a listener, so the buttons do
		// nothing.
		if (vehicle == null) {
			alert("Session telah habis, silahkan relogin kembali");
		} else {
			TextView textView2 = (TextView) findViewById(R.id.textView2);
			textView2.setText(vehicle.name);
			
			Button button1 = (Button) findViewById(R.id.button1);
			button1.setOnClickListener(this);
			
			Button button2 = (Button) findViewById(R.id.button2);
			button2.setOnClickListener(this);
			
			Session session = Session.getInstance();
			// The send button is disabled for the demo login.
			button2.setEnabled(!session.getData().login.equalsIgnoreCase(Setting.USER_DEMO));
			
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			textView1.setText(getDisclaimer());
		}
	}

	protected int getDisclaimer() {
		return R.string.cutoff_disclaimer;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button1:
			finish();
			break;
			
		case R.id.button2:
			save();
			break;
			
		default:
			break;
		}
	}

	private void save() {
		CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		// An unticked box only shows an alert; no request is sent.
		if (!checkBox1.isChecked()) {
			alert("Anda harus setuju dengan disclaimer diatas");
		} else {
			Session session = Session.getInstance();
			
			HttpEngine http = new HttpEngine(this, "/cutoffengine", this);
			http.setProgressMessage("Tunggu sedang mengirim data...");
			http.addParam("u", session.getData().login);
			http.addParam("v", Integer.toString(vehicle.id));
			http.addParam("s", Integer.toString(getStatus()));
			http.start();
		}
	}

	protected int getStatus() {
		return 0;
	}

	@Override
	public void onResponse(String path, JSONObject json) {
		try {
			// Any reply carrying a message closes the screen after OK.
			alert(json.getString("message"), DialogAction.Finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void update(Message msg) {
		
	}

}
