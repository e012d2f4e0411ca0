/*
 * Holds one settings menu row: its title and its drawable resource id.
 */
package com.melrotor.lacakmobil;

public class SettingItem
{
	String text;
	int image;
	
	public SettingItem(String text, int image)
	{
		this.text = text;
		this.image = image;
	}
}
