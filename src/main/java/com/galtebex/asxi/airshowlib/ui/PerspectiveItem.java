package com.galtebex.asxi.airshowlib.ui;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

/**
 * Lifecycle for a view tied to a scene. init and unload bracket visibility, and start and onPause
 * bracket the active state.
 */
public interface PerspectiveItem {

  /**
   * Called when this view is loaded and visible.
   */
  void init (String configurationName, boolean reset);

  /**
   * Called when this view is unloaded or not visible.
   */
  void unload ();

  /**
   * Called when this view is in an active state.
   */
  void start ();

  /**
   * Called when this view changes its visible state.
   */
  void refresh();

  /**
   * Called when this view becomes no longer active.
   */
  void onPause ( boolean invalCachedData );

  /**
   * Returns the scene type of the view.
   */
  StateChangeListener.Scenes getSceneType ();
}
