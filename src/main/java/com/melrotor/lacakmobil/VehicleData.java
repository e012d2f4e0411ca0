/*
 * Keeps one shared list of VehicleItem objects that screens reach through getInstance. setData
 * rebuilds the list from a server reply, and setFlatAmount rewrites amounts in place.
 */
package com.melrotor.lacakmobil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleData
{
	private static VehicleData instance;
	private List<VehicleItem> list;
	
	public static VehicleData getInstance()
	{
		if ( instance == null )
			instance = new VehicleData();
		return instance;
	}
	
	private VehicleData()
	{
	}
	
	public List<VehicleItem> getData()
	{
		if ( list == null)
			list = new LinkedList<VehicleItem>();
		return list;
	}
	
	public VehicleItem get(int index)
	{
		// Needs the list to exist already through getData or setData; an index past the end gives
		// null.
		return (index>=list.size()) ? null : list.get(index);
	}
	
	public void setFlatAmount(int amount)
	{
		if ( list == null )
			list = new LinkedList<VehicleItem>();
		for ( int i = 0; i < list.size(); ++i )
		{
			VehicleItem item = list.get(i);
			if ( item.payment == 2 )
			{
				item.amount = amount;
			}
		}
	}
	
	public void setData(JSONObject data)
	{
		// A fresh list replaces the old one, so a caller still holding an earlier getData result
		// keeps the old items. A parse error partway through leaves only the items read so far.
		list = new LinkedList<VehicleItem>();
		
		try {
			JSONArray arr = data.getJSONArray("vehicles");
			for ( int i = 0; i < arr.length(); ++i )
			{
				VehicleItem item = new VehicleItem((JSONObject)arr.get(i));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
