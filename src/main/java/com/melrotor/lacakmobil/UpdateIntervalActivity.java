/*
 * Lets the user set the update interval in minutes, stored as text in the "interval" file that
 * TimerReceiver reads. The field starts from the stored value or Setting.REFRESH_TIME. OK
 * validates the value, saves it and closes the screen. When the value changed, it also asks
 * AlertService to restart its timer.
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UpdateIntervalActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * The value shown at start; save compares against it to decide whether a restart is needed.
	 */
	private int interval;

	@Override
	protected int getLayout()
	{
		return R.layout.interval_layout;
	}

	@Override
	protected void initLayaout()
	{
		Session session = Session.getInstance();

		final Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		final Button okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		// Saving is disabled for the demo account.
		okBtn.setEnabled(!Setting.USER_DEMO
				.equalsIgnoreCase(session.getData().login));

		final String sinterval = loadFromFile("interval");
		interval = sinterval.length() == 0 ? Setting.REFRESH_TIME : Integer.parseInt(sinterval);

		final EditText fieldInterval = (EditText) findViewById(R.id.fieldInterval);
		fieldInterval.setText(Integer.toString(interval));
	}

	@Override
	protected void update(Message msg)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancelBtn:
			finish();
			break;

		case R.id.okBtn:
			save();
			break;

		default:
			break;
		}

	}

	private void save()
	{
		final EditText fieldInterval = (EditText) findViewById(R.id.fieldInterval);
		final String sinterval = fieldInterval.getText().toString().trim();
		if (sinterval.length() == 0)
		{
			alert("Interval waktu tidak boleh kosong");
			return;
		}

		try
		{
			final int interval = Integer.parseInt(sinterval);
			// Zero and negative values are refused; for example, "0" shows an alert and saves
			// nothing.
			if (interval < 1)
			{
				alert("Interval waktu harus lebih dari 0");
				return;
			}

			// Saves the trimmed text as typed, so "07" is stored as "07" and read back as 7.
			saveToFile("interval", sinterval);

			if (interval != this.interval)
			{
				finish();

				// Let the service reschedule the timer with the new interval
				Intent intent = new Intent(this, AlertService.class);
				intent.putExtra("restarttimer", true);
				startService(intent);
			}
			else
			{
				finish();
			}
		}
		catch (NumberFormatException e)
		{
			alert("Interval waktu salah");
			return;
		}
	}
}
