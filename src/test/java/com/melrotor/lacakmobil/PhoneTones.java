/*
 * Answers MediaStore queries for three internal audio tones. install() registers the provider
 * under MediaStore's authority, gives each tone media info for Robolectric's ShadowMediaPlayer,
 * and sets the system notification sound to the first tone. install() has to run before a screen
 * lists tones, as SettingsTest does before logging in.
 */
package com.melrotor.lacakmobil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The notification tones a phone holds: MediaStore's internal audio, with the first tone as the default sound. */
public class PhoneTones extends ContentProvider {
	static final String[] TITLES = { "Ding", "Chime", "Pop" };

	/**
	 * Ids are one-based: index 0 maps to .../1, matching the _ID that query() returns for the same
	 * row.
	 */
	static Uri tone(int index) {
		return Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + (index + 1));
	}

	static void install() {
		Robolectric.setupContentProvider(PhoneTones.class, MediaStore.AUTHORITY);
		for (int i = 0; i < TITLES.length; i++) {
			// MediaInfo(500, 0) is a 500 ms duration with no preparation delay, so a player built
			// on any of these URIs can prepare.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone(i)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND, tone(0).toString());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Any other path yields an empty cursor with the requested columns.
		if (!uri.getPath().startsWith("/internal/audio/media")) {
			return cursor;
		}
		String id = uri.getLastPathSegment();
		for (int i = 0; i < TITLES.length; i++) {
			// A last segment of "media" means the whole collection, so all three rows match; a
			// numeric segment such as "3" matches only index 2.
			if (id.equals("media") || id.equals(String.valueOf(i + 1))) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// _ID gets the one-based id, and every other requested column gets the title.
					row[c] = projection[c].equals(MediaStore.Audio.Media._ID) ? (Object) (i + 1) : TITLES[i];
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
