/*
 * Binds SettingItem entries to rows of a given layout, putting each item's text into one TextView
 * and its drawable into one ImageView. New rows are inflated once and their child views cached in
 * a ViewHolder tag, which recycled rows then reuse.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SettingAdapter extends ArrayAdapter<SettingItem>
{
	private BaseActivity activity;
	private int resource;


	public SettingAdapter(Context context, int resource,
			List<SettingItem> objects)
	{
		super(context, resource, objects);
		
		// The context must be a BaseActivity, since it is cast here and its inflater builds the
		// rows.
		this.activity = (BaseActivity) context;
		this.resource = resource;
	}
	
	static class ViewHolder
	{
		TextView menuTitle;
		ImageView menuImage;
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
			holder.menuTitle = (TextView) v.findViewById(R.id.textView1);
			holder.menuImage = (ImageView) v.findViewById(R.id.imageView1);
			v.setTag(holder);
		}
		
		final SettingItem item = getItem(position);

		final ViewHolder holder = (ViewHolder) v.getTag();
		holder.menuTitle.setText(item.text);
		holder.menuImage.setImageResource(item.image);
		return v;
	}

}
