/*
 * Holds the UI's current state: the scene history, view mode, user settings, autoplay and tab
 * navigation state, flight data status, scene state and a data string. One constructor takes the
 * typed objects directly. The other takes raw ints and strings and builds those objects through
 * fromInteger calls and the nested constructors. Scene navigation keeps the current scene at index
 * 0 of the history array, so setCurrentScene pushes onto or overwrites the top and
 * removeTopHistoryItem pops it. Layers, UI elements and gauges share one bitmask test, and the
 * layer and gauge masks and the city lists are stored in UserSettings rather than here.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.CCGaugeSelections;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.FlightDataStatus;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.SceneState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;

import java.util.List;

public class ApplicationState
{



// private fields


// current static layers/ui elements
    private int _activeUIElements;
    /**
     * Scene history, newest first: index 0 is the current scene and index 1 the previous one.
     */
    private Scenes[] _history;
    /**
     * Length of the history, taken from the array given at construction; setCurrentScene and
     * removeTopHistoryItem rebuild arrays of this size.
     */
    private int _historyDepth;
    private ViewModes _viewMode;
    private UserSettings _settings;

// current autoplay state
    private AutoplayState _apState;

// current flight data status
    private FlightDataStatus _fdStatus;

// current scene state
    private SceneState _sceneState;

// data associated with current scene
    private String _data;

    private TabNavState _tabNavState;

// initialization
    public ApplicationState( int uielements, Scenes[] history, ViewModes viewMode, UserSettings settings, AutoplayState apState, FlightDataStatus fdStatus, SceneState sceneState, String data, TabNavState tabNavState )
    {

        _activeUIElements = uielements;
        // The caller's array is kept, not copied, so an in-place replacement by setCurrentScene is
        // visible through it.
        _history = history;
        _historyDepth = _history.length;
        _viewMode = viewMode;
        _settings = settings;
        _apState = apState;
        _fdStatus = fdStatus;
        _sceneState = sceneState;
        _data = data;
        _tabNavState = tabNavState;
    }

    /**
     * Builds the typed state from raw values: ints become enum constants through fromInteger, and
     * grouped parameters go into new UserSettings, AutoplayState and TabNavState objects.
     */
    public ApplicationState( int layers, int uiElements, int[] history, int viewMode, int onDuration, int dataSource, int interactByDefault, int keepAnswers, int hideTabNav, String timezones, boolean useGPS, int flightID, int liveDataAvail, int ccGauges, int apScene, boolean apRunning, int apRepeat, int[] apImageList, int apImageIndex, int apTickerDuration, String apData, int apDataSceneCount, boolean apLoadOnStart, int fdStatus, int sceneState, String data, String[] worldClockCities, int homeAirport, int dataPullTime, String[] categories, int columns, int tabNavTab, int tabNavSubTab, int tabNavFocus, int tabNavPage )

    {
        _activeUIElements = uiElements;

        // A fresh array sized to the input history; each int is mapped to its scene in the same
        // position.
        _historyDepth = history.length;
        _history = new Scenes[_historyDepth];

        for( int i = 0; i < _historyDepth; i++ )
            _history[i] = Scenes.fromInteger( history[i] );

        _viewMode = ViewModes.fromInteger( viewMode );
        // The layers mask is not kept in a field here; it is passed on to UserSettings, which
        // getActiveLayers reads.
        _settings = new UserSettings( onDuration, dataSource, interactByDefault, keepAnswers, hideTabNav, layers, timezones, useGPS, flightID, liveDataAvail, ccGauges, worldClockCities, homeAirport, dataPullTime, categories, columns );
        _apState = new AutoplayState( apScene, apRunning, apRepeat, apImageList, apImageIndex, apTickerDuration, apData, apDataSceneCount, apLoadOnStart );
        _fdStatus = FlightDataStatus.fromInteger( fdStatus );
        _sceneState = SceneState.fromInteger( sceneState );
        _tabNavState = new TabNavState( tabNavTab, tabNavSubTab, tabNavFocus, tabNavPage );
        _data = data;
    }



    //--------------------------------------------------------------------------------
    // get active layers
    public int getActiveLayers()
    {
        // Active layers live in the settings, so replacing them with setUserSettings also changes
        // this result.
        return _settings.getActiveLayers();
    }

    // set active layers
    public void setActiveLayers( int layers )
    {
        _settings.setActiveLayers( layers );
    }

    // get whether layer is active or not
    public boolean isLayerActive( Layers layer )
    {
        int activeLayers = getActiveLayers();
        // A layer counts as active only when all bits of its value are set, e.g. active mask 6
        // (binary 110) with layer value 4 gives 6 & 4 = 4, so true, while value 1 gives 0, so
        // false; a value of 0 always counts as active.
        return ( activeLayers & layer.getValue() ) == layer.getValue();
    }






    //--------------------------------------------------------------------------------
    // get active ui elements
    public int getActiveUIElements()
    {
        return _activeUIElements;
    }

    // set active ui elements
    public void setActiveUIElements( int uielements )
    {
        _activeUIElements = uielements;
    }

    // get whether a particular element is active or not
    public boolean isUIElementActive( UIElements element )
    {
        int activeUIElements = getActiveUIElements();
        // Same all-bits test as isLayerActive, applied to the UI element mask held in this object.
        return ( activeUIElements & element.getValue() ) == element.getValue();
    }











    //--------------------------------------------------------------------------------
    public Scenes getCurrentScene()
    {
        // An empty history has no current scene, so None is returned instead of indexing.
        if( _history.length > 0 )
            return _history[0];

        return Scenes.None;
    }

    /**
     * Makes scene the current one at index 0 of the history, either overwriting the top entry or
     * shifting the rest down one place.
     */
    public void setCurrentScene( Scenes scene )
    {
// ignore if we are already on this scene
        if( _history.length > 0 && _history[0] == scene )
        {
            // In either autoplay mode a repeat of the current scene falls through, so the same
            // scene is written again or pushed a second time; in other modes a repeat changes
            // nothing.
            if( _viewMode == ViewModes.Inseat_Autoplay || _viewMode == ViewModes.Overhead_Autoplay )
            {
                // autoplay may re-enter the current scene
            }
            else
            {
                return;
            }
        }

// replace transient scenes in place, otherwise rotate scene history down
        if( _history[0] == Scenes.FlightDataUnavailable
                || _history[0] == Scenes.Diagnostics
                || _history[0] == Scenes.FlightData
                || _history[0] == Scenes.DiscoveryInfo
                || _history[0] == Scenes.Waypoints
                || _history[0] == Scenes.FlightDemo )
        {
            // These transient scenes are overwritten rather than kept, so going back skips them,
            // e.g. [FlightData, A, B] becomes [scene, A, B].
            _history[0] = scene;
        }
        else
        {
            Scenes[] oldHistory = _history;

            // Rotation builds a new array, so arrays returned earlier by getHistory keep the old
            // order; the oldest entry drops off, e.g. depth 3 [A, B, C] becomes [scene, A, B].
            _history = new Scenes[_historyDepth];
            _history[0] = scene;

            for( int i = 1; i < _historyDepth; i++ )
                _history[i] = oldHistory[i - 1];
        }
    }


    /**
     * Pops the current scene: every entry moves up one slot and None fills the last, e.g. [A, B,
     * C] becomes [B, C, None], making B current.
     */
    public void removeTopHistoryItem()
    {

        Scenes[] oldHistory = _history;

        _history = new Scenes[_historyDepth];
        _history[_historyDepth - 1] = Scenes.None;
        for( int index = 0; index < ( _historyDepth - 1 ); index++ )
        {
            _history[index] = oldHistory[index + 1];
        }
    }


    public Scenes[] getHistory()
    {
        // Returns the live array, not a copy; the transient replacement in setCurrentScene writes
        // into it directly.
        return _history;
    }

    public void setHistory( Scenes[] history )
    {
        // _historyDepth is not changed here; setCurrentScene and removeTopHistoryItem keep
        // building arrays of the depth set at construction.
        this._history = history;
    }

    public int[] getHistoryInts()
    {
        // Converts each scene to its int value in the same order, the form the int-array
        // constructor takes back.
        int[] historyInts = new int[_history.length];
        for( int i = 0; i < _history.length; i++ )
        {
            historyInts[i] = _history[i].getValue();
        }
        return historyInts;
    }


// get scenes active before current one
    public Scenes getPreviousScene()
    {
        // Index 1 holds the scene shown before the current one; with fewer than two entries there
        // is none.
        if( _history.length > 1 )
            return _history[1];
        return Scenes.None;
    }


    public ViewModes getViewMode()
    {
        return _viewMode;
    }

    public void setViewMode( ViewModes viewMode )
    {
        this._viewMode = viewMode;
    }






    public UserSettings getUserSettings()
    {
        return _settings;
    }

    public void setUserSettings( UserSettings settings )
    {
        _settings = settings;
    }





    public AutoplayState getAutoplayState()
    {
        return _apState;
    }

    public void setAutoplayState( AutoplayState apState )
    {
        _apState = apState;
    }





    public FlightDataStatus getFlightDataStatus()
    {
        return _fdStatus;
    }

    public int getFlightDataStatusInt()
    {
        return _fdStatus.getValue();
    }

    public void setFlightDataStatus( FlightDataStatus fdStatus )
    {
        _fdStatus = fdStatus;
    }


    public SceneState getSceneState()
    {
        return _sceneState;
    }


    public boolean isAutoPlay()
    {
        // True for both autoplay modes; isOverheadAutoplay checks only the overhead one.
        return _viewMode == ViewModes.Inseat_Autoplay || _viewMode == ViewModes.Overhead_Autoplay;
    }

    public boolean isCommandCenter()
    {
        return _viewMode == ViewModes.CommandCenter;
    }

    public boolean isInteractive()
    {
        return _viewMode == ViewModes.Interactive;
    }

    public boolean isDiagnostic()
    {
        return _viewMode == ViewModes.Diagnostic;
    }




    public String getStateData()
    {
        // Null is replaced with an empty string on read as well as in setStateData, so callers
        // never receive null.
        if( null == _data )
        {
            _data = "";
        }
        return _data;
    }

    public void setStateData( String data )
    {
        if( null != data )
        {
            _data = data;
        }
        else
        {
            _data = "";
        }
    }


    public TabNavState getTabNavState()
    {
        return _tabNavState;
    }


    public void setTabNavState( TabNavState tabNavState )
    {
        _tabNavState = tabNavState;
    }


    public List<POIData> getTimezoneCities()
    {
        // City lists are stored in UserSettings; these methods forward to whatever settings object
        // is current.
        return getUserSettings().getTimezoneCities();
    }


    public void setTimezoneCities( List<POIData> timezones )
    {
        getUserSettings().setTimezoneCities( timezones );
    }


    public void setTimeZoneCity( int index, int geoID, float lat, float lon )
    {
        getUserSettings().setTimeZoneCity( index, geoID, lat, lon );
    }



    public String[] getTimeZoneCityStrings()
    {
        return getUserSettings().getTimeZoneCityStrings();
    }


    public void setTimeZoneCitiesFromStrings( String[] cityIds )
    {
        getUserSettings().setTimeZoneCitiesFromStrings( cityIds );
    }
    public List<Integer> getWorldClockCities()
    {
        return getUserSettings().getWorldClockCities();
    }


    public void setWorldClockCities( List<Integer> worldClockCities )
    {
        getUserSettings().setWorldClockCities( worldClockCities );
    }

    public int[] getWorldClockCityArray()
    {
        return getUserSettings().getWorldClockCityArray();
    }


    public void setWorldClockCitiesFromStrings( String[] cityIds )
    {
        getUserSettings().setWorldClockCitiesFromStrings( cityIds );
    }



    public int getSelectedCCGauges()
    {
        return getUserSettings().getCCGaugeSelections();
    }

    public void setSelectedCCGauges( int selectedCCGauges )
    {
        getUserSettings().setCCGaugeSelections( selectedCCGauges );
    }



    public boolean isCCGaugeSelected( CCGaugeSelections gauge )
    {
        int selectedCCGauges = getSelectedCCGauges();
        // Same all-bits mask test as isLayerActive, against the gauge selections kept in
        // UserSettings.
        return ( selectedCCGauges & gauge.getValue() ) == gauge.getValue();
    }



    public boolean isOverheadAutoplay()
    {
        return _viewMode == ViewModes.Overhead_Autoplay;
    }

}
