/*
 * Keeps one lazily created Session for the process, holding the current UserData; getData replaces
 * a null value with an empty UserData.
 */
package com.melrotor.lacakmobil;

public class Session {

	private static Session instance = null;
	private UserData data = new UserData();
	
	public static Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}
	public void setData(UserData data) {
		this.data = data;
	}
	public UserData getData() {
		if (data == null) {
			data = new UserData();
		}
		return data;
	}

	private Session() {
	}
	
}
