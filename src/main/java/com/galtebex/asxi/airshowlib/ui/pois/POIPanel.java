/*
 * Base for the point-of-interest info panel shown for a georef record or for the aircraft. The
 * static createPanel picks a subclass from the id and the Fodor record flags. It keeps the panel
 * only when bPanelValid is still set and initView succeeds; for non-aircraft ids it otherwise
 * retries once with POIPanelDisconnected, and if that also fails it returns null. The constructor
 * stores the ids and language, reads the latitude and longitude from the native layer, and loads
 * the CSS parser, ending with the subclass getCSS; any failure clears bPanelValid. Once shown,
 * flight data notifications show or hide the distance row and refresh its value, and dismiss
 * detaches the panel from flight data, the state engine and tab navigation.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

/******************************************************************************
  <b>Abstract Class:</b>&nbsp;&nbsp;&nbsp;POIPanel
  <p>
  Implements the abstract class to handle generic aspects of a Point Of
  Interest panel Information box.
  </p>

******************************************************************************/
abstract public class POIPanel extends RelativeLayout implements FlightDataListener, TabNavHandler
{
    /**
     * Id that stands for the aircraft rather than a georef record; createPanel and validatePanel
     * branch on it, and such a panel never falls back to POIPanelDisconnected.
     */
    public static final int GEOREF_AIRCRAFT = -50;

    protected int nGeoRefId = -10;
    /**
     * When nonzero, distance lookups use this id instead of nGeoRefId; population and elevation
     * always query nGeoRefId.
     */
    protected int nDepartDestId = 0;
    protected String TAG;
    // indexes of the fields in a georef info string
    public static final int IDX_LABEL = 0;
    public static final int IDX_VALUE = 1;
    public static final int IDX_UNIT  = 2;
    /**
     * The ordinals 0, 1 and 2 line up with the IDX constants; the semicolon-split info strings are
     * indexed through ftValue.ordinal().
     */
    public enum _FieldType
    {
        ftLabel, ftValue, ftUnit
    }
    /**
     * Static, so every panel shares it; each createPanel call overwrites it before building the
     * panel.
     */
    protected static boolean bDefaultUnits = true;
    /**
     * Shared by all panels: getParser() replaces it on every construction, while
     * getParser(Context) only fills it when it is still null.
     */
    protected static CssParser cssParser;
    protected float fLatitude = 0;
    protected float fLongitude = 0;
    /**
     * Cleared by getLatLon, getParser, createInfoRow or a constructor exception; createPanel
     * rejects any panel whose flag is false.
     */
    protected boolean bPanelValid = true;					// until proven otherwise...
    protected boolean bIsFodors;
    protected boolean bIsRightToLeft = false;
    protected boolean bAnimationsEnabled = true;
    protected String sLang = null;
    protected Rectangle rectPanel = null;
    /**
     * Last integer distance shown; a notification only calls setValue when the parsed value
     * differs from this.
     */
    private int nDistance = 0;
    protected boolean bSnapshotsOnly = false;

    protected Point initialPOICenter;

    // Fonts for the label, value and unit of an info row
    protected class fontInfo
    {
        public FontRecordInfo fontUnit = null;
        public FontRecordInfo fontValue = null;
        public FontRecordInfo fontLabel = null;

        public fontInfo() {}
    }


 	protected enum _InfoType { itPOP, itELEV, itDIST }

    // virtual items
    protected abstract boolean getCSS();
    /**
     * A false return makes createPanel fall back to a disconnected panel, or return null for the
     * aircraft.
     */
    protected abstract boolean initView(int xCoord, int yCoord, boolean bDefaultUnits);
    public void postInitView(){};
    public void startStreetMapsServerMonitor() {}
    public void stopStreetMapsServerMonitor() {}

    protected TextView tvPOIName;
    protected POIInfoRowView pivDistance;
    protected POIInfoRowView pivPopulation;
    protected POIInfoRowView pivElevation;

    public POIPanel(Context context, String tag, final int geoRefID, final int departDestID,  int xCoord, int yCoord, boolean bSnapshotsOnly)
    {

        super(context);
        try {
            TAG = tag;
            nGeoRefId = geoRefID;
            nDepartDestId = departDestID;
            sLang = LanguageUtilities.getLanguageTwoLett();
            bIsRightToLeft = LanguageUtilities.isRightToLeft();
            this.bSnapshotsOnly = bSnapshotsOnly;
            initialPOICenter = new Point(xCoord, yCoord);

            // getLatLon sets bPanelValid itself; returning here skips loading the parser, so the
            // panel stays invalid.
            if (!getLatLon()) {
                return;
            }        // sets fLatitude and Longitude, bPanelValid

            // This runs inside the base constructor, so the subclass getCSS executes before the
            // subclass's own field initializers and constructor body.
            if (!getParser()) {
                return;
            }
        } catch (Exception e) {
            // Exceptions are not propagated; createPanel sees the cleared flag and rejects or
            // replaces the panel.
            Log.e(TAG, "ctor, Exception: %s", e.toString());
            bPanelValid = false;
        }
    }

    public static CssParser getParser(Context context)
    {
        if (cssParser != null) {
            return cssParser;
        }

        // if the parser has not yet been initialized; we will do it here.
        cssParser = Utilities.getMultiLanguageParser(context,  "world_clocks");
        return cssParser;
    }
    public static boolean validatePanel(int nGeoRefId)
    {
        if (GEOREF_AIRCRAFT == nGeoRefId)
        {
            // A fresh FlightData is updated and judged by the aircraft panel's own rule; records
            // other than the aircraft are not checked here.
            FlightData fd = new FlightData();
            fd.update();
            return POIPanelAircraft.validateFd(fd);
        }

        // no further test is made for other geo records
        return true;
    }

    public static POIPanel createPanel(Context context, int xCoord, int yCoord, int nGeoRefID, int nDepartDestID, boolean bDefaultUnits)
    {
        POIPanel poiPanel = null;

        POIPanel.bDefaultUnits = bDefaultUnits;
        boolean bOK; // set false until we set true before our final return...

        if (GEOREF_AIRCRAFT == nGeoRefID) {
            poiPanel = new POIPanelAircraft(context, xCoord, yCoord);
        } else {
            final FodorRecord fodorRec = new FodorRecord(nGeoRefID);
            // A full Fodor's panel needs a Fodor record with images, an overview, and getWgEnable
            // on; without those, a Fodor record with images gets the snapshots-only variant (last
            // argument true) when snapshots are enabled, and anything else gets the disconnected
            // panel.
            if (fodorRec.IsFodor() && fodorRec.HasImages() && FodorRecord.getWgEnable() && fodorRec.HasOverview()) {
                poiPanel = new POIPanelFodors(context, nGeoRefID, nDepartDestID, xCoord, yCoord, false);
                ((POIPanelFodors)poiPanel).setFodorRecord(fodorRec);
            } else if (fodorRec.IsFodor() && fodorRec.HasImages() && FodorRecord.getSnapshotsEnable()) {
                poiPanel = new POIPanelFodors(context, nGeoRefID, nDepartDestID, xCoord, yCoord, true);
                ((POIPanelFodors)poiPanel).setFodorRecord(fodorRec);
            } else {
                poiPanel = new POIPanelDisconnected(context, nGeoRefID, nDepartDestID, xCoord, yCoord);
            }
        }

        // either the default disconnected type, or a type that we were able to put together for the location.
        bOK = poiPanel.bPanelValid && poiPanel.initView(xCoord, yCoord, bDefaultUnits);
        // For example, a Fodor's panel whose CSS fails to load is rebuilt as a disconnected panel;
        // if that panel also fails, the caller receives null.
        if (!bOK && (GEOREF_AIRCRAFT != nGeoRefID)) {
            poiPanel = new POIPanelDisconnected(context, nGeoRefID, nDepartDestID, xCoord, yCoord);
            bOK = poiPanel.bPanelValid && poiPanel.initView(xCoord, yCoord, bDefaultUnits);
        }

        if (!bOK) {
            return null;
        }

        return poiPanel;
    }

    /** dismiss
     * Dismisses the POI, launching a dismiss animation if necessary.  
    **/
	public void dismiss()
	{
        FlightDataNotifier.unregister(this);
	    // Unregister from state change notifications
	    StateEngine.activateUIElement(StateChangeListener.UIElements.POIPanel, false);
	    TabNavManager.removeHandler(this);					// no longer will use/need tab nav events
	}

    /** isFodors
     * Returns true when the panel is a Fodor's panel, false when it is any other
     * kind of panel.
    **/
    public boolean isFodors()
    { return (bIsFodors); }

    protected boolean getLatLon()
    {
        float latLon[];
        try {
            // The native call returns {latitude, longitude}; any exception, including one from a
            // null or short array, marks the panel invalid.
            latLon = NativeInterface.georefGetLatLon(nGeoRefId);
            fLatitude = latLon[0];
            fLongitude = latLon[1];
        } catch (Exception e) {
            Log.e(TAG, "getLatLon Exception: %s", e.toString());
            bPanelValid = false;
            return false;
        }
        bPanelValid = true;
        return true;

    }

    protected POIInfoRowView createInfoRow(final _InfoType type, final Rectangle rectBounds, final int nImageResource, final FontRecordInfo[] fontRecord)
    {
        POIInfoRowView poiInfoRow = null;
        final String[] caInfo = getInfoItems(type);

        if (null != caInfo)
            poiInfoRow = new POIInfoRowView(getContext(), rectBounds, nImageResource, caInfo, fontRecord);

        // This overwrites the flag on every call, so a later successful row sets it back to true.
        bPanelValid = (null != poiInfoRow);
        return poiInfoRow;
    }


    @Override
    public void onFlightDataNotify(FDNotifyTypes notification, FlightData fd)
    {
		try 
		{
			// Serializes notifications on this panel so the nDistance check and update are not
			// interleaved.
			synchronized (this)
			{
				if (MainApp.getPaused())
					return;
				
				if (null == fd)
					return;

				// pivDistance must already be set by initView; a null row throws and is logged by
				// the catch below.
				if (!fd.isValid())
				{
					// Flight data no longer valid - hide the distance panel
					pivDistance.setVisibility(View.GONE);
					return;
				}
				else
				{
					pivDistance.setVisibility(View.VISIBLE);
					// The result is split as label;value;unit; for example, a value of "1234"
					// parses to 1234 and, if nDistance held another number, is stored and shown
					// through formatNumber. An empty value leaves the display unchanged, and a
					// non-integer or a string with fewer than two fields throws and is only
					// logged.
					final String strDistance = NativeInterface.georefGetDistanceTo((POIPanel.this.nDepartDestId == 0) ? POIPanel.this.nGeoRefId : POIPanel.this.nDepartDestId,  bDefaultUnits);
					final String[] caDistance = strDistance.split(";");
					if (!"".equals(caDistance[_FieldType.ftValue.ordinal()])) {
						final int nNewDistance = Integer.parseInt(caDistance[_FieldType.ftValue.ordinal()]);
						if (nNewDistance != POIPanel.this.nDistance) {
							POIPanel.this.nDistance = nNewDistance;
							POIPanel.this.pivDistance.setValue((StringUtilities.formatNumber(caDistance[_FieldType.ftValue.ordinal()])));
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "notifyFlightData, Exception: %s", ex.toString());
		}
    }
    
    protected String[] getInfoItems(final _InfoType type)
    {
        String sInfo = null;
    	// Only the distance query uses this id, so a departure or destination id redirects
    	// distance alone.
    	final int nDispGeoRefID = (POIPanel.this.nDepartDestId == 0) ? POIPanel.this.nGeoRefId : POIPanel.this.nDepartDestId;
        switch(type)
        {
        	case itPOP		:	sInfo = NativeInterface.georefGetPopulation(nGeoRefId);
								break;

        	case itELEV		:	sInfo = NativeInterface.georefGetElevation(nGeoRefId, bDefaultUnits);
        		break;

        	case itDIST		:	sInfo = NativeInterface.georefGetDistanceTo(nDispGeoRefID, bDefaultUnits);
								break;
        }

        if (null == sInfo)
            return null;

        String[] caInfo = sInfo.split(";");

        // if possible, format the Value for printing
        if ((1 < caInfo.length) ) {
        	if (!"".equals(caInfo[_FieldType.ftValue.ordinal()])) {
        		caInfo[_FieldType.ftValue.ordinal()] = StringUtilities.formatNumber(caInfo[_FieldType.ftValue.ordinal()]);
        	}
        }
        
        return caInfo;
    }
    
    protected boolean getParser()
    {
        // The language-specific style sheet is tried first: with sLang "fr" it asks for
        // style/poi_panels_fr.css under the resolution folder, then falls back to
        // style/poi_panels.css.
        String resFolderName = MainApp.getResolutionString();

        // either get the multilanguage version of this file or default to the single file if no multilang version exists...
        String cssFilePath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/poi_panels_%s.css", resFolderName, sLang), true);
        if (null == cssFilePath) {
            cssFilePath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/poi_panels.css", resFolderName), true);
        }

        // if parsing fails, the panel is invalid
        cssParser = Utilities.parseCSSFile(getContext(), cssFilePath, sLang, true);
        if (null == cssParser)
        {
            Log.e(TAG, "Failed to load parser with %s", cssFilePath);
            bPanelValid = false;
            return false;
        }

        // we have a parser; let the derived class fill in its specifics
        return getCSS();
    }


}
