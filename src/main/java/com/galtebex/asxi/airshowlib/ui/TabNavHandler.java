/*
 * Contract for a tab-navigation participant. It is activated with a key function and entry point,
 * exposes an entry rectangle and exit point, and returns a navigation type per button press.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

public interface TabNavHandler {

  void activate(boolean enable, KeyMap.Function function, Point entryPoint);

  StateChangeListener.TabNavType getType();

  Rectangle getEntryRectangle();

  Point getExitPoint();

  StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean keyUp);
}
