/*
 * Builds and runs one slide-in menu panel, either the views/layers menu or the settings menu,
 * inside a shared parent view, along with the map key overlay and the resource paths that all
 * instances share. The constructor stores the parent and cabin-remote mode in statics, resolves
 * the resource paths and builds the control through initMenu. It then registers the instance with
 * POISelector and TabNavManager according to its type. open and close slide the control in and out
 * and report the menu's state to StateEngine. A forced close parks the control in the static
 * asOutMenu, and cleanupOutMenu detaches and releases it from there. getNextView and
 * getPreviousView cycle through enabled views, and the gray and set-state methods edit the enable
 * arrays held in ConstantsManager. Because the statics are shared, the most recent construction
 * with a non-null context sets sParent and sCabinRemoteType for both menu types.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

public class AirshowMenu {
    private static final String TAG = "AirshowMenu";

    //Viewlayers menu or the settings menu
    public enum MENU_TYPE {VIEWLAYERS, SETTINGS};

    //The order of the ENUM is associated with the cabinremote tab nav GUI.
    public enum MENU_TAB_NAV_STATE {NO_HIGHLIGHT(0), MENU_OPEN_HANDLE(1), MENU_CLOSE_HANDLE(2), MENU_VIEWS_BUTTON(3), MENU_VIEWS_LIST(4),
        MENU_LAYERS_BUTTON(5), MENU_LAYERS_LIST(6), MENU_SETTINGS_BUTTON(7), MENU_SETTINGS_TIME_12_HOUR(8),
        MENU_SETTINGS_TIME_24_HOUR(9), MENU_SETTINGS_UNIT_METRIC(10), MENU_SETTINGS_UNIT_IMPERIAL(11), MENU_SETTINGS_UNIT_NAUTICAL(12),
        MENU_SETTINGS_MENU_LEFT(13), MENU_SETTINGS_MENU_RIGHT(14), MENU_SETTINGS_TICKER_HIDE(15), MENU_SETTINGS_TICKER_SHOW(16),
        MENU_SETTINGS_TICKER_SPEED(17), MENU_SETTINGS_MAP_KEY(18);

        private int id;

        MENU_TAB_NAV_STATE(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    // State to keep track if map key is enabled.
    private static boolean bMapKeyBtnEnabled = true;
    //Keep track if this AirshowMenu object is the viewlayers or the settings menu.
    private MENU_TYPE menuType = null;
    // Current tab nav state.
    private static MENU_TAB_NAV_STATE mTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
    //  Menu that has been taken out and awaits cleanup.
    private static AirshowMenuControl asOutMenu = null;
    // Specific to the handling of Cabin Remote.
    private static AirshowEnum.CabinRemoteType sCabinRemoteType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;
    // Reference to the Parent view that holds the menuControl
    private static ViewGroup sParent;
    //  Current menu control.
    private AirshowMenuControl asMenu = null;

    // True if visible, otherwise false.
    private boolean mVisible = false;
    //  True if this Menu has been initialized.
    private boolean mInitialized = false;
    // The previous Tab Nav Key
    private MENU_TAB_NAV_STATE mPrevTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Created lazily by getParser and set back to null by resizeMenu, which forces a reload on the
     * next request.
     */
    private static CssParser sCssParser = null;
    // Map key file path.
    private static String sMapkeyFilePath;
    // The map key object.
    private static MapKey sMapKey;

    /**
     * Set by initPath on every construction. Until then it is null, and buildResourcePath returns
     * null.
     */
    private static String sResourcePath;
    /**
     * Holds the aircraft-specific image directory. buildACResourcePath returns null while this is
     * unset.
     */
    private static String sAircraftResoucePath;
    /**
     * Docking side given to the map key. When an existing key's side differs from this value,
     * mapKey re-docks the key.
     */
    private static boolean sDockedRight = true;

    /**
     * A null context returns at once, leaving asMenu null; open, bringToFront and refresh then do
     * nothing. The resource paths are resolved before the control is built.
     */
    public AirshowMenu(Context context, ViewGroup parent, boolean delayed, boolean bDockedRight, MENU_TYPE type, AirshowEnum.CabinRemoteType cabinRemoteType) {
        if (context == null) {
            return;
        }
        sParent = parent;
        sCabinRemoteType = cabinRemoteType;
        //Specifies if this AirshowMenu is a viewlayers en-route menu or a settings menu.
        menuType = type;
        initPath();
        initMenu(delayed);
        if (menuType == MENU_TYPE.VIEWLAYERS) {
            //Switch airshow menu
            POISelector.setAirshowMenu(this);
            TabNavManager.setAirshowMenu(this);
        } else if (menuType == MENU_TYPE.SETTINGS){
            POISelector.setSettingsMenu(this);
            TabNavManager.setSettingsMenu(this);
        }
    }

    /**
     * On the first call, a VIEWLAYERS menu whose string setup fails returns early, with asMenu
     * null and mInitialized still false, so a later call tries again. A settings menu continues
     * regardless. Once mInitialized is set, later calls from resizeMenu skip the string setup and
     * only build a fresh control.
     */
    private void initMenu(boolean delayed) {
        if (!mInitialized) {
            if (!ConstantsManager.setupMenuStrings() && menuType != MENU_TYPE.SETTINGS) {
                //if this is a viewlayers menu, abort initialisation
                //otherwise initialize a settings menu since it does not depend entirely on strings and static arrays
                return;
            } //else continue and initialize the settings menu
        }
        mInitialized = true;

        asMenu = createMenuControl();
        mVisible = false;
        // The menu starts hidden.
        asMenu.setVisibility(View.INVISIBLE);
        // Android's addView throws if the view already has a parent, so the control is only
        // attached when it is detached.
        if (asMenu.getParent() == null) {
            sParent.addView(asMenu);
        }

        // Handle the Cabin Remote button and its tab nav highlight
        if (menuType == MENU_TYPE.VIEWLAYERS) {

            // The cabin remote button and its highlight are added straight to sParent as siblings
            // of the menu rather than inside it. That is why cleanupOutMenu must remove them
            // separately. The highlight starts hidden.
            if (sCabinRemoteType != AirshowEnum.CabinRemoteType.CabinRemoteType_None) {

                // Adding the cabin remote button.
                if (((ASMenu) asMenu).getCabinRemoteButton() != null) {
                    ((ASMenu) asMenu).getCabinRemoteButton().setVisibility(View.VISIBLE);
                    sParent.addView(((ASMenu) asMenu).getCabinRemoteButton());
                }

                // Adding the cabin remote button's tab nav highlight.
                if (((ASMenu) asMenu).getCabinRemoteButtonTabNavHighlight() != null) {
                    ((ASMenu) asMenu).getCabinRemoteButtonTabNavHighlight().setVisibility(View.INVISIBLE);
                    sParent.addView(((ASMenu) asMenu).getCabinRemoteButtonTabNavHighlight());
                }
            }
        }
    }

    /**
     * Creates the menu/control based on what type of menu we need!
     * @return the settings menu or the viewlayers menu
     */
    private AirshowMenuControl createMenuControl(){
        // Any type other than SETTINGS, including null, produces the views/layers control.
        if(menuType == MENU_TYPE.SETTINGS){
            return new SettingsMenu(sParent, MainApp.getAppContext(), this);
        } else {
            return new ASMenu(sParent, MainApp.getAppContext(), this);
        }
    }

    /**
     * Initializes the path of the airshow menu.
     */
    private void initPath() {
        sResourcePath = NativeInterface.getResource("/asxic/images/airshow_menu/", true);
        // The aircraft directory includes the display resolution string and the aircraft type, so
        // each aircraft type reads its own image folder.
        sAircraftResoucePath = NativeInterface.getResource(
                "/asxic/" + MainApp.getResolutionString() + "/images/ac_images-" + SystemUtilities.GetACType() + "/",
                true);
    }

    public void setMapkeyPath(String Path) {
        sMapkeyFilePath = Path;
    }

    public static String getMapkeyFilePath() {
        return sMapkeyFilePath;
    }

    public static boolean isMapKeyBtnEnabled() {
        return bMapKeyBtnEnabled;
    }

    /**
     * Enabled/Disabled the mapkey button.
     */
    public void enableMapKeyButton(boolean enable) {
        bMapKeyBtnEnabled = enable;
    }

    /**
     * Unlike buildResourcePath, this checks the disk. For example, "wing.png" returns the base
     * directory plus "wing.png" only if that file exists; otherwise it returns null.
     */
    public static String buildACResourcePath(String path) {
        if (sAircraftResoucePath == null)
            return null;

        String fullPath = sAircraftResoucePath + path;
        if ((new File(fullPath)).exists()) {
            return fullPath;
        } else return null;
    }

    /**
     * Plain concatenation with no existence check.
     */
    public static String buildResourcePath(String path) {
        if (sResourcePath != null)
            return sResourcePath + path;
        return null;
    }

    /**
     * The POI panel is dismissed in every case. Slide-in, disabling the quick select menu and
     * resetting the menu timer happen only when the menu is hidden and a control exists. When the
     * menu is already visible, only the StateEngine activation is sent again.
     */
    public void open() {
        // If dialog is displayed, dismiss it first
        MainApp.dismissPOIPanel();

        if (!mVisible) {
            if (asMenu != null) {
                // Disable Quick Select Menu.
                MainApp.getQuickSelectMenu().setEnabled(false);
                MainApp.resetMenuTimer(this);

                // Slide in Menu Panel.
                asMenu.slideIn();
            }
        }
        // The menu is marked visible and reported active only when asMenu exists.
        if (asMenu != null) {
            mVisible = true;
            StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, true);
        }
    }

    protected void close(boolean forced, boolean animated) {
        // Captured before mVisible is cleared, because the forced branch below needs the earlier
        // value.
        boolean wasVisible = mVisible;

        if (mVisible) {
            asMenu.slideOut(animated);
            if (forced) {
                cleanupOutMenu();
            }
        }
        mVisible = false;

        StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false);
        // The map key overlay is taken down on every close, forced or not.
        sParent.removeView(sMapKey);
        if (forced) {
            // asOutMenu is shared by both menus: a control the other menu parked is removed first.
            cleanupOutMenu();
            asOutMenu = asMenu;
            // After this, open does nothing until initMenu builds a new control.
            asMenu = null;
            if (!wasVisible) {
                cleanupOutMenu();
            }
        }
    }

    /**
     * A hidden menu is not refreshed, and refreshing a visible one requires that its control still
     * exists.
     */
    public void refresh() {
        if (mVisible) {
            asMenu.refreshViews();
        }
    }

    public void close() {
        close(false, true);
    }

    public void resizeMenu() {
        // The menu is force-closed, which parks its control for cleanup. Clearing
        // the parser makes getParser reload styles for the new size before initMenu builds a new
        // control.
        close(true, true);
        sCssParser = null;
        // mInitialized is already true here, so initMenu skips the string setup and only rebuilds
        // and reattaches the control.
        initMenu(true);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public static AirshowEnum.CabinRemoteType getCabinRemoteType() {
        return sCabinRemoteType;
    }

    // Returns the next AM_VIEW state
    public ConstantsManager.AM_VIEWS getNextView(ConstantsManager.AM_VIEWS currentView) {
        ConstantsManager.AM_VIEWS returnValue = ConstantsManager.AM_VIEWS.none;

        if (ConstantsManager.AM_VIEWS.none == currentView) {
            return returnValue;
        }

        List<String> viewsList = MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CustomMenuCategory.CategoryType.Perspectives);

        if (null != viewsList && viewsList.size() > 0) {
            Boolean foundTarget = false;

            for (String item : viewsList) {
                if (foundTarget) {
                    ConstantsManager.AM_VIEWS newView = ConstantsManager.AM_VIEWS.fromKey(item);
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[newView.getValue()]) {
                        returnValue = newView;
                        break;
                    }
                }
                else {
                    if (0 == currentView.getKey().compareToIgnoreCase(item)) {
                        foundTarget = true;
                    }
                }
            }

            // Could not find a later enabled item so wrap around to the first enabled item.
            if (returnValue == ConstantsManager.AM_VIEWS.none) {
                for(String item : viewsList) {
                    ConstantsManager.AM_VIEWS newView = ConstantsManager.AM_VIEWS.fromKey(item);
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[newView.getValue()]) {
                        returnValue = newView;
                        break;
                    }
                }
            }
        }
        else {
            // With no custom order, the method returns the first constant in declaration order
            // whose value is greater than the current value and whose VIEWS_ENABLED entry is
            // Enabled.
            for (ConstantsManager.AM_VIEWS i : ConstantsManager.AM_VIEWS.values()) {
                if ((i.getValue()) > currentView.getValue()) {
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i.getValue()]) {
                        returnValue = i;
                        break;
                    }
                }
            }

            // Could not find a higher enabled value so find the lowest enabled value.
            if (returnValue == ConstantsManager.AM_VIEWS.none) {
                for (ConstantsManager.AM_VIEWS i : ConstantsManager.AM_VIEWS.values()) {
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i.getValue()]) {
                        returnValue = i;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

    // Returns the previous AM_VIEW state
    public ConstantsManager.AM_VIEWS getPreviousView(ConstantsManager.AM_VIEWS currentView) {
        ConstantsManager.AM_VIEWS returnValue = ConstantsManager.AM_VIEWS.none;
        if (ConstantsManager.AM_VIEWS.none == currentView) {
            return returnValue;
        }

        List<String> viewsList = MainInitializer.getCustomConfig().getCustomMenu().getOrderedItemList(CustomMenuCategory.CategoryType.Perspectives);

        if (null != viewsList && viewsList.size() > 0) {
            Boolean foundTarget = false;

            // Starting the iterator at size places it after the last element, so the first
            // previous() call returns the final item.
            ListIterator<String> iterator = viewsList.listIterator(viewsList.size());

            while (iterator.hasPrevious()) {
                String item = iterator.previous();
                if (foundTarget) {
                    ConstantsManager.AM_VIEWS newView = ConstantsManager.AM_VIEWS.fromKey(item);
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[newView.getValue()]) {
                        returnValue = newView;
                        break;
                    }
                }
                else {
                    if (0 == currentView.getKey().compareToIgnoreCase(item)) {
                        foundTarget = true;
                    }
                }
            }

            // Could not find an earlier enabled item so wrap around to the last enabled item.
            if (returnValue == ConstantsManager.AM_VIEWS.none) {
                iterator = viewsList.listIterator(viewsList.size());
                while (iterator.hasPrevious()) {
                    ConstantsManager.AM_VIEWS newView = ConstantsManager.AM_VIEWS.fromKey(iterator.previous());
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[newView.getValue()]) {
                        returnValue = newView;
                        break;
                    }
                }
            }
        }
        else {
            for (int i = (ConstantsManager.AM_VIEWS.values().length - 1); i >= 0; --i) {
                // The index is compared directly with the current view's value, so the fallback
                // assumes indexes and values line up.
                if (i < currentView.getValue()) {
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i]) {
                        returnValue = ConstantsManager.AM_VIEWS.fromInteger(i);
                        break;
                    }
                }
            }

            // Could not find a lower enabled value so find the highest enabled value.
            if (returnValue == ConstantsManager.AM_VIEWS.none) {
                for (int i = (ConstantsManager.AM_VIEWS.values().length - 1); i >= 0; --i) {
                    if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i]) {
                        returnValue = ConstantsManager.AM_VIEWS.fromInteger(i);
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

    public void bringToFront() {
        if (asMenu != null)
            asMenu.BringToFront();
    }

    public void grayAllViews(boolean gray) {
        grayAllCollection(ConstantsManager.VIEWS_ENABLED, gray);
    }

    public void grayAllLayers(boolean gray) {
        grayAllCollection(ConstantsManager.LAYERS_ENABLED, gray);
    }

    /**
     * Disabled entries are never touched. Every other entry becomes Grayed, or Enabled when
     * ungraying, so ungraying also re-enables entries that were grayed individually. The views
     * list is refreshed in both cases.
     */
    private void grayAllCollection(ConstantsManager.ItemState[] list, boolean gray) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] != ConstantsManager.ItemState.Disabled) {
                if (gray)
                    list[i] = ConstantsManager.ItemState.Grayed;
                else
                    list[i] = ConstantsManager.ItemState.Enabled;
            }
        }
        asMenu.refreshViewsList();
    }

    /**
     * Disabled is sticky. A Disabled entry changes only when the new state is also Disabled, while
     * any other entry takes the new state. For example, a Disabled view asked to become Enabled
     * stays Disabled. The views list is refreshed afterwards whether or not anything changed.
     */
    public void setViewItemState(ConstantsManager.AM_VIEWS view, ConstantsManager.ItemState state) {
        if (ConstantsManager.VIEWS_ENABLED[view.ordinal()] != ConstantsManager.ItemState.Disabled || state == ConstantsManager.ItemState.Disabled) {
            ConstantsManager.VIEWS_ENABLED[view.ordinal()] = state;
        }
        asMenu.refreshViewsList();
    }

    /**
     * Uses the same sticky-Disabled rule as views, but no list refresh follows.
     */
    public void setLayerItemState(ConstantsManager.AM_LAYERS layer, ConstantsManager.ItemState state) {
        if (ConstantsManager.LAYERS_ENABLED[layer.ordinal()] != ConstantsManager.ItemState.Disabled || state == ConstantsManager.ItemState.Disabled) {
            ConstantsManager.LAYERS_ENABLED[layer.ordinal()] = state;
        }
    }

    /**
     * The first call loads the multi-language "airshow_menu" parser. Later calls add the current
     * two-letter language when the parser reports it missing. If loading fails or returns null,
     * the error is logged and the field stays null, so the next call tries again.
     */
    public static CssParser getParser() {
        if (null != sCssParser) {
            String language = LanguageUtilities.getLanguageTwoLett();
            if (sCssParser.GetLangStatus(language) == CssParser.CSS_STATUS.CSS_MISSING_LANG) {
                Utilities.instantiateCssParserWithLang(MainApp.getAppContext(), language, sCssParser, "airshow_menu");
            }
        } else {
            try {
                sCssParser = Utilities.getMultiLanguageParser(MainApp.getAppContext(), "airshow_menu");
                if (sCssParser == null) {
                    Log.e(TAG, "Failed to load parser for airshow_menu");
                }
            } catch (Exception e) {
                Log.e(TAG, "getParser failed with exception: %s", e.getMessage());
                sCssParser = null;
            }
        }
        return sCssParser;
    }

    /**
     * Does nothing while the map key button is disabled. The key is created once, re-docked when
     * sDockedRight differs from its side, and then added and raised or removed.
     */
    public static void mapKey(boolean show) {
        if (isMapKeyBtnEnabled() == true) {
            if (sMapKey == null) {
                sMapKey = new MapKey(MainApp.getAppContext(), sDockedRight);
            }
            if (sDockedRight != sMapKey.getDockedRight()) {
                sMapKey.setDockingPosition(sDockedRight);
            }

            if (show) {
                sParent.addView(sMapKey);
                sMapKey.bringToFront();
            } else {
                sParent.removeView(sMapKey);
            }
        }
    }

    /**
     * With an empty slot this is a no-op, so repeated calls are harmless. The cabin remote
     * siblings are removed before the control itself, then cleanup runs and the slot is cleared.
     */
    public static void cleanupOutMenu() {
        if (asOutMenu != null) {

            if (sCabinRemoteType != AirshowEnum.CabinRemoteType.CabinRemoteType_None) {

                if (asOutMenu.getCabinRemoteButton() != null) {
                    sParent.removeView(asOutMenu.getCabinRemoteButton());
                }
                if (asOutMenu.getCabinRemoteButtonTabNavHighlight() != null) {
                    sParent.removeView(asOutMenu.getCabinRemoteButtonTabNavHighlight());
                }
            }
            sParent.removeView(asOutMenu);
            asOutMenu.cleanup();
            asOutMenu = null;
        }
    }

    public void BringMapKeyToFront() {
        if (sMapKey != null) {
            sMapKey.bringToFront();
        }
    }

    /**
     * Returns null after a forced close until initMenu builds a replacement control.
     */
    public AirshowMenuControl getAsMenu(){
        return asMenu;
    }

    /**
     * Shared by both menus, since the field is static.
     */
    public static MENU_TAB_NAV_STATE GetTabNavState() {
        return mTabNavState;
    }
}
