/*
 * Draws the engine's scene onto a TextureView from a GL thread of its own, with an EGL context
 * bound to the view's SurfaceTexture. When the texture appears, a RenderThread is made with the
 * texture's size and the view's current pause state. The thread sets up EGL, runs SceneRenderer's
 * create, resize and draw steps, and swaps buffers in a loop. The view's pause, resize,
 * render-request and stop calls only set flags under the thread's monitor and wake it. Stopping
 * sets the exit flag and waits for the thread to tear the engine's GL down and release EGL.
 */
package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;
import android.view.View;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * GL view on a TextureView, so it can be faded, rotated and stacked like any other view. It runs
 * its own GL thread with an EGL context on the view's SurfaceTexture: the thread starts when the
 * texture becomes available and ends when it is destroyed or the view is stopped. The frames are
 * those of GLView's renderer.
 */
public class GLTextureView extends TextureView implements GLViewInterface, TextureView.SurfaceTextureListener
{
	private static final String TAG = "Airshow";

	/**
	 * About 60 frames a second; requestRender wakes the thread early.
	 */
	private static final int FRAME_MS = 16;

	/**
	 * How long stopRenderThread blocks the calling thread waiting for the GL thread to end.
	 */
	private static final long STOP_TIMEOUT_MS = 2000;

	private final GLView.SceneRenderer _renderer = new GLView.SceneRenderer();
	private RenderThread _renderThread = null;
	/**
	 * Kept by the view as well, so a thread made when the texture appears after onPause starts out
	 * paused.
	 */
	private boolean _viewPaused = false;

	public GLTextureView(Context context)
	{
		super(context);
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		Log.d(TAG, "GLTextureView texture available [%d x %d]", width, height);
		_renderThread = new RenderThread(surface, width, height);
		// Set before start so a paused view draws no frame at all.
		_renderThread.setPaused(_viewPaused);
		_renderThread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		if (_renderThread != null)
		{
			_renderThread.setSize(width, height);
		}
	}

	/**
	 * The thread is stopped before the texture is released, as returning true lets the view do.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		stopRenderThread();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	/**
	 * Runs before the view releases its texture, so the thread ends while its surface is valid.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		stopRenderThread();
		super.onDetachedFromWindow();
	}

	@Override
	public View getView() { return this; }

	@Override
	public void setScene(StateChangeListener.Scenes scene) { _renderer.scene = scene; }

	@Override
	public StateChangeListener.Scenes getScene() { return _renderer.scene; }

	@Override
	public void onPause()
	{
		_viewPaused = true;
		if (_renderThread != null)
		{
			_renderThread.setPaused(true);
		}
	}

	@Override
	public void onResume()
	{
		_viewPaused = false;
		if (_renderThread != null)
		{
			_renderThread.setPaused(false);
		}
	}

	@Override
	public void onStop()
	{
		stopRenderThread();
	}

	/**
	 * The GL thread tears the engine's GL down before it ends; without a thread there is nothing
	 * to tear down.
	 */
	@Override
	public boolean isReadyForDeletion() { return _renderThread == null; }

	@Override
	public boolean isInitComplete() { return _renderer.initComplete; }

	@Override
	public boolean isSetupComplete() { return _renderer.setupComplete; }

	@Override
	public boolean isCCRendered() { return _renderer.ccRendered; }

	@Override
	public void setViewportParams(int x, int y) { _renderer.setViewportParams(x, y); }

	@Override
	public void setViewportParams(int x, int y, int width, int height) { _renderer.setViewportParams(x, y, width, height); }

	@Override
	public void setViewports() { _renderer.setViewports(); }

	@Override
	public void requestRender()
	{
		// Read once, so the null check and the call use the same thread even if stopRenderThread
		// clears the field in between.
		RenderThread thread = _renderThread;
		if (thread != null)
		{
			thread.requestRender();
		}
	}

	@Override
	public void renderAircraftView(boolean value, boolean isFinal) { _renderer.renderAircraftView(value, isFinal); }

	@Override
	public int getViewportX() { return _renderer.viewportX; }

	@Override
	public int getViewportY() { return _renderer.viewportY; }

	private void stopRenderThread()
	{
		// The reference is dropped only when the thread has really ended. A thread still alive
		// after the timeout stays referenced, so isReadyForDeletion keeps returning false and a
		// later stop waits on it again.
		if ((_renderThread != null) && _renderThread.requestExitAndWait())
		{
			_renderThread = null;
		}
	}

	private class RenderThread extends Thread
	{
		private final SurfaceTexture _surfaceTexture;
		private int _width;
		private int _height;
		/**
		 * Starts true so the first pass hands the initial size to onSurfaceChanged, where
		 * SceneRenderer sets viewports from it when none are set.
		 */
		private boolean _sizeChanged = true;
		private boolean _paused = false;
		private boolean _renderRequested = false;
		private boolean _exit = false;

		private EGLDisplay _display = null;
		private EGLContext _context = null;
		private EGLSurface _surface = null;

		RenderThread(SurfaceTexture surfaceTexture, int width, int height)
		{
			super("GLTextureView");
			_surfaceTexture = surfaceTexture;
			_width = width;
			_height = height;
		}

		synchronized void setSize(int width, int height)
		{
			_width = width;
			_height = height;
			_sizeChanged = true;
			notifyAll();
		}

		synchronized void setPaused(boolean paused)
		{
			_paused = paused;
			notifyAll();
		}

		synchronized void requestRender()
		{
			_renderRequested = true;
			notifyAll();
		}

		/**
		 * Returns whether the thread has ended.
		 */
		boolean requestExitAndWait()
		{
			synchronized (this)
			{
				_exit = true;
				notifyAll();
			}
			try
			{
				// On interrupt the caller's interrupt flag is restored, and the result still comes
				// from isAlive.
				join(STOP_TIMEOUT_MS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return !isAlive();
		}

		@Override
		public void run()
		{
			// When EGL setup fails the renderer is never called and teardown is skipped, but
			// destroyEGL still frees whatever was created.
			if (createEGL())
			{
				_renderer.onSurfaceCreated(null, null);
				try
				{
					while (true)
					{
						// -1 marks a pass with no size change, so onSurfaceChanged runs only after
						// setSize or on the first pass.
						int width = -1;
						int height = -1;
						synchronized (this)
						{
							// The exit flag is checked in the wait loop too, so a paused thread
							// still ends when stopped.
							while (_paused && !_exit)
							{
								wait();
							}
							if (_exit)
							{
								break;
							}
							// The size is read and the flag cleared under the lock, so a setSize
							// that arrives during a frame is kept for the next pass.
							if (_sizeChanged)
							{
								_sizeChanged = false;
								width = _width;
								height = _height;
							}
						}
						if (width >= 0)
						{
							_renderer.onSurfaceChanged(null, width, height);
						}
						// Drawing happens outside the lock, so setters called from the UI thread
						// never wait for a frame.
						_renderer.onDrawFrame(null);
						if (!EGL14.eglSwapBuffers(_display, _surface))
						{
							Log.w(TAG, "GLTextureView eglSwapBuffers error 0x%x", EGL14.eglGetError());
						}
						synchronized (this)
						{
							// Waits at most FRAME_MS. A requestRender made while the frame was
							// drawing has already set the flag, so the next frame starts at once.
							// Either way the flag is cleared for the next pass.
							if (!_renderRequested && !_exit)
							{
								wait(FRAME_MS);
							}
							_renderRequested = false;
						}
					}
				}
				catch (InterruptedException e)
				{
					Log.w(TAG, "GLTextureView render thread interrupted");
				}
				// Runs while the context is still current, before destroyEGL, and also after an
				// interrupt.
				_renderer.teardown();
			}
			else
			{
				Log.e(TAG, "GLTextureView EGL setup failed, error 0x%x", EGL14.eglGetError());
			}
			destroyEGL();
		}

		private boolean createEGL()
		{
			_display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			// eglInitialize writes the major version to index 0 and the minor version to index 1
			// of the same array.
			if ((_display == EGL14.EGL_NO_DISPLAY) || !EGL14.eglInitialize(_display, version, 0, version, 1))
			{
				return false;
			}

			// 8 bits each for red, green and blue, a 16-bit depth buffer and ES 2 rendering. At
			// most one matching config is asked for.
			int[] configAttribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_DEPTH_SIZE, 16,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfigs = new int[1];
			if (!EGL14.eglChooseConfig(_display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || (numConfigs[0] == 0))
			{
				return false;
			}

			int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
			_context = EGL14.eglCreateContext(_display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
			_surface = EGL14.eglCreateWindowSurface(_display, configs[0], _surfaceTexture, new int[] { EGL14.EGL_NONE }, 0);
			// False if the context or surface could not be made or could not be made current. Any
			// parts that were created are released in destroyEGL.
			return (_context != EGL14.EGL_NO_CONTEXT) && (_surface != EGL14.EGL_NO_SURFACE)
					&& EGL14.eglMakeCurrent(_display, _surface, _surface, _context);
		}

		private void destroyEGL()
		{
			if ((_display == null) || (_display == EGL14.EGL_NO_DISPLAY))
			{
				return;
			}
			// Unbinds the context first, so the surface and context are freed right away rather
			// than when they stop being current.
			EGL14.eglMakeCurrent(_display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			if ((_surface != null) && (_surface != EGL14.EGL_NO_SURFACE))
			{
				EGL14.eglDestroySurface(_display, _surface);
			}
			if ((_context != null) && (_context != EGL14.EGL_NO_CONTEXT))
			{
				EGL14.eglDestroyContext(_display, _context);
			}
			// Frees this thread's EGL state before the display is terminated.
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(_display);
		}
	}
}
