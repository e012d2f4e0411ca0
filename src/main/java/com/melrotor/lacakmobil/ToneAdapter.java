/*
 * Lists notification tone Uris, each row showing the tone's title beside a radio button that is
 * checked only for selectedIndex. setPlay arms a one-shot flag. The next drawing of the selected
 * row then plays its tone and clears the flag.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class ToneAdapter extends ArrayAdapter<Uri>
{
	private BaseActivity activity;
	private int resource;
	/**
	 * Row whose radio button is checked; -1 leaves every row unchecked.
	 */
	private int selectedIndex;
	private boolean isplay;


	public ToneAdapter(Context context, int resource,
			Uri[] objects)
	{
		super(context, resource, objects);
		
		this.activity = (BaseActivity) context;
		this.resource = resource;
		
		selectedIndex = -1;
		isplay = false;
	}
	
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}
	
	static class ViewHolder
	{
		TextView toneName;
		RadioButton toneUri;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(resource, null);

			final ViewHolder holder = new ViewHolder();
			holder.toneName = (TextView) v.findViewById(R.id.textView1);
			holder.toneUri = (RadioButton) v.findViewById(R.id.radioButton1);
			v.setTag(holder);
		}
		
		final Uri item = getItem(position);
		// The Ringtone is looked up on every bind, recycled row or not, since its title comes from
		// the current Uri.
		Ringtone tone = RingtoneManager.getRingtone(activity, item);

		final ViewHolder holder = (ViewHolder) v.getTag();
		holder.toneName.setText(tone.getTitle(activity));
		holder.toneUri.setChecked(position == selectedIndex);
		// Play the newly selected tone once
		if (position == selectedIndex && isplay)
		{
			tone.play();
			// Cleared here so that scrolling or later refreshes do not replay the tone.
			isplay = false;
		}
		return v;
	}

	public void setPlay()
	{
		isplay = true;
	}

}
