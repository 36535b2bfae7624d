/*
 * RelativeLayout that passes each size change, together with its own view id and the old and new
 * sizes, to one optional DynamicOnResizeListener.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DynamicRelativeLayout extends RelativeLayout {
	
	/**
	 * Holds at most one listener; SetOnResizeListener replaces it, and null turns notification
	 * off.
	 */
	private DynamicOnResizeListener _orl = null;
	
	public DynamicRelativeLayout(Context context) {
		super(context);
	}

	public DynamicRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DynamicRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void SetOnResizeListener(DynamicOnResizeListener orl)
	{
		_orl = orl;
	}
	
	@Override
	public boolean performClick ()
	{
		return super.performClick();
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		// The base class handles the change before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (_orl != null) {
			_orl.OnResize(this.getId(), w, h, oldw, oldh);
		}
	}
}
