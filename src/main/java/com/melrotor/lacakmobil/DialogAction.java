/*
 * Tells the dialog helpers whether OK only closes the dialog or also finishes the screen.
 */
package com.melrotor.lacakmobil;

public enum DialogAction {
	None, Finish
}
