/*
 * Hosts one OpenGL view behind GLViewInterface and passes state changes, viewport settings and
 * touch gestures to it and to native code. The constructor picks GLTextureView or GLView once
 * through isUsingTextureView, adds the view so it fills the layout, and keeps the screen on. Each
 * gesture method hands its arguments to the matching NativeInterface call, asks the view to
 * redraw, and returns the native result. Scene and pause control go straight to the GL view. Of
 * the PerspectiveItem lifecycle methods, only getSceneType does anything here.
 */
package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class GLLayout extends RelativeLayout implements PerspectiveItem
{
	/**
	 * Assigned only in createGLView, which the constructor runs, so the methods with no null check
	 * rely on construction having completed.
	 */
	private GLViewInterface gl2View = null;
	
	/**
	 * Context kept for createGLView, which runs from the constructor.
	 */
	private Context _context;
	
	/**
	 * Chooses the view type from hardware and product flags. createGLView reads it once, so a
	 * later change in the result does not swap the view.
	 */
	public static boolean isUsingTextureView() 
	{
		// GLTextureView is used only for Airshow Mobile on non-DEU/SIU hardware.
		return !HardwareCapabilities.isDEU() && 
			   !HardwareCapabilities.isSIU() &&
			   NativeInterface.isAirshowMobile();
	}
	
	public void setScene(StateChangeListener.Scenes sceneState)
	{
		if (gl2View != null)
			gl2View.setScene(sceneState);
	}
	
	@Override
	public void start() 
	{		
	}
	
	/**
	 * Separate from the empty onPause: true pauses the GL view and false resumes it. It does
	 * nothing while gl2View is null.
	 */
	public void pause(boolean pause)
	{
		if (gl2View != null)
		{
		   if (pause)
			  gl2View.onPause();
		   else
			  gl2View.onResume();
		}
	}
	
	public void stop()
	{
		if (gl2View != null)
			gl2View.onStop();
	}
	
	public GLLayout(Context context) 
	{
		super(context);
		
		_context = context;
		
		createGLView();
	}

	private void createGLView() 
	{
		if ( isUsingTextureView() )  
		{
			gl2View = new GLTextureView(_context);         
			Log.d("Airshow", "GLLayout.createGLView() using GLTextureView");
		} else {
			
			gl2View = new GLView(_context);
			Log.d("Airshow", "GLLayout.createGLView() using GLView");
		}
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gl2View.getView().setLayoutParams(rl);
		addView(gl2View.getView());
	    
		// Keeps the display awake while this layout is shown.
		this.setKeepScreenOn(true);
	}
    
	public boolean isInitComplete()
	{
		return gl2View.isInitComplete();
	}
	
	public boolean isReadyForDeletion()
	{
		// A missing view counts as ready, so deletion is not held up when no view exists.
		return (gl2View == null) || gl2View.isReadyForDeletion();
	}
	
	public boolean isSetupComplete() 
	{
		return gl2View.isSetupComplete();
	}

	public boolean isCCRendered()
	{
		return gl2View.isCCRendered();		
	}
	
	
	@Override
	public StateChangeListener.Scenes getSceneType() 
	{
		// Reports the scene the GL view holds rather than a fixed one, and falls back to None when
		// there is no view.
		return (gl2View != null) ? gl2View.getScene() : StateChangeListener.Scenes.None;
	}

	public void setViewportParams(int x, int y)
	{
		gl2View.setViewportParams(x, y);
	}
	
	public void setViewportParams(int x, int y, int width, int height)
	{
		gl2View.setViewportParams(x, y, width, height);
	}
	
	public void setViewports()
	{
	    gl2View.setViewports(); 
	}
	
	//=================================================================
	// User touch events are proxied to the native code here
	
	@Override
	public void init(String param, boolean bPushState) 
	{ 
	}

	@Override
	public void unload() 
	{ 
	}

	@Override
	public void onPause(boolean onPause) 
	{ 
	}	
	
	@Override
	public void refresh() 
	{
	}
	
	/**
	 * Like every gesture method below, this makes the native call first, so the requested redraw
	 * can show the state that call changed.
	 */
	public boolean onScaleGesture(float x1, float y1, float x2, float y2, int state, float startX1, float startY1, float startX2, float startY2) 
	{ 		
		boolean ret = NativeInterface.onScale(x1, y1, x2, y2, state, startX1, startY1, startX2, startY2);
		gl2View.requestRender();
		
		return ret;
	}
	
	public boolean onRotateGesture(float x1, float y1, float x2, float y2, int state, float startX1, float startY1, float startX2, float startY2) 
	{ 
		boolean ret = NativeInterface.onRotate(x1, y1, x2, y2, state, startX1, startY1, startX2, startY2);
		gl2View.requestRender();
		
		return ret;
	}
	
	public boolean onTiltGesture(float value, float x, float y, int motionEventAction, float startX, float startY, float startWidth, float startHeight) 
	{ 
		boolean ret = NativeInterface.onTilt(value, x, y, motionEventAction, startX, startY, startWidth, startHeight);
		gl2View.requestRender();
		
		return ret;
	}

	public boolean onMoveGesture(float distanceX, float distanceY, float velocityX, float velocityY, int motionEventAction)
	{ 		
		boolean ret = NativeInterface.onMove(distanceX, distanceY, velocityX, velocityY, motionEventAction);		
		gl2View.requestRender();		
		return ret;
	}
	
	public boolean on1FingerDoubleTap(float x2, float y2) 
	{
		boolean ret = NativeInterface.on1FingerDoubleTap(x2, y2);
		gl2View.requestRender();
		
		return ret;
	}
	
	public boolean on2FingerDoubleTap(float x1, float y1, float x2, float y2, float startX, float startY) 
	{
		boolean ret = NativeInterface.on2FingerDoubleTap(x1, y1, x2, y2, startX, startY);
		gl2View.requestRender();
		
		return ret;
	}
	
	public boolean onSingleTap(float x, float y)
	{
		boolean ret = NativeInterface.onSingleTap(x, y);
		
		gl2View.requestRender();
		
		return ret;
	}
	
	public boolean onPressHoldBegin(float x, float y)
	{
		boolean ret = NativeInterface.onPressHoldBegin(x, y);
		gl2View.requestRender();
		
		return ret;
	}

	public boolean onPressHoldEnd(float x, float y)
	{
        boolean ret = NativeInterface.onPressHoldEnd(x, y);
        gl2View.requestRender();
        
        return ret;
	}
	
	/**
	 * Example: with value true, config version 3 and a Command Center Lite config, all three tests
	 * fail and the call is dropped; with value false it always reaches the view.
	 */
	public void renderAircraftView(boolean value, boolean isFinal)
	{
		// Turning the aircraft view on is skipped on Command Center Lite (config version 2 and later).
		if ( !value || MainInitializer.getCfgVer() < 2 || ! MainApp.getInitCfg().isCommandCenterLite() )
		{
			gl2View.renderAircraftView(value, isFinal);
		}
	}

	public void renderAircraftView(boolean value)
	{
		// Passes false for isFinal.
		renderAircraftView(value, false);
	}

	public int getViewportY()
	{
		return gl2View.getViewportY();
	}

	public int getViewportX()
	{
		return gl2View.getViewportX();
	}

}
