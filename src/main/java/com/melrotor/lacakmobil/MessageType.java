/*
 * Message codes, compared by ordinal in MapActivity.update(Message).
 */
package com.melrotor.lacakmobil;

public enum MessageType {
	  	VehicleUpdate, VehicleUpdating, VehicleCar;
}
