/*
 * Shows a form for confirming a subscription payment for one vehicle and sends it as a contact
 * message. The vehicle is found by "vid" when given, by matching its id, and otherwise by
 * "vIndex". Its service period and total are shown, and the submit button is turned off for the
 * demo account. On submit, three required fields are checked, the inputs are joined into one
 * "key=value" text and posted to "/contactus" through HttpEngine. onResponse then shows the
 * server's message and finishes the screen.
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmationActivity extends BaseActivity implements View.OnClickListener,HttpInterface
{
	private VehicleItem vehicle;
	private String vname;
	
	public PaymentConfirmationActivity()
	{
		// Left empty when no "vname" extra is given, so the message then has an empty vehicle
		// name.
		vname = "";
	}
	
	@Override
	protected int getLayout() {
		return R.layout.payment_layout;
	}

	@Override
	protected void initLayaout()
	{
		Session session = Session.getInstance();
		UserData user = session.getData();		
		
		String s = ""+ (user.login.equalsIgnoreCase(Setting.USER_DEMO)? "Demo": user.name);
		setTitle(s + ": Konfirmasi Pembayaran");

		Intent intent = getIntent();
		int vIndex = intent.getIntExtra("vIndex", 0);

		if ( intent.hasExtra("vname") )
		{
			vname = intent.getStringExtra("vname");
		}
		
		VehicleData vdata = VehicleData.getInstance();
		// A "vid" extra overrides "vIndex"; when no item has that id, the first vehicle (index 0)
		// is used.
		if ( intent.hasExtra("vid") )
		{
			vIndex = 0;
			int vid = intent.getIntExtra("vid", 0);			
			if ( vdata.getData() != null )
			{
				List<VehicleItem> list = vdata.getData();
				for ( int i = 0; i < list.size(); i++ )
				{
					if ( list.get(i).id == vid )
					{
						vIndex = i;
						break;
					}
				}				
			}
		}
		
		// total is set by PaymentInfoActivity on these same shared items, so it is the sum for
		// vehicles due on the same date.
		vehicle = vdata.getData().get(vIndex);
		
		// keep the account info field read-only by restoring its original text on every edit
		EditText account = (EditText)findViewById(R.id.editText1);
		final String accountinfo = account.getText().toString();
		account.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				EditText account = (EditText)findViewById(R.id.editText1);
				// The listener is removed before setText, so the restore does not call
				// onTextChanged again and loop.
				account.removeTextChangedListener(this);
				account.setText(accountinfo);
				account.addTextChangedListener(this);
				account.setCursorVisible(true);
			}
		});
		
		TextView field = (TextView)findViewById(R.id.fieldVehicle);
		field.setText("Masa layanan " + PaymentInfoAdapter.dateFormat(vehicle.activedate));

		field = (TextView)findViewById(R.id.textView9);				
		// The pattern groups thousands and drops decimals: 1500000 becomes "1,500,000", using the
		// default locale's grouping sign.
		DecimalFormat formatter = new DecimalFormat("#,##0"); 		
	    field.setText("Rp. " + formatter.format(vehicle.total));
		
		Button btnOK = (Button)findViewById(R.id.btnSubmit);
		btnOK.setOnClickListener(this);
		btnOK.setEnabled(!user.login.equalsIgnoreCase(Setting.USER_DEMO));
	}
	
	@Override
	public void onClick(View arg0) {

		EditText field = (EditText)findViewById(R.id.fieldAmount);
		String amount = field.getText().toString();
		if ( amount.length() == 0 )
		{
			alert("Silahkan isi jumlah pembayaran");
			field.requestFocus();
			return;
		}
		
		field = (EditText)findViewById(R.id.fieldValid);
		String validno = field.getText().toString();
		if ( validno.length() == 0 )
		{
			alert("Silahkan isi no validasi");
			field.requestFocus();
			return;			
		}
		
		field = (EditText)findViewById(R.id.fieldAccountName);
		String accountName = field.getText().toString();
		if ( accountName.length() == 0 )
		{
			alert("Silahkan isi nama pemilik rekening");
			return;			
		}
		
		Spinner payMethod = (Spinner)findViewById(R.id.fieldMethod);
		String method = (String)payMethod.getSelectedItem();

		RadioGroup payDest = (RadioGroup)findViewById(R.id.fieldDestAccount);
		// Any selection other than the BCA button, including none, sends "MANDIRI".
		String dest = payDest.getCheckedRadioButtonId() == R.id.radioBCA? "BCA": "MANDIRI";

		
		DatePicker datePicker = (DatePicker)findViewById(R.id.fieldDate);
		// DatePicker months start at zero, hence the +1; day and month are padded to two digits.
		String sdate = String.format("%02d/%02d/%d", datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear());

		
		Session session = Session.getInstance();

		// The message is comma-separated "label=value" pairs, starting "user=<name>,nama
		// vehicle=<vname>,total tagihan=<total>".
		String s = "";
		
		// maps user
		s += "user=" + session.getData().name;
		
		// maps vehicle
		s += ",nama vehicle=" + vname;
		
		// maps total tagihan
		s += ",total tagihan=" + vehicle.total;
		
		// maps metode pembayaran
		s += ",metode pembayaran=" + method;

		// maps rekening bank tujuan
		s += ",rekening bank tujuan=" + dest;

		// maps jumlah pembayaran
		s += ",jumlah pembayaran=" + amount;

		// maps tanggal pembayaran
		s += ",tanggal pembayaran=" + sdate;
		
		// maps no validasi
		s += ",kode validasi=" + validno;
		
		// maps nama pengirim
		s += ",nama pengirim=" + accountName;
		
		String sub = "[%s Android] Konfirmasi Pembayaran Abodemen untuk %s";
		// The app name fills the first %s and the vehicle name the second.
		String subject = String.format(sub, getResources().getString(R.string.app_name), vehicle.name); 		

		// This activity is also the callback, so the reply comes to onResponse with the same path.
		HttpEngine http = new HttpEngine(this, "/contactus", this);				
		http.setProgressMessage("Tunggu sedang mengirim konfirmasi...");
		http.addParam("u", session.getData().login);
		http.addParam("c","1");
		http.addParam("s", subject);
		http.addParam("m", s);
		http.addParam("t", "Terima kasih atas konfirmasi pembayarannya. Kami akan segera memprosesnya.");
		http.start();			
	}

	@Override
	protected void update(Message msg) {		
	}

	@Override
	public void onResponse(String path, JSONObject json)
	{
		try {
			// Expects a "message" key in the reply; without one the exception is only printed and
			// no dialog is shown.
			alert(json.getString("message"), DialogAction.Finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
