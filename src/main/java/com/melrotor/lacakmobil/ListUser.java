/*
 * Lazily created, process-wide holder of the shared UserData list; the first getInstance creates
 * an empty LinkedList, and setData replaces the list by reference.
 */
package com.melrotor.lacakmobil;

import java.util.LinkedList;
import java.util.List;

public class ListUser {
	private static ListUser instance = null;
	private List<UserData> users;
	private ListUser(){
	}
	public static ListUser getInstance(){
		if (instance == null){
			List<UserData> users = new LinkedList<UserData>();
			instance = new ListUser();
			instance.setData(users);
		}
		return instance;
	}
	public void setData(List<UserData> datas){
        users = datas;
	}
	public List<UserData> getData(){
		return users;
	}
}
