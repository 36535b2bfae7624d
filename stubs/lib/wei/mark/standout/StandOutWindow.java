// Stand-in for the StandOut floating-window library (not served by any registry here): a Service
// that shows windows over other apps through the WindowManager. show, close, closeAll and sendData
// reach the service as start intents; a subclass builds each window and answers the hooks.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	public static final int DEFAULT_ID = 0;

	private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
	private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";

	private final Map<Integer, Window> mWindows = new HashMap<Integer, Window>();
	private WindowManager mWindowManager;

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_SHOW, id));
	}

	public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_CLOSE, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(intent(context, cls, ACTION_CLOSE_ALL, DEFAULT_ID));
	}

	/** Hands data to toCls's onReceiveData for window toId. */
	public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
			Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		context.startService(intent(context, toCls, ACTION_SEND_DATA, toId)
				.putExtra("requestCode", requestCode).putExtra("data", data)
				.putExtra("fromCls", fromCls).putExtra("fromId", fromId));
	}

	private static Intent intent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
		return new Intent(context, cls).setAction(action).putExtra("id", id);
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Builds window id's content into frame. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** StandOutFlags of window id. */
	public int getFlags(int id) {
		return 0;
	}

	/** Hooks: returning true cancels the showing, hiding or closing (this stand-in never hides). */
	public boolean onShow(int id, Window window) {
		return false;
	}

	public boolean onHide(int id, Window window) {
		return false;
	}

	public boolean onClose(int id, Window window) {
		return false;
	}

	public boolean onCloseAll() {
		return false;
	}

	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
			int fromId) {
	}

	/** Called while window id is resized by touch; this stand-in has no resize handle. */
	public void onResize(int id, Window window, View view, MotionEvent event) {
	}

	/** Milliseconds over which the next committed move of window id slides; 0 moves at once. */
	public int getMoveAnimationDuration(int id) {
		return 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			int id = intent.getIntExtra("id", DEFAULT_ID);
			if (ACTION_SHOW.equals(action))
				show(id);
			else if (ACTION_CLOSE.equals(action))
				close(id);
			else if (ACTION_CLOSE_ALL.equals(action))
				closeAll();
			else if (ACTION_SEND_DATA.equals(action))
				onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
						(Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"),
						intent.getIntExtra("fromId", DEFAULT_ID));
		}
		return START_NOT_STICKY;
	}

	/** Shows window id, building it first; returns it, or null when onShow cancels. */
	public final Window show(int id) {
		Window window = mWindows.get(id);
		if (window != null)
			return window;
		window = new Window(this, id);
		createAndAttachView(id, window);
		StandOutLayoutParams params = getParams(id, window);
		if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0)
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (onShow(id, window))
			return null;
		mWindowManager.addView(window, params);
		mWindows.put(id, window);
		return window;
	}

	/** Closes window id unless onClose cancels; the service stops with its last window. */
	public final void close(int id) {
		Window window = mWindows.get(id);
		if (window == null || onClose(id, window))
			return;
		mWindowManager.removeView(window);
		mWindows.remove(id);
		if (mWindows.isEmpty())
			stopSelf();
	}

	public final void closeAll() {
		if (onCloseAll())
			return;
		for (int id : new ArrayList<Integer>(mWindows.keySet()))
			close(id);
	}

	/** The shown window id, or null. */
	public final Window getWindow(int id) {
		return mWindows.get(id);
	}

	/** Size and position of a window, x and y from the screen's top left; it may lie off screen. */
	public static class StandOutLayoutParams extends WindowManager.LayoutParams {
		@SuppressWarnings("deprecation")
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			x = xpos;
			y = ypos;
		}
	}
}
