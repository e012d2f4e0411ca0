/*
 * Edits three on/off preferences and a chosen notification tone, keyed by getStorage and
 * getToneStorage so subclasses can reuse the screen under other keys. initLayaout reads the stored
 * flags and tone, then sets three switches and, when tones exist, a tone list with the saved or
 * default tone marked. Each switch change rewrites the whole flag string through save. A tap in
 * the list stores that tone's Uri and plays it once through ToneAdapter.
 */
package com.melrotor.lacakmobil;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

public class SettingExpiredActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	
	public static final String STORAGE = "setting.expired";
	public static final String STORAGE_TONE = "setting.expired.tone";

	@Override
	protected int getLayout()
	{
		return R.layout.expired_layout;
	}
	
	protected String getStorage()
	{
		return STORAGE;
	}
	
	protected String getToneStorage()
	{
		return STORAGE_TONE;

	}

	@Override
	protected void initLayaout()
	{
		// Stored as "notify;tone;vibrate", each 1 or 0
		final String storage = loadFromFile(getStorage());
		// An empty stored string splits to one empty element, so each check below falls back to
		// its default: notify on, tone on, vibrate off.
		final String[] settings = storage.split(";");
		boolean isnotify = true;
		if (settings.length > 0 && settings[0].length() > 0)
		{
			isnotify = Integer.parseInt(settings[0]) == 1 ? true : false;
		}
		boolean istone = true;
		if (settings.length > 1 && settings[1].length() > 0)
		{
			istone = Integer.parseInt(settings[1]) == 1 ? true : false;
		}
		boolean isvibrate = false;
		if (settings.length > 2 && settings[2].length() > 0)
		{
			isvibrate = Integer.parseInt(settings[2]) == 1 ? true : false;
		}
		
		
		// With no stored tone, the device's default notification sound, if it has one, becomes the
		// one highlighted.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		final String path = loadFromFile(getToneStorage());
		if (path.length() > 0)
		{
			uri = Uri.parse(path);
		}
		
		
		
		final Switch switch1 = (Switch) findViewById(R.id.switch1);
		switch1.setChecked(isnotify);
		switch1.setOnCheckedChangeListener(this);
		
		final Switch switch2 = (Switch) findViewById(R.id.switch2);
		switch2.setChecked(istone);
		switch2.setOnCheckedChangeListener(this);
		           
		setToneListVisibility(istone);
		
		final Switch switch3 = (Switch) findViewById(R.id.switch3);
		switch3.setChecked(isvibrate);
		switch3.setOnCheckedChangeListener(this);
		

		
		// A null result leaves the list with no adapter and no click listener, so onItemClick
		// never runs.
		final Uri[] tones = getRingTones();
		if (tones != null)
		{
			adapter = new ToneAdapter(this, R.layout.tone_item_layout, tones);
			
			for (int i = 0; i < tones.length; i++)
			{
				// Rows are matched on the Uri path alone, ignoring case. The first match is
				// marked, and with no match no row is marked.
				if (uri != null && uri.getPath().equalsIgnoreCase(tones[i].getPath()))
				{
					adapter.setSelectedIndex(i);
					break;
				}
			}
			final ListView listView1 = (ListView) findViewById(R.id.listView1);
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(this);
		}
	}

	@Override
	protected void update(Message msg)
	{

	}
	
	/**
	 * Null until initLayaout finds tones; onItemClick reads it.
	 */
	private ToneAdapter adapter;
	
	private void setToneListVisibility(boolean isChecked)
	{
		final ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setVisibility(isChecked? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
		case R.id.switch1:
			save(0, isChecked ? 1 : 0);
			break;
		case R.id.switch2:
			save(1, isChecked ? 1 : 0);
			setToneListVisibility(isChecked);
			break;
		case R.id.switch3:
			save(2, isChecked ? 1 : 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rewrites all three flags, replacing only the one at index and keeping the others as stored.
	 * For example, stored "" and save(2, 1) give setting1 1 (parsing "" fails and the default
	 * stays), setting2 1 (there is only one element) and setting3 1, saved as "1;1;1".
	 */
	private void save(int index, int value)
	{
		final String storage = this.loadFromFile(getStorage());
		final String[] settings = storage.split(";");
		
		int setting1 = 1;
		if (index == 0)
		{
			setting1 = value;
		}
		else
		{
			try
			{
				setting1 = Integer.parseInt(settings[0]);
			}
			catch (NumberFormatException e)
			{
			}
		}
		
		int setting2 = 1;
		if (index == 1)
		{
			setting2 = value;
		}
		else if (settings.length > 1)
		{
			try
			{
				setting2 = Integer.parseInt(settings[1]);
			}
			catch (NumberFormatException e)
			{
			}
		}
		
		int setting3 = 0;
		if (index == 2)
		{
			setting3 = value;
		}
		else if (settings.length > 2)
		{
			try
			{
				setting3 = Integer.parseInt(settings[2]);
			}
			catch (NumberFormatException e)
			{
			}
		}
		
		saveToFile(getStorage(), setting1 + ";" + setting2 + ";" + setting3);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		final Uri uri = adapter.getItem(position);
		saveToFile(getToneStorage(), uri.toString());
		
		// Set before the index and the refresh, so the redraw of the tapped row plays its tone
		// once.
		adapter.setPlay();
		adapter.setSelectedIndex(position);
		adapter.notifyDataSetChanged();		
	}
}
