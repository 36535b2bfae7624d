/*
 * Holds a current position and a total as two public, freely writable int fields.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

public class CommandCenterPageInfo {
	public int current = 0;
	public int total = 0;
	
	public CommandCenterPageInfo(int current, int total) {
		this.current = current;
		this.total = total;
	}

}
