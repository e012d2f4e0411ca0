/*
 * Stand-in for Google Play services, which need the Play services app on a device and are not
 * served by any package registry. Only the members this app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Registers with no network: the id is made from the sender ids and the package. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return "gcm-" + String.join(",", senderIds) + "-" + packageName;
	}
}
