/*
 * Single callback through which an AirshowMessage is handed to its receiver.
 */
package com.galtebex.asxi.airshowlib.ui;

public interface AirshowMessageHandler 
{
	public void processMessage(
		AirshowMessage message);
}
