/*
 * Keeps one lazily created shared map from string keys to bitmaps, reached through getInstance;
 * setData replaces that map for every caller at once.
 */
package com.melrotor.lacakmobil;

import android.graphics.Bitmap;

import java.util.HashMap;

public class CarIcon {

	private HashMap<String, Bitmap> icons;
	private static CarIcon instance;
	
	public static CarIcon getInstance() {
		if (instance == null) {
			HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
			instance = new CarIcon();
			instance.setData(icons);
		}
		return instance;
	}
	
	private CarIcon() {
	}

	public void setData(HashMap<String, Bitmap> icons) {
		this.icons = icons;
	}
	
	public HashMap<String, Bitmap> getData() {
		return icons;
	}
}
