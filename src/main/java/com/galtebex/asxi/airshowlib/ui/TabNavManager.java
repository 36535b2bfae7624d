/*
 * Routes remote-control key functions either to native camera controls or to on-screen tab
 * navigation handlers, and steps between map views. Handlers are registered per TabNavType in a
 * static map, and their entry rectangles are sent to native code. When StateEngine reports a
 * TabNav change to onStateChanged, the matching UI handler becomes active and receives later keys
 * through tabNavInputEvent. Each input event stamps an interaction time that a background thread
 * checks once a second, hiding the highlight on the main looper when the configured timeout
 * passes. State changes reach this class only after init, and input is ignored until
 * setAirshowMenu has been called.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.HashMap;
import java.util.Map;

public class TabNavManager implements StateChangeListener {
      private static final String TAG = "TabNavManager" ;
      private static AirshowMenu m_AirshowMenu;

      private static final long       nextPreviousViewDelayMs = 2000;
      /**
       * Set when the class loads, so a next or previous request within two seconds of first use is
       * rejected.
       */
      private static long             lastNextPreviousViewTime = SystemClock.uptimeMillis();

      /**
       * One handler per TabNavType; addHandler replaces an existing entry and removeHandler also
       * clears that type's native entry area.
       */
      private static Map<TabNavType, TabNavHandler> m_handlers = new HashMap<TabNavType, TabNavHandler>();
      /**
       * The handler that receives non-camera keys; it is set and cleared only in onStateChanged.
       */
      private static TabNavHandler m_activeHandler = null;

      //Inactivity Timeout for TabNav
      private static long                 m_lastIntractionTime = 0;
     /**
      * A value of -1 means not yet read from the custom config; the timeout is in seconds (the
      * poll multiplies it by 1000), and a loaded value of zero or below never starts the timeout
      * thread.
      */
     private static long                 m_tabNavTimeout = -1;
     /**
      * Created at most once and never reset, so every later event reuses the same polling thread.
      */
     private static Thread              m_timeoutThread = null;

      //Last tabnav type activated
      private static boolean          m_ignoreNextRelease = false;
      /**
       * The type from the previous TabNav change; None here marks the next UI activation as a
       * first activation.
       */
      private static TabNavType      m_lastTabNavType = TabNavType.None;
      private static AirshowMenu     m_SettingsMenu = null;

     /*
      * Register this "Tab Nav Manager" to get notified about state changes.
      */
     public void init(){
          StateEngine.registerListener(this);
     }


     /**
      * Registering a type that already has a handler first removes the old one, which zeroes its
      * native rectangle, then stores the new one; a null handler or a handler with a null type is
      * ignored.
      */
     public static void addHandler(TabNavHandler handler){
          //Remove existing handler if necessary
          if(handler != null && getHandler(handler.getType()) != null) {
               removeHandler(handler);
          }

          if(handler != null && handler.getType() != null && getHandler(handler.getType()) == null) {
               m_handlers.put(handler.getType(), handler);

               // A handler without an entry rectangle is still stored, but native code is not
               // given an area for it.
               Rectangle entryRect = handler.getEntryRectangle();
               if(entryRect != null) {
                    NativeInterface.setUITabNavHandler(handler.getType().getValue(), entryRect.getX(),
                              entryRect.getY(), entryRect.getWidth(), entryRect.getHeight());
               }
          }
     }


     public static void removeHandler(TabNavHandler handler){
          if(handler != null && m_handlers.remove(handler.getType()) != null){
               // A zero-sized rectangle is sent only when a mapping was actually removed.
               NativeInterface.setUITabNavHandler(handler.getType().getValue(), 0, 0, 0, 0);
          }
     }


     public static TabNavHandler getHandler(TabNavType type){
          return m_handlers.get(type);
     }


     public static void setAirshowMenu(AirshowMenu menu){
          m_AirshowMenu = menu;
     }


     public static void setSettingsMenu(AirshowMenu menu) {        m_SettingsMenu = menu;     }


    /*
     * Hide the Tab Nav highlight from displaying on the screen
     */
    public static void hideTabNavHighlight() {
        // Replaces the TabNav state with a default TabNavState through StateEngine, which is also
        // how handler changes reach onStateChanged.
        StateEngine.setTabNavState(new TabNavState());
    }


    /*
     * Method to handle onBackPressed function , in case Tab Nav is active.
     */
    public static void onBackPressed() {
        // Back is ignored during auto play.
        if (!StateEngine.isAutoPlay())
            StateEngine.processBack();
    }

 /**
  * Moves to the menu's next view relative to the view derived from StateEngine. The request is
  * dropped while a view switch is in progress, within 2000 ms of the last accepted next or
  * previous request, or while the command center is not yet rendered.
  */
 public static void nextView()
 {
   if (MainApp.isSwitchingViews()) {
     Log.d(TAG, "nextView. Currently switching views, ignoring");
     return;
   }
   long currentTime = SystemClock.uptimeMillis();
   // Example: if the last accepted request was at 10000 ms, a request at 11500 gives 1500 < 2000
   // and is dropped, while one at 12000 passes. The timestamp is stored before the rendering
   // check, so a request rejected there still restarts the window.
   if (currentTime - lastNextPreviousViewTime < 2000L)
   {
     Log.d(TAG, "nextView. Clicking too fast, ignoring");
     return;
   }
   lastNextPreviousViewTime = currentTime;

   ConstantsManager.AM_VIEWS currentView = getAMViewType();
   if (currentView == ConstantsManager.AM_VIEWS.command_center && !MainApp.getMainApp().getGlLayout().isCCRendered())
   {
     Log.d(TAG, "nextView. GlLayout CC rendering not complete, ignoring");
     return;
   }
   ConstantsManager.AM_VIEWS nextView = m_AirshowMenu.getNextView(currentView);

   Log.d(TAG, "nextView nextView = " + nextView.getKey());

   // A result of none means there is no view to move to, so nothing is activated.
   if (ConstantsManager.AM_VIEWS.none != nextView)
   {
     ViewIconsItem.activateView(nextView);
   }
 }

  /**
   * Auto play takes precedence over command center, and interactive states map their scene through
   * fromScene; any other state yields none.
   */
  private static ConstantsManager.AM_VIEWS getAMViewType()
  {
    ConstantsManager.AM_VIEWS amView = ConstantsManager.AM_VIEWS.none;

    if (StateEngine.isAutoPlay())
    {
      amView = ConstantsManager.AM_VIEWS.auto_play;
    }
    else if (StateEngine.isCommandCenter())
    {
      amView = ConstantsManager.AM_VIEWS.command_center;
    }
    else if (StateEngine.isInteractive())
    {
      amView = ConstantsManager.AM_VIEWS.fromScene(StateEngine.getCurrentScene());
    }
    return amView;
  }

  /**
   * Mirrors nextView using getPreviousView and shares the same timestamp, so a previous request
   * just after a next request is also throttled.
   */
  public static void previousView()
  {
    if (MainApp.isSwitchingViews()) {
      Log.d(TAG, "previousView. Currently switching views, ignoring");
      return;
    }

    long currentTime = SystemClock.uptimeMillis();
    if (currentTime - lastNextPreviousViewTime < 2000L)
    {
      Log.d(TAG, "previousView. Clicking too fast, ignoring");
      return;
    }

    lastNextPreviousViewTime = currentTime;
    ConstantsManager.AM_VIEWS currentView = getAMViewType();

    if (currentView == ConstantsManager.AM_VIEWS.command_center && !MainApp.getMainApp().getGlLayout().isCCRendered())
    {
      Log.d(TAG, "previousView. GlLayout CC rendering not complete, ignoring");
      return;
    }
    ConstantsManager.AM_VIEWS previousView = m_AirshowMenu.getPreviousView(currentView);

    Log.d(TAG, "previousView previousView = " + previousView.getKey());

    if (ConstantsManager.AM_VIEWS.none != previousView)
    {
      ViewIconsItem.activateView(previousView);
    }
  }

     /*
      * Method to handle input events in TabNav mode.
      */
     public static boolean tabNavInputEvent(KeyMap.Function action, boolean isPressed){
          // Every path returns true; events that arrive before setAirshowMenu are dropped without
          // updating the inactivity timer.
          boolean success = true;

          if (m_AirshowMenu == null)
            return true;

          // Update inactivity time
          synchronized (TabNavManager.class) {
              // Written under the class lock because the timeout thread reads and clears it.
              m_lastIntractionTime = SystemClock.uptimeMillis();
          }
          StateEngine.onTouch(true);

          // Update desired timeout
          if (m_tabNavTimeout == -1) {
              // Read lazily on the first event after the menu is set; a config value of -1 is read
              // again on each event.
              m_tabNavTimeout = MainInitializer.getCustomConfig().getTabNavTimeout();
          }

          // Starting inactivity timeout thread if none is already running
          if (m_tabNavTimeout > 0 && m_timeoutThread == null) {
              // Started only on the first event that sees a positive timeout.
              m_timeoutThread = new Thread(new InteractionTimeoutHandler());
              m_timeoutThread.start();
          }

         MainApp.dismissAircraftPanel();

          // Handle desired action
          switch(action){
            // Camera keys go straight to native code on both press and release and bypass any
            // active handler.
            case ZoomIn:
            case ZoomOut:
            case RotateLeft:
            case RotateRight:
            case TiltUp:
            case TiltDown:
            case PanUp:
            case PanDown:
            case PanLeft:
            case PanRight:
            case ToggleRoam:
               NativeInterface.buttonPressed(action.getValue(), isPressed);
               break;

          case Back:
             // Back, NextView, PreviousView and Exit act only on release, so a held key triggers
             // once.
             if(!isPressed)
                onBackPressed();
             break;

            case NextView:
              if(!isPressed)
                nextView();
                break;

            case PreviousView:
              if(!isPressed)
                previousView();
                break;

            case Exit:
              if(!isPressed) MainApp.ExitApp();
              break;

            default:
              MainApp.resetMenuTimer(m_AirshowMenu);
              MainApp.resetMenuTimer(m_SettingsMenu);

              //Handle specific action on active TabNav type
              if(m_activeHandler != null && m_activeHandler.getType() == StateEngine.getCurrentTabNavType()){
                   //If this is the first time we've activated TabNav, we want to ignore the next button release to avoid
                   //releasing the state engine right after we've grabbed it.
                   if(!isPressed && m_ignoreNextRelease){
                        Log.d(TAG, "onStateChanged: First activation. Ignoring button release.");
                   } else {
                        // The handler gets the key only while its type matches StateEngine's
                        // current TabNav type. It returns the type that should be active next, and
                        // a different type is applied as a new TabNavState carrying the key and
                        // the handler's exit point.
                        TabNavType next = m_activeHandler.onButtonPressed(action, isPressed);
                        //Activate next on-screen type if necessary
                        if(next != m_activeHandler.getType()){
                             StateEngine.setTabNavState(new TabNavState(next, action, m_activeHandler.getExitPoint()));
                        }
                   }
              } else {
                   // If we have no active UI handler, default behavior should be used for button and not intercept
                   NativeInterface.buttonPressed(action.getValue(), isPressed);

              }

              // Reset the ignore first release flag
              if(!isPressed){
                   // Cleared on any release, including the one just ignored, so only one release
                   // is skipped per first activation.
                   m_ignoreNextRelease = false;
              }
              break;
          }
          return success;
     }


     @Override
     public void onStateChanged(ApplicationState newStateVal, int changeFlags) {
          TabNavType type = newStateVal.getTabNavState().getType();

          // Reacts only when the TabNav bit is among the change flags.
          if((changeFlags & ChangeTypes.TabNav.getValue()) == ChangeTypes.TabNav.getValue()){
                              Log.d(TAG, "onStateChanged: TabNav: " + type.toString());

                              //Pre-empt any active UI state with a non-UI state
                              if(m_activeHandler != null && m_activeHandler.getType() != type && (!type.isControl() || type == TabNavType.None)){
                                   // The active handler is deactivated when the new type differs
                                   // and is either not a control type or is None; a different
                                   // control type leaves it active.
                                   Log.d(TAG, "onStateChanged: Deactivating: " + m_activeHandler.getType().toString());
                                   m_activeHandler.activate(false, newStateVal.getTabNavState().getButtonPressed(), new Point());
                                   m_activeHandler = null;
                              }

                              // A new handler is looked up only when none remains active and the
                              // new type is a UI type.
                              if(m_activeHandler == null && type.isUI()){
                                   TabNavHandler newHandler = m_handlers.get(type);

                                   //Activate a new UI state if available
                                   if(newHandler != null){
                                        Log.d(TAG, "onStateChanged: Activating: " + newHandler.getType().toString() +
                                                  " lastType: " + m_lastTabNavType.toString() +
                                                  " Button: " + newStateVal.getTabNavState().getButtonPressed().toString());
                                        // On a first activation from None the handler gets
                                        // KeyMap.Function.None instead of the triggering key, so
                                        // it does not act on the press that opened it.
                                        KeyMap.Function action = m_lastTabNavType == TabNavType.None ?
                                                  KeyMap.Function.None : newStateVal.getTabNavState().getButtonPressed();

                                        m_activeHandler = newHandler;
                                        m_activeHandler.activate(true,
                                                  action,
                                                  newStateVal.getTabNavState().getExitPoint());

                                        if (m_lastTabNavType == TabNavType.None) {
                                             // Set a flag which says we should ignore the next button release
                                             // The observation here is that we want to grab the state engine on button press,
                                             // so afterwards we should ignore the corresponding button release.
                                             Log.d(TAG, "onStateChanged: First activation");
                                             m_ignoreNextRelease = true;
                                        }
                                   } else {
                                        Log.d(TAG, "onStateChanged: Error finding UI handler for type: " + type.toString());
                                   }
                              }

                              // Recorded even when no handler was found, so the next activation is
                              // no longer treated as a first one.
                              m_lastTabNavType = type;
               }
     }

     /**
      * The runnable helper class used to handle inactivity timeout
      */
     private static class InteractionTimeoutHandler implements Runnable{

          @Override
          public void run() {
               // The loop has no exit and checks once a second. Example: with a 30 s timeout and
               // the last input at 100000 ms, the hide is posted at the first check at or after
               // 130000 ms.
               while(true) {
                    synchronized (TabNavManager.class) {
                    if (m_lastIntractionTime > 0 && SystemClock.uptimeMillis() - m_lastIntractionTime >= m_tabNavTimeout * 1000){
                         // Zeroed first so the hide is posted once per idle period; the next input
                         // event arms it again.
                         m_lastIntractionTime = 0;

                         //Switch to UI thread and hide tabnav if currently active
                         try {
                              // Posts to the main looper so that hideTabNavHighlight runs there
                              // rather than on this polling thread.
                              Handler mainHandler =  new Handler(MainApp.getAppContext().getMainLooper());

                              mainHandler.post(new Runnable(){
                                   @Override
                                   public void run(){
                                        hideTabNavHighlight();
                                   }
                              });
                         } catch (Exception ignored){
                         }
                    }
                    }

                    try {
                         Thread.sleep(1000);
                    } catch (InterruptedException ignored) {}
               }
          }
     }
}
