package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.view.View;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

/**
 * The GL view that GLLayout hosts: a GLSurfaceView (GLView) or a TextureView (GLTextureView). Both
 * draw the engine's scene through the same native calls and report the same readiness.
 */
public interface GLViewInterface
{
	View getView();

	void setScene(StateChangeListener.Scenes scene);

	StateChangeListener.Scenes getScene();

	void onPause();

	void onResume();

	/**
	 * Releases the engine's GL resources; isReadyForDeletion tells when the view may be dropped.
	 */
	void onStop();

	/**
	 * True once the first frame has been drawn; GLReady is posted at the same moment.
	 */
	boolean isInitComplete();

	/**
	 * True while the engine's GL setup has succeeded on the current GL context.
	 */
	boolean isSetupComplete();

	boolean isReadyForDeletion();

	/**
	 * True once the command center aircraft view has been drawn since it was turned on.
	 */
	boolean isCCRendered();

	/**
	 * Moves the main viewport, keeping its size. Coordinates are view pixels from the top left.
	 */
	void setViewportParams(int x, int y);

	void setViewportParams(int x, int y, int width, int height);

	/**
	 * Hands the current viewports to the engine before the next frame.
	 */
	void setViewports();

	void requestRender();

	/**
	 * Turns the command center aircraft view on or off. isFinal makes it fill the whole view (the
	 * portrait screen), in place of the main scene.
	 */
	void renderAircraftView(boolean value, boolean isFinal);

	int getViewportX();

	int getViewportY();
}
