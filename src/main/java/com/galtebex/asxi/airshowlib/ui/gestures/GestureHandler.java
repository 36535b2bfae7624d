package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;

/**
 * Handles gestures.<br>
 * This is used to handle gestures received from the screen.
 **/
public class GestureHandler
{
	private ScaleGestureDetector	_scaleDetector			= null;
	private GestureDetector			_touchDetector			= null;
	private RotateGestureDetector	_rotateDetector			= null;
	private TiltGestureDetector		_tiltDetector			= null;
	private float					_scaleFactor			= 1.0f;
	private float					_scaleVelocity			= 0.0f;
	private float					_scaleBeginSpan			= 0.0f;
	private float					_scaleEndSpan			= 0.0f;
	private float					_rotationRadians		= 0.0f;
	private float					_rotationVelocity		= 0.0f;
	private float					_ptX					= 0.0f;
	private float					_ptY					= 0.0f;
	private PointF					_gestureCenter			= new PointF( 0.0f, 0.0f );
	private PointF					_touchPoint1			= new PointF( 0.0f, 0.0f );
	private PointF					_touchPoint2			= new PointF( 0.0f, 0.0f );
	private GestureType				_type					= GestureType.NONE;
	private OnGestureListener		_listener;
	private VelocityTracker			_velocityTracker		= null;
	private float					_endVelocityX;
	private float					_endVelocityY;
	private GestureState			_currentState			= GestureState.BEGIN;
	private boolean					_sendBegin;
	private long					_prevTapTime			= 0;
	private long					_currTapTime			= 0;
	private long					_lastScaleTime			= 0;
	private float					_moveStartX;
	private float					_moveStartY;
	private boolean					_moveStarted			= false;
	private boolean					_longPressStarted		= false;

	/**
	 * Interface to the outer class.<br>
	 * Used to notify the outer class when a gesture is happening.
	 **/
	public interface OnGestureListener
	{
		/**
		 * Notification when a gesture begins.
		 *
		 * @param detector the gesture detector
		 * @return whether the gesture was accepted
		 **/
		public boolean onGestureBegin( GestureHandler detector );

		/**
		 * Notification when a gesture is happening or changing state.
		 *
		 * @param detector the gesture detector
		 * @return whether the gesture was handled
		 **/
		public boolean onGesture( GestureHandler detector );

		/**
		 * Notification when a gesture has ended.
		 *
		 * @param detector the gesture detector
		 **/
		public void onGestureEnd( GestureHandler detector );
	}

	/**
	 * Helper class for the outer class to implement that has the default implementation
	 * for the OnGestureListener.
	 */
	public static class SimpleOnGestureListener implements OnGestureListener
	{
		public boolean onGestureBegin( GestureHandler detector )
		{
			return true;
		}

		public boolean onGesture( GestureHandler detector )
		{
			return false;
		}

		public void onGestureEnd( GestureHandler detector )
		{
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale( ScaleGestureDetector detector )
		{
			// The detector's ratio is the current span over the previous span. A span that doubles
			// between events gives 2, which is stored as about 1.414.
			_scaleFactor = (float) Math.sqrt( detector.getScaleFactor() );
			// This is the relative span change per second, since the time delta is in
			// milliseconds. For example, a span going from 200 to 210 over 20 ms gives
			// 1000*10/(200*20) = 2.5. The first call of a pinch has no time between its spans,
			// and gives 0 rather than 0/0.
			_scaleVelocity = (1000.0f * (detector.getCurrentSpan() - detector.getPreviousSpan())) / (detector.getPreviousSpan() * Math.max(1, detector.getTimeDelta()));

			return true;
		}

		@Override
		public boolean onScaleBegin( ScaleGestureDetector detector )
		{
			_scaleBeginSpan = detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd( ScaleGestureDetector detector )
		{
			_scaleEndSpan = detector.getCurrentSpan();
		}
	}

	private class TiltListener extends TiltGestureDetector.SimpleOnTiltGestureListener
	{
		@Override
		public boolean onTilt( TiltGestureDetector detector )
		{
			_ptY = detector.getFocusY();
			return true;
		}
	}

	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener
	{
		@Override
		public boolean onRotateBegin( RotateGestureDetector detector )
		{
			_gestureCenter = detector.getRotationCenter();
			return true;
		}

		@Override
		public boolean onRotate( RotateGestureDetector detector )
		{
			_rotationRadians = detector.getRotationRadians();
			_rotationVelocity = detector.getRotationVelocity();
			return true;
		}
	}

	private class TouchListener extends GestureDetector.SimpleOnGestureListener
	{
		private GestureHandler	_outerClass;

		public TouchListener( GestureHandler clsHandler )
		{
			_outerClass = clsHandler;
		}

		@Override
		public void onLongPress( MotionEvent e )
		{
			// A long press is ignored while two-finger gestures are active.
			if( _type == GestureType.MULTITOUCH || _type == GestureType.TILT )
			{
				return;
			}

			_currentState = GestureState.BEGIN;

			_ptX = e.getX();
			_ptY = e.getY();

			_type = GestureType.SINGLE_PRESSHOLD_BEGIN;
			_longPressStarted = true;
			Log.d("Airshow", "Longpress detected");

			_listener.onGesture( _outerClass );
		}

		@Override
		public boolean onDoubleTap( MotionEvent e )
		{
			_ptX = e.getX();
			_ptY = e.getY();
			_currentState = GestureState.BEGIN;

			_type = GestureType.DOUBLETAP_1FINGER;
			_listener.onGesture( _outerClass );

			return true;
		}

		@Override
		public boolean onDoubleTapEvent( MotionEvent e )
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed( MotionEvent e )
		{

			// A confirmed tap is reported only if no other gesture was classified since the touch
			// down.
			if( _type != GestureType.NONE )
			{
				return false;
			}

			_ptX = e.getX();
			_ptY = e.getY();

			_type = GestureType.SINGLETAP;

			_listener.onGesture( _outerClass );
			return true;
		}
	}

	private static final int	DOUBLE_TAP_MIN_MS	= 150;
	private static final int	DOUBLE_TAP_MAX_MS	= 400;
	private static final float	MIN_MOVE			= 40.0f;
	private final float			MAX_TILT_X			= 18.0f;
	private final float			MIN_TILT_Y			= 12.0f;
	private final float			MIN_SPAN_DIFF		= 18.0f;
	private final double		MIN_ROTATE_ANGLE	= 0.06;
	/**
	 * These thresholds are static, so constructing any GestureHandler rescales them for every
	 * instance.
	 */
	private static float		SCALED_MIN_MOVE_SQUARED;
	private static float		SCALED_MAX_TILT_X;
	private static float		SCALED_MIN_TILT_Y;
	private static float		SCALED_MIN_SPAN_DIFF;

	private double	_startSpan;
	private double	_startAngle;
	private float	_startX0;
	private float	_startY0;
	private float	_startX1;
	private float	_startY1;
	private float	_startXDiff;
	private float	_startYDiff;

	private boolean	_allowTilt	= true;

	/**
	 * Enumeration for the state of a detected gesture.
	 **/
	public enum GestureState
	{
		/**
		 * The gesture has started
		 **/
		BEGIN, /**
		 * The gesture is changing - the properties of the gesture are different from the previous
		 * call
		 **/
		CHANGED, /**
		 * The gesture is ending
		 **/
		END,
	}

	/**
	 * Enumeration for the type of a gesture.
	 **/
	public enum GestureType
	{
		/**
		 * No gesture has been defined
		 **/
		NONE, /**
		 * Single tap and release on the screen
		 **/
		SINGLETAP, /**
		 * Press and hold with one finger
		 **/
		SINGLE_PRESSHOLD_BEGIN, SINGLE_PRESSHOLD_END,
		/**
		 * Double tap with one finger
		 **/
		DOUBLETAP_1FINGER,
		/**
		 * Double tap with two fingers
		 **/
		DOUBLETAP_2FINGER,
		/**
		 * Single tap with two fingers
		 **/
		SINGLETAP_2FINGER, /**
		 * Multiple fingers on the screen
		 **/
		MULTITOUCH, /**
		 * Two fingers dragged vertically
		 **/
		TILT, /**
		 * A multi-touch gesture that has not been determined yet
		 **/
		ANALYZING, /**
		 * Single touch moving on the screen
		 **/
		MOVE, /**
		 * Single touch on the screen
		 **/
		TOUCH;
	}

	/**
	 * Constructor.
	 *
	 * @param context The current Android app context
	 * @param listener The gesture listener to be notified
	 **/
	public GestureHandler( Context context, OnGestureListener listener, AirshowMessageHandler messageHandler )
	{
		int nScreenWidth = MainApp.getDisplayMetrics().widthPixels;
		// Thresholds scale with screen width relative to 1920 pixels. For example, a 960 pixel
		// wide screen gives a factor of 0.5, so the 40 pixel move threshold becomes 20 pixels and
		// is stored squared as 400.
		float nFactor = ((float) nScreenWidth) / 1920.0f;

		SCALED_MIN_MOVE_SQUARED = MIN_MOVE * nFactor;
		// Kept squared so that callers can compare against squared distances without taking a
		// square root.
		SCALED_MIN_MOVE_SQUARED *= SCALED_MIN_MOVE_SQUARED;
		SCALED_MAX_TILT_X = MAX_TILT_X * nFactor;
		SCALED_MIN_TILT_Y = MIN_TILT_Y * nFactor;
		SCALED_MIN_SPAN_DIFF = SCALED_MAX_TILT_X;

		_scaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
		// In 2D mode no tilt detector is created, so tilt events are never dispatched.
		_rotateDetector = new RotateGestureDetector( context, new RotateListener() );

		if( !MainApp.is2D() )
		{
			_tiltDetector = new TiltGestureDetector( context, new TiltListener() );
		}

		_touchDetector = new GestureDetector( context, new TouchListener( this ) );
		_listener = listener;
	}

	/**
	 * Event to handle touches on the screen.<br>
	 * This routes touch events to the appropriate gestures detector.
	 *
	 * @param event The motion event
	 * @return true if the gesture was passed on to the listener
	 **/
	public boolean onTouchEvent( MotionEvent event )
	{
		final int nActionMask = event.getActionMasked();
		final boolean bBoolean = true;

		_ptX = event.getX();
		_ptY = event.getY();

		switch( nActionMask )
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				// Further fingers during a multi-touch or tilt keep the original baseline
				// positions.
				if( !(_type == GestureType.MULTITOUCH || _type == GestureType.TILT) )
				{
					recordMultitouchStart( event );
				}
				else
				{
					// just ignore to let the multiple touches with the same change be the result
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				_currentState = GestureState.END;
				// Pointer-up gives a pending classification its last chance to become a two-finger
				// tap.
				if( _type == GestureType.ANALYZING )
				{
					analyzeMultitouch( event );
				}
				// Marks the last multi-touch start as the previous tap, for the double-tap window
				// in recordMultitouchStart.
				_prevTapTime = _currTapTime;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if( _longPressStarted )
				{
					_longPressStarted = false;
					_type = GestureType.SINGLE_PRESSHOLD_END;
				}

				// Velocity is captured before the tracker is recycled, because the velocity
				// getters read these stored values once the state is END.
				if( _velocityTracker != null )
				{
					_endVelocityX = _velocityTracker.getXVelocity();
					_endVelocityY = _velocityTracker.getYVelocity();
					_velocityTracker.recycle();
					_velocityTracker = null;
				}
				_currentState = GestureState.END;
				break;
			case MotionEvent.ACTION_DOWN:
				// A previous MOVE is followed by a TOUCH notification before the type is reset to
				// NONE.
				if( _type == GestureType.MOVE )
				{
					_type = GestureType.TOUCH;
					_listener.onGesture( this );
				}
				if( _velocityTracker == null )
				{
					_velocityTracker = VelocityTracker.obtain();
				}
				else
				{
					_velocityTracker.clear();
				}
				_velocityTracker.addMovement( event );
				recordTouchStart( event );
				// Resetting to NONE lets onSingleTapConfirmed fire for this new touch.
				_type = GestureType.NONE;
				_sendBegin = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if( _velocityTracker != null )
				{
					_velocityTracker.addMovement( event );
					// Velocities are in pixels per second and are only recomputed on move events.
					_velocityTracker.computeCurrentVelocity( 1000 );
				}
				// analyzeMove returns true only on the event where a move starts, and it has
				// already set BEGIN. Every other move is CHANGED and may complete a pending
				// multi-touch classification.
				if( !analyzeMove( event ) )
				{
					_currentState = GestureState.CHANGED;
					if( _type == GestureType.ANALYZING )
					{
						analyzeMultitouch( event );
					}
				}
				break;
		}

		// run the gesture (swipe/pinch/rotate) events
		switch( _type )
		{
			case MULTITOUCH:
				_scaleDetector.onTouchEvent( event );
				_rotateDetector.onTouchEvent( event );

				break;
			case TILT:
				if( _tiltDetector != null )
				{
					_tiltDetector.onTouchEvent( event );
				}
				break;
			// All detectors see the events while classifying, so the chosen one already has
			// history when the type is settled.
			case ANALYZING:
				_scaleDetector.onTouchEvent( event );
				_rotateDetector.onTouchEvent( event );
				if( _tiltDetector != null )
				{
					_tiltDetector.onTouchEvent( event );
				}
				break;
			default:

				// An up event shortly after the last multi-touch start is turned into a cancel
				long duration = event.getEventTime() - _currTapTime;
				if( duration < 200L )
				{
					if( event.getActionMasked() == MotionEvent.ACTION_UP )
					{
						// This changes the caller's event object too, so it sees ACTION_CANCEL
						// after this returns.
						event.setAction( MotionEvent.ACTION_CANCEL );
					}
				}
				_touchDetector.onTouchEvent( event );
		}

		switch( _type )
		{
		// break out of the state machine if the gesture was handled elsewhere
			case SINGLETAP:
			case DOUBLETAP_1FINGER:
				return false;
			case ANALYZING:
				// do nothing, keep going until the gesture is determined
				return false;
			case SINGLETAP_2FINGER:
				// keep going until this one is complete and all fingers are removed
				if( nActionMask != MotionEvent.ACTION_UP )
				{
					return false;
				}
				// fall through to notify the listener
			default:
				// With a single pointer, the touch points keep their last two-finger values.
				if( event.getPointerCount() > 1 )
				{
					_touchPoint1 = new PointF( event.getX( 0 ), event.getY( 0 ) );
					_touchPoint2 = new PointF( event.getX( 1 ), event.getY( 1 ) );
				}

				// The first notification after a classification is reported as BEGIN, then the
				// real state is restored.
				if( _sendBegin )
				{
					GestureState temp = _currentState;
					_currentState = GestureState.BEGIN;
					_listener.onGesture( this );
					_sendBegin = false;
					_currentState = temp;
				}
				else
				{
					_listener.onGesture( this );
				}
		}
		return bBoolean;
	}

	private void recordTouchStart( MotionEvent event )
	{
		_moveStartX = event.getX();
		_moveStartY = event.getY();
		_moveStarted = false;
	}

	private boolean analyzeMove( MotionEvent event )
	{
		/**
		 * Wait for the move to exceed a threshold before issuing a Move gesture.
		 * Once a single-finger move is detected, don't interpret additional moves
		 * (by another finger) as new moves, or else the total movement would be
		 * counted multiple times.
		 */
		if( _moveStarted )
		{
			return false;
		}
		// Only an unclassified touch or a long press can turn into a move. Once started, further
		// pointers do not restart it.
		if( _type != GestureType.NONE && _type != GestureType.SINGLE_PRESSHOLD_BEGIN)
		{
			return false;
		}

		float x = event.getX() - _moveStartX;
		float y = event.getY() - _moveStartY;
		// For example, at factor 1 an offset of 30,30 gives 1800, which exceeds 1600 and starts a
		// move.
		if( (double) (x * x + y * y) > SCALED_MIN_MOVE_SQUARED )
		{
			_currentState = GestureState.BEGIN;
			_type = GestureType.MOVE;
			_moveStarted = true;
			return true;
		}
		return false;
	}

	private void recordMultitouchStart( MotionEvent event )
	{
		// Only pointer indices 0 and 1 are used. A single pointer falls back to MOVE.
		if( event.getPointerCount() > 1 )
		{
			_startX0 = event.getX( 0 );
			_startY0 = event.getY( 0 );
			_startX1 = event.getX( 1 );
			_startY1 = event.getY( 1 );
			_startXDiff = _startX1 - _startX0;
			_startYDiff = _startY1 - _startY0;
			_startSpan = Math.sqrt( _startXDiff * _startXDiff + _startYDiff * _startYDiff );
			_startAngle = Math.atan2( _startYDiff, _startXDiff );
			_currTapTime = event.getEventTime();
			resetScaleFactor();
			resetScaleVelocity();

			// Clean up existing motion before transitioning to Multi-touch.
			if( _type == GestureType.MOVE )
			{
				// Issue move end since we are transitioning to Multi-touch.
				_currentState = GestureState.END;
				_listener.onGesture( this );
				_currentState = GestureState.CHANGED;
			}

			// a second touch in the double tap time window records the gesture center
			if( _currTapTime - _prevTapTime <= DOUBLE_TAP_MAX_MS &&
				_currTapTime - _prevTapTime >= DOUBLE_TAP_MIN_MS &&
				_currTapTime - _lastScaleTime >= 2000.0f)
			{
				_gestureCenter = new PointF( (_startX0 + _startX1) / 2.0f, (_startY0 + _startY1) / 2.0f );
				_type = GestureType.ANALYZING;
				// Clearing the previous time stops a third touch from chaining onto the same
				// window.
				_prevTapTime = 0;
			}
			else
			{
				// Both branches leave the type as ANALYZING. The window only decides whether the
				// center is recorded.
				_type = GestureType.ANALYZING;
			}
		}
		else
		{
			_type = GestureType.MOVE;
		}
	}

	private void analyzeMultitouch( MotionEvent event )
	{
		if( event.getPointerCount() > 1 )
		{
			float diffX0 = event.getX( 0 ) - _startX0;
			float diffX1 = event.getX( 1 ) - _startX1;
			float diffY0 = event.getY( 0 ) - _startY0;
			float diffY1 = event.getY( 1 ) - _startY1;

			// squared distance each finger moved from its touchdown position,
			// used to check for a two finger tap
			double tapDist0 = (double) (diffX0 * diffX0 + diffY0 * diffY0);
			double tapDist1 = (double) (diffX1 * diffX1 + diffY1 * diffY1);

			// get the current pinch span and angle slope
			float xDiff = event.getX( 1 ) - event.getX( 0 );
			float yDiff = event.getY( 1 ) - event.getY( 0 );
			double currentSpan = Math.sqrt( xDiff * xDiff + yDiff * yDiff );
			double currentAngle = Math.atan2( yDiff, xDiff );

			// both fingers moving vertically with little horizontal movement
			// is inferred to be a tilt gesture
			if( !MainApp.is2D() &&
				Math.abs( diffX0 ) < SCALED_MAX_TILT_X &&
				Math.abs( diffX1 ) < SCALED_MAX_TILT_X &&
				Math.abs( diffY0 ) > SCALED_MIN_TILT_Y &&
				Math.abs( diffY1 ) > SCALED_MIN_TILT_Y &&
				_allowTilt )
			{
				_type = GestureType.TILT;
				_sendBegin = true;
			}
			else if( Math.abs( currentAngle - _startAngle ) > MIN_ROTATE_ANGLE ||
					Math.abs( currentSpan - _startSpan ) > SCALED_MIN_SPAN_DIFF )
			{
				_type = GestureType.MULTITOUCH;
				// Blocks the two-finger double-tap window for 2000 ms after a pinch or rotate.
				_lastScaleTime = _currTapTime;
				_sendBegin = true;
			}

			// if no distance change, don't detect for multi-touch or anything and
			// check if a tap is occurring with two fingers
			else if( event.getActionMasked() == MotionEvent.ACTION_POINTER_UP )
			{
				if( tapDist0 < SCALED_MIN_MOVE_SQUARED && tapDist1 < SCALED_MIN_MOVE_SQUARED )
				{
					_gestureCenter = new PointF( (_startX0 + _startX1) / 2.0f, (_startY0 + _startY1) / 2.0f );
					// Recorded here: the tap is reported at the last finger's lift, with one pointer left.
					_touchPoint1 = new PointF( event.getX( 0 ), event.getY( 0 ) );
					_touchPoint2 = new PointF( event.getX( 1 ), event.getY( 1 ) );
					_type = GestureType.SINGLETAP_2FINGER;

					_sendBegin = true;
				}
				else
				{
					_type = GestureType.NONE;
				}
			}
		}
		else
		{
			_type = GestureType.NONE;
		}
	}

	/**
	 * Returns the current detected type of gesture.
	 *
	 * @return The current detected type of gesture
	 **/
	public GestureType getType()
	{
		return _type;
	}

	/**
	 * Returns the current detected state of the gesture.
	 *
	 * @return The current detected state of the gesture
	 **/
	public GestureState getCurrentState()
	{
		return _currentState;
	}

	/**
	 * Returns the x-position of the touch, adjusted for the portrait screen orientation.
	 *
	 * @return The x position of the touch
	 **/
	public float getX()
	{
		// For orientation value 1, x is the display height minus the raw y. For value 3, x is the
		// raw y. Any other value returns raw coordinates.
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			return MainInitializer.getDisplayMetrics().heightPixels - _ptY;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			return _ptY;
		}
		return _ptX;
	}

	public void resetXY()
	{
		_ptX = 0;
		_ptY = 0;
	}

	/**
	 * Returns the y-position of the touch, adjusted for the portrait screen orientation.
	 *
	 * @return The y position of the touch
	 **/
	public float getY()
	{
		// For orientation value 1, y is the raw x. For value 3, y is the display width minus the
		// raw x.
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			return _ptX;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			return MainInitializer.getDisplayMetrics().widthPixels - _ptX;
		}
		return _ptY;
	}

	/**
	 * Returns the scaling factor from the previous pinch gesture.
	 *
	 * @return The scaling factor from the previous pinch gesture
	 **/
	public float getScaleFactor()
	{
		return _scaleFactor;
	}

	public void resetScaleFactor()
	{
		_scaleFactor = 1.0f;
	}

	/**
	 * Returns the scaling velocity from the previous pinch gesture.
	 *
	 * @return The scaling velocity from the previous pinch gesture
	 **/
	public float getScaleVelocity()
	{
		return _scaleVelocity;
	}

	public void resetScaleVelocity()
	{
		_scaleVelocity = 0.0f;
	}

	/**
	 * Returns the scaling span from the previous pinch gesture.<br>
	 * This returns the span when the gesture began.
	 *
	 * @return The scaling span from the previous pinch gesture
	 * @see #getScaleEndSpan
	 **/
	public float getScaleBeginSpan()
	{
		return _scaleBeginSpan;
	}

	/**
	 * Returns the scaling span from the previous pinch gesture.<br>
	 * This returns the span when the gesture ended.
	 *
	 * @return The scaling span from the previous pinch gesture
	 * @see #getScaleBeginSpan
	 **/
	public float getScaleEndSpan()
	{
		return _scaleEndSpan;
	}

	/**
	 * Returns the rotation in radians from the previous rotation gesture.
	 *
	 * @return The rotation in radians from the previous rotation gesture
	 **/
	public float getRotationRadians()
	{
		return _rotationRadians;
	}

	public void resetRotationRadians()
	{
		_rotationRadians = 0.0f;
	}

	/**
	 * Returns the center of the current gesture, adjusted for the portrait screen orientation.
	 *
	 * @return The center of the current gesture
	 **/
	public PointF getGestureCenter()
	{
		PointF tempPt;
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = MainInitializer.getDisplayMetrics().heightPixels - _gestureCenter.y;
			tempPt.y = _gestureCenter.x;
			return tempPt;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = _gestureCenter.y;
			tempPt.y = MainInitializer.getDisplayMetrics().widthPixels - _gestureCenter.x;
			return tempPt;
		}

		// This returns the stored point itself, so changes made by a caller alter the handler's
		// state.
		return _gestureCenter;
	}

	public PointF getTouchPoint1()
	{
		PointF tempPt;
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = MainInitializer.getDisplayMetrics().heightPixels - _touchPoint1.y;
			tempPt.y = _touchPoint1.x;
			return tempPt;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = _touchPoint1.y;
			tempPt.y = MainInitializer.getDisplayMetrics().widthPixels - _touchPoint1.x;
			return tempPt;
		}

		return _touchPoint1;
	}

	public PointF getTouchPoint2()
	{
		PointF tempPt;
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = MainInitializer.getDisplayMetrics().heightPixels - _touchPoint2.y;
			tempPt.y = _touchPoint2.x;
			return tempPt;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			tempPt = new PointF( 0.0f, 0.0f );
			tempPt.x = _touchPoint2.y;
			tempPt.y = MainInitializer.getDisplayMetrics().widthPixels - _touchPoint2.x;
			return tempPt;
		}

		return _touchPoint2;

	}

	public float getRotationVelocity()
	{
		return _rotationVelocity;
	}

	/**
	 * Magnitude of the orientation-adjusted velocity vector, in pixels per second.
	 */
	public float getTotalVelocity()
	{
		double dVelocityX = getVelocityX();
		double dVelocityY = getVelocityY();

		return (float) Math.sqrt( dVelocityX * dVelocityX + dVelocityY * dVelocityY );
	}

	/**
	 * In the END state this returns the velocity captured at the last up or cancel. Otherwise it
	 * reads the live tracker, and returns 0 when there is none. Axes and signs are swapped to
	 * follow the same orientation mapping as getX.
	 */
	public float getVelocityX()
	{
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			if( _currentState == GestureState.END )
			{
				return -_endVelocityY;
			}
			if( _velocityTracker != null )
			{
				return -_velocityTracker.getYVelocity();
			}
			return 0.0f;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			if( _currentState == GestureState.END )
			{
				return _endVelocityY;
			}
			if( _velocityTracker != null )
			{
				return _velocityTracker.getYVelocity();
			}
			return 0.0f;
		}

		if( _currentState == GestureState.END )
		{
			return _endVelocityX;
		}
		if( _velocityTracker != null )
		{
			return _velocityTracker.getXVelocity();
		}
		return 0.0f;
	}

	/**
	 * Uses the same END, live and zero rules as getVelocityX, with the y-axis orientation mapping.
	 */
	public float getVelocityY()
	{
		if( MainApp.getPortraitScreenOrientation() == 1 )
		{
			if( _currentState == GestureState.END )
			{
				return _endVelocityX;
			}
			if( _velocityTracker != null )
			{
				return _velocityTracker.getXVelocity();
			}
			return 0.0f;
		}
		else if( MainApp.getPortraitScreenOrientation() == 3 )
		{
			if( _currentState == GestureState.END )
			{
				return -_endVelocityX;
			}
			if( _velocityTracker != null )
			{
				return -_velocityTracker.getXVelocity();
			}
			return 0.0f;
		}

		if( _currentState == GestureState.END )
		{
			return _endVelocityY;
		}
		if( _velocityTracker != null )
		{
			return _velocityTracker.getYVelocity();
		}
		return 0.0f;
	}

	public void allowTilt( boolean value )
	{
		_allowTilt = value;
	}
}
