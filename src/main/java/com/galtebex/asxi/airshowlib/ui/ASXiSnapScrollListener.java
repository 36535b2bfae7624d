/*
 * Callback told the index of the page a snapping scroll view has moved to.
 */
package com.galtebex.asxi.airshowlib.ui;

public interface ASXiSnapScrollListener
{
	public void onSnapTo(int index);
}
