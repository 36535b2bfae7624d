package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a two-finger rotation from the angle of the line through the first two pointers, in the
 * manner of ScaleGestureDetector: the rotation reported is the change since the last event the
 * listener accepted.
 **/
public class RotateGestureDetector
{
	/**
	 * Notified as a rotation begins and while it goes on.
	 **/
	public interface OnRotateGestureListener
	{
		/**
		 * @return whether to go on with this rotation
		 **/
		public boolean onRotateBegin( RotateGestureDetector detector );

		/**
		 * @return whether the rotation was consumed; if not, it adds up until the next event
		 **/
		public boolean onRotate( RotateGestureDetector detector );
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener
	{
		public boolean onRotateBegin( RotateGestureDetector detector )
		{
			return true;
		}

		public boolean onRotate( RotateGestureDetector detector )
		{
			return false;
		}
	}

	private final OnRotateGestureListener	_listener;
	private final float						_minSpan;
	private boolean							_inProgress			= false;
	private double							_prevAngle;
	private long							_prevTime;
	private float							_rotationRadians	= 0.0f;
	private float							_rotationVelocity	= 0.0f;
	private PointF							_rotationCenter		= new PointF( 0.0f, 0.0f );

	public RotateGestureDetector( Context context, OnRotateGestureListener listener )
	{
		_listener = listener;
		// Fingers closer than the touch slop give no usable angle.
		_minSpan = ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	public boolean onTouchEvent( MotionEvent event )
	{
		switch( event.getActionMasked() )
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger down starts a new rotation, even where the last one was not seen to end.
				if( event.getPointerCount() == 2 )
				{
					_inProgress = false;
				}
				// fall through
			case MotionEvent.ACTION_MOVE:
				if( event.getPointerCount() < 2 )
				{
					_inProgress = false;
					break;
				}
				float dx = event.getX( 1 ) - event.getX( 0 );
				float dy = event.getY( 1 ) - event.getY( 0 );
				double angle = Math.atan2( dy, dx );
				if( !_inProgress )
				{
					if( Math.sqrt( dx * dx + dy * dy ) < _minSpan )
					{
						break;
					}
					_rotationCenter = new PointF( (event.getX( 0 ) + event.getX( 1 )) / 2.0f, (event.getY( 0 ) + event.getY( 1 )) / 2.0f );
					_rotationRadians = 0.0f;
					_rotationVelocity = 0.0f;
					_prevAngle = angle;
					_prevTime = event.getEventTime();
					_inProgress = _listener.onRotateBegin( this );
				}
				else if( event.getActionMasked() == MotionEvent.ACTION_MOVE )
				{
					double delta = angle - _prevAngle;
					// Crossing the -pi/pi line is a small turn, not a whole one.
					if( delta > Math.PI )
					{
						delta -= 2.0 * Math.PI;
					}
					else if( delta < -Math.PI )
					{
						delta += 2.0 * Math.PI;
					}
					long timeDelta = event.getEventTime() - _prevTime;
					_rotationRadians = (float) delta;
					_rotationVelocity = (timeDelta > 0) ? (float) (delta * 1000.0 / timeDelta) : 0.0f;
					if( _listener.onRotate( this ) )
					{
						_prevAngle = angle;
						_prevTime = event.getEventTime();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A finger other than the first two lifting leaves the same pair.
				if( event.getPointerCount() <= 2 || event.getActionIndex() < 2 )
				{
					_inProgress = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_inProgress = false;
				break;
		}
		return _inProgress;
	}

	/**
	 * The midpoint of the two fingers when the rotation began.
	 **/
	public PointF getRotationCenter()
	{
		return _rotationCenter;
	}

	/**
	 * The rotation in radians since the previous accepted event; clockwise on screen is positive.
	 **/
	public float getRotationRadians()
	{
		return _rotationRadians;
	}

	/**
	 * In radians per second.
	 **/
	public float getRotationVelocity()
	{
		return _rotationVelocity;
	}
}
