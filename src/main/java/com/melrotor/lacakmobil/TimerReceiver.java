/*
 * Schedules a repeating wake-up broadcast to itself and, on each broadcast, starts
 * GPSLastInfoService and AlertService. setAlarm reads the interval in minutes from the "interval"
 * file that UpdateIntervalActivity writes, falling back to Setting.REFRESH_TIME. The alarm manager
 * and pending intent are kept in fields so cancelAlarm can undo the schedule.
 */
package com.melrotor.lacakmobil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TimerReceiver extends BroadcastReceiver
{
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU on while both start requests are made, and is released
        // right after them.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSLastInfoReceiver");
        wl.acquire();

        Intent i = new Intent(context, GPSLastInfoService.class);
        context.startService(i);
        
        Intent i2 = new Intent(context, AlertService.class);
        context.startService(i2);

        wl.release();
    }

    public void setAlarm(Context context)
    {
    	// Interval is stored in minutes, default 2
    	String sinterval = loadFromFile("interval", context);
    	final int interval = sinterval.length() == 0 ? Setting.REFRESH_TIME : Integer.parseInt(sinterval);
    	
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(context, TimerReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        
        // The first alarm fires at once. The period is interval minutes in milliseconds; for
        // example, 5 gives 300000.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000 * interval, alarmIntent);
    }

    public void cancelAlarm(Context context)
    {
    	// Only the instance whose setAlarm ran holds alarmMgr and alarmIntent; on any other
    	// instance this does nothing.
    	if (alarmMgr != null)
    	{
            alarmMgr.cancel(alarmIntent);
            alarmMgr = null;
    	}
    }
    
	private String loadFromFile(String filename, Context context)
	{
		String result;
		
		final File file = context.getFileStreamPath(filename);
		if (file.exists() == false)
		{
			result = "";
		}
		else
		{
			try
			{
				final byte[] buf = new byte[1024];
				final FileInputStream fis = context.openFileInput(filename);
				// A single read of up to 1024 bytes. An empty read, or one that fills the whole
				// buffer, yields an empty string, as does a missing or unreadable file.
				final int size = fis.read(buf);
				if (size <= 0)
				{
					return "";
				}
				if (size >= 1024)
				{
					return "";
				}
				
				result = new String(buf, 0, size);
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				result = "";

			}
			catch (IOException ignored)
			{
				result = "";
			}
			catch (StringIndexOutOfBoundsException e)
			{
				result = "";
			}
			
		}
		
		return result;
	}
}
