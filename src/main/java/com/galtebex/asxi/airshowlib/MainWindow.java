package com.galtebex.asxi.airshowlib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.List;
import java.util.Locale;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Floating window that hosts the MainApp rendering view. Touches are left unconsumed so they reach
 * whatever lies behind it. It is shown, hidden and moved through the request codes handled in
 * onReceiveData.
 */
public class MainWindow extends StandOutWindow implements View.OnTouchListener {
	
	// Debug Tag
    private static final String TAG = "Airshow";

    // Define the custom message id's
	public static final int FADE_OUT_WINDOW = 0x62;
	/**
	 * Request codes for onReceiveData. Senders must use these exact values, and anything else is
	 * only logged.
	 */
	public static final int FADE_IN_WINDOW = 0x61;
	public static final int MOVE_WINDOW = 0x63;
	
	/**
	 * One-shot move duration. MOVE_WINDOW sets it, getMoveAnimationDuration hands it out once, and
	 * every onReceiveData call resets it first.
	 */
	private int _animateWindowMoveDuration = 0;
	
	private static MainInitializer _initCfg = null;

	public static MainInitializer getInitCfg() {
		return _initCfg;
	}
	
	/**
	 * onCreate overwrites this field with MainApp.getInitCfg(), so a value set here before
	 * creation does not survive it.
	 */
	public static void setInitCfg(MainInitializer initCfg) {
		Log.i(TAG,"STARTUP - Setting InitCfg on Base MainWindow");
		_initCfg = initCfg;
	}

	private boolean _windowVisible = false;
	private int _hiddenWidth = -1;
	private int _hiddenHeight = -1;
	
	private static MainApp _mainApp = null;
	/**
	 * Set only by onCreate, and only when an init config exists. Until then getMainWindow returns
	 * null.
	 */
	private static MainWindow _mainWindow = null;
	
	public static MainWindow getMainWindow()
    {
        return _mainWindow;
    }
	
	@Override
	public int getAppIcon() {
		return android.R.drawable.sym_def_app_icon;
	}

	@Override
	public String getAppName() {
		return "Voyager 3D";
	}

	/**
	 * This method Overrides the {@link StandOutWindow#getMoveAnimationDuration(int)} method to return the duration
	 * of the pending window move animation, then resets it to zero.
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id			window int that is hiding/showing/closing.
	 * @return duration for window animation, in milliseconds
	 */
	@Override
	public int getMoveAnimationDuration(int id) {
		// Reset after reading, so only the move committed by MOVE_WINDOW uses the duration. The
		// moves in FADE_IN_WINDOW and hideWindow get zero.
		int durationMS = _animateWindowMoveDuration;
		_animateWindowMoveDuration = 0;
		return durationMS;
	}

	/**
	 * This method Overrides the {@link StandOutWindow#onHide(int, Window)} method and always
	 * returns <strong>true</strong>.
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id			window int that is hiding/showing/closing.
	 * @param window		the window that is hiding.
	 * @return flag			always true.
	 */
	@Override
	public boolean onHide(int id, Window window) {
		return true;
	}	
	
	/**
	 * This method Overrides the {@link StandOutWindow#onShow(int, Window)} method and always
	 * returns <strong>false</strong>.
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id			window int that is hiding/showing/closing.
	 * @param window		the window that is showing.
	 * @return flag			always false.
	 */
	@Override
	public boolean onShow(int id, Window window) {
		return false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Allow events to pass through
		return false;
	}

	/**
	 * This method Overrides the {@link StandOutWindow#getFlags(int)} method to set the {@link WindowManager.LayoutParams}
	 * for the base {@link MainWindow} controlled by the super class {@link StandOutWindow}.  
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id			window int that is hiding/showing/closing.
	 * @return flag			StandOutFlags added to the {@link Window}
	 * @see WindowManager.LayoutParams
	 */
	@Override
	public int getFlags(int id){

		// Add the option that when this window is showing, the user can still interact with the windows behind this one
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;	
	}
		
	
	/**
	 * This method Overrides the {@link StandOutWindow#getParams(int, Window)} method to set the {@link LayoutParams}
	 * for the base {@link MainWindow} controlled by the super class {@link StandOutWindow}.  
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id			window int that is hiding/showing/closing.
	 * @param window		the window that is hiding
	 * @return LayoutParams		window parameters added to the {@link Window}
	 * @see LayoutParams
	 */
	@Override
	public StandOutLayoutParams getParams(int id, Window window){

		// Obtain the dimensions of the window from the initializer
		Rectangle windowBounds = MainInitializer.getWindowBounds();
		
		// Return the layout params
		return new StandOutLayoutParams(id,
				windowBounds.getWidth(),
				windowBounds.getHeight(),
				windowBounds.getX(),
				windowBounds.getY());
	}

	/**
	 * This method Overrides the {@link StandOutWindow#onCreate()} method to instantiate new class member objects.  
	 * The user should not call this method as it is overridden by the user.
	 */
	@Override
    public void onCreate() {
        super.onCreate();
        
        // Without an init config from MainApp this method returns early in every case. _mainApp
        // then stays null, and the null checks in the other callbacks turn them into no-ops.
        _initCfg = MainApp.getInitCfg();
        if (_initCfg == null) {
        	// Get a list of the running tasks
		    final ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		    List<RunningTaskInfo> tasks = manager.getRunningTasks(20);
		    
		    Log.d(TAG,"STARTUP - MainWindow.onCreate() Found tasks: %d", tasks.size());
		    
		    // Search the running tasks for a running instance of Airshow with the MainActivity still active
		    for (RunningTaskInfo task : tasks)
		    {
		    	// Only interested in tasks whose base activity is the MainActivity
		    	if (task.baseActivity.flattenToShortString().contains("MainActivity"))
		    	{
		    		// This is a substring match on the package name, so any package whose name
		    		// contains one of these strings counts as a running instance.
		    		if (task.topActivity.getPackageName().contains("com.galtebex.asxi.airshow") ||
		    			task.topActivity.getPackageName().contains("com.galtebex.tustin.airshow") ||
		    			task.topActivity.getPackageName().contains("com.galtebex.airshow3") ||
		    			task.topActivity.getPackageName().contains("com.galtebex.airshowgen2"))
		    		{
		    			Log.d(TAG,"STARTUP - MainWindow.onCreate() Airshow MainActivity already running. Aborting");
		    			return;
		    		}
		    	}
		    }
	
			return;
        }
        	
        // Set the thread priority of the main UI thread
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

	    _windowVisible = false;
	    // From here on getMainWindow returns this instance. The init config is handed to MainApp
	    // before its onCreate runs.
	    _mainWindow = this;
	    _mainApp = new MainApp();
	    MainApp.setInitCfg(_initCfg);
	    _mainApp.onCreate(null, this);
	    
	    Log.d(TAG,"STARTUP - MainWindow.onCreate() BOT");
    }

	/**
	 * This method Overrides the {@link StandOutWindow#createAndAttachView(int, FrameLayout)} method to instantiate a
	 * new {@link View} and have the {@link Window} display the view.  
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id		window int that is hiding/showing/closing.
	 * @param frame		the layout that will be displaying on the window
	 */
	@Override 
    public void createAndAttachView(int id, FrameLayout frame) {
		// initialize window here
		if (_mainApp == null)
			Log.i(TAG, "MainWindow.createAndAttachView _mainApp == null");
		else
			Log.i(TAG, "MainWindow.createAndAttachView _mainApp != null");

		if (_mainApp != null)
			_mainApp.createAndAttachView(frame);
    }

	/**
	 * This method Overrides the {@link StandOutWindow#onCloseAll()} method to release activation resources
	 * used by the base MainWindow.  
	 * The user should not call this method as it is overridden by the user.
	 */
	@Override
    public boolean onCloseAll() {
		// release activation resources here
		if (_mainApp != null)
			_mainApp.onDestroy();

		return false;
    }

	/**
	 * This method Overrides the {@link StandOutWindow#onClose(int, Window)} method to release activation resources
	 * used by the base MainWindow.
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param id		window int that is hiding/showing/closing.
	 * @param window	the window that is closing
	 * @return boolean  always returns false
	 */
	@Override
    public boolean onClose(int id, Window window) {

		// release activation resources here before exiting
		Log.d(TAG,"onClose called: Exiting");
		// Resources are released before stopSelf and System.exit. The process ends at the exit, so
		// the return below is never reached.
		if (_mainApp != null)
		    _mainApp.onDestroy();

		this.stopSelf();

		// Terminate the process after close
		System.exit(0);

	    return false;
    }

	/**
	 * This method Overrides the {@link StandOutWindow#onConfigurationChanged(Configuration)} method if a configuration
	 * change occurs to the base {@link MainWindow}.  
	 * The user should not call this method as it is overridden by the user.
	 *
	 * @param configuration		the new configuration just set
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		
		Log.w(TAG,"Airshow MainActivity onConfigurationChanged() called");
		super.onConfigurationChanged(configuration);
		
		// If we receive a configuration change notify the main app
		if (_mainApp != null)
			_mainApp.onConfigurationChanged(configuration);
	}

	/**
	 * This method Overrides the {@link StandOutWindow#onReceiveData(int, int, Bundle, Class, int)} method in order to
	 * handle custom commands sent between the base {@link MainWindow} and another window.
	 * The user should not call this method as it is overridden by the user.
	 * 
	 * @param id		window int that is hiding/showing/closing.
	 * @param requestCode the message being received by subclass
	 * @param data Incoming data bundle.
	 * @param fromCls Class that sent the data.
	 * @param fromId id of the window that sent the data. 		
	 * @see MainApp
	 */
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		
		// Reset the move animation duration
		_animateWindowMoveDuration = 0;
				
		switch (requestCode) {
			// Sent when the 3D graphics window fades in
			case FADE_IN_WINDOW: {

				// Nothing to do if the window is already visible
				if (_windowVisible)
					return;

				// Obtain a reference to the base MainWindow
				Window window = this.getWindow(id);
				if (window == null || _mainApp == null) {
					Log.e(TAG, (this.getAppName() +
							String.format(Locale.US, " received data but Window id: %d is not open.", id)));
					return;	
				}
				
				// Width, height and duration default to -1, so a missing key fails the checks
				// below. color has no default and reads as 0 when absent.
				int x = data.getInt("x", 0);
				int y = data.getInt("y", 0);
				int width = data.getInt("width", -1);
				int height = data.getInt("height", -1);
				int animateDuration = data.getInt("durationMs", -1);
				int alphaTo = data.getInt("color");
				
				// Retrieve screen dimensions
				DisplayMetrics metrics = new DisplayMetrics();
				Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				d.getMetrics(metrics);
				
				// Accepts a size from 1 up to the screen size, and a position in [-2×screen,
				// 2×screen). On a 1920×1080 screen, x may run from -3840 to 3839.
				if (((width <= 0) || (height <= 0)) ||
					(width > metrics.widthPixels) || (height > metrics.heightPixels) ||
					(x >= (metrics.widthPixels * 2)) || (y >= (metrics.heightPixels * 2)) ||
					(x < (-metrics.widthPixels * 2)) || (y < (-metrics.heightPixels * 2))) {
					Log.e(TAG, "FadeIn parameters are out of range. Ignoring...");
					return;
				}
				
				// sizeChanged is true only when the size differs from the stored bounds, so a resize is
				// committed only then. With a negative duration, the bounds are stored and
				// rendering resumes, but the window is not moved or faded and stays marked hidden.
				boolean sizeChanged = false;

				Rectangle windowBounds = MainInitializer.getWindowBounds();
				if ((windowBounds.getWidth() != width) ||
					(windowBounds.getHeight() != height))
					sizeChanged = true;
				
				// Update static window bounds
				MainInitializer.setWindowBounds(new Rectangle(x, y, width, height));
				
				// Resume the graphics rendering on the GL Thread
				if (_mainApp != null)
					_mainApp.onResume();
				
				// Fade in / Fade out in negative time does not make sense
				if (animateDuration < 0 || width <= 0 || height <= 0)
					return;

				// Resize / Reposition (if needed)
				if (sizeChanged) {
					Window.Editor edit = window.edit();
					edit.setSize(width, height).commit();
				}
				// The position is always committed, with zero animation duration because it was
				// reset above.
				window.edit().setPosition(x, y).commit();
				
				// Fade in to show the 3D graphics layer
				_mainApp.fade(id,  true, animateDuration, alphaTo);

				// Mark the window as visible
				_windowVisible = true;
			}
			break;
				
			// Sent when the 3D graphics window fades out
	    	case FADE_OUT_WINDOW: {
	    		
	    		// FADE_OUT is ignored while hidden, just as FADE_IN is ignored while visible, so
	    		// repeated messages do not re-run a fade.
	    		if (!_windowVisible)
	    			return;
	    		
	    		// Obtain a reference to the base MainWindow
	    		Window window = this.getWindow(id);
	    		if (window == null || _mainApp == null) {
	       			Log.e(TAG, (this.getAppName() + 
	       			String.format(Locale.US, " received data but Window id: %d is not open.", id)));
	    			return;
	    		}
	    		
	    		// Retrieve screen dimensions
				DisplayMetrics metrics = new DisplayMetrics();
				Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				d.getMetrics(metrics);

				// Extract the duration to fade out the window
		    	int animateDuration = data.getInt("durationMs", -1);
		    	int alphaFrom = data.getInt("color");
		    	
		    	// These fields are assigned before the range check, so they keep the received
		    	// values even if the message is then ignored. hideWindow reads them later.
		    	_hiddenWidth = data.getInt("width", -1);
		    	_hiddenHeight = data.getInt("height", -1);
				// Negative values, including the -1 default, pass this check. hideWindow then
				// falls back to the current window size and skips the resize.
				if ((_hiddenWidth == 0) || (_hiddenHeight == 0) ||
					(_hiddenWidth > metrics.widthPixels) || (_hiddenHeight > metrics.heightPixels)) {
				    Log.e(TAG, "FadeOut parameters are out of range. Ignoring...");
					return;
				}
		    	// Only create animation when a positive duration is provided
		    	if (animateDuration >= 0) {
		    		// Fade out to hide the 3D graphics layer
					_mainApp.fade(id, false, animateDuration, alphaFrom);
					
					// Mark the window as hidden
					_windowVisible = false;

				}

	    	}
	    	break;
			
			// Sent to move the base MainWindow to the specified x,y coordinates
	    	case MOVE_WINDOW: {
	    		
	    		// Obtain a reference to the base MainWindow
	    		Window window = this.getWindow(id);
	    		if (window == null) {
	    			
	    			Log.e(TAG, (this.getAppName() + 
	    			String.format(Locale.US, " received data but Window id: %d is not open.", id)));
	    			return;
	    		}
	    		
	    		// Retrieve x,y position on screen to move window to
	    		int x = data.getInt("x");
	    		int y = data.getInt("y");
	    		
	    		int animateDuration = data.getInt("durationMs", -1);
	    		
	    		// This is a fixed ±8000 limit, unlike the screen-relative limit used for
	    		// FADE_IN_WINDOW.
	    		if (x > 8000 || y > 8000 || x < -8000 || y < -8000) {
					Log.w(TAG, "Move parameters are out of range. Ignoring...");
					return;
				}
	    		
	    		// Only create animation when a positive duration is provided
	    		if (animateDuration >= 0) {
	    			// Held until getMoveAnimationDuration reads and clears it. A negative duration
	    			// commits no move at all.
	    			_animateWindowMoveDuration = animateDuration;
	    			
	    			// Commit the edits to the base MainWindow
	    			window.edit().setPosition(x, y).commit();
	    		}
	    		
   			
	    		// The stored bounds take the new position whether or not the window was moved
	    		// above.
	    		Rectangle windowBounds = MainInitializer.getWindowBounds();
	    		windowBounds.setX(x);
	    		windowBounds.setY(y);

	    		MainInitializer.setWindowBounds(windowBounds);
	    	}
	    	break;
	    	
	    	default:
	    		Log.d("GLWindow", "Unexpected data received.");
	    }
	}
	
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event){
		super.onResize(id, window, view, event);
	    Log.i("MainWindow", "resize: %d,%d %dx%d", window.getLeft(), window.getTop(),
	                          window.getWidth(), window.getHeight());
	}

	/**
	 * Hides by moving the window up and left by twice the larger of the hidden size and the
	 * current size. For example, width 800 with _hiddenWidth 1024 gives x = -2048. It resizes and
	 * records the bounds only when both hidden dimensions are positive, then pauses rendering.
	 * _windowVisible is not changed here.
	 */
	public void hideWindow(int id) {

		// Obtain a reference to the base MainWindow
		Window window = this.getWindow(id);
		if (window == null) {
			Log.e(TAG, String.format(Locale.US, "hideWindow: Window id: %d is not open.", id));
			return;
		}
		
		// Move the window offscreen
		int posX = (_hiddenWidth > window.getWidth()) ? _hiddenWidth : window.getWidth();
		int posY = (_hiddenHeight > window.getHeight()) ? _hiddenHeight : window.getHeight();
		posX *= -2;
		posY *= -2;
		
		Window.Editor edit = window.edit().setPosition(posX, posY);
		if ((_hiddenWidth > 0) &&
			(_hiddenHeight > 0)) {
			// Update static window bounds
			MainInitializer.setWindowBounds(new Rectangle(posX, posY, _hiddenWidth, _hiddenHeight));

			// Also resize the window to the hidden size
			edit.setSize(_hiddenWidth, _hiddenHeight);
		}
		edit.commit();
		
		// Pause the graphics rendering on the GL Thread
		if (_mainApp != null)
			_mainApp.onPause();
	}
}
