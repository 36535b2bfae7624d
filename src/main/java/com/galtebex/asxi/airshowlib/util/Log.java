/*
 * Gates Android logging behind a process-wide level and writes a JSON summary of the app's display
 * state. readLogLevel picks the level from the first asxi.debug file it finds and passes its text
 * to setLogLevel, which maps keywords to an android.util.Log priority stored in LOG_LEVEL. Each d,
 * e, i, v and w wrapper formats its message with String.format under Locale.US and forwards it
 * only when LOG_LEVEL is at or below that call's priority. state reads scene, language and unit
 * settings from StateEngine and LanguageUtilities and writes them as one line under the
 * AirshowState tag.
 */
package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Log
{
    /**
     * Lowest android.util.Log priority the wrappers forward; Android priorities rise VERBOSE 2,
     * DEBUG 3, INFO 4, WARN 5, ERROR 6, so a lower value lets more messages through.
     */
    public static int LOG_LEVEL = android.util.Log.ERROR;
    /**
     * Trimmed text the level was last set from, returned by getLogLevelString; it keeps the
     * caller's spelling and case rather than a canonical name.
     */
    public static String LEVEL_STRING = "Error";

    private static final String TAG = "Airshow";

    /**
     * These _last fields record the values passed to the most recent state call that built its
     * JSON without error.
     */
    private static int _lastUnits;
    private static int _lastClockUnits;
    private static String _lastLangName;
    private static StateChangeListener.ViewModes _lastViewMode;
    private static StateChangeListener.Scenes _lastScene;


    /**
     * Matches keywords anywhere in the lower-cased text, testing fatal/error, then warning/notify,
     * then info, then debug_, so the first match wins: "Info,Error" gives ERROR. Text matching
     * none, such as "Debug" or "verbose", falls to DEBUG, and only text containing "debug_"
     * reaches VERBOSE. Blank input returns with both fields unchanged; a null level throws
     * NullPointerException.
     */
    public static void setLogLevel(String level)
    {
        if(level.trim().isEmpty()) { return; }

        LEVEL_STRING = level.trim();
        final String levelStr = level.toLowerCase(Locale.US);

        if((levelStr.contains("fatal") == true) || (levelStr.contains("error") == true))
        {
            LOG_LEVEL = android.util.Log.ERROR;
        }
        else if((levelStr.contains("warning") == true) || (levelStr.contains("notify") == true))
        {
            LOG_LEVEL = android.util.Log.WARN;
        }
        else if(levelStr.contains("info") == true)
        {
            LOG_LEVEL = android.util.Log.INFO;
        }
        else if(levelStr.contains("debug_") == true)
        {
            LOG_LEVEL = android.util.Log.VERBOSE;
        }
        else
        {
            LOG_LEVEL = android.util.Log.DEBUG;
        }
    }

    /**
     * Checks the app files folder, the app cache folder, /tmp, then /tmp/pluginshare, and uses the
     * first asxi.debug that exists; later locations are skipped even if that first file is
     * unreadable. No file, or an unreadable one, resets the level to ERROR.
     */
    public static void readLogLevel()
    {
        String levelStr = "";

        File logLevelFile = new File(SystemUtilities.getLocalFilesFolder() + "/asxi.debug");

        if(!logLevelFile.exists())
        {
            logLevelFile = new File(SystemUtilities.getLocalCacheFolder() + "/asxi.debug");
        }
        if(!logLevelFile.exists())
        {
            logLevelFile = new File("/tmp/asxi.debug");
        }
        if(!logLevelFile.exists())
        {
            logLevelFile = new File("/tmp/pluginshare/asxi.debug");
        }

        if(!logLevelFile.exists() || !logLevelFile.canRead())
        {
            LOG_LEVEL = android.util.Log.ERROR;
            LEVEL_STRING = "Error";
        }
        else
        {
            try
            {
                final FileInputStream inFile = new FileInputStream(logLevelFile);

                levelStr = StringUtilities.convertStreamToString(inFile);

                // An existing but empty file means Debug: setLogLevel("Debug") lower-cases to
                // "debug", which lacks "debug_", so LOG_LEVEL becomes DEBUG, not VERBOSE.
                if(levelStr.trim().isEmpty())
                {
                    LEVEL_STRING = "Debug";
                }
                else
                {
                    LEVEL_STRING = levelStr.trim();
                }

                setLogLevel(LEVEL_STRING);

                inFile.close();
            }
            catch(FileNotFoundException e)
            {
                // Reported through android.util.Log directly, so the message appears whatever
                // LOG_LEVEL is; a failed open or read resets both fields to the ERROR defaults.
                android.util.Log.e(TAG, "Log.readLogLevel Exception: " + e.getMessage());
                LOG_LEVEL = android.util.Log.ERROR;
                LEVEL_STRING = "Error";
            }
            catch(IOException e)
            {
                android.util.Log.e(TAG, "Log.readLogLevel Exception: " + e.getMessage());
                LOG_LEVEL = android.util.Log.ERROR;
                LEVEL_STRING = "Error";
            }
        }
    }

    public static int getLogLevel() { return LOG_LEVEL; }

    public static String getLogLevelString() { return LEVEL_STRING; }

    /**
     * Skips formatting when the level filters the message or the format is null, so a filtered
     * call costs only the comparison and the varargs array. The message always goes through
     * String.format, so a literal percent sign must be written %% even with no arguments, and a
     * missing or mismatched argument throws an IllegalFormatException. Locale.US keeps decimal
     * points and digits fixed whatever the device language.
     */
    public static void d(final String tag, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.DEBUG && string != null)
        {
            android.util.Log.d(tag, String.format(Locale.US, string, formatArgs));
        }
    }

    /**
     * Same gate and formatting as the plain overload, with the throwable's stack trace appended by
     * android.util.Log.
     */
    public static void d(final String tag, final Throwable throwable, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.DEBUG && string != null)
        {
            android.util.Log.d(tag, String.format(Locale.US, string, formatArgs), throwable);
        }
    }

    /**
     * With the levels setLogLevel and readLogLevel assign, LOG_LEVEL never exceeds ERROR, so error
     * messages pass unless LOG_LEVEL is assigned a higher value directly.
     */
    public static void e(final String tag, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.ERROR && string != null)
        {
            android.util.Log.e(tag, String.format(Locale.US, string, formatArgs));
        }
    }

    public static void e(final String tag, final Throwable throwable, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.ERROR && string != null)
        {
            android.util.Log.e(tag, String.format(Locale.US, string, formatArgs), throwable);
        }
    }

    /**
     * Passes at INFO, DEBUG and VERBOSE levels.
     */
    public static void i(final String tag, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.INFO && string != null)
        {
            android.util.Log.i(tag, String.format(Locale.US, string, formatArgs));
        }
    }

    public static void i(final String tag, final Throwable throwable, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.INFO && string != null)
        {
            android.util.Log.i(tag, String.format(Locale.US, string, formatArgs), throwable);
        }
    }

    /**
     * Passes only when LOG_LEVEL is VERBOSE, which setLogLevel sets only for text containing
     * "debug_".
     */
    public static void v(final String tag, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.VERBOSE && string != null)
        {
            android.util.Log.v(tag, String.format(Locale.US, string, formatArgs));
        }
    }

    public static void v(final String tag, final Throwable throwable, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.VERBOSE && string != null)
        {
            android.util.Log.v(tag, String.format(Locale.US, string, formatArgs), throwable);
        }
    }

    /**
     * Passes at every level except ERROR.
     */
    public static void w(final String tag, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.WARN && string != null)
        {
            android.util.Log.w(tag, String.format(Locale.US, string, formatArgs));
        }
    }

    public static void w(final String tag, final Throwable throwable, final String string, Object... formatArgs)
    {
        if(LOG_LEVEL <= android.util.Log.WARN && string != null)
        {
            android.util.Log.w(tag, String.format(Locale.US, string, formatArgs), throwable);
        }
    }


    /**
     * Log the current app state.
     */
    public static void state()
    {
        // Gathers the current values and delegates, so both overloads produce the same line.
        Log.state(StateEngine.getCurrentScene(), LanguageUtilities.getCurrentLanguageInfo(), StateEngine.getUnitsSetting(), StateEngine.getClockUnitsSetting());
    }

    /**
     * Log the passed in app state.
     *
     * @param scene the current scene value
     * @param langInfo the current language info
     * @param units the current units value
     * @param clockUnits the current clock units value
     */
    public static void state(StateChangeListener.Scenes scene, LanguageInfo langInfo, int units, int clockUnits)
    {
        // A null scene is logged as Unknown; langInfo must be non-null because its name and units
        // are read without a check.
        if(scene == null) { scene = StateChangeListener.Scenes.Unknown; }

        final boolean isInteractive = StateEngine.isInteractive();
        String langUnits = "";
        String langClockUnits = "";
        String claName = langInfo.getName();
        String language = Integer.toString(langInfo.getUnits());
        String unitsStr = "";
        String clockUnitsStr = "";

        // Language unit codes 0 to 3 map to names and any other value to INVALID.
        switch(langInfo.getUnits())
        {
            case 0:
                langUnits = "eEnglish";
                break;

            case 1:
                langUnits = "eMetric";
                break;

            case 2:
                langUnits = "eNautical";
                break;

            case 3:
                langUnits = "eVari";
                break;

            default:
                langUnits = "INVALID";
        }

        switch(langInfo.getClockUnits())
        {
            case 0:
                langClockUnits = "eHour24";
                break;

            case 1:
                langClockUnits = "eHour12";
                break;

            case 2:
                langClockUnits = "eVari";
                break;

            default:
                langClockUnits = "INVALID";
        }

        // The units setting has its own table, where 2 is eVari and 3 is eNautical; values outside
        // 0 to 3 leave an empty string rather than INVALID.
        switch(units)
        {
            case 0:
                unitsStr = "eEnglish";
                break;

            case 1:
                unitsStr = "eMetric";
                break;

            case 2:
                unitsStr = "eVari";
                break;

            case 3:
                unitsStr = "eNautical";
                break;
        }

        // Values outside 0 to 2 leave the clock units string empty.
        switch(clockUnits)
        {
            case 0:
                clockUnitsStr = "eHour24";
                break;

            case 1:
                clockUnitsStr = "eHour12";
                break;

            case 2:
                clockUnitsStr = "eVari";
                break;
        }

        JSONObject stateObj = new JSONObject();

        try
        {
            // Autoplay is checked before command center, and each replaces the scene's media and
            // mode ids with fixed values.
            if(StateEngine.isAutoPlay()) {
                stateObj.put("mediaId", "autoplay");
                stateObj.put("modeId", "1064");
            }
            else if(StateEngine.isCommandCenter()) {
                stateObj.put("mediaId", "command center");
                stateObj.put("modeId", "1098");
            }
            else {
                stateObj.put("mediaId", scene.toVenueMediaIdString());
                stateObj.put("modeId", scene.toVenueModeId());
            }
            stateObj.put("liLang", claName);
            stateObj.put("liUnits", langUnits);
            stateObj.put("liClock", langClockUnits);
            stateObj.put("units", unitsStr);
            stateObj.put("clockUnits", clockUnitsStr);
            stateObj.put("viewMode", StateEngine.getViewMode());
        }
        catch(JSONException e)
        {
            // On a JSON failure no state line is written and the _last fields keep their earlier
            // values.
            Log.e(TAG, "Error creating state JSON string: %s", e.getMessage());
            return;
        }

        // Written through e so the state line passes the gate at every level setLogLevel can
        // assign; the _last fields change only after it is emitted.
        Log.e("AirshowState", stateObj.toString());
        _lastViewMode = StateEngine.getViewMode();
        _lastScene = scene;
        _lastUnits = units;
        _lastClockUnits = clockUnits;
    }
}
