/*
 * Declares instance constants that code a tile server's state as unknown, up or down.
 */
package com.zy6.zy6util;

public class TileServerStatus {
	public final int STATUS_UKNOWN = -1;
	public final int STATUS_UP = 0;
	public final int STATUS_DOWN = 1;
}
