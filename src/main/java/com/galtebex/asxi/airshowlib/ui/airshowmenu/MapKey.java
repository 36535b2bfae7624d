/*
 * Builds the map key panel as a RelativeLayout. Its position and size come from CSS boxes chosen
 * by docking side and the current two-letter language. The constructor reads the shared parser and
 * language first, then sizes the panel and fills it. createBackground picks an image, and only
 * when it reports false does createTextViews add one styled label per key entry, each spelled
 * through the native interface. setDockingPosition later re-runs only the layout step, so the
 * panel moves without its children being rebuilt.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/*************************************************************
 *  Display the map key screen..
 *************************************************************/
@SuppressLint("ClickableViewAccessibility")
public class MapKey extends RelativeLayout
{
	/**
	 * Background image view; it stays null when no docked box is found, because createBackground
	 * returns before creating it.
	 */
	private ImageView 			mImageViewBackground;
	private Context   			mContext=null;
	/**
	 * Chooses which CSS box, MapKey_MenuRight or MapKey_MenuLeft, gives the panel's bounds; both
	 * layout and background setup read it.
	 */
	private boolean   			mDockedRight=true;
	private CssParser			mCSS=null;
	private String 				mLang=null;

	/////////////////////////////////////////////////////////////////////////////
	// constructors
	/////////////////////////////////////////////////////////////////////////////
	public MapKey(Context context, boolean docked_right)
	{
		super(context);
		mContext = context;
		mDockedRight = docked_right;

		// Parser and language must be set before the two calls below, since both look up boxes
		// with them.
		mCSS  = AirshowMenu.getParser();
		mLang = LanguageUtilities.getLanguageTwoLett();

		setupLayoutParams();
		createUIElements();
	}

	/////////////////////////////////////////////////////////////////////////////
	// setup layout params for the control..
	/////////////////////////////////////////////////////////////////////////////
	private void setupLayoutParams()
	{
		Rectangle docked;

		if (mDockedRight)
			docked = mCSS.getBoxInfo(mLang, "MapKey_MenuRight");

		else
			docked = mCSS.getBoxInfo(mLang, "MapKey_MenuLeft");

		// With no box for this side, the panel keeps whatever layout params it already had, so
		// moving to a side with no box leaves it where it was.
		if (docked == null)
			return;

		// The box's left and top become margins inside the parent RelativeLayout; width and height
		// are used as given.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(docked.getWidth(), docked.getHeight());
		p.leftMargin = docked.GetLeft();
		p.topMargin = docked.GetTop();

		setLayoutParams(p);
		setPadding(0,0,0,0);
	}

	/////////////////////////////////////////////////////////////////////////////
	// This will create all the ui elements.
	// It will create a background with texts, or create each item with
	// text if the background does not exists.
	/////////////////////////////////////////////////////////////////////////////
	private void createUIElements()
	{
		// Text views are added only when the background reports false; a true result, including
		// the no-box case, leaves the panel with the background alone or empty.
		if (!createBackground())
			createTextViews();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Create the background of the mapkey.
	// If the external image is not used the function will return false and
	// each item including text will be created.
	/////////////////////////////////////////////////////////////////////////////
	private boolean createBackground()
	{
		// True means text views are skipped; each fallback to the bundled mapkey_background image
		// sets it to false so labels are drawn over that image.
		boolean retval=true;
		Rectangle docked, helpPanelBox;
		
		if (mDockedRight)
			docked = mCSS.getBoxInfo(mLang, "MapKey_MenuRight");
		else
			docked = mCSS.getBoxInfo(mLang, "MapKey_MenuLeft");
		
        // Returning true here skips both the image and the text views, so the panel gets no
        // children at all.
        if(docked == null){
        	return true;
        }
		// the image is placed at x 0 inside the docked panel..
		docked.setX(0);

		// try to get the external image.....
		String filepath = AirshowMenu.getMapkeyFilePath();
		// Three outcomes: the external file fits inside the docked box and is shown alone;
		// otherwise, or when there is no file or no HelpPanel box, the bundled background is used
		// (the _rtl variant for right-to-left languages) together with text views.
		if(filepath != null && !filepath.isEmpty()){
			// The HelpPanel box comes from a separate main3dApp parser, not the menu parser, and
			// either the parser or the box may be missing.
			CssParser css = Utilities.getMultiLanguageParser(mContext, "main3dApp");

			if (css != null)
				helpPanelBox = css.getBoxInfo(mLang, "HelpPanel");
			else
				helpPanelBox = null;
	
			if(helpPanelBox != null)
			{
				// the help panel box will be used to place/move the
				// image created from nativeInterface below.
				helpPanelBox.setX(docked.GetLeft());
				helpPanelBox.setY(docked.getY());
	
				// if the helppanel box is contained in the docked panel then
				// go get the external image.. otherwise do below.
				if (docked.Contains(helpPanelBox))
				{
					// Centers the external image in the docked box using integer division: a 401
					// by 300 docked box and a 300 by 200 help box give offsets of 50 and 50.
					int xlftoffset = (docked.getWidth() - helpPanelBox.getWidth()) / 2;
					int ytopoffset = (docked.getHeight() - helpPanelBox.getHeight()) / 2;
					// retval stays true on this path, so no text views are created over the
					// external image.
					mImageViewBackground = Utilities.createImageView(mContext, NativeInterface.getResource(filepath, true), 
							                                         docked.GetLeft() +xlftoffset, 
							                                         docked.GetTop() +ytopoffset, 
							                                         helpPanelBox.getWidth(), 
							                                         helpPanelBox.getHeight());
				} 
				else
				{
					mImageViewBackground = Util.createImageView(mContext, docked, 
										AirshowMenu.buildResourcePath(
										LanguageUtilities.isRightToLeft() ? 
											"mapkey_background_rtl.png" : 
											"mapkey_background.png" ), false);
					retval=false;
				}
			}
			else
			{
				mImageViewBackground = Util.createImageView(mContext, docked, 
									AirshowMenu.buildResourcePath(
									LanguageUtilities.isRightToLeft() ? 
										"mapkey_background_rtl.png" : 
										"mapkey_background.png" ), false);
				retval=false;
			}
		} 
		else
		{			
			mImageViewBackground = Util.createImageView(mContext, docked, AirshowMenu.buildResourcePath(
					LanguageUtilities.isRightToLeft() ? 
						"mapkey_background_rtl.png" : 
						"mapkey_background.png" ), false);
			retval=false;
		}

		// Index 0 puts the background beneath any label views added afterwards.
		addView(mImageViewBackground ,0);
		
		// swallow touches on the background
		mImageViewBackground.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps it from reaching views behind the panel.
				return true;
			}
		});
		return retval;
	}

	/////////////////////////////////////////////////////////////////////////////
	// create all the text views.
	// this is called when the external background image is not used.
	// This is a pretty ugly way to do this......
	/////////////////////////////////////////////////////////////////////////////
	private void createTextViews()
	{
		Rectangle r;
		FontRecordInfo f;
		TextView tv;

		// Each entry repeats one pattern: box and font are read under the same CSS key, and the
		// text is the native spelling for the entry's info id, falling back to the enum's name
		// when that spelling is null or empty.
		r  = mCSS.getBoxInfo(mLang, "MapKey_Title");
		f  = mCSS.getFontInfo(mLang, "MapKey_Title");
		tv = Util.createTextView(mContext, r, f, 80 );

		String spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Title.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Title.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_Group1Heading");
		f  = mCSS.getFontInfo(mLang, "MapKey_Group1Heading");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Group1Heading.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Group1Heading.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_Group2Heading");
		f  = mCSS.getFontInfo(mLang, "MapKey_Group2Heading");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Group2Heading.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Group2Heading.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_CountyCapitols");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_CountyCapitols");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_CountyCapitols.getId());		
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_CountyCapitols.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_Cities");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_Cities");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Cities.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Cities.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_WaterBasedPOI");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_WaterBasedPOI");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_WaterBasedPOI.getId());
		tv.setText( (spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_WaterBasedPOI.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_StateCapitols");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_StateCapitols");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_StateCapitols.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_StateCapitols.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_LandBasePOI");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_LandBasePOI");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_LandBasePOI.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_LandBasePOI.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G1_Airports");
		f  = mCSS.getFontInfo(mLang, "MapKey_G1_Airports");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Airports.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Airports.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		// Group 2 reuses the Cities, LandBasePOI and WaterBasedPOI info ids of group 1, so those
		// labels carry the same text in different boxes.
		r  = mCSS.getBoxInfo(mLang, "MapKey_G2_Cities");
		f  = mCSS.getFontInfo(mLang, "MapKey_G2_Cities");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Cities.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_Cities.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G2_LandBasePOI");
		f  = mCSS.getFontInfo(mLang, "MapKey_G2_LandBasePOI");
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_LandBasePOI.getId());		
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_LandBasePOI.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);

		r  = mCSS.getBoxInfo(mLang, "MapKey_G2_WaterBasedPOI");
		f  = mCSS.getFontInfo(mLang, "MapKey_G2_WaterBasedPOI");				
		tv = Util.createTextView(mContext, r, f, 80 );

		spell = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_WaterBasedPOI.getId());
		tv.setText((spell == null || spell.length() == 0) ? AirshowEnum.InfoID.MK_WaterBasedPOI.getName() : spell);
		tv.setTypeface(Utilities.getTypeFace(f));
		addView(tv);
	}

	/////////////////////////////////////////////////////////////////////////////
	// return whether this object is docked to the right.
	/////////////////////////////////////////////////////////////////////////////
	public boolean getDockedRight()
	{
		return mDockedRight;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Set the docked position..
	/////////////////////////////////////////////////////////////////////////////
	public void setDockingPosition(boolean right)
	{
		// Only the layout params are recomputed; the background and labels created for the old
		// side stay in place.
		mDockedRight = right;
		setupLayoutParams();
	}
}
