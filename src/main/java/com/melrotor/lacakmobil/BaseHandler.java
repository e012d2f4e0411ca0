/*
 * Delivers each message to the update method of the screen it was built for.
 */
package com.melrotor.lacakmobil;

import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {
	private BaseActivity activity;
	private MapActivity map;

	public BaseHandler(MapActivity activity) {
		super();
		this.map = activity;
		this.activity = null;
	}

	public BaseHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The map constructor leaves activity null, which sends every message to the map instead.
		if (activity == null) {
			map.update(msg);
		} else {
			activity.update(msg);
		}
	}

}
