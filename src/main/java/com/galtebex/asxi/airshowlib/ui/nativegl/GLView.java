package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view on a GLSurfaceView, which owns the GL thread and its EGL context. The surface exists
 * only while the view is visible in a window, so setup waits for that.
 */
public class GLView extends GLSurfaceView implements GLViewInterface
{
	private final SceneRenderer _renderer = new SceneRenderer();

	public GLView(Context context)
	{
		super(context);

		setEGLContextClientVersion(2);
		// Keeps the engine's textures across a pause where the device allows it.
		setPreserveEGLContextOnPause(true);
		setRenderer(_renderer);
		// The engine animates the scene by itself, so every frame is drawn.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public View getView() { return this; }

	@Override
	public void setScene(StateChangeListener.Scenes scene) { _renderer.scene = scene; }

	@Override
	public StateChangeListener.Scenes getScene() { return _renderer.scene; }

	/**
	 * The teardown is queued ahead of the pause, and GLSurfaceView.onPause waits until the GL
	 * thread has paused, which it does only after running queued events.
	 */
	@Override
	public void onStop()
	{
		queueEvent(new Runnable() {
			@Override
			public void run() {
				_renderer.teardown();
			}
		});
		onPause();
	}

	@Override
	public boolean isInitComplete() { return _renderer.initComplete; }

	@Override
	public boolean isSetupComplete() { return _renderer.setupComplete; }

	@Override
	public boolean isReadyForDeletion() { return _renderer.readyForDeletion; }

	@Override
	public boolean isCCRendered() { return _renderer.ccRendered; }

	@Override
	public void setViewportParams(int x, int y) { _renderer.setViewportParams(x, y); }

	@Override
	public void setViewportParams(int x, int y, int width, int height) { _renderer.setViewportParams(x, y, width, height); }

	@Override
	public void setViewports() { _renderer.setViewports(); }

	@Override
	public void renderAircraftView(boolean value, boolean isFinal) { _renderer.renderAircraftView(value, isFinal); }

	@Override
	public int getViewportX() { return _renderer.viewportX; }

	@Override
	public int getViewportY() { return _renderer.viewportY; }

	/**
	 * The engine's frame cycle, shared with GLTextureView, which calls these Renderer methods from
	 * its own GL thread. The setters run on any thread and take effect at the next frame.
	 */
	static class SceneRenderer implements GLSurfaceView.Renderer
	{
		private static final String TAG = "Airshow";

		volatile StateChangeListener.Scenes scene = StateChangeListener.Scenes.None;
		volatile boolean setupComplete = false;
		volatile boolean initComplete = false;
		volatile boolean ccRendered = false;
		volatile boolean readyForDeletion = false;
		private volatile boolean aircraftView = false;
		private volatile boolean aircraftFullView = false;

		/**
		 * Written by the GL thread only.
		 */
		private boolean ccSetupComplete = false;

		/**
		 * The params MainApp sets, and the viewports derived from them; guarded by this.
		 */
		volatile int viewportX = 0;
		volatile int viewportY = 0;
		private int viewportWidth = 0;
		private int viewportHeight = 0;
		private Rectangle mainViewport = null;
		private Rectangle aircraftViewport = null;
		private boolean viewportsChanged = false;

		synchronized void setViewportParams(int x, int y)
		{
			viewportX = x;
			viewportY = y;
			setViewports();
		}

		synchronized void setViewportParams(int x, int y, int width, int height)
		{
			viewportWidth = width;
			viewportHeight = height;
			setViewportParams(x, y);
		}

		/**
		 * In the command center the scene goes into its Main3DScene box and the aircraft into its
		 * Secondary3DScene box (the lite layout has none). On the portrait screen the aircraft
		 * fills the view and the scene is not drawn. Otherwise the scene fills the viewport params.
		 */
		synchronized void setViewports()
		{
			Rectangle main = new Rectangle(viewportX, viewportY, viewportWidth, viewportHeight);
			Rectangle aircraft = null;
			MainApp mainApp = MainApp.getMainApp();
			CommandCenterLayout cc = (mainApp != null) ? mainApp.getCommandCenterLayout() : null;

			if (aircraftFullView && (mainApp != null))
			{
				ViewGroup.LayoutParams params = mainApp.getViewportParams();
				aircraft = new Rectangle(0, 0, params.width, params.height);
				main = null;
			}
			else if (StateEngine.isCommandCenter() && (cc != null) && (cc.getMain3dRect() != null))
			{
				main = new Rectangle(cc.getMain3dRect());
				if (aircraftView && (cc.getAircraft3dRect() != null))
				{
					aircraft = new Rectangle(cc.getAircraft3dRect());
				}
			}
			mainViewport = main;
			aircraftViewport = aircraft;
			viewportsChanged = true;
		}

		void renderAircraftView(boolean value, boolean isFinal)
		{
			// Turning the view on again waits for its first frame before counting as rendered.
			if (value != aircraftView)
			{
				ccRendered = false;
			}
			aircraftView = value;
			aircraftFullView = value && isFinal;
			setViewports();
		}

		/**
		 * A new EGL context: everything the engine held on the GPU is set up again.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			ccSetupComplete = false;
			ccRendered = false;
			readyForDeletion = false;
			setupComplete = NativeInterface.setupGL();
			Log.d(TAG, "GL setupGL() [%b]", setupComplete);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// A view paused after teardown keeps its context and comes back here.
			if (readyForDeletion)
			{
				onSurfaceCreated(gl, null);
			}
			Log.d(TAG, "GL resizeOpenGLScene(%d, %d)", width, height);
			NativeInterface.resizeOpenGLScene(width, height);
			synchronized (this)
			{
				if (viewportWidth == 0)
				{
					setViewportParams(0, 0, width, height);
				}
				viewportsChanged = true;
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			if (!setupComplete)
			{
				return;
			}

			Rectangle main;
			Rectangle aircraft;
			boolean changed;
			synchronized (this)
			{
				main = mainViewport;
				aircraft = aircraftViewport;
				changed = viewportsChanged;
				viewportsChanged = false;
			}

			if (changed && (main != null))
			{
				NativeInterface.setMainViewport(main.getX(), main.getY(), main.getWidth(), main.getHeight());
			}
			if (changed && (aircraft != null))
			{
				NativeInterface.setAircraftViewport(aircraft.getX(), aircraft.getY(), aircraft.getWidth(), aircraft.getHeight());
			}

			if (main != null)
			{
				NativeInterface.render();
			}

			if (aircraft != null)
			{
				if (!ccSetupComplete)
				{
					ccSetupComplete = NativeInterface.CCSetupGL();
				}
				if (ccSetupComplete)
				{
					NativeInterface.CCRender();
					ccRendered = true;
				}
			}

			if (!initComplete)
			{
				Log.d(TAG, "STARTUP GL first frame drawn, posting GLReady");
				MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.GLReady, null));
				initComplete = true;
			}
		}

		/**
		 * Runs on the GL thread while its context is still current.
		 */
		void teardown()
		{
			if (setupComplete)
			{
				NativeInterface.teardownGL();
			}
			setupComplete = false;
			ccSetupComplete = false;
			ccRendered = false;
			readyForDeletion = true;
		}
	}
}
