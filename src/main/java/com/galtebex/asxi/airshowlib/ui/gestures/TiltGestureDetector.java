package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows two fingers dragged together vertically, reporting the midpoint between them on every
 * move.
 **/
public class TiltGestureDetector
{
	public interface OnTiltGestureListener
	{
		/**
		 * @return whether the move was handled
		 **/
		public boolean onTilt( TiltGestureDetector detector );
	}

	public static class SimpleOnTiltGestureListener implements OnTiltGestureListener
	{
		public boolean onTilt( TiltGestureDetector detector )
		{
			return false;
		}
	}

	private final OnTiltGestureListener	_listener;
	private float						_focusY	= 0.0f;

	public TiltGestureDetector( Context context, OnTiltGestureListener listener )
	{
		_listener = listener;
	}

	public boolean onTouchEvent( MotionEvent event )
	{
		if( event.getPointerCount() < 2 )
		{
			return false;
		}

		_focusY = (event.getY( 0 ) + event.getY( 1 )) / 2.0f;
		if( event.getActionMasked() == MotionEvent.ACTION_MOVE )
		{
			return _listener.onTilt( this );
		}
		return false;
	}

	/**
	 * The y midpoint of the first two fingers at the last event.
	 **/
	public float getFocusY()
	{
		return _focusY;
	}
}
