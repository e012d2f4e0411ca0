/*
 * Behaves exactly as SettingActivity, adding or overriding nothing.
 */
package com.melrotor.lacakmobil;

public class SettingDialogActivity extends SettingActivity
{
	
	
}
