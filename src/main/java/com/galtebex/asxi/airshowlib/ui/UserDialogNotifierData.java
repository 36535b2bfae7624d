/*
 * Holds one user dialog request, built by UserDialogNotifier and carried as the payload of an
 * AirshowMessage.
 */
package com.galtebex.asxi.airshowlib.ui;

public class UserDialogNotifierData {
	UserDialogNotifierData(int level, String message, String buttonText)
	{
		this.level      = level;
		this.message    = message;
		this.buttonText = buttonText;
	}
	public String message;
	public int    level;
	public String buttonText;
}
