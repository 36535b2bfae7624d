/*
 * Resize callback whose default OnResize does nothing; subclasses override it.
 */
package com.galtebex.asxi.airshowlib.ui;

public class DynamicOnResizeListener {

	public void OnResize(int id, int w, int h, int oldw, int oldh)
	{
		
	}
}
