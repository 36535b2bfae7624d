/*
 * Wraps a dialog request (level, text, button label) in a UserDialogNotify message and hands it to
 * the registered handler; the request is dropped silently when no handler has been set.
 */
package com.galtebex.asxi.airshowlib.ui;

public class UserDialogNotifier {
	static private AirshowMessageHandler msgHandler = null;
	
	/**
	 * Severity codes accepted as the level argument.
	 */
	public static final int DIALOG_INFO    = 0;
	public static final int DIALOG_WARN    = 1;
	public static final int DIALOG_FATAL   = 2;
	public static final int DIALOG_RESTART = 3;

	public static void setMessageHandler(AirshowMessageHandler h) {
		msgHandler = h;
	} 
	
	public static void userDialogRequestReceived(int level, String msg, String buttonText)
	{
		UserDialogNotifierData obj = new UserDialogNotifierData(level, msg, buttonText);
		AirshowMessage message = new AirshowMessage(AirshowMessage.MessageType.UserDialogNotify, obj);
		
		if( msgHandler != null ) {
			msgHandler.processMessage(message);
		}
	}
}
