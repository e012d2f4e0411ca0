/*
 * Callback that HttpEngine invokes with the request path and its parsed JSON reply.
 */
package com.melrotor.lacakmobil;

import org.json.JSONObject;

public interface HttpInterface {
	void onResponse(String path, JSONObject jsonObj);
}
