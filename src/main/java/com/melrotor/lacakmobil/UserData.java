/*
 * Holds one user's account fields, either read from a server JSON object or set to empty defaults;
 * the vehicle list reads the default id of 0 as an ended session.
 */
package com.melrotor.lacakmobil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData
{
	public int id;
	public int type;
	public int agentID;
	
	public String name;
	public String login;
	public String mobile;
	public String email;
	public String agent;
	
	public UserData(JSONObject obj)
	{
		try {
			id = obj.getInt("user_id");
			name = obj.getString("user_name");
			login = obj.getString("user_login");
			type = obj.getInt("user_type");
			email = obj.getString("user_mail");
			mobile = obj.getString("user_mobile");
			// The agent id is kept only for type 3 users and the agent name only for type 2 users;
			// every other type gets 0 or an empty string.
			if ( obj.has("agent_id"))
				agentID=(type==3) ? obj.getInt("agent_id") : 0;
			else
				agentID = 0;
			if ( obj.has("agent_name"))
				agent = (type==2) ? obj.getString("agent_name") : "";
			else
				agent = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public UserData()
	{
		id=0;
		type=0;
		agentID=0;
		
		name="";
		login="";
		mobile="";
		email="";
		agent="";		
	}
}
