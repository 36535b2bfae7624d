package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * For each item in the Airshow Menu we need the following:<br>
 * Context - pretty self explanatory.<br>
 * BitmapDrawable - this is why we have this class.<br>
 * View type - used to determine what about this list we should do.<br>
 * Selected - whether or not this item is selected.<br>
 */
public class ViewIconsItem {
	
	private Context mContext;
	private BitmapDrawable mBitmap;
	private BitmapDrawable mBackground; 
	private String m_resourcePath;
	private boolean mSelected;
	private ConstantsManager.AM_VIEWS mViewType;
	private String mTitle;
	private boolean mGrayed;
	
	/**
	 * Create a new view icon item and set up the list item.
	 * 
	 * @param ctxt
	 * @param resourcePath
	 */
    public ViewIconsItem( Context ctxt, String resourcePath ) {
    	// The constructor default leaves the item unselected, untitled and without an icon, and
    	// grayed defaults to false.
    	super();
    	mContext = ctxt;
    	m_resourcePath = resourcePath;
    	mBitmap = null; 
    	mBackground = null;
    	mSelected = false;
    	mTitle = null;
    	// With the default view type none, action() only hides the menu until setViewType is
    	// called.
    	mViewType = ConstantsManager.AM_VIEWS.none;
    }
	
    /**
     * Getter for the title.
     * 
     * @return title
     */
    public String getTitle() {
    	return mTitle;
    }
    
    /**
     * Setter for the title. 
     * 
     * @param title
     */
	public void setTitle(String title) { 
    	mTitle = title;
    }
	
	/**
	 * Each item has to have a view type or view mode.  This function
	 * allows that to be set.
	 * 
	 * @param viewType
	 */
	public void setViewType(ConstantsManager.AM_VIEWS viewType) {
		mViewType = viewType;
	}	
    
	/**
	 * Function used to get the view type.
	 * 
	 * @return mViewType
	 */
    public ConstantsManager.AM_VIEWS getViewType() {
    	return mViewType;
    }
	
    /**
     * This is basically a disable. If this view is greyed out this is where that
     * all starts.
     * 
     * @param on
     */
	public void setGrayed(boolean on) {
		mGrayed = on;
	}
	
	/**
	 * Boolean check to see if this view is greyed out.  If it is
	 * greyed out then don't allow the usual actions.
	 * @return mGrayed
	 */
	public boolean isGrayed() {
		return mGrayed;
	}

	/**
	 * Provide a way to set the status on the view.
	 * 
	 * @param on
	 */
	public void setSelected(boolean on) {
		mSelected = on;
		if (mSelected) {
			// Loaded only once while selected, so repeated setSelected(true) calls keep the same
			// drawable. Deselecting drops it, so the next selection reloads it for the current
			// layout direction.
			if (mBackground == null) {
				String bkgFileName = "hilight_views";
				// mobile right to left layouts use the mirrored highlight image
				if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
					bkgFileName = bkgFileName + "_rtl";
				} 
				// For example, "hilight_views_rtl.png" on a mobile right-to-left layout, otherwise
				// "hilight_views.png".
				bkgFileName =  bkgFileName + ".png";
				String bgPath = AirshowMenu.buildResourcePath( bkgFileName );
				mBackground = Util.getBitmapDrawableFile( mContext, bgPath );
			}
		} else {
			// A null background makes the adapter clear the highlight on the row, including on
			// recycled rows.
			mBackground = null;
		}		
	}
	
	/**
	 * A quick way to return the selected status of this item.
	 * 
	 * @return mSelected
	 */
	public boolean getSelected( ) {
		return mSelected;
	}
	
	/**
	 * When inflating the view for this list item at a minimum
	 * the Bitmap is needed for the view.
	 * 
	 * @return the appropriate BitmapDrawable
	 */
	public BitmapDrawable getDrawable( ) {
		return mBitmap;
	}
	
	/**
	 * Return the appropriate background image.  Most of these
	 * are null because they are not selected.
	 * 
	 * @return mBackground
	 */
	public BitmapDrawable getBackground( ) {
		return mBackground;
	}
	
	/**
	 * When the bitmap needs to be replaced this function does it.
	 * 
	 * @param fileName
	 */
	public void setBitmap( String fileName ) {
		// No separator is inserted, so m_resourcePath has to end with one if the file name does
		// not start with one.
		String filePath = m_resourcePath + fileName;
		if (filePath == null) {
			mBitmap = Util.getBitmapDrawableFile( mContext, m_resourcePath + fileName );
		} else {
			mBitmap = Util.getBitmapDrawableFile( mContext, filePath );
		}
	}
	
	/**
	 * Similar to setBitmap( file name ) but in this case
	 * the bitmap has already been crafted for this icon view
	 * and all that is left is to set it for the correct drawable.
	 * @param bmDrawable
	 */
	public void setBitmap( BitmapDrawable bmDrawable ) {
		mBitmap = bmDrawable;
	}
	
	/**
	 * This is the central function for all of the action created
	 * when the button is touched.
	 */
	public void action() {
		// Only the stored view type matters here. Title, bitmap and selection state play no part.
		ViewIconsItem.activateView( mViewType );
	}
	
	/**
	 * Any action that needs to happen can happen here after the
	 * button is pressed.
	 */
	public static void activateView(ConstantsManager.AM_VIEWS viewType) {
		// The menu is deactivated before the perspective changes. This happens for every view
		// type, including none and any value not listed below.
		StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false, true);
		// Unlisted view types fall through to default, so only the menu call above takes effect.
		switch ( viewType ) {
    		case auto_play:
    			// Auto play is the only case that passes the None scene. The view mode alone
    			// selects it.
    			StateEngine.setPerspective(StateChangeListener.Scenes.None, StateChangeListener.ViewModes.Inseat_Autoplay);
    			break;
    		case flight_preview:
    			StateEngine.setPerspective(StateChangeListener.Scenes.FlightPreview, StateChangeListener.ViewModes.Interactive);
    			break;
    		case total_route:
    			StateEngine.setPerspective(StateChangeListener.Scenes.TotalRoute, StateChangeListener.ViewModes.Interactive);
    			break;
    		case landscape:
    			StateEngine.setPerspective(StateChangeListener.Scenes.MidFlight, StateChangeListener.ViewModes.Interactive);
    			break;
    		case overhead:
    			StateEngine.setPerspective(StateChangeListener.Scenes.Overhead, StateChangeListener.ViewModes.Interactive);
    			break;
    		case window_seat:
    			StateEngine.setPerspective(StateChangeListener.Scenes.Panorama,StateChangeListener.ViewModes.Interactive);
    			break;
    		case makkah:
    			StateEngine.setPerspective(StateChangeListener.Scenes.Makkah, StateChangeListener.ViewModes.Interactive);
    			break;
    		case compass:
    			StateEngine.setPerspective(StateChangeListener.Scenes.RLI, StateChangeListener.ViewModes.Interactive);
    			break;
    		case command_center:
    			// Command center reuses the FlightPreview scene, so only the view mode tells it
    			// apart from flight_preview.
    			StateEngine.setPerspective(StateChangeListener.Scenes.FlightPreview, StateChangeListener.ViewModes.CommandCenter);		
    			break;
    		case world_clocks:
    			StateEngine.setPerspective(StateChangeListener.Scenes.WorldClocks, StateChangeListener.ViewModes.Interactive);
    			break;
    		case time_zones:
    			StateEngine.setPerspective(StateChangeListener.Scenes.TimeZoneGlobe, StateChangeListener.ViewModes.Interactive);
    			break;
    		case test_scene:
    			StateEngine.setPerspective(StateChangeListener.Scenes.TestScene, StateChangeListener.ViewModes.Interactive);
    			break;
    		case global_zoom:
    			StateEngine.setPerspective(StateChangeListener.Scenes.GlobalZoom, StateChangeListener.ViewModes.Interactive);
    			break;
    		case diagnostics:
    			// Diagnostics, flight_data and discovery_info are the only cases that use the
    			// Diagnostic view mode.
    			StateEngine.setPerspective(StateChangeListener.Scenes.Diagnostics, StateChangeListener.ViewModes.Diagnostic);
    			break;
    		case flight_data:
    			StateEngine.setPerspective(StateChangeListener.Scenes.FlightData, StateChangeListener.ViewModes.Diagnostic);
    			break;
    		case discovery_info:
    			StateEngine.setPerspective(StateChangeListener.Scenes.DiscoveryInfo, StateChangeListener.ViewModes.Diagnostic);
    			break;
    		case flight_info:
    			StateEngine.setPerspective(StateChangeListener.Scenes.InfoPage, StateChangeListener.ViewModes.Interactive);
    			break;
    		case flight_info_views:
    			StateEngine.setPerspective(StateChangeListener.Scenes.FlightInfo, StateChangeListener.ViewModes.Interactive);
    			break;
    		case rotating_poi:
    			StateEngine.setPerspective(StateChangeListener.Scenes.RotatingPOI, StateChangeListener.ViewModes.Interactive);
    			break;
    		default:
    			break;
		}
	}
}
