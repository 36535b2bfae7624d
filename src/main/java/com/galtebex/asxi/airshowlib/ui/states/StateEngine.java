/*
 * Holds the app's single current ApplicationState in static fields and routes every change to it:
 * setters edit the state, OR a ChangeTypes bit into _changes, and unless delayUpdate is set call
 * updateStateChange. That call sends the state to native code, notifies registered listeners,
 * writes user settings to storage when a settings bit is pending, and clears the bits. Init must
 * run first: it builds the starting state, starts a polling thread, and registers a flight-data
 * listener. States coming from native code replace the Java state through onNativeStateChanged,
 * and the first one also receives the Java user settings. Flight-data notifications drive the
 * FlightDataUnavailable scene, maintenance mode and automatic MidFlight/FlightPreview switching.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import android.os.SystemClock;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemsManager;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class StateEngine
{
   /**
    * Minimum gap in uptime milliseconds (60 s) between two user-settings resets started by a
    * departure change in FDListener.
    */
   private static final long USER_SETTINGS_RESET_WAIT_TIME = 60000;

   /**
    * 600000 ms. It is checked by the polling thread, which wakes every 2 s, so a check can run up
    * to about 2 s after the interval ends.
    */
   private static final long CONTENT_UPDATE_CHECK_INTERVAL = 1000 * 60 * 10; // ten mins

   /**
    * 15000 ms between rereads of the log level by the polling thread.
    */
   private static final long LOG_LEVEL_CHECK_INTERVAL = 1000 * 15; // fifteen seconds

   /**
    * Zero means no reset has happened yet, so FDListener lets the first reset through without
    * waiting.
    */
   private static long _lastUserSettingsResetTime = 0;

   /**
    * Length of the history array built in Init. Init always overwrites the default from its
    * argument.
    */
   private static int _historyDepth = 5;

   /**
    * Uptime of the last touch. Init and onTouch set it, and the polling thread compares it against
    * the interactive timeout.
    */
   private static long _lastInteractionTime = 0;

   /**
    * Starting at zero makes the first poll reread the log level once uptime is past
    * LOG_LEVEL_CHECK_INTERVAL.
    */
   private static long _lastLogLevelReadTime = 0;
   /**
    * Set by setPerspective each time a scene starts. processBack measures its debounce from here.
    */
   private static long _lastSceneStartTime = 0;
   /**
    * Back presses on FlightPreview, MidFlight or RLI restart the scene only when it has run at
    * least this long (3 s). Earlier presses go back through the history instead.
    */
   private static final long _backDebounceTimeMS = 3000;

   /**
    * Created in Init, so registerListener and removeListener need Init to have run first.
    */
   private static ArrayList<StateChangeListener> _listeners;

   /**
    * Pending ChangeTypes bits, ORed together by the setters. updateStateChange, setAPDone,
    * setSkipScene and onNativeStateChanged reset it to zero after use.
    */
   private static int _changes = 0;

   /**
    * Read by the polling thread to skip language checks for overhead autoplay. Init sets it to the
    * same value as _autoPlayType.
    */
   private static AirshowEnum.AutoplayType _apType;

   /**
    * Seconds of no touch before the polling thread calls processBack. Zero or a negative value
    * turns the timeout off.
    */
   private static int _interactiveTimeoutSec = 0;

   private static final String TAG = "Airshow";

   /**
    * Replaced wholesale by each non-null native state, so callers must not keep references to it
    * across native updates. Null until Init; isReady checks this.
    */
   private static ApplicationState _currAppState;

   /**
    * Set to the same object as _currAppState, not a copy, when the view enters autoplay.
    * restoreAppState copies its history back when the view leaves autoplay for Interactive or
    * CommandCenter.
    */
   private static ApplicationState _lastInteractiveAppState;

   /**
    * Polling thread started by Init. No other code here keeps or uses the reference.
    */
   private static Thread _timeoutThread;

   /**
    * Scene to return to when flight data comes back. FDListener saves it when data is lost.
    */
   private static StateChangeListener.Scenes _fdRestoredScene = StateChangeListener.Scenes.None;

   /**
    * View mode to return to when flight data comes back. Init seeds it from the autoplay type.
    */
   private static StateChangeListener.ViewModes _fdRestoredViewModes = StateChangeListener.ViewModes.Inseat_Autoplay;

   /**
    * Uptime of the last content-change check. Init sets it, so the first check runs about ten
    * minutes after Init.
    */
   private static long _lastContentChangeTime = 0;
   /**
    * Configuration from Init. Maintenance mode can only be entered when this is true.
    */
   private static boolean _isMaintenanceModeEnabled = false;
   /**
    * Runtime flag owned by FDListener. While it is set, setPerspective only accepts scenes listed
    * in allowedInMaintenanceMode.
    */
   private static boolean _inMaintenanceMode = false;

   /**
    * Receives the toast that processBack sends from autoplay. It may stay null, in which case the
    * toast is dropped.
    */
   private static AirshowMessageHandler _msgHandler = null;

   /**
    * Picks Inseat_Autoplay or Overhead_Autoplay whenever code here falls back to autoplay: the
    * None scene, an empty back history, maintenance exit and the settings reset.
    */
   private static AirshowEnum.AutoplayType _autoPlayType = AirshowEnum.AutoplayType.InSeatAutoplay;

   /**
    * False until the first native state arrives. Until then onJavaStateChanged and
    * onUITickerStateChanged send nothing to native code.
    */
   private static boolean _nativeReady;

   /**
    * Listener registered with FlightDataNotifier by Init.
    */
   private static FlightDataListener _fdListener;
   /**
    * True while flight data is lost. activateUIElement refuses to show the ticker while it is set.
    */
   private static boolean _fdUnavailable;

   /**
    * Scene that PostCCFadeInSceneChange selects. setPerspective resets it to FlightPreview
    * whenever it switches to CommandCenter mode.
    */
   private static StateChangeListener.Scenes m_PostFadeinCCScene = StateChangeListener.Scenes.FlightPreview;

   /**
    * Only stored and returned. It is not part of the ApplicationState and is never sent to native
    * code.
    */
   private static boolean m_VariRequested = false;

   /**
    * Must be called once before any other method. The order of steps below matters: the state must
    * exist before the polling thread reads it, and before the flight-data listener can receive its
    * first notification.
    */
   public static void Init(int interactiveTimeOutSecs, StateChangeListener.UserSettings us, int historyDepth, AirshowEnum.AutoplayType aType, boolean isMaintModeEnabled)
   {
      Log.d(TAG, "StateEngine.Init() interactiveTimeOut = " + Integer.toString(interactiveTimeOutSecs));
      _interactiveTimeoutSec = interactiveTimeOutSecs;
      _historyDepth = historyDepth;
      _listeners = new ArrayList<>();
      _autoPlayType = aType;
      _isMaintenanceModeEnabled = isMaintModeEnabled;
      // Every history slot starts as None, so code reading the history before any navigation finds
      // empty entries rather than nulls.
      StateChangeListener.Scenes[] history = new StateChangeListener.Scenes[_historyDepth];
      for (int i = 0; i < _historyDepth; i++)
      {
         history[i] = StateChangeListener.Scenes.None;
      }

      // Both autoplay-type fields get the same value here.
      _apType = aType;
      StateChangeListener.ViewModes vmode = StateChangeListener.ViewModes.Inseat_Autoplay;
      // vmode only seeds _fdRestoredViewModes. The initial state below always starts in
      // Inseat_Autoplay, whatever aType is.
      if (aType == AirshowEnum.AutoplayType.OverheadAutoplay)
      {
         vmode = StateChangeListener.ViewModes.Overhead_Autoplay;
         _fdRestoredViewModes = vmode;
      }
      else if (aType == AirshowEnum.AutoplayType.InSeatInteractive)
      {
         vmode = StateChangeListener.ViewModes.Interactive;
         _fdRestoredViewModes = vmode;
      }

      // Starting state: ticker visibility taken from the stored settings, the empty history,
      // Inseat_Autoplay, a default autoplay state, and Unknown flight-data and scene state.
      _currAppState = new ApplicationState(
              us.getTickerVisibility().getValue(),
              history,
              StateChangeListener.ViewModes.Inseat_Autoplay,
              us,
              new StateChangeListener.AutoplayState(0, true, 1, new int[]{1}, 1, 10, "", StateChangeListener.Scenes.None),
              StateChangeListener.FlightDataStatus.Unknown,
              StateChangeListener.SceneState.Unknown,
              "",
              new StateChangeListener.TabNavState());

      // validate the stored time zone cities against the POI list
      setTimeZoneCities(POIItemsManager.validateTimezoneCityList(_currAppState.getTimezoneCities()));

      // Both references point at the same object until a native state replaces _currAppState.
      _lastInteractiveAppState = _currAppState;

      // The interactive timeout counts from Init, so an idle device times out the same way as
      // after a last touch.
      _lastInteractionTime = SystemClock.uptimeMillis();

      // Delays the first content-change check by a full interval.
      _lastContentChangeTime = _lastInteractionTime;

      Log.d(TAG, "StateEngine.Init() starting Interactive Timeout thread");

      // The thread loops until test mode is on. Starting it after the state exists keeps its first
      // pass from reading a null state.
      _timeoutThread = new Thread(new InteractionTimeoutHandler());

      _timeoutThread.start();

      _fdListener = new FDListener();

      // Registered last, so a notification arriving straight away finds the state and the restore
      // fields already set.
      FlightDataNotifier.register(_fdListener);
   }


   /**
    * Pushes the whole state out again: native code, listeners and the settings store all receive
    * it.
    */
   public static void forceSynch(){

      // Plain assignment, not OR, so pending bits outside this set (for example Autoplay,
      // StateData or TabNav) are replaced and are not sent by this flush.
      _changes = StateChangeListener.ChangeTypes.Layer.getValue() |
              StateChangeListener.ChangeTypes.Scene.getValue() |
              StateChangeListener.ChangeTypes.UIElements.getValue() |
              StateChangeListener.ChangeTypes.ViewMode.getValue() |
              StateChangeListener.ChangeTypes.Settings_All.getValue();


      updateStateChange();
   }

   /**
    * Background loop started by Init. Every 2 s it runs the interactive timeout, the
    * content-change check, the log-level reread and the language check.
    */
   private static class InteractionTimeoutHandler implements Runnable
   {
      public void run()
      {
         // The loop ends only when test mode reports true. Interrupts are caught below and
         // ignored, so they do not stop it.
         while (SystemUtilities.isTestMode() == false)
         {
            final long now = SystemClock.uptimeMillis();
            // Example: with a 30 s timeout the threshold is 30000 ms. _lastInteractionTime is not
            // updated here, so while the conditions still hold processBack runs again on each
            // following tick.
            if(_interactiveTimeoutSec > 0 && (now - _lastInteractionTime) >= (_interactiveTimeoutSec * 1000)) {

               // Only interactive views time out. Autoplay, CommandCenter and Diagnostic views are
               // left alone.
               if(_currAppState.getViewMode() == StateChangeListener.ViewModes.Interactive) {
                  // A scene in Script state is skipped, so a running script is not cut short by
                  // the timeout.
                  if ((_currAppState.getCurrentScene() == StateChangeListener.Scenes.MidFlight || _currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightPreview)
                          && (_currAppState.getSceneState() != StateChangeListener.SceneState.Script)) {
                     processBack();
                  }
               }
            }

            // The timestamp is updated before the check, so a failing or slow check is still not
            // repeated before the next interval.
            if((now - _lastContentChangeTime) > CONTENT_UPDATE_CHECK_INTERVAL){
               _lastContentChangeTime = now;

                    // When content changed, ContentChangeRestart is called. Its log message
                    // records that the cache is cleared and the app exits.
                    if (SystemUtilities.ContentChangeHasOccurred()) {
                      Log.i(TAG, "RestartIfContentChange Content Change so clearing cache and exiting");

                      SystemUtilities.ContentChangeRestart();
                    } else {
                      Log.i(TAG, "RestartIfContentChange No Content Change");
                    }

            }


            // A log level given through MainInitializer's intent takes precedence. Otherwise the
            // level is reread through Log and passed to native code.
            if((now - _lastLogLevelReadTime) > LOG_LEVEL_CHECK_INTERVAL){
               _lastLogLevelReadTime = now;

               if (MainInitializer.getLogLevelIntent().isEmpty()) {
                 Log.readLogLevel();
                 NativeInterface.setLogLevel(Log.getLogLevelString());
               } else {
                  NativeInterface.setLogLevel(MainInitializer.getLogLevelIntent());
               }


            }

            Log.d(TAG, "InteractionTimeoutHandler autoplayType = %d", _apType.getValue());
            // No language sync runs when the configured autoplay type is overhead.
            if (_apType != AirshowEnum.AutoplayType.OverheadAutoplay) {
               // Check if system language has changed
               Log.d(TAG, "InteractionTimeoutHandler checking for language change");

               String nativeLang3Lett;
               // A language given through MainInitializer's intent takes precedence over the OS
               // language.
               if (!MainInitializer.getLanguageIntent().isEmpty()) {
                  nativeLang3Lett = MainInitializer.getLanguageIntent();

               } else {
                  nativeLang3Lett = MainInitializer.getOSLanguage();
               }

               // Builds native language info for the wanted code, using the current clock and
               // display units, so its three-letter code can be compared with the one
               // LanguageUtilities reports as current.
               LanguageInfo cmpLang = NativeInterface.createLanguageInfo(nativeLang3Lett, _currAppState.getUserSettings().getClockUnits(), _currAppState.getUserSettings().getDisplayUnits());

               Log.v(TAG, "lang3Lett = " + nativeLang3Lett);

               Log.v(TAG, "cmpLang.getThreeLetters() = " + cmpLang.getThreeLetters());
               Log.v(TAG, "LanguageUtilities.getLanguageThreeLett() = " + LanguageUtilities.getLanguageThreeLett());


               // An empty code from native code is ignored. Only a non-empty code that differs
               // from the current one triggers a push.
               if (!cmpLang.getThreeLetters().isEmpty() && !cmpLang.getThreeLetters().equals(LanguageUtilities.getLanguageThreeLett())) {
                  // Checks the current state's overhead autoplay as well as the configured type,
                  // so no push happens while the view is in overhead autoplay.
                  if (!isOverheadAutoplay()) {
                     // Language has changed, push the new language to the native side
                     try {
                        NativeInterface.setConfig(nativeLang3Lett, getClockUnitsSetting(), getUnitsSetting());
                     } catch (Exception ex) {
                        Log.e(TAG, "Locale changed exception: " + ex.getMessage());
                     }
                  }
               }
            }



            // The 2 s sleep sets the resolution of every check above. For example, a 30 s timeout
            // fires between 30 and about 32 s after the last touch.
            try
            {
               Thread.sleep(2000);
            }
            catch(InterruptedException e)
            {
            }
         }
      }
   }

   /**
    * Same as onTouch(false).
    */
   public static boolean onTouch()
   {
      return onTouch(false);
   }

   /**
    * Handler that processBack uses to show messages. Passing null stops them.
    */
   public static void setMessageHandler(AirshowMessageHandler handler){
      _msgHandler = handler;
   }

   /**
    * Returns true when the touch happened in autoplay and was not used to switch to interactive,
    * and false in every other case. The interaction time is recorded first, so even a
    * menu-dismissing touch restarts the timeout.
    */
   public static boolean onTouch(boolean dismissListMenu){
      _lastInteractionTime = SystemClock.uptimeMillis();

      // A touch that only dismisses a list menu counts as interaction but does nothing else.
      if(dismissListMenu)
         return false;

      // Leaving autoplay on touch only happens when running standalone and the current scene is
      // interactive-capable.
      if(_currAppState.isAutoPlay()){
         if(MainInitializer.IsStandalone()){
            if(isCurrentSceneInteractive()){
               // The scene is read before setViewMode, which restores the saved interactive
               // history. It is written back afterwards so the interactive view stays on the scene
               // that was playing.
               StateChangeListener.Scenes scene = getCurrentScene();
               // Deferred, so the mode, the scene and ModeIcons go out together in the single
               // updateStateChange below.
               setViewMode(StateChangeListener.ViewModes.Interactive, true);
               _currAppState.setCurrentScene(scene);
               _changes |= StateChangeListener.ChangeTypes.Scene.getValue();
               // CommandCenter and WorldClocks do not get mode icons.
               if(scene != StateChangeListener.Scenes.CommandCenter && scene != StateChangeListener.Scenes.WorldClocks){
                  activateUIElement(StateChangeListener.UIElements.ModeIcons, true, true);
               }
               // The menu is refreshed only after the flush, so it sees the new view mode.
               updateStateChange();
               MainApp.getMainApp().refreshMenu();
               return false;
            }
         }
         // Autoplay touches that could not switch (not standalone, or a non-interactive scene)
         // report true.
         return true;
      }
      return false;

   }



   /**
    * Synchronized with the other state-changing entry points. A null state clears any pending Java
    * bits and is otherwise ignored.
    */
   public static synchronized void onNativeStateChanged(ApplicationState nativeState, int changes)
   {
      if(nativeState == null){
         _changes = 0;
         Log.d(TAG, "StateEngine.onNativeStateChanged() ApplicationState is NULL");
         return;
      }


      Log.v(TAG, "StateEngine.onNativeStateChanged() called history = %s, %s, %s, %s, %s",
              _currAppState.getHistory()[0].toString(),
              _currAppState.getHistory()[1].toString(),
              _currAppState.getHistory()[2].toString(),
              _currAppState.getHistory()[3].toString(),
              _currAppState.getHistory()[4].toString());


      Log.d(TAG, "StateEngine.onNativeStateChanged() ApplicationState %d %d %d %d %d %d %d | %d, %d, %d, %d, makkah %d, %s, %b, %d, %d, %d",
              nativeState.getActiveLayers(),
              nativeState.getActiveUIElements(),
              nativeState.getCurrentScene().getValue(),
              nativeState.getPreviousScene().getValue(),
              nativeState.getViewMode().getValue(),
              nativeState.getFlightDataStatus().getValue(),
              changes,
              nativeState.getUserSettings().getDisplayUnits(),
              nativeState.getUserSettings().getClockUnits(),
              nativeState.getUserSettings().getRLICity1(),
              nativeState.getUserSettings().getRLICity2(),
              nativeState.getUserSettings().getMakkahCity(),
              nativeState.getUserSettings().getLanguage3Lett(),
              nativeState.getUserSettings().isMenuOnRight(),
              nativeState.getUserSettings().getTickerVisibility().getValue(),
              nativeState.getUserSettings().getTickerSpeed().getValue(),
              nativeState.getUserSettings().getDefaultAcType().getValue()
      );

      // Only the first three time zone city strings are logged, and only when there are more than
      // three.
      if(nativeState.getUserSettings().getTimeZoneCityStrings().length > 3) {
         Log.d(TAG, "StateEngine.onNativeStateChanged() tzCities 0 - %s, 1 - %s, 2 - %s ...",
                 nativeState.getUserSettings().getTimeZoneCityStrings()[0],
                 nativeState.getUserSettings().getTimeZoneCityStrings()[1],
                 nativeState.getUserSettings().getTimeZoneCityStrings()[2]
         );
      }

      if(nativeState.getUserSettings().getWorldClockCityArray() != null && nativeState.getUserSettings().getWorldClockCityArray().length > 3) {
         Log.d(TAG, "StateEngine.onNativeStateChanged() wcCities 0 - %d, 1 - %d, 2 - %d ...",
                 nativeState.getUserSettings().getWorldClockCityArray()[0],
                 nativeState.getUserSettings().getWorldClockCityArray()[1],
                 nativeState.getUserSettings().getWorldClockCityArray()[2]
         );
      }

      // First native state: the Java settings, ticker element, history and interactive mode are
      // merged into it before it is adopted, and the result is sent straight back.
      if(_nativeReady == false) {
         _nativeReady = true;

         // Send our newly constructed java settings to C++
         nativeState.setUserSettings(_currAppState.getUserSettings());
         // The native ticker bit is made to match the Java ticker visibility setting. Maximized
         // sets it; any other visibility clears it.
         if(_currAppState.getUserSettings().getTickerVisibility() == StateChangeListener.TickerVisibility.Maximized){
            nativeState.setActiveUIElements(nativeState.getActiveUIElements() | StateChangeListener.UIElements.Ticker.getValue());
         }
         else{
            nativeState.setActiveUIElements(nativeState.getActiveUIElements() & ~StateChangeListener.UIElements.Ticker.getValue());

         }

         // Assigned rather than ORed, so the push back to native code carries all settings plus UI
         // elements. Any earlier pending Java bits are dropped.
         _changes =   StateChangeListener.ChangeTypes.Settings_All.getValue() |
                      StateChangeListener.ChangeTypes.UIElements.getValue();
         // The Java history survives the replacement unless the current state is CommandCenter, in
         // which case the native history is kept.
         if(!_currAppState.isCommandCenter()){
            nativeState.setHistory(_currAppState.getHistory());
         }
         // A Java interactive view is not dropped to whatever mode native code reports.
         if(_currAppState.getViewMode() == StateChangeListener.ViewModes.Interactive && nativeState.getViewMode() != StateChangeListener.ViewModes.Interactive){
            // keep the interactive view mode
            nativeState.setViewMode(StateChangeListener.ViewModes.Interactive);
         }

         // First native state: adopt it and push the java settings back to native
         _currAppState = nativeState;

         // _nativeReady is already true and _changes is nonzero, so this call does send the merged
         // state to native code.
         onJavaStateChanged();
      }
      else {
         // Later native states replace the current java state
         if(!_currAppState.isCommandCenter()){
            // Later native states get the same history and interactive-mode merge, but the
            // settings stay as native code reports them.
            nativeState.setHistory(_currAppState.getHistory());
         }
         if(_currAppState.getViewMode() == StateChangeListener.ViewModes.Interactive && nativeState.getViewMode() != StateChangeListener.ViewModes.Interactive){
            // keep the interactive view mode
            nativeState.setViewMode(_currAppState.getViewMode());
         }

         _currAppState = nativeState;
      }

      // The native change bits (plus the handshake bits on the first call) go to listeners only.
      // They are not echoed back to native code and settings are not written to storage here.
      if (changes != 0)
      {
         _changes |= changes;
         notifyChanges();
      }
      // Cleared in every case, so Java-side bits still pending at this point are discarded.
      _changes = 0;
   }

   /**
    * Does not clear _changes; its callers clear it. Before the first native state it sends
    * nothing, so Java changes made then reach native code only through the handshake in
    * onNativeStateChanged.
    */
   public static synchronized void onJavaStateChanged()
   {

      Log.v(TAG, "StateEngine.onJavaStateChanged() called history = %s, %s, %s, %s, %s",
              _currAppState.getHistory()[0].toString(),
              _currAppState.getHistory()[1].toString(),
              _currAppState.getHistory()[2].toString(),
              _currAppState.getHistory()[3].toString(),
              _currAppState.getHistory()[4].toString());


      // Just provide the current state to the native portion
      if (_changes != 0 && _nativeReady)
      {
         Log.d(TAG, "StateEngine.onJavaStateChanged() changes = %d", _changes);
         NativeInterface.OnJavaStateChanged(_currAppState, _changes);
      }

   }

   /**
    * Bypasses _changes and the listeners. It sends the scene value and bits directly, and drops
    * them before the first native state.
    */
   public static synchronized void onUITickerStateChanged(StateChangeListener.Scenes scene, int bitChanges){

      if (_nativeReady)
      {
         Log.d(TAG, "StateEngine.onUITickerStateChanged() scene = %d changes = %d", scene.getValue(), bitChanges);
         NativeInterface.OnUITickerStateChanged(scene.getValue(), bitChanges);
      }
   }

   /**
    * Flush order: native code, then listeners, then the settings store, then clear. With no
    * pending bits nothing happens, so listeners are never called with zero changes.
    */
   public static synchronized void updateStateChange()
   {
      if (_changes == 0)
         return;

        onJavaStateChanged();

        notifyChanges();

      // Settings are written when any pending bit is shared with Settings_All, so changing one
      // setting writes all of them.
      if ((_changes & StateChangeListener.ChangeTypes.Settings_All.getValue()) != 0)
      {
         SystemUtilities.writeUserSettings(_currAppState.getUserSettings());
      }

      _changes = 0;
   }


   /**
    * Calls every registered listener with the current state and the pending bits. Listeners must
    * not register or remove themselves during the callback, or the ArrayList iteration throws
    * ConcurrentModificationException.
    */
   private static void notifyChanges()
   {
      if (_changes != 0)
      {
         for (StateChangeListener listener : _listeners)
         {
            listener.onStateChanged(_currAppState, _changes);
         }
      }
   }

   /**
    * Duplicates are allowed, so a listener added twice is called twice for each change.
    */
   public static void registerListener(StateChangeListener listener)
   {
      _listeners.add(listener);
   }

   /**
    * Removes one occurrence. A listener added twice needs two removals.
    */
   public static void removeListener(StateChangeListener listener)
   {
      _listeners.remove(listener);
   }

   /**
    * Autoplay reports that scene s finished. Callers whose scene is no longer current are ignored,
    * so a late callback from a replaced scene cannot end the new one.
    */
   public static synchronized void setAPDone(StateChangeListener.Scenes s)
   {
      Log.d(TAG, "StateEngine.setAPDone() %s", s.toString());
      Log.v(TAG, "StateEngine.setAPDone() calling=%s,  curr=%s, currAP=%s", s, _currAppState.getCurrentScene(), _currAppState.getAutoplayState().getScene());

      // make sure the scene calling has to be the last scene we set here
      if(_currAppState.getCurrentScene() != s)
      {
         Log.d(TAG, "StateEngine.setAPDone called by %s but currScene = %s therefore ignoring", s, _currAppState.getAutoplayState().getScene());
         return;
      }

      // The SceneDone flag goes into the autoplay state's own change field, which native code
      // reads alongside the Autoplay change bit.
      _currAppState.getAutoplayState()._bitChanged |= StateChangeListener.AutoplayChanges.SceneDone.getValue();

      // Only native code is told, through onJavaStateChanged. Listeners are not notified and
      // settings are not written.
      _changes |= StateChangeListener.ChangeTypes.Autoplay.getValue();

      onJavaStateChanged();
      // Clears every pending bit, including any unrelated ones set earlier with delayUpdate.
      _changes = 0;
   }

   /**
    * Same path as setAPDone, but it has no current-scene check and sets the SkipScene flag.
    */
   public static synchronized void setSkipScene()
   {
      Log.d(TAG, "StateEngine.setSkipScene() ");

      _currAppState.getAutoplayState()._bitChanged |= StateChangeListener.AutoplayChanges.SkipScene.getValue();

      _changes |= StateChangeListener.ChangeTypes.Autoplay.getValue();

      onJavaStateChanged();
      _changes = 0;
   }

   /**
    * Ticker completion goes through the direct native ticker call, not through _changes.
    */
   public static synchronized void setAPTickerDone(StateChangeListener.Scenes s){
      StateEngine.onUITickerStateChanged(s, StateChangeListener.AutoplayChanges.SceneDone.getValue());
   }

   public static StateChangeListener.ViewModes getViewMode()
   {
      return _currAppState.getViewMode();
   }

   public static boolean isAutoPlay()
   {
      return _currAppState.isAutoPlay();
   }

   public static boolean isCommandCenter(){return _currAppState.isCommandCenter(); }

   public static boolean isInteractive(){return _currAppState.isInteractive();}

   public static boolean isDiagnostic(){
         return _currAppState.isDiagnostic();
   }


   /**
    * Flushes immediately.
    */
   public static synchronized void setViewMode(StateChangeListener.ViewModes mode)
   {
      setViewMode(mode, false);
   }

   /**
    * Does nothing when the mode is unchanged, so re-selecting the mode neither clears the scene
    * nor restores history. Diagnostic is neither autoplay, interactive nor command center, so
    * entering it only marks the ViewMode bit.
    */
   public static synchronized void setViewMode(StateChangeListener.ViewModes mode, boolean delayUpdate)
   {

      if (mode == _currAppState.getViewMode())
      {
         return;
      }
      _currAppState.setViewMode(mode);

      _changes |= StateChangeListener.ChangeTypes.ViewMode.getValue();

      // Entering autoplay: the current state object is kept for the later history restore, and the
      // scene is reset to None.
      if (StateEngine.isAutoPlay()){
         _lastInteractiveAppState = _currAppState;
         setCurrentScene(StateChangeListener.Scenes.None);
      }
      else if(StateEngine.isInteractive() || StateEngine.isCommandCenter()){
         // Leaving for Interactive or CommandCenter: the history saved when autoplay began is
         // copied back, deferred, so it goes out with this flush.
         restoreAppState(true);
      }

      // With delayUpdate the ViewMode and Scene bits stay pending for the caller's flush.
      if(delayUpdate)
         return;

      updateStateChange();
   }


   public static StateChangeListener.Scenes getCurrentScene()
   {
      return _currAppState.getCurrentScene();
   }
   public static boolean isCurrentScene3D()
   {
       return Utilities.isGLScene(getCurrentScene());
   }

   public static boolean isCurrentSceneInteractive(){
      return Utilities.isInteractiveScene(getCurrentScene());
   }

   /**
    * Scenes accepted by setPerspective while maintenance mode is on. None is included so the view
    * can return to the autoplay root.
    */
   public static boolean allowedInMaintenanceMode(StateChangeListener.Scenes scene){
      switch(scene){

         case SpinningGlobe:
         case Diagnostics:
         case FlightData:
         case DiscoveryInfo:
         case FlightDemo:
         case Waypoints:
         case Image:
         case Video:
         case None:
            return true;
         default:
            return false;
      }
   }

   /**
    * Decides from the current flight-data status whether a scene can be shown. OK, Unknown,
    * NoGroundSpeedOrAltitude and any other status allow every scene.
    */
   public static boolean allowedWithoutFlightData(StateChangeListener.Scenes scene){
      StateChangeListener.FlightDataStatus fdStatus = StateEngine.getFlightDataStatus();
      Log.d(TAG, "allowedWithoutFlightData scene[%d], fdstatus[%d]", scene.getValue(), fdStatus.getValue());
      // Example: with NoDestination, TotalRoute, FlightPreview and CommandCenter are refused and
      // every other scene is allowed. With NoConnection only the listed diagnostic, data and image
      // scenes pass.
      switch(fdStatus){
         case OK:
            return true;
         case NoConnection:
         case NoUDPPackets:
            switch (scene){
               case Diagnostics:
               case FlightData:
               case DiscoveryInfo:
               case FlightDataUnavailable:
               case Image:
               case Waypoints:
               case FlightDemo:
                  return true;
               default:
                  return false;
            }
         case NoDestination:
            switch(scene){
               case TotalRoute:
               case FlightPreview:
               case CommandCenter:
                  return false;
               default:
                  return true;
            }
         case NoPositionOrHeading:
            switch (scene){
               case InfoPage:
               case SpinningGlobe:
               case FlightDemo:
               case Diagnostics:
               case Waypoints:
               case FlightData:
               case DiscoveryInfo:
               case Image:
               case Video:
               case None:
               case FlightDataUnavailable :
                  return true;
               default:
                  return false;
            }
         // Statuses without a case here put no limit on scenes.
         default:
            return true;
      }
   }

   /**
    * Drops a pending Autoplay bit so the next flush does not resend autoplay changes.
    */
   public static void clearAutoplayChanges(){
      _changes &= ~StateChangeListener.ChangeTypes.Autoplay.getValue();

   }

   /**
    * The search string travels as the Roaming scene's state data.
    */
   public static void setSearch(String search){
      setPerspective(StateChangeListener.Scenes.Roaming, StateChangeListener.ViewModes.Interactive, search, false);
   }

   /**
    * Uses empty state data and no force.
    */
   public  static void setPerspective(StateChangeListener.Scenes scene, StateChangeListener.ViewModes mode){
      setPerspective(scene, mode, "", false);
   }

   /**
    * Re-enters the current scene in the current mode. Without force, a view already in
    * CommandCenter mode returns early.
    */
   public static void setPerspective(){
      setPerspective(getCurrentScene(), _currAppState.getViewMode());
   }

   /**
    * Central scene switch. It checks the scene against maintenance mode and flight-data status,
    * records state data, sets mode and scene, clears and re-adds UI elements for the target, and
    * flushes once at the end. bForce only matters for re-entering CommandCenter mode.
    */
   public static synchronized void setPerspective(StateChangeListener.Scenes scene, StateChangeListener.ViewModes mode, String stateData, boolean bForce){
      Log.d(TAG, "StateEngine.setPerspective() TOP scene=%s mode=%s data=%s restart=%b", scene.toString(), mode.toString(), stateData, bForce);

      // Refused scenes: in autoplay the scene is still made current and then marked done, so the
      // autoplay sequence moves on. In other modes nothing changes. FlightDataUnavailable always
      // passes this gate.
      if(!_inMaintenanceMode && scene != StateChangeListener.Scenes.FlightDataUnavailable && !allowedWithoutFlightData(scene)){
         Log.d(TAG, "setPerspective: return Changing to %s  isAutoplay=%b", scene.toString(), isAutoPlay());
         if(isAutoPlay()){
            setCurrentScene(scene, true);
            setAPDone(scene);
         }
         return;
      }
      else if(_inMaintenanceMode){
         // In maintenance mode the flight-data check is skipped and only maintenance-allowed
         // scenes pass.
         if(!allowedInMaintenanceMode(scene)) {
            return;
         }
      }

      // Deferred. The StateData bit goes out with the final flush, or stays pending if a return
      // below happens first.
      setStateData(stateData, true);

      // Restarts the back debounce window used by processBack.
      _lastSceneStartTime = SystemClock.uptimeMillis();
      // Read before deActivateAllUIElements clears everything, and put back after the switch.
      boolean menuState = isUIElementActive(StateChangeListener.UIElements.Menu);
      // In autoplay modes the ticker keeps whatever it currently shows. In other modes it follows
      // the user setting. Example: Interactive with the setting Maximized gives true even when the
      // ticker is hidden right now.
      boolean isAutoplay = (mode == StateChangeListener.ViewModes.Overhead_Autoplay || mode == StateChangeListener.ViewModes.Inseat_Autoplay);
      boolean isTickerMax = isAutoplay ? isUIElementActive(StateChangeListener.UIElements.Ticker) :
              getTickerVisibilitySetting() == StateChangeListener.TickerVisibility.Maximized
                      ? true : false;
      if(!isAutoplay){
         isTickerMax = (mode == StateChangeListener.ViewModes.Inseat_Autoplay) ? isUIElementActive(StateChangeListener.UIElements.Ticker) && isTickerMax : isTickerMax;
      }

      Log.v(TAG, "setPerspective: Changing to %s with tickerMax=%b & isAutoplay=%b", scene.toString(), isTickerMax, isAutoplay);

      // CommandCenter mode ignores the scene argument and always opens FlightPreview.
      if(mode == StateChangeListener.ViewModes.CommandCenter)
      {
         // Already in CommandCenter: without bForce, return before any flush, leaving the
         // StateData bit pending.
         if ((_currAppState.getViewMode() == StateChangeListener.ViewModes.CommandCenter) && !bForce)
         {
            return;
         }
         // Deferred. Entering from autoplay restores the interactive history here.
         setViewMode(mode, true);
         setCurrentScene(StateChangeListener.Scenes.FlightPreview, false);
         // The post fade-in scene is reset too, so PostCCFadeInSceneChange also lands on
         // FlightPreview.
         m_PostFadeinCCScene = StateChangeListener.Scenes.FlightPreview;
      }
      else {

         // Most cases set the mode, then the scene, then clear all UI elements, then add back
         // ModeIcons and the ticker as the scene allows. Every step is deferred to the single
         // flush at the end.
         switch (scene) {
            // Only the mode changes. The scene becomes None through setViewMode's autoplay branch,
            // which runs only when the mode actually changes.
            case None:
               StateChangeListener.ViewModes vmode = StateChangeListener.ViewModes.Inseat_Autoplay;
               if (_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay)
                  vmode = StateChangeListener.ViewModes.Overhead_Autoplay;

               setViewMode(vmode, true);
               break;
            // Diagnostic scenes force Diagnostic mode whatever mode was asked for. No ticker is
            // added back, and activateUIElement refuses it in Diagnostic mode anyway.
            case Diagnostics:
               setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
               setCurrentScene(StateChangeListener.Scenes.Diagnostics, true);
               deActivateAllUIElements(true);
               break;
            case FlightData:
               setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
               setCurrentScene(StateChangeListener.Scenes.FlightData, true);
               deActivateAllUIElements(true);
               break;
            case DiscoveryInfo:
               setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
               setCurrentScene(StateChangeListener.Scenes.DiscoveryInfo, true);
               deActivateAllUIElements(true);
               break;
            case FlightDemo:
               setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
               setCurrentScene(StateChangeListener.Scenes.FlightDemo, true);
               deActivateAllUIElements(true);
               break;
            case Waypoints:
               setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
               setCurrentScene(StateChangeListener.Scenes.Waypoints, true);
               deActivateAllUIElements(true);
               break;
            // Image and Video keep the requested mode and only get the ticker back.
            case Image:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Image, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;
            case Video:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Video, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;
            case SpinningGlobe:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.SpinningGlobe, true);
               deActivateAllUIElements(true);
               break;
            // FlightInfo never shows the ticker, even when isTickerMax is true.
            case FlightInfo:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.FlightInfo, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.Ticker, false, true);
               break;
            // Always Interactive, whatever mode was asked for. With all UI elements cleared,
            // activateUIElement also refuses the ticker while this scene is current.
            case FlightDataUnavailable:
               setViewMode(StateChangeListener.ViewModes.Interactive, true);
               setCurrentScene(StateChangeListener.Scenes.FlightDataUnavailable, true);
               deActivateAllUIElements(true);
               // menu is forced closed so it doesn't somehow get stuck on
               closeMenu();
               break;
            case InfoPage:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.InfoPage, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;
            case GlobalZoom:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.GlobalZoom, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;
            case RotatingPOI:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.RotatingPOI, true);
               deActivateAllUIElements(true);
               break;

            // Mode icons come back only in Interactive mode, and only when the init configuration
            // enables interactive use.
            case MidFlight:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.MidFlight, true);
               deActivateAllUIElements(true);
               // In autoplay modes this passes false, so the icons stay off after the clear above.
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            case FlightPreview:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.FlightPreview, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            case RLI:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.RLI, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            // Street maps force Interactive whatever mode was asked for.
            case StreetMaps:
               setViewMode(StateChangeListener.ViewModes.Interactive, true);
               setCurrentScene(StateChangeListener.Scenes.StreetMaps, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            case HighestRes:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.HighestRes, true);
               deActivateAllUIElements(true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            case Panorama:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Panorama, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            case Overhead:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Overhead, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            // Besides the icons, the Night layer follows the same rule: on in Interactive when
            // enabled, off otherwise. Layers are not otherwise reset by setPerspective.
            case TimeZoneGlobe:

               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.TimeZoneGlobe, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               activateLayer(StateChangeListener.Layers.Night, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            // The ticker call here is not guarded by isTickerMax. When isTickerMax is false it
            // asks for off, which the clear above has already done.
            case TotalRoute:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.TotalRoute, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               break;

            // No ticker for Makkah, and activateUIElement refuses it in interactive Makkah anyway.
            case Makkah:

               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Makkah, true);
               deActivateAllUIElements(true);
               break;

            case TestScene:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.TestScene, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            // The CommandCenter scene switches to CommandCenter mode with FlightPreview. Unlike
            // the mode branch above, it has no bForce early return and does not reset
            // m_PostFadeinCCScene.
            case CommandCenter:
               setViewMode(StateChangeListener.ViewModes.CommandCenter, true);
               setCurrentScene(StateChangeListener.Scenes.FlightPreview, true);
               deActivateAllUIElements(true);

               break;

            // Roaming forces Interactive and always shows mode icons, whatever the configuration
            // says.
            case Roaming:
               setViewMode(StateChangeListener.ViewModes.Interactive, true);
               setCurrentScene(StateChangeListener.Scenes.Roaming, true);
               deActivateAllUIElements(true);
               activateUIElement(StateChangeListener.UIElements.ModeIcons, true, true);
               if (isTickerMax) {
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               }
               break;

            // The units restart runs only when coming from another scene, so re-entering
            // WorldClocks does not restart it.
            case WorldClocks:

               // if we are coming into this scene from another then restart the unit change
               if (_currAppState.getCurrentScene() != StateChangeListener.Scenes.WorldClocks) {
                  // we need to refresh the units to be sure they are in sync
                  MainApp.getActivity().restartDEUUnitsChange();
               }

               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.WorldClocks, true);
               deActivateAllUIElements(true);
               // Phones never get the ticker on WorldClocks, which matches the refusal in
               // activateUIElement.
               if (isTickerMax && !HardwareCapabilities.isPhone(MainApp.getAppContext()))
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);

               // reset the world clock buffer wrt what is in the mainapp if it exists
               // otherwise use the auxiliary list generated from the POIItems manager
               setWorldClocks();

               break;
            case Miqat:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.Miqat, true);
               deActivateAllUIElements(true);

               if (isTickerMax)
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               break;
            case DayNightGlobe:
               setViewMode(mode, true);
               setCurrentScene(StateChangeListener.Scenes.DayNightGlobe, true);
               deActivateAllUIElements(true);
               if (isTickerMax)
                  activateUIElement(StateChangeListener.UIElements.Ticker, isTickerMax, true);
               break;
            // Other scenes keep the current mode and scene. Their state data, interactive-only
            // elements and menu below are still applied and flushed.
            default:
               break;
         }
      }

      // Same rule as ModeIcons: interactive-only elements appear only in Interactive mode with
      // interactive use enabled.
      activateUIElement(StateChangeListener.UIElements.InteractiveOnlyElements, (mode == StateChangeListener.ViewModes.Interactive) ? MainApp.getInitCfg().isInteractiveEnabled() : false, true);
      // Puts the menu back as it was before the UI elements were cleared.
      activateUIElement(StateChangeListener.UIElements.Menu, menuState, true);
      // One flush for everything deferred above.
      updateStateChange();
   }

   /**
    * Builds the world clock city id list. It takes the editor's added-order list when
    * sort-by-added is on, otherwise the editor's location list, and falls back to the
    * POIItemsManager world clock list only when the chosen editor list is null.
    */
   private static void setWorldClocks()
   {
      Vector<?> editorList = MainApp.getCitiesEditorAddedList();
      Vector<POICityItem> editorLocationList = MainApp.getCitiesEditorLocationList();

      // Read on every call, even when an editor list is used instead.
      ArrayList<POICityItem> legacyList = POIItemsManager.wcCities();

      List<Integer> wcCities = new ArrayList<>();

      if(MainApp.getSortByAdded() == false){
         editorList = editorLocationList;
      }

      // An empty, non-null editor list still replaces the world clocks with an empty list.
      if(editorList != null)
      {
         for(int i = 0; i < editorList.size()-1; i++)
         {
            // Entries whose geoRefId is below -2 are left out. Values from -2 upwards are kept.
            if(((POICityItem) editorList.get(i)).getGeoRefId() >= -2)
               wcCities.add(((POICityItem) editorList.get(i)).getGeoRefId());
         }

         // Not deferred. This flushes immediately, which also sends the mode, scene and UI element
         // bits that setPerspective has collected so far. setPerspective's final flush then
         // carries the rest.
         setWorldClockCities(wcCities);
      }
      else if(legacyList != null)
      {
         // The POIItemsManager list is copied without any id filtering.
         for(int i = 0; i < legacyList.size(); i++)
         {
            wcCities.add(legacyList.get(i).getGeoRefId());
         }

         setWorldClockCities(wcCities);
      }
   }

   /**
    * Closes the menu through MainApp directly. It does not touch the Menu UI element bit.
    */
   private static void closeMenu(){
      MainApp.closeMenu();
   }
   /**
    * Flushes immediately.
    */
   public static void setCurrentScene(StateChangeListener.Scenes scene)
   {
      setCurrentScene(scene, false);
   }

   /**
    * No equality check. Setting the same scene still marks a Scene change and, without
    * delayUpdate, flushes.
    */
   public static void setCurrentScene(StateChangeListener.Scenes scene, boolean delayUpdate)
   {

      _currAppState.setCurrentScene(scene);

      _changes |= StateChangeListener.ChangeTypes.Scene.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Flushes immediately.
    */
   public static void setTabNavState(StateChangeListener.TabNavState tabNavState)
   {
      setTabNavState(tabNavState, false);
   }

   /**
    * Like setCurrentScene: there is no equality check, and the TabNav bit is always marked.
    */
   public static void setTabNavState(StateChangeListener.TabNavState tabNavState, boolean delayUpdate)
   {

      _currAppState.setTabNavState(tabNavState);

      _changes |= StateChangeListener.ChangeTypes.TabNav.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Type of the tab navigation state currently held by the state.
    */
   public static StateChangeListener.TabNavType getCurrentTabNavType(){
      return _currAppState.getTabNavState().getType();
   }

   /**
    * Removes the top history entry, then re-enters in Interactive mode whatever scene
    * getCurrentScene reports afterwards.
    */
   public static void showPreviousScene(){
      _currAppState.removeTopHistoryItem();
      setPerspective(getCurrentScene(), StateChangeListener.ViewModes.Interactive);

   }

   /**
    * Back handling. Autoplay refuses with a toast. Roaming returns to the previous scene.
    * FlightPreview, MidFlight and RLI restart when they have run at least 3 s. Anything else goes
    * back through the history, or returns to autoplay when the history is empty.
    */
   public static void processBack()
   {
      Log.v(TAG, "StateEngine.processBack() called history = %s, %s, %s, %s, %s",
              _currAppState.getHistory()[0].toString(),
              _currAppState.getHistory()[1].toString(),
              _currAppState.getHistory()[2].toString(),
              _currAppState.getHistory()[3].toString(),
              _currAppState.getHistory()[4].toString());

      // Autoplay views have no history to return to, so only the toast is sent, and only when a
      // handler is set.
      if ((_currAppState.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay) || (_currAppState.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay))
      {
         // can't go back from autoplay
         Log.d(TAG, "StateEngine.processBack() - Back button pressed from Autoplay, nothing for StateEngine to do...");
         AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Cannot go back from Autoplay");
         if(_msgHandler != null){
            _msgHandler.processMessage(msg);
         }

         return;
      }
      // Roaming always goes back one history step, with no debounce.
      if(_currAppState.getCurrentScene() == StateChangeListener.Scenes.Roaming){
         showPreviousScene();
      }
      else if((_currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightPreview
                || _currAppState.getCurrentScene() == StateChangeListener.Scenes.MidFlight
                || _currAppState.getCurrentScene() == StateChangeListener.Scenes.RLI)
                && (SystemClock.uptimeMillis() - _lastSceneStartTime) >= _backDebounceTimeMS){
         // Example: MidFlight started 5 s ago is restarted in Interactive mode. Started 1 s ago,
         // the press skips this branch and goes back through the history below.
         setPerspective(_currAppState.getCurrentScene(), StateChangeListener.ViewModes.Interactive);
      }
      else{
         // A previous scene in the history means a step back. None means the history is empty.
         if (_currAppState.getPreviousScene() != StateChangeListener.Scenes.None)
         {

            showPreviousScene();

         }
         // no previous scene left in the history, fall back to autoplay
         else
         {
            // revert back to inseat or overhead autoplay depending on what we are running
            StateChangeListener.ViewModes vmode = StateChangeListener.ViewModes.Inseat_Autoplay;
            // The fallback mode follows the configured autoplay type.
            if (_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay ){
               vmode = StateChangeListener.ViewModes.Overhead_Autoplay;
            }

            // The None scene makes setPerspective switch the mode, and the autoplay branch of
            // setViewMode clears the scene.
            setPerspective(StateChangeListener.Scenes.None, vmode);
         }
      }

   }

   /**
    * Switches between the aircraft-following scenes and Roaming. TotalRoute restarts in
    * Interactive mode, the listed camera scenes go to Roaming, and Roaming goes back to the most
    * recent earlier scene that is neither Roaming nor StreetMaps. Other scenes are left alone.
    */
   public static void toggleAircraftMode()
   {
      StateChangeListener.Scenes oldScene = _currAppState.getCurrentScene();

      if (oldScene == StateChangeListener.Scenes.TotalRoute){
         setPerspective(oldScene, StateChangeListener.ViewModes.Interactive);
      }
      else if (oldScene == StateChangeListener.Scenes.FlightPreview ||
               oldScene == StateChangeListener.Scenes.MidFlight ||
               oldScene == StateChangeListener.Scenes.RLI ||
              oldScene == StateChangeListener.Scenes.TotalRoute ||
              oldScene == StateChangeListener.Scenes.Panorama ||
              oldScene == StateChangeListener.Scenes.Overhead ||
              oldScene == StateChangeListener.Scenes.TimeZoneGlobe){
         setPerspective(StateChangeListener.Scenes.Roaming, StateChangeListener.ViewModes.Interactive);
      }
      else if(oldScene == StateChangeListener.Scenes.Roaming){
         // Stays None when every earlier entry is Roaming or StreetMaps. In that case
         // setPerspective(None, Interactive) switches the view to autoplay.
         StateChangeListener.Scenes lastScene = StateChangeListener.Scenes.None;
         StateChangeListener.Scenes[] history = _currAppState.getHistory();
         // Starts at index 1 to skip the current Roaming entry. Example: history [Roaming,
         // StreetMaps, MidFlight, ...] picks MidFlight.
         for(int i = 1; i < history.length; i++){
            if(history[i] != StateChangeListener.Scenes.StreetMaps && history[i] != StateChangeListener.Scenes.Roaming){
               lastScene = history[i];
               break;
            }
         }

         setPerspective(lastScene, StateChangeListener.ViewModes.Interactive);
      }

   }

   /**
    * Free-form scene data, such as a search string or a time zone selection.
    */
   public static String getStateData(){
      return _currAppState.getStateData();
   }

   /**
    * No equality check. The StateData bit is always marked.
    */
   public static void setStateData(String stateData, boolean delayUpdate){
      _currAppState.setStateData(stateData);
      _changes |= StateChangeListener.ChangeTypes.StateData.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * True only for the Roaming scene, whatever the mode.
    */
   public static boolean isRoaming(){
      return _currAppState.getCurrentScene() == StateChangeListener.Scenes.Roaming;
   }

   public static StateChangeListener.Scenes getPreviousScene()
   {
      return _currAppState.getPreviousScene();
   }

   /**
    * Each layer goes through activateLayer. With delayUpdate false, every layer that actually
    * changes flushes on its own.
    */
   public static void deActivateAllLayers(boolean delayUpdate)
   {
      StateChangeListener.Layers[] layers = StateChangeListener.Layers.values();
      for (StateChangeListener.Layers layer : layers)
      {
         activateLayer(layer, false, delayUpdate);
      }
   }

   public static void activateLayer(StateChangeListener.Layers layer, boolean isActivated)
   {
      activateLayer(layer, isActivated, false);
   }

   /**
    * Layers are bits in one int mask. Example: mask 0b0110 with a layer value of 0b0010 turned off
    * becomes 0b0100. Asking for the state a layer already has changes nothing and flushes nothing.
    */
   public static void activateLayer(StateChangeListener.Layers layer, boolean isActivated, boolean delayUpdate)
   {
      if (isActivated == isLayerActive(layer))
         return;

      int activeLayers = _currAppState.getActiveLayers();
      if (isActivated)
         activeLayers |= layer.getValue();
      else
         activeLayers &= ~layer.getValue();
      _currAppState.setActiveLayers(activeLayers);

      _changes |= StateChangeListener.ChangeTypes.Layer.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Clears every UI element except PortraitOverlay. Each element is cleared with a deferred
    * update, so nothing is flushed here; the caller's later updateStateChange sends the result.
    */
   public static void deActivateAllUIElements(boolean delayUpdate)
   {
      StateChangeListener.UIElements[] uiElements = StateChangeListener.UIElements.values();
      for (StateChangeListener.UIElements ui : uiElements)
      {
         if(ui == StateChangeListener.UIElements.PortraitOverlay)
            continue;
         activateUIElement(ui, false, true);
      }
   }

   public static boolean isLayerActive(StateChangeListener.Layers layer)
   {
      return _currAppState.isLayerActive(layer);
   }

   public static boolean activateUIElement(StateChangeListener.UIElements uiElement, boolean isActivated)
   {
      return activateUIElement(uiElement, isActivated, false);
   }

   /**
    * Returns true only when the element's bit actually changed. Turning an element off is never
    * refused. Turning on anything that contains all of Ticker's bits is refused in CommandCenter,
    * interactive Makkah, Diagnostic, phone WorldClocks, while flight data is unavailable, or on
    * the FlightDataUnavailable scene.
    */
   public static boolean activateUIElement(StateChangeListener.UIElements uiElement, boolean isActivated, boolean delayUpdate)
   {
      if(((uiElement.getValue() & StateChangeListener.UIElements.Ticker.getValue()) == StateChangeListener.UIElements.Ticker.getValue())
              && (isActivated == true) &&
              (isCommandCenter() || (getCurrentScene() == StateChangeListener.Scenes.Makkah && isInteractive())	|| isDiagnostic() ||
                      (HardwareCapabilities.isPhone(MainApp.getAppContext()) && getCurrentScene() == StateChangeListener.Scenes.WorldClocks))){
         return false;
      }
      if(((uiElement.getValue() & StateChangeListener.UIElements.Ticker.getValue()) == StateChangeListener.UIElements.Ticker.getValue())
              && (isActivated == true) && (_fdUnavailable || getCurrentScene() == StateChangeListener.Scenes.FlightDataUnavailable)) {
         return false;
      }

      // No change means no bit, no flush, and a false result that callers such as
      // setTickerVisibilitySetting pass on.
      if (isActivated == isUIElementActive(uiElement))
         return false;

      // Same bit-mask update as activateLayer, on the UI element mask.
      int activeUIElements = _currAppState.getActiveUIElements();
      if (isActivated)
         activeUIElements |= uiElement.getValue();
      else
         activeUIElements &= ~uiElement.getValue();
      _currAppState.setActiveUIElements(activeUIElements);

      _changes |= StateChangeListener.ChangeTypes.UIElements.getValue();
      if (delayUpdate)
         return true;
      updateStateChange();
      return true;
   }

   public static boolean isUIElementActive(StateChangeListener.UIElements uiElement)
   {
      return _currAppState.isUIElementActive(uiElement);
   }

   /**
    * Display units stored in the user settings. NativeInterface.createLanguageInfo receives them
    * as an int.
    */
   public static int getUnitsSetting()
   {
      return _currAppState.getUserSettings().getDisplayUnits();
   }

   public static void setUnitsSetting(int units)
   {
      setUnitsSetting(units, false);
   }

   /**
    * No range or equality check. The units bit is always marked, and a flush also writes settings
    * to storage.
    */
   public static void setUnitsSetting(int units, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setDisplayUnits(units);

      _changes |= StateChangeListener.ChangeTypes.Settings_Units.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static int getClockUnitsSetting()
   {
      return _currAppState.getUserSettings().getClockUnits();
   }

   public static void setClockUnitsSetting(int clockUnits)
   {
      setClockUnitsSetting(clockUnits, false);
   }

   /**
    * Same pattern as setUnitsSetting, for the clock units.
    */
   public static void setClockUnitsSetting(int clockUnits, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setClockUnits(clockUnits);

      _changes |= StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue();

      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Marks the Scripting settings bit, so a flush writes settings to storage.
    */
   public static void setScripting(boolean scripting, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setScripting(scripting);

      _changes |= StateChangeListener.ChangeTypes.Settings_Scripting.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }
   public static boolean getScripting()
   {
      return _currAppState.getUserSettings().getScripting();
   }

   /**
    * Kept outside the ApplicationState, so changing it marks no bit and triggers no flush.
    */
   public static  void setCommandedVariMode(boolean cmd){
      m_VariRequested = cmd;
   }
   public static boolean getCommandedVariMode(){
      return m_VariRequested;
   }

   /**
    * which must be 1 or 2.
    */
   public static int getRLICity(int which)
   {
      switch (which)
      {
         case 1:
         {
            return _currAppState.getUserSettings().getRLICity1();
         }
         case 2:
         {
            return _currAppState.getUserSettings().getRLICity2();
         }
         // Any other selector returns 0.
         default:
         {
            return 0;
         }
      }
   }

   public static int getMakkahCity()
   {
      return _currAppState.getUserSettings().getMakkahCity();
   }

   /**
    * Stores the city index as given and marks the Makkah settings bit.
    */
   public static void setMakkahCity(int cityIndex, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setMakkahCity(cityIndex);


      _changes |= StateChangeListener.ChangeTypes.Settings_Makkah.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Stores the index and file name together under one settings bit.
    */
   public static void startRotatingPOI(int ndx, String fileName, boolean delayUpdate)
   {
      // A null file name is stored as an empty string, so readers of the setting do not get null.
      if (fileName == null)
         fileName = "";
      _currAppState.getUserSettings().setRotatingPOI(ndx);
      _currAppState.getUserSettings().setRotatingPOIFileName(fileName);

      _changes |= StateChangeListener.ChangeTypes.Settings_Rotating_POI.getValue();
      if(delayUpdate)
         return;
      updateStateChange();
   }

   public static void setRLICity(int which, int cityIndex)
   {
      setRLICity(which, cityIndex, false);
   }

   /**
    * which must be 1 or 2.
    */
   public static void setRLICity(int which, int cityIndex, boolean delayUpdate)
   {
      switch (which)
      {
         case 1:
         {
            _currAppState.getUserSettings().setRLICity1(cityIndex);
            break;
         }
         case 2:
         {
            _currAppState.getUserSettings().setRLICity2(cityIndex);
            break;
         }
         // Any other selector returns without setting a bit or flushing.
         default:
         {
            return;
         }
      }

      _changes |= StateChangeListener.ChangeTypes.Settings_RLI.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static void setTimeZoneCity(int which, int cityIndex, float x, float y)
   {
      setTimeZoneCity(which, cityIndex, x, y, false);
   }

   /**
    * Stores the selection and also writes it as state data in the form which;city;x;y. Example:
    * which 2, city 15, x 0.5, y -1.25 gives "2;15;0.5000000000;-1.2500000000". Locale.US keeps the
    * decimal point fixed whatever the device locale is.
    */
   public static void setTimeZoneCity(int which, int cityIndex, float x, float y, boolean delayUpdate)
   {
      _currAppState.setTimeZoneCity(which, cityIndex, x, y);
      // mirror the time zone city selection into the state data string
      _currAppState.setStateData(String.format(Locale.US, "%d;%d;%.10f;%.10f", which, cityIndex, x, y));

      // Both bits are set, so one flush sends the time zone settings and the new state data
      // together.
      _changes |= StateChangeListener.ChangeTypes.Settings_Timezones.getValue() | StateChangeListener.ChangeTypes.StateData.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static void setTimeZoneCities(List<POIData> cities)
   {
      setTimeZoneCities(cities, false);
   }

   /**
    * Replaces the whole time zone city list. Init calls this with the list validated against the
    * POI items.
    */
   public static void setTimeZoneCities(List<POIData> cities, boolean delayUpdate)
   {
      _currAppState.setTimezoneCities(cities);

      _changes |= StateChangeListener.ChangeTypes.Settings_Timezones.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * List as held by the current state.
    */
   public static List<POIData> getTimeZoneCities()
   {
      return _currAppState.getTimezoneCities();
   }

   /**
    * World clock city ids as held by the current state.
    */
   public static List<Integer> getWorldClockCities()
   {
      return _currAppState.getWorldClockCities();
   }

   public static void setWorldClockCities(List<Integer> cities)
   {
      setWorldClockCities(cities, false);
   }

   /**
    * Replaces the whole list. setWorldClocks calls the immediate form of this.
    */
   public static void setWorldClockCities(List<Integer> cities, boolean delayUpdate)
   {
      _currAppState.setWorldClockCities(cities);

      _changes |= StateChangeListener.ChangeTypes.Settings_WorldClocks.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static String getLanguage3LettSetting()
   {
      return _currAppState.getUserSettings().getLanguage3Lett();
   }

   public static void setLanguage3LettSetting(String lang3Lett)
   {
      setLanguage3LettSetting(lang3Lett, false);
   }

   /**
    * Only the stored setting changes here. Pushing a language to native code is done by the
    * polling thread.
    */
   public static void setLanguage3LettSetting(String lang3Lett, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setLanguage3Lett(lang3Lett);

      _changes |= StateChangeListener.ChangeTypes.Settings_Language.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static boolean isMenuOnRight()
   {
      return _currAppState.getUserSettings().isMenuOnRight();
   }

   public static void setMenuOnRight(boolean isOnRight)
   {
      setMenuOnRight(isOnRight, false);
   }

   /**
    * Marks the Menu settings bit, so a flush also writes settings to storage.
    */
   public static void setMenuOnRight(boolean isOnRight, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setMenuOnRight(isOnRight);

      _changes |= StateChangeListener.ChangeTypes.Settings_Menu.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static StateChangeListener.TickerVisibility getTickerVisibilitySetting()
   {
      return _currAppState.getUserSettings().getTickerVisibility();
   }

   public static boolean setTickerVisibilitySetting(StateChangeListener.TickerVisibility visibility)
   {
      return setTickerVisibilitySetting(visibility, false);
   }

   /**
    * The setting is always stored. The ticker element is only switched when neither skip case
    * applies. The return value tells whether the element actually changed.
    */
   public static boolean setTickerVisibilitySetting(StateChangeListener.TickerVisibility visibility, boolean delayUpdate)
   {
      boolean valueChanged = false;
      _currAppState.getUserSettings().setTickerVisibility(visibility);

      // In autoplay, maximizing is not shown while the current autoplay item hides the ticker. It
      // is only stored for later.
      if (visibility == StateChangeListener.TickerVisibility.Maximized && _currAppState.isAutoPlay() && !_currAppState.getAutoplayState().isTickerShown()){
         Log.v(TAG, "Inside setTickerVisibilitySetting skip activateUIElement to maximized when we running autoplay and the current item script ticker_visible is set to false or unspecified");

         valueChanged = false;
      }
      else
         if(visibility == StateChangeListener.TickerVisibility.Maximized && _currAppState.getCurrentScene() == StateChangeListener.Scenes.Makkah)
      {
         Log.v(TAG, "Inside setTickerVisibilitySetting skip activateUIElement to maximized when our current scene is Makkah");
         valueChanged = false;
      }
      else
      {
         // Deferred. activateUIElement may still refuse, for example in Diagnostic or
         // CommandCenter mode, and then false is returned.
         valueChanged = activateUIElement(StateChangeListener.UIElements.Ticker, visibility == StateChangeListener.TickerVisibility.Maximized ? true : false, true);
      }

      // The Settings_Ticker bit is marked even when the element did not change, so the stored
      // setting is still written on flush.
      _changes |= StateChangeListener.ChangeTypes.Settings_Ticker.getValue();
      if (delayUpdate)
         return valueChanged;
      updateStateChange();
      return valueChanged;
   }

   public static void setTickerVisibility(StateChangeListener.TickerVisibility visibility)
   {
      setTickerVisibility(visibility, false);
   }

   /**
    * Switches only the Ticker UI element. The user setting is left as it is, so the next
    * setPerspective outside autoplay goes back to the setting.
    */
   public static void setTickerVisibility(StateChangeListener.TickerVisibility visibility, boolean delayUpdate)
   {
      activateUIElement(StateChangeListener.UIElements.Ticker, visibility == StateChangeListener.TickerVisibility.Maximized ? true : false, true);
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Unlike the other overloads, this changes the init configuration's ticker-top flag, not the
    * state, and nothing is flushed.
    */
   public static void setTickerVisibility(boolean bThick)
   {
      MainApp.getInitCfg().setTickerTopEnabled(bThick);
   }

   public static StateChangeListener.TickerSpeed getTickerSpeed()
   {
      return _currAppState.getUserSettings().getTickerSpeed();
   }

   public static StateChangeListener.TickerPosition getTickerPosition(){
      return _currAppState.getUserSettings().getTickerPosition();
   }

   public static int getTickerSpeedMs()
   {
      return getTickerSpeedMs(_currAppState.getUserSettings().getTickerSpeed());
   }

   /**
    * Maps each speed to a value in milliseconds. Slow gives the largest (10000) and Fast the
    * smallest (4000), in 1000 ms steps.
    */
   public static int getTickerSpeedMs(StateChangeListener.TickerSpeed speed)
   {
      switch (speed)
      {
         case Slow:
         {
            return 10000;
         }
         case Speed_2:
         {
            return 9000;
         }
         case Speed_3:
         {
            return 8000;
         }
         case Speed_5:
         {
            return 6000;
         }
         case Speed_6:
         {
            return 5000;
         }
         case Fast:
         {
            return 4000;
         }
         // Any speed not listed above gives 7000.
         default:
         {
            return 7000;
         }
      }

   }

   public static void setTickerSpeed(StateChangeListener.TickerSpeed speed)
   {
      setTickerSpeed(speed, false);
   }

   /**
    * Shares the Settings_Ticker bit with the visibility and position setters.
    */
   public static void setTickerSpeed(StateChangeListener.TickerSpeed speed, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setTickerSpeed(speed);

      _changes |= StateChangeListener.ChangeTypes.Settings_Ticker.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   public static StateChangeListener.DefaultAcType getDefaultAcType()
   {
      return _currAppState.getUserSettings().getDefaultAcType();
   }

   public static void setDefaultAcType(StateChangeListener.DefaultAcType acType)
   {
      setDefaultAcType(acType, false);
   }

   /**
    * Marks the DefaultAcType settings bit.
    */
   public static void setDefaultAcType(StateChangeListener.DefaultAcType acType, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setDefaultAcType(acType);

      _changes |= StateChangeListener.ChangeTypes.Settings_DefaultAcType.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Reads one bit of the selected gauge mask.
    */
   public static boolean isCCGaugeSelected(StateChangeListener.CCGaugeSelections selection)
   {
      return _currAppState.isCCGaugeSelected(selection);
   }

   /**
    * delayUpdate is passed to each gauge. With false, every gauge that changes flushes on its own.
    */
   public static void deSelectAllCCGauges(boolean delayUpdate)
   {
      StateChangeListener.CCGaugeSelections[] ccgSels = StateChangeListener.CCGaugeSelections.values();
      for (StateChangeListener.CCGaugeSelections ccgSel : ccgSels)
      {
         selectCCGauge(ccgSel, false, delayUpdate);
      }
   }

   public static void selectCCGauge(StateChangeListener.CCGaugeSelections selection, boolean selected)
   {
      selectCCGauge(selection, selected, false);
   }

   /**
    * Same bit-mask pattern as activateLayer. An unchanged selection marks nothing and flushes
    * nothing.
    */
   public static void selectCCGauge(StateChangeListener.CCGaugeSelections selection, boolean selected, boolean delayUpdate)
   {
      if (selected == isCCGaugeSelected(selection))
         return;

      int gauges = _currAppState.getSelectedCCGauges();
      if (selected)
         gauges |= selection.getValue();
      else
         gauges &= ~selection.getValue();
      _currAppState.setSelectedCCGauges(gauges);

      _changes |= StateChangeListener.ChangeTypes.Settings_CCGaugeSelections.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Status that allowedWithoutFlightData and FDListener read.
    */
   public static StateChangeListener.FlightDataStatus getFlightDataStatus() {
      return _currAppState.getFlightDataStatus();
   }

   /**
    * Runtime maintenance flag set by FDListener.
    */
   public static boolean inMaintenanceMode() {
      return _inMaintenanceMode;
   }

   public static void setFlightDataStatus(StateChangeListener.FlightDataStatus status)
   {
      setFlightDataStatus(status, false);
   }

   /**
    * Synchronized because FDListener calls it from flight-data notifications. No equality check,
    * so callers compare first to avoid redundant flushes.
    */
   public static synchronized void setFlightDataStatus(StateChangeListener.FlightDataStatus status, boolean delayUpdate)
   {
      Log.d(TAG, "StateEngine.setFlightDataStatus( %s )", status.toString());
      _currAppState.setFlightDataStatus(status);

      _changes |= StateChangeListener.ChangeTypes.FlightDataStatus.getValue();
      if (delayUpdate)
         return;
      updateStateChange();
   }

   /**
    * Reacts to flight data. Lost or invalid data, or maintenance conditions, move to
    * FlightDataUnavailable or the autoplay root. Valid periodic data updates the status, restores
    * the saved scene, switches MidFlight and FlightPreview by flight phase, and handles departure
    * changes.
    */
   static class FDListener implements FlightDataListener {
      public void onFlightDataNotify(FDNotifyTypes notifyType, FlightData fd) {
         // Scene read before any change below, so later checks use the scene that was current when
         // the notification arrived.
         StateChangeListener.Scenes scene = _currAppState.getCurrentScene();
         StateChangeListener.FlightDataStatus fdStatus = calculateFlightDataStatus(fd);
         // Maintenance needs all three together: the WOW discrete is set, maintenance is enabled
         // in configuration, and the data is invalid.
         boolean maintenanceMode = (fd.isDiscreteWOW() && _isMaintenanceModeEnabled && !fd.isValid());

         Log.d(TAG, "onFlightDataNotify type: %d, isValid[%b], discretes [%x] wow[%b], inMaintMode[%b], curScene [%d], curMode[%d], fdstatus [%d], restored sc,md[%d.%d]", notifyType.getValue(), fd.isValid(),  fd.getDiscretes(), fd.isDiscreteWOW(), maintenanceMode, scene.getValue(), _currAppState.getViewMode().getValue(), fdStatus.getValue(), _fdRestoredScene.getValue(), _fdRestoredViewModes.getValue());

         // Lost branch: an unavailable notification, invalid data, or maintenance conditions.
         if(notifyType == FDNotifyTypes.FltDataUnavailable ||!fd.isValid() || maintenanceMode){
            // Status is set only when it differs, avoiding a flush on every repeated loss
            // notification.
            if(StateEngine.getFlightDataStatus() != StateChangeListener.FlightDataStatus.NoUDPPackets) {
               Log.d(TAG, "StateEngine: onFlightDataNotify setting FDStatus to NoUDPPackets");
               StateEngine.setFlightDataStatus(StateChangeListener.FlightDataStatus.NoUDPPackets);
            }

            // The restore point is saved only when not already on FlightDataUnavailable. Otherwise
            // a second loss would save FlightDataUnavailable itself as the place to return to.
            if(maintenanceMode == false &&  scene != StateChangeListener.Scenes.FlightDataUnavailable){
               Log.d(TAG, "StateEngine: Lost Flight Data - setting _fdRestoredViewModes to %d", _currAppState.getViewMode().getValue());
               _fdRestoredScene = _currAppState.getCurrentScene();
               _fdRestoredViewModes = _currAppState.getViewMode();

               // Interactive with no scene restores to inseat autoplay. Any autoplay mode restores
               // to the root scene None.
               if(_fdRestoredScene == StateChangeListener.Scenes.None &&_fdRestoredViewModes == StateChangeListener.ViewModes.Interactive){
                  // if its in interactive and it is the root then go to autoplay
                  _fdRestoredViewModes = StateChangeListener.ViewModes.Inseat_Autoplay;
               }
               else
               if(_fdRestoredViewModes == StateChangeListener.ViewModes.Inseat_Autoplay || _fdRestoredViewModes == StateChangeListener.ViewModes.Overhead_Autoplay){
                  // if its in autoplay restore to the root
                  _fdRestoredScene = StateChangeListener.Scenes.None;
               }
               // CommandCenter is shown as Interactive while data is missing. The saved mode keeps
               // CommandCenter, so recovery returns there.
               StateChangeListener.ViewModes viewmode = (_fdRestoredViewModes == StateChangeListener.ViewModes.CommandCenter) ? StateChangeListener.ViewModes.Interactive : _fdRestoredViewModes;
               setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, viewmode);
            }
            // Maintenance is entered once, on the first notification that meets its conditions.
            // The flag is set before setPerspective, so the move to None passes the maintenance
            // scene check.
            if (maintenanceMode) {
               if (_inMaintenanceMode == false) {
                  StateChangeListener.ViewModes vmode = StateChangeListener.ViewModes.Inseat_Autoplay;
                  if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
                     vmode = StateChangeListener.ViewModes.Overhead_Autoplay;
                  }
                  _inMaintenanceMode = maintenanceMode;
                  setPerspective(StateChangeListener.Scenes.None, vmode);
               }
            }
            else
            if(_inMaintenanceMode){
               // Losing data without maintenance conditions leaves maintenance mode without any
               // scene change.
               _inMaintenanceMode = false;
            }
            // Blocks ticker activation until valid periodic data clears it.
            _fdUnavailable = true;
         }
         else if(fd.isValid() && notifyType == FDNotifyTypes.Periodic){
            // Set when a valid departure id differs from the one stored in the user settings.
            boolean departureChanged = false;
            // Saved before the flag is cleared, so the branches below can tell that maintenance
            // has just ended.
            boolean wasInMaintenanceMode = _inMaintenanceMode;
            _fdUnavailable = false;
            _inMaintenanceMode = false;
            // CommandCenter counts with autoplay here, so automatic phase switching only happens
            // in the other views.
            boolean isAutoplayMode =  (_currAppState.isAutoPlay() || _currAppState.isCommandCenter());

            // The status is updated before any setPerspective below, so those calls are checked
            // against the new status.
            if(StateEngine.getFlightDataStatus() != fdStatus) {
               StateEngine.setFlightDataStatus(fdStatus);
            }
            Log.d(TAG, "StateEngine: onFlightDataNotify valid(4) fdStatus[%d]", fdStatus.getValue());


            // Leaving maintenance while the data is still incomplete goes to FlightDataUnavailable
            // in the configured autoplay mode.
            if (wasInMaintenanceMode && fdStatus != StateChangeListener.FlightDataStatus.OK){
                  StateChangeListener.ViewModes vmode = MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay ? StateChangeListener.ViewModes.Overhead_Autoplay : StateChangeListener.ViewModes.Inseat_Autoplay;
                  Log.d(TAG, "onFlightDataNotify COMING OUT MAINTENANCE MODE but FLIGHTData not ok %d", fdStatus.getValue());
                  setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, vmode);
            }
            else
            if (scene != StateChangeListener.Scenes.FlightDataUnavailable && wasInMaintenanceMode == false){

               if(scene == StateChangeListener.Scenes.TotalRoute && (notifyType == FDNotifyTypes.Dept || notifyType == FDNotifyTypes.Dest)){

                  StateEngine.setPerspective(scene, _currAppState.getViewMode());
               }
               // switch between mid flight and flight preview based on the flight phase
               else if (scene == StateChangeListener.Scenes.MidFlight){
                  // Phases 3 to 7 count as in flight. Example: phase 2 or 8 on MidFlight switches
                  // to FlightPreview; phase 5 on FlightPreview switches to MidFlight. This only
                  // happens on isDEU hardware outside autoplay and CommandCenter.
                  if((fd.getFlightPhaseId() < 3 || fd.getFlightPhaseId() > 7) && HardwareCapabilities.isDEU() && !isAutoplayMode){
                     StateEngine.setPerspective(StateChangeListener.Scenes.FlightPreview, _currAppState.getViewMode());
                  }
               }
               else if (scene == StateChangeListener.Scenes.FlightPreview){
                  if(fd.getFlightPhaseId() >= 3 && fd.getFlightPhaseId() <= 7 && HardwareCapabilities.isDEU() && !isAutoplayMode){
                     StateEngine.setPerspective(StateChangeListener.Scenes.MidFlight, _currAppState.getViewMode());
                  }
               }

             } else if(scene == StateChangeListener.Scenes.FlightDataUnavailable || wasInMaintenanceMode)
            {
               // Recovery returns to the saved scene and mode. When the saved scene is not allowed
               // under the new status (say FlightPreview with NoDestination), the setPerspective
               // check stops the switch in non-autoplay modes and the unavailable scene stays.
               setPerspective(_fdRestoredScene, _fdRestoredViewModes);
               // The ticker is asked to start again through MainApp's message handling.
               AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.StartTicker, null);
               MainApp.getMainApp().processMessage(msg);

            }

            // Integer.MAX_VALUE marks a missing departure id.
            int newDeptGeoRefId = fd.getDepartureInfo().getGeoRefId();
            if(fd.getDepartureInfo().isValid() && newDeptGeoRefId != Integer.MAX_VALUE){

               // A negative stored id means no departure has been stored yet, so the new id is
               // adopted straight away without a settings reset.
               if(_currAppState.getUserSettings().getDepartureGeoRefId() < 0){
                  Log.w(TAG, "StateEngine: Updating departure in user settings...");
                  _currAppState.getUserSettings().setDepartureGeoRefId(newDeptGeoRefId);

                  _changes |= StateChangeListener.ChangeTypes.Settings_Departure.getValue();
                  updateStateChange();
               }
               else if(_currAppState.getUserSettings().getDepartureGeoRefId() != newDeptGeoRefId){
                  // A known departure replaced by another one triggers the settings reset below.
                  Log.w(TAG, "StateEngine: Detected new departure...");
                  departureChanged = true;
               }
            }
            // Only when not standalone. Resets are at least 60 s apart. Example: resets at 100000
            // ms, a change at 130000 ms is skipped, and since the stored id still differs, a later
            // periodic notification resets once the gap exceeds 60000 ms.
            if((departureChanged || notifyType == FDNotifyTypes.EOF) && !MainInitializer.IsStandalone()){
               long now = SystemClock.uptimeMillis();
               if(_lastUserSettingsResetTime == 0 || (now - _lastUserSettingsResetTime) > USER_SETTINGS_RESET_WAIT_TIME){
               Log.i(TAG, "StateEngine: EOF: Resetting user settings");
               // Settings are reread from storage using the current language and the 2D
               // configuration.
               StateChangeListener.UserSettings us = SystemUtilities.readUserSettings(StateEngine.getLanguage3LettSetting(), MainApp.getInitCfg().is2D(), false);
               // The new departure is kept in the reread settings, so the next notification does
               // not report it as a change again.
               if(newDeptGeoRefId != Integer.MAX_VALUE)
                  us.setDepartureGeoRefId(newDeptGeoRefId);
               // Replaces the whole settings object. The Settings_All flush sends it to native
               // code and listeners and writes it back to storage.
               _currAppState.setUserSettings(us);
               _changes |= StateChangeListener.ChangeTypes.Settings_All.getValue();
               updateStateChange();
               // After the reset the view returns to the configured autoplay mode, and the menu is
               // then rebuilt.
               StateEngine.setViewMode(_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay ? StateChangeListener.ViewModes.Overhead_Autoplay : StateChangeListener.ViewModes.Inseat_Autoplay);
               MainApp.getMainApp().refreshMenu(true);
               // The time is recorded only after a reset actually runs, so skipped attempts do not
               // push the next reset further back.
               _lastUserSettingsResetTime = now;
               }
            }
         }
         else{
            // Valid notifications other than periodic ones end here and only log.
            Log.w(TAG, "StateEngine: Flight Data Notification received but not isValid flag");
         }
      }

      /**
       * Checks in fixed order and returns the first failure. Example: valid data with no heading
       * and no destination gives NoPositionOrHeading, not NoDestination. Integer.MAX_VALUE marks a
       * missing heading, altitude or ground speed.
       */
      private StateChangeListener.FlightDataStatus calculateFlightDataStatus(FlightData fd) {
         Log.v(TAG, "!!!calculateFlightDataStatus valid %b currPos %b heading %b alt %b gs %b dest %b",
                 fd.isValid(), fd.getCurrentPosition().isValid(), fd.getTrueHeading() != Integer.MAX_VALUE, fd.getAltitude(UnitType.ENGLISH) !=Integer.MAX_VALUE,
                 fd.getGroundSpeed(UnitType.ENGLISH) != Integer.MAX_VALUE, fd.getDestinationInfo().isValid());
         if (!fd.isValid()){
            return StateChangeListener.FlightDataStatus.NoUDPPackets;
         }
         else if (fd.getCurrentPosition().isValid() == false || fd.getTrueHeading() == Integer.MAX_VALUE){
            return StateChangeListener.FlightDataStatus.NoPositionOrHeading;
         }
          else if (fd.getDestinationInfo().isValid() == false ){
          return StateChangeListener.FlightDataStatus.NoDestination;
         }
         else if(fd.getAltitude(UnitType.ENGLISH) == Integer.MAX_VALUE || fd.getGroundSpeed(UnitType.ENGLISH) == Integer.MAX_VALUE) {
            return StateChangeListener.FlightDataStatus.NoGroundSpeedOrAltitude;
         }
         return StateChangeListener.FlightDataStatus.OK;
      }


   }

   /**
    * Run after the CommandCenter fade-in: it clears UI elements, sets CommandCenter mode
    * (deferred), then sets the saved scene without delay, which flushes everything at once.
    */
   public static void PostCCFadeInSceneChange(){
      deActivateAllUIElements(true);
      setViewMode(StateChangeListener.ViewModes.CommandCenter, true);
      setCurrentScene(m_PostFadeinCCScene, false);

   }

   /**
    * Copies back only the history saved when autoplay started. The scene, settings and UI elements
    * are left as they are.
    */
   private static void restoreAppState(boolean deferUpdate){
      // restore last History
       _currAppState.setHistory(_lastInteractiveAppState.getHistory());

      if(deferUpdate)
         return;
      updateStateChange();
   }

   /**
    * Reads the current state's mode, not the configured autoplay type.
    */
   public static boolean isOverheadAutoplay()
   {
       return _currAppState.isOverheadAutoplay();
   }

   /**
    * bForce lets CommandCenter re-enter itself. The scene's state data is reset to an empty
    * string.
    */
   public static void restartScene(){
      setPerspective(getCurrentScene(), getViewMode(), "", true);
   }

   /**
    * Shares the Settings_Ticker bit with the ticker speed and visibility setters.
    */
   public static void setTickerPosition(StateChangeListener.TickerPosition position, boolean delayUpdate)
   {
      _currAppState.getUserSettings().setTickerPosition(position);
      _changes |= StateChangeListener.ChangeTypes.Settings_Ticker.getValue();
      if (delayUpdate)
         return;
      updateStateChange();

   }

   public static void onPause(){

   }
   /**
    * A resumed app on FlightDataUnavailable re-enters that scene, so its UI elements and menu are
    * set up again.
    */
   public static void onResume(){
      if(_currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightDataUnavailable){
         // Same CommandCenter-to-Interactive substitution as when data is lost.
         StateChangeListener.ViewModes viewmode = (_fdRestoredViewModes == StateChangeListener.ViewModes.CommandCenter) ? StateChangeListener.ViewModes.Interactive : _fdRestoredViewModes;
         setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, viewmode);
      }
   }

   /**
    * True once Init has created the state. Most other methods need this before they are called.
    */
   public static boolean isReady()
   {
      return _currAppState != null;
   }
}
