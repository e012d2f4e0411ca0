/*
 * Shows the logged-in user's agent, name, email and mobile from the session and lets the user edit
 * the last three and send them to the server. The save button posts /saveuser through HttpEngine
 * with this activity as the callback. onResponse then shows the server's message with a finish
 * action, so the screen closes after the reply.
 */
package com.melrotor.lacakmobil;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, HttpInterface
{
	@Override
	protected int getLayout() 
	{
		return R.layout.userinfo_layout;
	}

	@Override
	protected void initLayaout() 
	{
		Session session = Session.getInstance();
		TextView labelAgent = (TextView)findViewById(R.id.labelAgent);
		labelAgent.setText(session.getData().agent);

		EditText fieldUserName = (EditText)findViewById(R.id.fieldUserName);
		fieldUserName.setText(session.getData().name);
		EditText fieldUserMail = (EditText)findViewById(R.id.fieldUserMail);
		fieldUserMail.setText(session.getData().email);
		EditText fieldUserMobile = (EditText)findViewById(R.id.fieldUserMobile);
		fieldUserMobile.setText(session.getData().mobile);
				
		Button versionBtn = (Button)findViewById(R.id.versionBtn);
		versionBtn.setOnClickListener(this);
		
		Button btnResume = (Button)findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);
		// Saving is disabled for the demo account, which the vehicle list titles as Demo.
		btnResume.setEnabled(session.getData().login.equalsIgnoreCase(Setting.USER_DEMO) ? false : true);
	}
	
	@Override
	protected void update(Message msg) 
	{
	}
	
	@Override
	public void onClick(View v) 
	{
		switch ( v.getId())
		{
		case R.id.versionBtn:
			finish();
			break;
			
		case R.id.btnResume:
			save();
			break;
		}
	}
	
	private void save()
	{
		// Fields are checked in the order name, email, mobile. The first one that is blank after
		// trimming shows an alert, and no request is sent, so all three must be non-empty.
		EditText fieldUserName = (EditText)findViewById(R.id.fieldUserName);
		String name = fieldUserName.getText().toString().trim();
		if ( name.length() == 0 )
		{
			alert("Masukkan nama Anda");
			return;
		}
		EditText fieldUserMail = (EditText)findViewById(R.id.fieldUserMail);
		String mail = fieldUserMail.getText().toString().trim();
		if ( mail.length() == 0 )
		{
			alert("Masukkan alamat email Anda");
			return;
		}
		EditText fieldUserMobile = (EditText)findViewById(R.id.fieldUserMobile);
		String mobile = fieldUserMobile.getText().toString().trim();
		if ( mobile.length() == 0 )
		{
			alert("Masukkan no hp Anda");
			return;
		}
		
		Session session = Session.getInstance();
		
		HttpEngine http = new HttpEngine(this, "/saveuser", this);
		http.setProgressMessage("Tunggu sedang mengubah informasi Anda...");
		// The account is identified by the session login, not by anything typed, so only the name,
		// email and mobile can change.
		http.addParam("u", session.getData().login);
		http.addParam("n", name);
		http.addParam("m", mail);
		http.addParam("h", mobile);
		http.start();
	}
	
	@Override
	public void onResponse(String method, JSONObject data) 
	{
		try {
			// Values the server has taken are kept in the session too.
			if (!data.optBoolean("error"))
			{
				UserData user = Session.getInstance().getData();
				user.name = ((EditText)findViewById(R.id.fieldUserName)).getText().toString().trim();
				user.email = ((EditText)findViewById(R.id.fieldUserMail)).getText().toString().trim();
				user.mobile = ((EditText)findViewById(R.id.fieldUserMobile)).getText().toString().trim();
			}
			// A reply without a message key is only logged, and the screen stays open.
			alert(data.getString("message"), DialogAction.Finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
}
