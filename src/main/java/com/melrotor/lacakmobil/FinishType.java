/*
 * Three constants, None, Map and Navigation, naming kinds of finish.
 */
package com.melrotor.lacakmobil;

public enum FinishType {
	None, Map, Navigation
}
