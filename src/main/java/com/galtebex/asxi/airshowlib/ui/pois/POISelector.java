package com.galtebex.asxi.airshowlib.ui.pois;

import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;

// ----------------------------------------------------------------------------------------
// ----------------------------------------------------------------------------------------
// -- Static entry point for the POI selection panels.
// ----------------------------------------------------------------------------------------
// ----------------------------------------------------------------------------------------
public class POISelector {

  // --------------------------------------------------------------------------------------
  //    statics...
  // --------------------------------------------------------------------------------------
  static private String TAG = "POISelector";          // helpful constant for logging...

  public enum POISelectType {
    WorldClocks,
    RLI,
    Timezone,
    Search,
    Makkah,
    POI_City_Search;
  }

  /**
   * Only one selector can exist, and a non-null value here makes isActive true and blocks
   * selectPOI.
   */
  private static POISelectionByRegionView vwSelector = null; // viewGroup handle for the POI control... Only one can be active at a time...
  private static POISelectType ePoiType = POISelectType.WorldClocks;
  private static int[] nPoiParams = null;
  private static POISelectType lastPOISelectType = null;
  private static ViewGroup vwParent = null;
  private static boolean bIsAnimating = false;
  private static AirshowMenu m_AirshowMenu = null;
  private static AirshowMenu m_SettingsMenu = null;

  // ----------------------------------------------------------------
  // -- Display the city selection box...
  // --
  // -- params: id of our parent which will hold our view...
  // --         client making the call
  // --         selection type
  // --         selection params (ie, RLI1, RLI2)
  // ----------------------------------------------------------------
  public static boolean selectPOI(final ViewGroup pParent, final POISelectClientInterface client, final POISelectType ePoi, final int[] nPoiparams) {

    Log.d(TAG, "POISelector begin");

    boolean bRetVal = false;

    // A new selector is refused while one is active or when the parent or client is null.
    if ((!isActive()) && (null != pParent) && (null != client)) {

      ePoiType = ePoi;
      nPoiParams = nPoiparams;

      // ----------------------------------------------------------------------------------
      // -- Clear the last selection when the selection type changed, and always for
      // -- time zone lists
      // ----------------------------------------------------------------------------------

      boolean bClearLastSelection = ((ePoi != POISelector.lastPOISelectType) || ((ePoi == POISelectType.Timezone && POISelector.lastPOISelectType == POISelectType.Timezone) ? true : false)
          ? true : false);
      // The type is recorded before the panel is built, so a failed attempt still counts as the
      // last type. The selection is kept only for a repeat of a type other than Timezone. For
      // example, RLI then RLI keeps it, while Timezone then Timezone clears it.
      POISelector.lastPOISelectType = ePoi;

      try {

        POISelector.vwParent = pParent;

        ArrayList<Integer> regionIds;
        AirportInfo depInfo, destInfo;
        int id_All;

        // City ids handed to the selector, including departure (-1) / destination (-2) aliases
        regionIds = new ArrayList<Integer>();

        // Always get the dep/dest cities!
        FlightData fd = new FlightData();
        // Departure and destination are read fresh on every call, so alias matching uses current
        // flight data.
        fd.update();
        depInfo = fd.getDepartureInfo();
        destInfo = fd.getDestinationInfo();

        switch (ePoi) {
          case Makkah:

            if ((null != nPoiparams) && (0 != nPoiparams.length)) {

              // Makkah only runs with parameter 7. Any other value returns false.
              if (7 == nPoiParams[0]) {

                int id_Makkah = StateEngine.getMakkahCity();
                regionIds.add(id_Makkah);
                id_All = id_Makkah;

                String icao = NativeInterface.georefGetICAO(id_Makkah);
                if (id_Makkah > 0) {

                  // If it's the departure, also add the departure alias (-1)
                  if (depInfo.isValid()) {
                    // A city counts as the departure either by geo ref id or by matching the first
                    // four characters of the departure ICAO, ignoring case.
                    if (id_Makkah == depInfo.getGeoRefId() || ((depInfo.getICAO().length() >= 4) && (icao.compareToIgnoreCase(depInfo.getICAO().substring(0, 4)) == 0))) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DEPARTURE);
                    }
                  }
                  // If it's the destination, also add the destination alias (-2)
                  if (destInfo.isValid()) {
                    if (id_Makkah == destInfo.getGeoRefId() || ((destInfo.getICAO().length() >= 4) && (icao.compareToIgnoreCase(destInfo.getICAO().substring(0, 4)) == 0))) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DESTINATION);
                    }
                  }
                } else {   // Makkah is an alias (< 0)
                  // If it's the departure alias, add the departure city
                  if ((depInfo.isValid()) && (-1 == id_Makkah)) {
                    regionIds.add(depInfo.getGeoRefId());
                  }

                  // If it's the destination alias, add the destination city
                  if ((destInfo.isValid()) && (-2 == id_Makkah)) {
                    regionIds.add(destInfo.getGeoRefId());
                  }
                }

              } else { // Makkah
                return false;
              }

            } else { // Makkah
              return false;
            }

            break;

          case RLI: {

            if ((null != nPoiparams) && (0 != nPoiparams.length)) {

              // Only RLI 1 or 2 are accepted.
              if ((1 == nPoiParams[0]) || (2 == nPoiParams[0])) {

                // -- Add the selected RLI city and any matching departure/destination alias
                id_All = StateEngine.getRLICity(nPoiParams[0]);
                regionIds.add(id_All);
                if (id_All > 0) {
                  // If it's the departure, also add the departure alias (-1)
                  if (depInfo.isValid()) {
                    if (id_All == depInfo.getGeoRefId()) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DEPARTURE);
                    }
                  }
                  // If it's the destination, also add the destination alias (-2)
                  if (destInfo.isValid()) {
                    if (id_All == destInfo.getGeoRefId()) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DESTINATION);
                    }
                  }
                } else {   // It is an alias (< 0)

                  // If it's the departure alias, add the departure city
                  if ((depInfo.isValid()) && (id_All == POISelectionByRegionView.GEOREF_DEPARTURE)) {
                    regionIds.add(depInfo.getGeoRefId());
                  }

                  // If it's the destination alias, add the destination city
                  if ((destInfo.isValid()) && (id_All == POISelectionByRegionView.GEOREF_DESTINATION)) {
                    regionIds.add(destInfo.getGeoRefId());
                  }
                }

                // Add the other RLI city as well, marking dup's again
                int RLI_Other = (1 == nPoiParams[0] ? 2 : 1);
                // This swaps to the other index: 1 gives 2 and 2 gives 1.
                RLI_Other = StateEngine.getRLICity(RLI_Other);
                // When getRLICity returns -3, the other RLI city is left out.
                if (RLI_Other != -3) {
                  regionIds.add(RLI_Other);
                  if (RLI_Other > 0) {
                    // If it's the departure, also add the departure alias (-1)
                    if (depInfo.isValid()) {
                      if (RLI_Other == depInfo.getGeoRefId()) {
                        regionIds.add(POISelectionByRegionView.GEOREF_DEPARTURE);
                      }
                    }
                    // If it's the destination, also add the destination alias (-2)
                    if (destInfo.isValid()) {
                      if (RLI_Other == destInfo.getGeoRefId()) {
                        regionIds.add(POISelectionByRegionView.GEOREF_DESTINATION);
                      }
                    }
                  } else {   // It is an alias (< 0)

                    // If it's the departure alias, add the departure city
                    if ((depInfo.isValid()) && (RLI_Other == POISelectionByRegionView.GEOREF_DEPARTURE)) {
                      regionIds.add(depInfo.getGeoRefId());
                    }

                    // If it's the destination alias, add the destination city
                    if ((destInfo.isValid()) && (RLI_Other == POISelectionByRegionView.GEOREF_DESTINATION)) {
                      regionIds.add(destInfo.getGeoRefId());
                    }
                  }
                }

              } else {
                return false;
              }
            } else {
              return false;
            }

            break;
          }

          // Search falls through, so both search types use id_All -5 with no preset ids.
          case Search:
            Log.d(TAG, "POISelector:selectPOI(Search)");
          case POI_City_Search:
            id_All = -5;
            break;

          case WorldClocks:
            if ((null != nPoiparams) && (0 != nPoiparams.length)) {

              // The parameter only sets id_All. The ids come from the world clock cities, with
              // each city's matching alias or city added just before the city itself.
              id_All = nPoiParams[0];

              // Add every world clock city, along with the departure/destination
              // city or alias that matches it
              for (POICityItem inCity : POIItemsManager.wcCities()) {

                if (inCity.getGeoRefId() > 0) {
                  // If it's the departure, also add the departure alias (-1)
                  if (depInfo.isValid()) {
                    if (inCity.getGeoRefId() == depInfo.getGeoRefId()) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DEPARTURE);
                    }
                  }
                  // If it's the destination, also add the destination alias (-2)
                  if (destInfo.isValid()) {
                    if (inCity.getGeoRefId() == destInfo.getGeoRefId()) {
                      regionIds.add(POISelectionByRegionView.GEOREF_DESTINATION);
                    }
                  }

                } else {
                  // If it's the departure alias, add the departure city
                  if ((inCity.getGeoRefId()) == -1) {
                    if (depInfo.isValid()) {
                      regionIds.add(depInfo.getGeoRefId());
                    }

                  } else if ((inCity.getGeoRefId()) == -2) {

                    // If it's the destination alias, add the destination city
                    if (destInfo.isValid()) {
                      regionIds.add(destInfo.getGeoRefId());
                    }
                  }
                }
                regionIds.add(inCity.getGeoRefId());
              }

            } else { // World Clocks
              return false;
            }
            break;

          case Timezone: {

            // Just add the timezone selection to the regions id's (so the selection is kept)
            if ((null != nPoiparams) && (0 != nPoiparams.length)) {

              // The first parameter becomes id_All, and every parameter is passed on as an id.
              id_All = Integer.valueOf(nPoiParams[0]);

              for (int id : nPoiParams) {
                regionIds.add(id);
              }
            } else {
              return false;
            }
          }
          break;

          default:
            return false;
        }

        // The view is only built here. It is attached to the parent later, in postInit.
        regionIds.trimToSize();
        // Get our viewgroup and the view context...
        POISelector.vwSelector = new POISelectionByRegionView(POISelector.vwParent.getContext(),
            client, POISelector.ePoiType, regionIds, bClearLastSelection, id_All);
        Log.d(TAG, "POISelector.selectPOI() vwSelector constructed");

        bRetVal = true;
      } catch (Exception e) {

        Log.e(TAG, "selectPOI, Exception %s", e.toString());
      }

      // clean on error
      if (!bRetVal) {

        // Both statics are cleared, so a failed call leaves isActive false.
        POISelector.vwSelector = null;
        POISelector.vwParent = null;
      }
    }

    return bRetVal;
  }

  public static boolean isActive() {
    Log.d(TAG, "POISelector.isActive() = " + Boolean.toString(null != vwSelector));
    return ((null != vwSelector));
  }

  public static void bringToFront() {

    if (null != vwSelector) {
      vwSelector.bringToFront();
    }
  }

  // ----------------------------------------------------------------------------------------
  // -- Dismiss the currently active selection...
  // ----------------------------------------------------------------------------------------
  public static void dismiss() {

    try {

      if (null != vwSelector) {

        // ----------------------------------------------------------------------------------
        // -- Remove the current selector and reset for the next one...
        // -- if the edit cities is open, restart its timer
        // ----------------------------------------------------------------------------------
        if (null != MainApp.getWCCitiesEditor()) {
          if (MainApp.getWCCitiesEditor().isActive()) {
            MainApp.resetCitiesEditorTimer(MainApp.getWCCitiesEditor());
          }
        }
        vwSelector.slideOut(true);
        TabNavManager.removeHandler(vwSelector);
      }
    } catch (Exception e) {

      Log.e(TAG, "dismiss, Exception: %s", e.toString());
    } finally {

      vwSelector = null;
      MainApp.getMainApp().notifyPOISelectorDisplayed(false);
    }
  }

  /**
   * This decides whether postInit restarts the selector's animation when it is attached.
   */
  public static void enableAnimations(final boolean bYouT) {
    bIsAnimating = bYouT;
  }

  public static POISelectType getPoiType() {
    return ePoiType;
  }

  public static int[] getPoiParams() {
    return nPoiParams;
  }

  public static AirshowMenu getAirshowMenu() {
    return m_AirshowMenu;
  }

  public static AirshowMenu getSettingsMenu() {
    return m_SettingsMenu;
  }

  public static void setAirshowMenu(AirshowMenu menu) {
    POISelector.m_AirshowMenu = menu;
  }

  public static void setSettingsMenu(AirshowMenu menu) {
    POISelector.m_SettingsMenu = menu;
  }

  // ----------------------------------------------------------------------------------------
  // -- Called when the main application is done initializing...
  // --
  // ----------------------------------------------------------------------------------------
  public static void postInit() {

    try {

      // Log some data
      Log.v(TAG, "POISelector.postInit() ( null != vwSelector ) = " + ((null != vwSelector) ? Boolean.toString(true) : Boolean.toString(false)));
      Log.v(TAG, "POISelector.postInit() ( null != vwParent ) = " + ((null != vwParent) ? Boolean.toString(true) : Boolean.toString(false)));
      Log.v(TAG, "POISelector.postInit() ( vwSelector.IsValid() ) = " + (((null != vwSelector) && vwSelector.IsValid()) ? Boolean.toString(true) : Boolean.toString(false)));

      if ((null != vwParent) && (null != vwSelector) && (vwSelector.IsValid()) ? true : false) {

        vwParent.addView(vwSelector);
        if (bIsAnimating) {

          Animation pAnimation = vwSelector.getAnimation();
          if (null != pAnimation) {
            pAnimation.reset();
            pAnimation.start();
          }
        }

        // Notify the main app that a view is active
        MainApp.getMainApp().notifyPOISelectorDisplayed(true);

        // Raise the view to the top!
        vwSelector.bringToFront();
        Log.d(TAG, "POISelector.postInit()" + "notifyPOISelectorDisplayed(true), BringToFront");
      } else {

        // Clean up in case we fail.
        dismiss();
        // Notify the main app that no view is active
        MainApp.getMainApp().notifyPOISelectorDisplayed(false);
      }
    } catch (Exception e) {

      // Any exception leaves no active selector and no parent.
      Log.e(TAG, "postInit, Exception: %s", e.toString());
      dismiss();
      vwSelector = null;
      vwParent = null;
    }
  }
}
