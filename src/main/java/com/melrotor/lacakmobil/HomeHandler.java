/*
 * Forwards every message posted to it to the activity's update method, which switches on the
 * message type.
 */
package com.melrotor.lacakmobil;

import android.os.Handler;
import android.os.Message;

public class HomeHandler extends Handler {

	private HomeFragmentActivity activity;

	public HomeHandler(HomeFragmentActivity activity)
	{
		this.activity = activity;
	}

	// pesan dari service
	@Override
	public void handleMessage(Message msg) {
		// meneruskan pesan ke activity
		activity.update(msg);
	}
}
