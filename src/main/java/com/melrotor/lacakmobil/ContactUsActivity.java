/*
 * Sends a contact form: save requires five fields, joins them into one text and posts it with a
 * subject and a thank-you text to /contactus as user "guest"; any reply is shown in a dialog that
 * closes the screen.
 */
package com.melrotor.lacakmobil;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener, HttpInterface {

	@Override
	protected int getLayout() {
		return R.layout.contactusdemo_layout;
	}

	@Override
	protected void initLayaout() {
		Button versionBtn = (Button) findViewById(R.id.versionBtn);
		versionBtn.setOnClickListener(this);

		Button btnResume = (Button) findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);
	}

	@Override
	protected void update(Message msg) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.versionBtn:
			finish();
			break;
			
		case R.id.btnResume:
			save();
			break;
			
		default:
			break;
		}
	}
	
	private void save() {
		String message = "";
		
		EditText fieldName = (EditText) findViewById(R.id.fieldName);
		String name = fieldName.getText().toString();
		if (name.length() == 0) {
			alert("Masukkan nama Anda");
			return;
		}
		message += String.format(" <br />name=%s", name);
		
		EditText fieldEmail = (EditText) findViewById(R.id.fieldEmail);
		String email = fieldEmail.getText().toString();
		if (email.length() == 0) {
			alert("Masukkan email Anda");
			return;
		}
		message += String.format("<br />mail=%s", email);

		EditText fieldMobile = (EditText) findViewById(R.id.fieldMobile);
		String mobile = fieldMobile.getText().toString();
		if (mobile.length() == 0) {
			alert("Masukkan no Hp Anda");
			return;
		}
		message += String.format(" <br />mobile=%s", mobile);

		EditText fieldAddress = (EditText) findViewById(R.id.fieldAddress);
		String address = fieldAddress.getText().toString();
		if (address.length() == 0) {
			alert("Masukkan alamat Anda");
			return;
		}
		message += String.format(" <br />address=%s", address);

		EditText fieldMessage = (EditText) findViewById(R.id.fieldMessage);
		String msg = fieldMessage.getText().toString();
		if (msg.length() == 0) {
			alert("Masukkan pesan Anda");
			return;
		}
		message += String.format(" <br />message=%s", msg);
		
		// The subject puts the app name from resources inside the brackets.
		String subject = String.format("[%s Android Application] Prospek", getResources().getString(R.string.app_name));

		HttpEngine http = new HttpEngine(this, "/contactus", this);
		http.setProgressMessage("Tunggu sedang mengirim pesan...");
		// The request always goes as guest, whatever session is active.
		http.addParam("u", "guest");
		http.addParam("m", message);
		http.addParam("s", subject);
		http.addParam("t", "Terima kasih. Kami akan memproses pesan Anda secepatnya.");
		http.start();
	}

	@Override
	public void onResponse(String path, JSONObject json) {
		try {
			// Success and error replies alike close the screen once OK is tapped; a reply without
			// message only prints the exception.
			alert(json.getString("message"), DialogAction.Finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
