package com.galtebex.asxi.airshowlib.ui.gestures;

import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;

/**
 * Forwards tap contexts from the engine (and from views that act as it) to the message handler.
 * Taps are dropped when no handler has been set.
 */
public class TapContextNotifier
{
	static private AirshowMessageHandler msgHandler = null;

	public static void setMessageHandler(AirshowMessageHandler h)
	{
		msgHandler = h;
	}

	/**
	 * Posts TapContextNotify with {x, y, type, data[0], data[1], ...}; a null data array adds
	 * nothing after the type.
	 */
	public static void tapContextReceived(int x, int y, int type, int[] data)
	{
		int count = (data != null) ? data.length : 0;
		Integer[] tapContext = new Integer[3 + count];
		tapContext[0] = x;
		tapContext[1] = y;
		tapContext[2] = type;
		for (int i = 0; i < count; i++)
		{
			tapContext[3 + i] = data[i];
		}

		if (msgHandler != null)
		{
			msgHandler.processMessage(new AirshowMessage(AirshowMessage.MessageType.TapContextNotify, tapContext));
		}
	}
}
