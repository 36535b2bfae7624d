/*
 * Holds the state of one settings list row: title, icon, grayed flag, selection with its highlight
 * background, and a settings id that decides what a tap does. The list adapter reads these getters
 * to draw the row and calls action when a row that is not grayed is clicked.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

public class SettingIconsItem {
	
	private BitmapDrawable			mBitmap;
	private BitmapDrawable			mBackground;
		
	private boolean			mSelected;
	private String			mTitle;
	private boolean         mGrayed;
	
	private Context 		mContext = null;
	private String          m_resourcePath = null;
	private ConstantsManager.AM_SETTINGS id;
	private StateChangeListener.TickerPosition align;
	
	/**
	 * Must be a SettingsMenu for the submenu ids, because action casts it.
	 */
	private final AirshowMenuControl	parentMenu;
	private AirshowMenuControl ticker_setting_menu;
	
	public SettingIconsItem(Context context, String resourcepath, AirshowMenuControl parent)
	{ 
		this.mContext	 = context;
		this.m_resourcePath = resourcepath;
		this.mBitmap     = null;
		this.mBackground = null;
		this.mSelected   = false;
		this.mTitle      = null;
		this.parentMenu = parent; 
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setGrayed(boolean isGrayed)
	{
		mGrayed = isGrayed;
	}
	
	public boolean isGrayed(){
		return mGrayed;
	}

	//Set the Selected State for the resource type
	public void setSelected(boolean selected)
	{
		// The highlight is loaded once, on first selection, and kept while selected; deselecting
		// drops it, so getBackground returns null and the row's background is cleared.
		this.mSelected = selected;
		if (mSelected)
		{
			if (mBackground == null)
			{
				String suffix = "";
				// The _rtl highlight is used only on mobile with a right-to-left language, which
				// is the same condition the adapter uses to choose the row layout.
				if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft())
					suffix = "_rtl";
				
				String papath = AirshowMenu.buildResourcePath("hilight_views" +suffix +".png");
				mBackground = Util.getBitmapDrawableFile(mContext, papath);
			}
		}
		else
			mBackground = null;
	}
	
	public boolean getSelected()
	{
		return mSelected;
	}
	
	//Get the Bitmap for the resource type
	public BitmapDrawable getDrawable()
	{
			return mBitmap;
	}
	
	//Get the background Bitmap for the resource type
	public BitmapDrawable getBackground()
	{
			return mBackground;
	}

	//Load the Bitmap from a file under the resource path
	public void setBitmap(String filename)
	{
		// The filename is appended to the resource path as is, so the path must already end with
		// its separator.
		String path = m_resourcePath + filename;
		if (path == null)
			mBitmap = Util.getBitmapDrawableFile(mContext, m_resourcePath +filename);
		else
			mBitmap = Util.getBitmapDrawableFile(mContext, path);
	}
	public void setBitmap(BitmapDrawable bmd) {
		mBitmap = bmd;
	}
	
	// function to handle touch events..
	public void action()
	{
		// Only these three ids open a submenu; any other id, including an unset null one, makes a
		// tap do nothing here.
		if(id== ConstantsManager.AM_SETTINGS.ticker_settings || id == ConstantsManager.AM_SETTINGS.units_of_measurment || id == ConstantsManager.AM_SETTINGS.search_for_location){
			((SettingsMenu) parentMenu).openSubMenu(id);
		}
	}
	
	public static void activateView(ConstantsManager.AM_VIEWS view) {
	}
	
	 public void setID(ConstantsManager.AM_SETTINGS id)
	 {
		this.id = id;
	 }
	 
	 public ConstantsManager.AM_SETTINGS getID()
	 {
		return this.id;
	 }
}
