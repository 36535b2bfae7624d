/*
 * Abstract base for flight-info rows that chooses between two implementations. initCSSItems
 * inspects the CSS for the language, records the choice in a static flag and initializes the
 * chosen class. CreateFlightInfoRow then builds instances of that class, so initCSSItems has to
 * run first for the choice to take effect.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;

public abstract class FlightInfoRowBase extends RelativeLayout {


    // Constants and Member Variables //////////////////////////////////////////
    private static boolean bIs33 = false;
    //----------------------------------------------------------------------


    // Lifecycle Methods /////////////////////////////////////////////////////
    public static FlightInfoRowBase CreateFlightInfoRow(Context context) {
        return bIs33 ? new FlightInfoRow_33(context) : new FlightInfoRow(context);
    }

    protected FlightInfoRowBase(Context context) {
        super(context);
    }
    //----------------------------------------------------------------------


    // Abstract Methods /////////////////////////////////////////////////////
    protected abstract void updateLanguage(LanguageInfo languageInfo);
    protected abstract void setItems(String label, String value, String unit);
    protected abstract Rectangle getSize();
    public abstract void updateViews();


    //----------------------------------------------------------------------


    // Public Methods //////////////////////////////////////////////////////////
    public static boolean initCSSItems(CssParser cssParser, LanguageInfo languageInfo) {
        try {
            // When the language has no "ValueUnitContainer" box, the FlightInfoRow_33 layout is
            // used, in which each item has its own box. Any exception, including one from a null
            // cssParser, is logged and reported as false.
            bIs33 = cssParser.getBoxInfo(languageInfo.getTwoLetters(), "ValueUnitContainer") == null;
            return bIs33 ? FlightInfoRow_33.initCSS(cssParser, languageInfo) : FlightInfoRow.initCSS(cssParser, languageInfo);
        } catch (Exception e) {
            Log.e("FlightInfoRowBase", "initCSSItems, Exception: %s", e.toString());
            return false;
        }
    }

    //----------------------------------------------------------------------
}
