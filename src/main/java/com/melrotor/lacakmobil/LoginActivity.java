/*
 * Login screen that signs the user in through the server and loads the data that later screens
 * need. On start it shows the form or, if a saved "login;password" record exists, logs in at once.
 * Every request goes through HttpEngine with this activity as the callback, and onResponse chains
 * the replies: a login reply leads to /users or /vehicles depending on the session type, /users
 * leads to /vehicles, and /vehicles opens the next activity chosen by screen size and API level.
 * The Session, ListUser and VehicleData singletons carry the results forward, and GCM registration
 * is sent to the server after users or vehicles arrive.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpInterface {
	/**
	 * File holding the last successful credentials as "login;password", read in initLayaout and
	 * written in onResponse.
	 */
	public static final String STORAGE = ".login";
	private ListUser users;
	private VehicleData vehicles;
	private Session session;
	public CarIcon icons;
	/**
	 * True when the inflated layout has no view with id isxlarge; it decides which activity opens
	 * after vehicles load.
	 */
	public static boolean isPhone;
	
	//////////////////////////////////////
	// GCM
	//////////////////////////////////////
	private GoogleCloudMessaging gcm;
	/**
	 * Empty when no ID is stored or when the stored ID belongs to a different app version.
	 */
	private String regid;
	private final static String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored alongside the ID so that an app update invalidates it.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	//////////////////////////////////////
	// Info
	//////////////////////////////////////
	
	public static boolean stopInfo;
	
	/////////////////////////////////////
	// Activity
	//////////////////////////////////////
	@Override
	protected int getLayout() {
        if ("car-tracker.example".equalsIgnoreCase("moto-tracker.example")) return R.layout.login_layout_motor;
        // Devices below Honeycomb get the froyo layout.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.layout.login_layout_froyo : R.layout.login_layout;
    }

	/**
	 * Resets the local references, fetches the singletons, starts AlertService, wires five
	 * buttons, and then either shows the form or logs in automatically.
	 */
	@Override
	protected void initLayaout(){
		session = null;
		vehicles = null;
		users = ListUser.getInstance();
		icons = CarIcon.getInstance();
        isPhone = findViewById(R.id.isxlarge) == null;

		// start daemon service
		Intent intent = new Intent(this, AlertService.class);
		startService(intent);
		Button b = (Button)this.findViewById(R.id.button1);
		b.setOnClickListener(this);
		b = (Button)this.findViewById(R.id.button2);
		b.setOnClickListener(this);
		ImageButton ib = (ImageButton)this.findViewById(R.id.imageButton1);
		ib.setOnClickListener(this);
		ib = (ImageButton)this.findViewById(R.id.imageButton2);
		ib.setOnClickListener(this);
		ib = (ImageButton)this.findViewById(R.id.imageButton3);
		ib.setOnClickListener(this);


		String str = loadFromFile(STORAGE);
		// The password is all that follows the first ";", so it may hold one itself; an empty
		// one, as the Demo button leaves, shows the form.
		String[] arLogin = str.split(";", 2);
		EditText edLogin = (EditText)this.findViewById(R.id.editText1);
		edLogin.requestFocus();
		// For example, "ann;x;y" yields "ann" and "x;y" and logs in, while "ann;" yields an empty
		// second part and shows the form.
		if (arLogin.length <= 1 || arLogin[1].length() == 0) {
			LinearLayout l = (LinearLayout)this.findViewById(R.id.formHelp);
			l.setVisibility(View.VISIBLE);
			l = (LinearLayout)this.findViewById(R.id.formLogin);
			l.setVisibility(View.VISIBLE);
			
			// show welcome message for first install
			String i = loadFromFile(".install");
			// After the welcome alert, "1" is written to .install, so later starts skip it.
			if (i.length() <= 0) {
				alert("Terima kasih Anda telah memasang aplikasi "
					+ "car-tracker.example di perangkat Android Anda.\n\n"
					+ "Untuk dapat menggunakan aplikasi ini, sebelumnya Anda harus "
					+ "memasang perangkat GPS Tracker pada kendaraan Anda sehingga Anda "
					+ "dapat memonitor/memantau kendaraan Anda melalui aplikasi ini.\n\n"
					+ "Untuk pemasangan GPS Tracker, silahkan hubungi:\n\n"
					+ "www.car-tracker.example\n"
					+ "Telp (000) 0000 0000\n" + "WhatsApp 0000 0000 0000\n"
					+ "PIN BB 00000000");
				saveToFile(".install", "1");
			}
		}
		else {
			// The fields are filled because onResponse reads the ID and password back from them
			// when it saves the credentials.
			edLogin.setText(arLogin[0]);
			edLogin = (EditText)this.findViewById(R.id.editText2);
			edLogin.setText(arLogin[1]);
			LinearLayout l = (LinearLayout)this.findViewById(R.id.formHelp);
			l.setVisibility(View.GONE);
			l = (LinearLayout)this.findViewById(R.id.formLogin);
			l.setVisibility(View.GONE);
			login(arLogin[0], arLogin[1]);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			login();
			break;
		case R.id.button2:
			// Sends the Setting demo credentials without reading the form fields.
			login(Setting.USER_DEMO, Setting.USER_PASSWORD);
			break;
		case R.id.imageButton1: {
			showAboutUs();
			break;
		}
		case R.id.imageButton2: {
			showContactUs();
			break;
		}
		case R.id.imageButton3: {
			getNews();
			break;
		}
		}
	}


	/**
	 * Posts the build date, and the reply's "message" is shown as an alert in onResponse.
	 */
	private void getNews() {
		HttpEngine http = new HttpEngine(this, "/whatsnew", this);
		http.addParam("d", Integer.toString(Setting.BUILD_DATE));
		http.setProgressMessage("Tunggu sedang mengambil data...");
		http.start();
	}
	private void showContactUs() {
		Intent intent = new Intent(this, ContactUsActivity.class);
		startActivity(intent);
	}
	
	private void showAboutUs(){
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Sends u, p, v and d, where v is "v " plus versionName, or empty when the package lookup
	 * fails.
	 */
	private void login(String userID, String userPassword){
		String info = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			info = "v " + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		HttpEngine http = new HttpEngine(this, "/login", this);
		http.addParam("u", userID);
		http.addParam("p", userPassword);
		http.addParam("v", info);
		http.addParam("d", Integer.toString(Setting.BUILD_DATE));
		http.setProgressMessage("Tunggu sedang melakukan verifikasi...");
		http.start();
	}

	/**
	 * The ID is trimmed but the password is not; an empty field gets focus and an alert, and
	 * nothing is sent.
	 */
	private void login(){
		EditText et1 = (EditText)this.findViewById(R.id.editText1);
		String id = et1.getText().toString().trim();
		if (id.length() == 0) {
			et1.requestFocus();
			alert("Silahkan isi user ID Anda");
		} else {
			EditText et2 = (EditText)this.findViewById(R.id.editText2);
			String pass = et2.getText().toString();
			if (pass.length() == 0) {
				et2.requestFocus();
				alert("Silahkan isi password Anda");
			} else {
				login(id, pass);
			}
		}
	}
	
	//////////////////////////////
	// GCM
	//////////////////////////////
	private void gcmRegistration() {
		// Does nothing without Play services; a stored ID valid for this app version is sent to
		// the server again, and otherwise a new one is requested in the background.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(getApplicationContext());
			if (regid.length() > 0)
				sendRegistrationIdToBackend();
			else {
				registerInBackground();
			}
		}
	}

	/**
	 * Uses the engine without an activity, so no dialog or alert appears; it reads the session
	 * user's login, so Session data must already be set, as the login reply does.
	 */
	private void sendRegistrationIdToBackend() {
		Session session = Session.getInstance();
		UserData user = session.getData();
		HttpEngine http = new HttpEngine("/gcmreg", this);
		http.addParam("u", user.login);
		http.addParam("i", regid);
		http.start();
	}
	
	/**
	 * On an IOException nothing is stored, so the next gcmRegistration requests an ID again; the
	 * returned string is always empty.
	 */
	private void registerInBackground() {
		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
	            try {
	            	if (gcm == null) gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                regid = gcm.register(SENDER_ID);
	                sendRegistrationIdToBackend();
	                // Persist the regID - no need to register again.
	                storeRegistrationId(getApplicationContext(), regid);
	            } catch (IOException ex) {
	            }
	            return msg;
			}
			
		};
		task.execute(null, null, null);
	}

	/**
	 * Saves the ID together with the current versionCode; commit writes synchronously.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}

	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	private static int getAppVersion(Context context) {
	    int version = 0;
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        version = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return version;
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
	    // Uses a preferences file named LoginActivity, private to the app.
	    return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
    /**
     * True only for SUCCESS; no resolution dialog is offered.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
    }

	///////////////////////////////////////////
	// HTTP INTEFACE
	///////////////////////////////////////////
	@Override
	public void onResponse(String path, JSONObject jsnoObj) {
		// The shared list is cleared and refilled in place, so anyone holding it sees the new
		// users.
		if (path.equalsIgnoreCase("/users")) {
			try{
				JSONArray arr = jsnoObj.getJSONArray("users");
				users.getData().clear();
				for(int a=0; a<arr.length(); a++){
					UserData user = new UserData(arr.getJSONObject(a));
					users.getData().add(user);
				}
				HttpEngine http = new HttpEngine(this, "/vehicles", this);
				// An agent with no users yet gets the vehicles under his own id.
				http.addParam("s", Integer.toString(users.getData().isEmpty() ? Session.getInstance().getData().id : users.getData().get(0).id));
				http.setProgressMessage("Tunggu sedang mengambil data kendaraan...");
				http.start();
			}
			catch (JSONException e){
				e.printStackTrace();
			}
			// Runs even when parsing the users failed.
			gcmRegistration();
		}
		else if (path.equalsIgnoreCase("/whatsnew")) {
			try {
				String msg = jsnoObj.getString("message");
				alert(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (path.equalsIgnoreCase("/vehicles")) {
			// Saves the session user's id to .session before storing the vehicles and moving on.
			saveToFile(".session", Integer.toString(Session.getInstance().getData().id));
			vehicles = VehicleData.getInstance();
			vehicles.setData(jsnoObj);
			// Request code 0 is used for every target; onActivityResult closes this screen
			// whenever the opened screen returns.
			if (isPhone == false) {
			    Intent intent = new Intent(this, HomeFragmentActivity.class);
			    startActivityForResult(intent, 0);
			}
			else {
                int currentapiVersion = Build.VERSION.SDK_INT;
				if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
	                Intent intent = new Intent(this, VehicleListFroyoActivity.class);
	                startActivityForResult(intent, 0);
				}
				else {
			        Intent intent = new Intent(this, VehicleListActivity.class);
			        startActivityForResult(intent, 0);
				}
			}
			// get GCM registration
			
			gcmRegistration();
		}
		else {
			// Replies for any path other than the three named above are handled as login replies;
			// a missing "error" key is only printed, and the reply is then treated as a success.
			try{
				boolean error = jsnoObj.getBoolean("error");
				if (error) {
					LinearLayout l = (LinearLayout)this.findViewById(R.id.formHelp);
					l.setVisibility(View.VISIBLE);
					l = (LinearLayout)this.findViewById(R.id.formLogin);
					l.setVisibility(View.VISIBLE);
					String msg = jsnoObj.getString("message");
					clear();
					alert(msg);
					return;
				}
			}
			catch (JSONException e){
				e.printStackTrace();
			}
			// store login name & password for the next time auto login
			EditText edt = (EditText)this.findViewById(R.id.editText1);
			String login = edt.getText().toString().trim();
			// This compares the text in the ID field, not the ID that was sent, so a Demo login
			// from an empty form saves ";", which initLayaout reads as no saved password.
			if (!login.equalsIgnoreCase(Setting.USER_DEMO)){
				edt = (EditText) this.findViewById(R.id.editText2);
				String password = edt.getText().toString();
				saveToFile(STORAGE, login + ";" + password);
			}
			try {
				this.session = Session.getInstance();
				session.setData(new UserData(jsnoObj.getJSONObject("session")));
			} catch (JSONException e) {
				e.printStackTrace();
				// Without a "session" object no further request is made.
				return;
			}
			// Type 2 loads vehicles for its own id directly; every other type loads users first,
			// and type 3 also sends its agentID as "a".
			if (session.getData().type != 2) {
				HttpEngine http = new HttpEngine(this, "/users", this);
				
				if (session.getData().type == 3){
					http.addParam("a", Integer.toString(session.getData().agentID));
				}
				
				http.setProgressMessage("Tunggu sedang mengambil data pengguna...");
				http.start();
			}
			else {
				HttpEngine http = new HttpEngine(this, "/vehicles", this);
				http.addParam("s", Integer.toString(session.getData().id));
				http.setProgressMessage("Tunggu sedang mengambil data kendaraan...");
				http.start();
			}
		}
	}
	/**
	 * Empties both fields and returns focus to the ID field.
	 */
	private void clear() {
		EditText et = (EditText)this.findViewById(R.id.editText1);
		et.setText("");
		et = (EditText)this.findViewById(R.id.editText2);
		et.setText("");
		et = (EditText)this.findViewById(R.id.editText1);
		et.requestFocus();
	}

	@Override
	protected void update(Message msg) {
	}
	/**
	 * Any return from the next screen, whatever its codes, sets stopInfo and closes the login
	 * screen.
	 */
	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data){
		stopInfo = true;
		finish();
	}
}
