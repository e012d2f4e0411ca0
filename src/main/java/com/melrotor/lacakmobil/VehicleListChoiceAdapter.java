/*
 * Shows a list of strings as radio buttons and returns the tapped row to the calling activity. The
 * row whose position equals `selected` is checked. A tap stores that row's position in `selected`,
 * puts it in the result intent under "vIndex" and finishes the activity.
 */
package com.melrotor.lacakmobil;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.List;

public class VehicleListChoiceAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	static class ViewHolder {
		public RadioButton vName;
	}
	
	private BaseActivity activity;
	private int resource;
	
	public int selected;
	
	public VehicleListChoiceAdapter(Context context, int resource, List<String> lst) {
		super(context, resource, lst);
		// The context must be a BaseActivity. The cast fails otherwise, and onClick needs it to
		// set the result and finish.
		activity = (BaseActivity) context;
		this.resource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(resource, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.vName = (RadioButton) rowView.findViewById(R.id.radioButton1);
			// The adapter itself is the click listener for every button. Buttons are reused across
			// rows, so the row comes from the tag and not from the view.
			viewHolder.vName.setOnClickListener(this);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.vName.setText(getItem(position));
		holder.vName.setChecked(position == selected);
		// The tag is reset on every bind so that a recycled button reports its current position to
		// onClick.
		holder.vName.setTag(position);
	
		return rowView;
	}
	
	@Override
	public void onClick(View v) {
		selected = (Integer) v.getTag();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("vIndex", selected);
		activity.setResult(FinishType.None.ordinal(), returnIntent);
		activity.finish();
	}
}
