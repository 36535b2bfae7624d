/*
 * Defines the callback that point-of-interest pickers use to report a choice; the region list
 * calls onPOISelected each time a row is selected.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.graphics.Point;

import com.galtebex.asxi.airshowlib.util.POICityItem;

// ----------------------------------------------------------------
// ----------------------------------------------------------------
// -- Callback interface for items which are selecting points of
// -- interest
// ----------------------------------------------------------------
// ----------------------------------------------------------------
public interface POISelectClientInterface {

  /**
   * The region list passes a null city and point with addPOI true; id is the row index for
   * time-zone lists, otherwise the row's region ID (-1 for the prepended "All" row).
   */
  public void onPOISelected(POICityItem poiCity, long id, boolean addPOI, Point pt);

  boolean isWorldClocksCitiesEditor();
}
