/*
 * Lets the user change the login password: save checks the three fields and sends old, new and
 * login to /changepass, and onResponse shows the server's message.
 */
package com.melrotor.lacakmobil;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, HttpInterface {

	@Override
	protected int getLayout() {
		return R.layout.changepassword_layout;
	}

	@Override
	protected void initLayaout() {
		Button versionBtn = (Button) findViewById(R.id.versionBtn);
		versionBtn.setOnClickListener(this);

		Button btnResume = (Button) findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);

		Session session = Session.getInstance();
        // The save button is disabled when the session login equals Setting.USER_DEMO, ignoring
        // case.
        btnResume.setEnabled(!session.getData().login.equalsIgnoreCase(Setting.USER_DEMO));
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

	/**
	 * Checks run in order and stop at the first failure: old password nonempty, new password
	 * nonempty, confirmation exactly equal to the new one, case included.
	 */
	private void save() {
		EditText fieldOldPassword = (EditText) findViewById(R.id.fieldOldPassword);
		String oldpassword = fieldOldPassword.getText().toString();
		if (oldpassword.length() == 0) {
			alert("Masukkan password sebelumnya");
			return;
		}

		EditText fieldNewsPassword = (EditText) findViewById(R.id.fieldNewsPassword);
		String newpassword = fieldNewsPassword.getText().toString();
		if (newpassword.length() == 0) {
			alert("Masukkan password yang baru");
			return;
		}

		EditText fieldConfirmPassword = (EditText) findViewById(R.id.fieldConfirmPassword);
		String confirmpassword = fieldConfirmPassword.getText().toString();
		if (!confirmpassword.equals(newpassword)) {
			alert("Ulangi password yang baru dengan benar");
			return;
		}
		
		Session session = Session.getInstance();
		HttpEngine http = new HttpEngine(this, "/changepass", this);
		http.setProgressMessage("Tunggu sedang mengubah password...");
		http.addParam("o", oldpassword);
		http.addParam("n", newpassword);
		http.addParam("u", session.getData().login);
		http.start();
	}

	@Override
	public void onResponse(String path, JSONObject json) {
		try {
			// A reply without error or message throws JSONException, which is only printed, so no
			// dialog appears.
			boolean error = json.getBoolean("error");
			// On failure all three fields are cleared for a new try; on success tapping OK closes
			// the screen.
			if (error) {
				((EditText) findViewById(R.id.fieldOldPassword)).setText("");
				((EditText) findViewById(R.id.fieldNewsPassword)).setText("");
				((EditText) findViewById(R.id.fieldConfirmPassword)).setText("");
				alert(json.getString("message"));
			} else {
				alert(json.getString("message"), DialogAction.Finish);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
