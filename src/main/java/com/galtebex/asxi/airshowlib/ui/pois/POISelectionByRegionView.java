/*
 * Builds a full-screen transparent overlay that slides in a panel with a region list and a city
 * list for picking a point of interest, on the right or left edge. Box and font records are read
 * from CSS once into static fields that every instance shares, and the constructor pushes the
 * side-specific ones into the list classes. The region list gets this view as its client, so its
 * selections come back through onPOISelected and filter the city list. City clicks and taps
 * outside the panel go to the outer client. Key navigation moves one highlight between the two
 * lists, and slideOut animates the overlay off and then removes it from its parent.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewAnimations;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector.POISelectType;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.PlacenameFontStyle;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class POISelectionByRegionView extends RelativeLayout implements POISelectClientInterface, TabNavHandler {
	private static final String TAG = "CitySelectionByRegionView";
	/**
	 * Duration in milliseconds, used for both the slide-in and the slide-out animation.
	 */
	private static final int TIME_POI_SELECT_SLIDE = 500;

	public static final int GEOREF_DEPARTURE = -1;
	public static final int GEOREF_DESTINATION = -2;
	public static final int GEOREF_CLOSEST = -3;
	public static final int GEOREF_CURRENT_LOCATION = -4;
	private POIRegionListView lstRegions = null;
	private POIItemListView lstCities = null;
	private POISelectClientInterface vwClient = null;

    /**
     * Set in the constructor. It picks between the normal and the "Left" rectangle records, the
     * slide direction, and which side of the panel counts as outside for taps.
     */
    private boolean bOnRight = true;
    /**
     * Becomes false when required CSS records are missing; the constructor then returns before
     * building any child views.
     */
    private boolean bIsValid = true;
    /**
     * Tracks which list owns the key-navigation highlight; it starts true, so the region list gets
     * the highlight first.
     */
    private boolean m_bRegionListHighlighted = true;
    private CssParser cssParser = null;
    private ImageButton m_CloseButton = null;

	private Handler mHandler;
    private boolean bIsAnimating;

	/**
	 * Caches the parser per instance, but the constructor only asks for it while the shared static
	 * records are still unloaded. On a parse failure it logs and returns null.
	 */
	public CssParser getParser(Context context) {
		if(cssParser != null) {
			return cssParser;
		}

		cssParser = Utilities.getMultiLanguageParser(context, "city_selector");
		if(cssParser == null)
			Log.e(TAG, "city_selector Parsing Failed.");

		return cssParser;
	}


    private static final String CITY_SELECTOR_RESOURCE_PATH = "/asxic/images/city_selector/";
	public static String getCitySelectorResourcePath() {
		return CITY_SELECTOR_RESOURCE_PATH;
	}

	/**
	 * If the image resource cannot be resolved, the panel is left with no close button. Width,
	 * height and left margin come from the side-specific rectangle, while the top margin always
	 * comes from the right-side one.
	 */
	private void createCloseButton(Context context) {
		String image_file_name = "btn_close_default.png";
		String path = NativeInterface.getResource(getCitySelectorResourcePath() +image_file_name, true);
		if (path == null) {
			Log.e(TAG, "[createCloseButton] not able to find " + "images/city_selector/" + image_file_name);
			return;
		}

		m_CloseButton = new ImageButton(context);
		if (m_CloseButton == null)
		{
			Log.e(TAG, "[createCloseButton] not able to create CloseButton Object");
			return;
		}
        int closeWidth, closeHeight;
        closeWidth = (bOnRight ? rectCloseButton : rectCloseButtonLeft).getWidth();
        closeHeight = (bOnRight ? rectCloseButton : rectCloseButtonLeft).getHeight();
		LayoutParams imgParams = new LayoutParams(closeWidth, closeHeight);
		imgParams.setMargins((bOnRight ? rectCloseButton : rectCloseButtonLeft).GetLeft(), rectCloseButton.GetTop(),  0, 0);
		m_CloseButton.setLayoutParams(imgParams);

		BitmapDrawable back = new BitmapDrawable(context.getResources(), path);
		m_CloseButton.setBackground(back);
		m_CloseButton.setVisibility(View.VISIBLE);
		m_CloseButton.setOnClickListener(m_CloseBtnListener);
		this.addView(m_CloseButton);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor calls createCloseButton.
	 */
	private OnClickListener m_CloseBtnListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			closeBtnClicked(view);
		}
	};

	/**
	 * Reports the touch to the state engine before dismissing the selector.
	 */
	private void closeBtnClicked(View view)
	{
		StateEngine.onTouch(true);
		POISelector.dismiss();
	}

	/**
	 * These records are static, so one CSS load serves every instance. A null rectPanel means "not
	 * loaded yet", and the constructor resets it to null on failure so the next construction tries
	 * again.
	 */
	private static Rectangle rectPanel = null;
	private static Rectangle rectCloseButton = null;
    private static Rectangle rectCloseButtonLeft = null;
    private static Rectangle rectCityRow = null;
    private static Rectangle rectCityRowLeft = null;
    private static Rectangle rectCitySeparator = null;
    private static Rectangle rectSearchTopMargin = null;

    private static Rectangle rectSearchCaption = null;
    private static Rectangle rectSearchCaptionLeft = null;
	private static FontRecordInfo finfoCityRow = null;
	private static Rectangle rectRegionRow = null;
	private static Rectangle rectRegionRowLeft = null;
	private static Rectangle rectTextIndent = null;
	private static FontRecordInfo finfoRegionRow = null;
	private static FontRecordInfo finfoSearchCaption = null;

	public boolean IsValid() {
		return bIsValid;
	}

	public Rectangle getPanelRect() {
		return rectPanel; // for touch regions and centering in view
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked. On the right side a tap left of the panel's X counts as
		// outside, for example x=500 with the panel at x=880. On the left side any x past the
		// panel width counts. Such a tap goes to the client as a selection of nothing, with the
		// tap point, and is consumed.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int)(event.getX());
			if((bOnRight && x < rectPanel.getX())
                    || (!bOnRight && x > rectPanel.getWidth())) {
				vwClient.onPOISelected(null, -1, true, new Point(x, (int)(event.getY())));
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Every touch passing through the overlay counts as menu interaction, and in the time zone
		// globe scene it also restarts the globe timer, before normal interception.
		MainApp.menuInteraction(POISelector.getAirshowMenu());
		if(StateEngine.getCurrentScene() == StateChangeListener.Scenes.TimeZoneGlobe)
		{
			NativeInterface.resetTimezoneGlobeTimer();
		}

		return super.onInterceptTouchEvent(ev);
	}

    /**
     * Throws for a Timezone selection unless exactly one parameter (the time zone) is given, and
     * also when no region list could be built.
     */
    public POISelectionByRegionView(Context context, final POISelectClientInterface client,
									POISelectType selectType, ArrayList<Integer> parameters,
									boolean showRegionCityDivider, int selectedIndex)
			throws Exception {
        super(context);

		vwClient = client;
		// The world clocks cities editor always gets a left-side panel; otherwise the panel
		// follows the menu side.
		if(client.isWorldClocksCitiesEditor()) {
			bOnRight = false;
		} else {
			bOnRight = StateEngine.isMenuOnRight(); // Left-menu logic
		}

		if(rectPanel == null) { // if any rect is null, they all will be
			CssParser parser = getParser(context);
			String lang = LanguageUtilities.getLanguageTwoLett();

			rectPanel = parser.getBoxInfo(lang, "CitySelectPanel");

            rectCloseButton = parser.getBoxInfo(lang, "CitySelectPanelCloseButton");
            rectCloseButtonLeft = parser.getBoxInfo(lang, "CitySelectPanelCloseButtonLeft");

			rectCityRow = parser.getBoxInfo(lang, "CitySelectListViewRow");
            rectCityRowLeft = parser.getBoxInfo(lang, "CitySelectListViewRowLeft");
            rectSearchCaption = parser.getBoxInfo(lang, "SearchSelectionCaption");
            rectSearchCaptionLeft = parser.getBoxInfo(lang, "SearchSelectionCaptionLeft");
            finfoCityRow = parser.getFontInfo(lang, "CitySelectListViewRow");

			rectRegionRow = parser.getBoxInfo(lang, "RegionSelectListViewRow");
            rectRegionRowLeft = parser.getBoxInfo(lang, "RegionSelectListViewRowLeft");
			rectTextIndent = parser.getBoxInfo(lang, "RegionAndCitySelectTextIndent");
            rectCitySeparator = parser.getBoxInfo(lang, "CityHorizontalSeparator");
            rectSearchTopMargin = parser.getBoxInfo(lang, "SearchSelectionTopMargin");
			finfoRegionRow = parser.getFontInfo(lang, "RegionSelectListViewRow");
            finfoSearchCaption = parser.getFontInfo(lang, "SearchSelectionCaption");

			// The "Left" records are required only when this instance is on the left.
			bIsValid = (rectPanel != null) && (rectCityRow != null)
			 	&& (rectSearchCaption != null) &&(finfoCityRow != null)
			 	&& (rectRegionRow != null)
			 	&& (finfoSearchCaption != null) &&(rectTextIndent != null)
			 	&& (rectCitySeparator != null) && (rectSearchTopMargin != null)
               	&& (finfoRegionRow != null);
            if(!bOnRight) {
                bIsValid = bIsValid && (rectCityRowLeft != null)
                && (rectRegionRowLeft != null);
            }
			if(!bIsValid) {
				Log.d(TAG, "ctor: Missing required css elements!");
				// Clearing rectPanel makes the next construction reload every record instead of
				// using a partial set.
				rectPanel = null;
				return;
			}
        }
        // The records may have been loaded by an earlier right-side instance that did not require
        // the "Left" variants, so a left-side instance checks them again here.
        if(!bOnRight && ((rectCityRowLeft == null) || (rectRegionRowLeft == null))) {
            Log.d(TAG, "ctor: Missing required css elements!");
            bIsValid = false;
            return;
        }
        // Cell info is pushed to the list classes on every construction, so each instance uses
        // the rows for its own side.
        POIRegionListView.setCellInfo((bOnRight
            ? rectRegionRow : rectRegionRowLeft), finfoRegionRow, rectTextIndent);
        POIItemIndexedArrayAdapter.setCellInfo((bOnRight
            ? rectCityRow : rectCityRowLeft), finfoCityRow, rectTextIndent, rectCitySeparator);
        DisplayMetrics dm = MainApp.getDisplayMetrics();
		// The overlay covers the whole display and stays transparent, so taps beside the panel
		// reach onTouchEvent.
		RelativeLayout.LayoutParams layoutParams =  new LayoutParams(dm.widthPixels, dm.heightPixels);
		setLayoutParams(layoutParams);
		setBackgroundColor(Color.TRANSPARENT);
		setX(0);
		setY(0);
// For the Makkah selector, get the prayer locations caption
		String poiSearchCaptionText = NativeInterface.getInfoSpelling(InfoID.PrayerLocationsHeader.getId());
		// True only for a Makkah selection whose caption text is non-empty.
		Boolean hasPOICaption = ((POISelectType.Makkah == selectType)
			&& !poiSearchCaptionText.isEmpty());

		// when caption text exists, the search panel is used as background for the caption
		String imgFileName;
		if((POISelectType.Search == selectType) || hasPOICaption) {
			imgFileName = bOnRight ? "search_panel.png" : "search_panel_left.png";
		} else {
			imgFileName = bOnRight ? "city_selector_panel.png" : "city_selector_panel_left.png";
		}

		String path = NativeInterface.getResource(getCitySelectorResourcePath() +imgFileName, true);
		// A missing bitmap is only logged; the image view is still added without an image.
		Bitmap myLogo= Utilities.getBitmapFile(context, path);
		ImageView imgView = new ImageView(getContext());
		layoutParams = new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight());
		if(myLogo!= null) {
			imgView.setImageBitmap(myLogo);
		} else {
			Log.e(TAG, "Could not find bitmap file %s", path);
		}
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setLayoutParams(layoutParams);
		// On the right side the panel is pinned to the display edge. For example, with a 1280 px
		// display and a 400 px panel, x is 880.
		imgView.setX(bOnRight ? dm.widthPixels - rectPanel.getWidth() : 0);
		imgView.setY(0);
		this.addView(imgView);

        // Caption label for Search; its x follows the side, while y and width always come from the
        // right-side caption rectangle.
        if(POISelectType.Search == selectType) {
			String searchCaptionText = NativeInterface.getInfoSpelling(InfoID.SearchForLocations.getId());
			Log.d(TAG, "SearchCaptionText = %s", searchCaptionText);

// is rtl, the text control width must be the full panel width, but centering isn't needed, so align far.
			if(LanguageUtilities.isRightToLeft()) {
                // finfoSearchCaption is static, so this far alignment stays on the shared record
                // for later instances as well.
                finfoSearchCaption.setFontStyle(PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue());
            }
			TextView lblCaption = Utilities.createTextView(context, searchCaptionText, finfoSearchCaption);
            lblCaption.setX((bOnRight ? rectSearchCaption : rectSearchCaptionLeft).getX());
		    lblCaption.setY(rectSearchCaption.getY());
            lblCaption.setWidth(rectSearchCaption.getWidth());
            addView(lblCaption);
		}

        // POI_City_Search gets the same search caption as Search, but keeps the city selector
        // panel image.
        if (POISelectType.POI_City_Search == selectType) {
			String searchCaptionText = NativeInterface.getInfoSpelling(InfoID.SearchForLocations.getId());
			Log.d(TAG, "SearchCaptionText = %s", searchCaptionText);

			// is rtl, the text control width must be the full panel width, but centering isn't needed, so align far.
			if (LanguageUtilities.isRightToLeft()) {
				finfoSearchCaption.setFontStyle(PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue());
			}
			TextView lblCaption = Utilities.createTextView(context, searchCaptionText, finfoSearchCaption);
			lblCaption.setX((bOnRight ? rectSearchCaption : rectSearchCaptionLeft).getX());
			lblCaption.setY(rectSearchCaption.getY());
			lblCaption.setWidth(rectSearchCaption.getWidth());
			addView(lblCaption);
		}

// when caption text exists, we use it for the poi caption label
if(hasPOICaption)
{
	// Makkah caption label, placed like the search caption.
	Log.d(TAG, "SearchCaptionText = %s", poiSearchCaptionText);

	// is rtl, the text control width must be the full panel width, but centering isn't needed, so align far.
	if(LanguageUtilities.isRightToLeft()) {
		finfoSearchCaption.setFontStyle(PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue());
	}
	TextView lblCaption = Utilities.createTextView(context, poiSearchCaptionText, finfoSearchCaption);
	lblCaption.setX((bOnRight ? rectSearchCaption : rectSearchCaptionLeft).getX());
	lblCaption.setY(rectSearchCaption.getY());
	lblCaption.setWidth(rectSearchCaption.getWidth());
	addView(lblCaption);
}

// If for timezone, use the regions and cities passed in.
		if(POISelectType.Timezone != selectType) {
			// Non-timezone selections pass null regions to the region list; a Timezone selection
			// needs its single parameter, the time zone.
			lstRegions = new POIRegionListView(context, this, selectType, null, showRegionCityDivider);
		}
		else if(null != parameters && 1 == parameters.size()) {
			// The boolean result is ignored; success is judged by whether tzCities was filled.
			getTimezonePOIRegionsAndCities(parameters.get(0));
			if(null != tzCities) {
				Log.d(TAG, "POISelectionByRegionView null != tzCities");
				lstRegions = new POIRegionListView(context, this, selectType, tzRegions, showRegionCityDivider);
			}
		} else {
			throw new Exception("CitySelectionByRegionView ctor: invalid args!");
		}

		// select type cases above should insure none of these being null
		if(lstRegions == null) {
			// Reached for Timezone when the lookup found no cities, found no region ids, or failed
			// with an exception.
			bIsValid = false;
			tzCities = null;
			throw new Exception("CitySelectionByRegionView null regions");
		}

		layoutParams = new RelativeLayout.LayoutParams(rectRegionRow.getWidth(), rectPanel.getHeight());
		lstRegions.setX((bOnRight ? rectRegionRow : rectRegionRowLeft).getX());
		lstRegions.setY(0);

		// Both lists start below the search top margin when there is a caption (Search or a Makkah
		// caption). Otherwise the region list starts below one region row height.
		layoutParams.topMargin = (POISelectType.Search == selectType) ? rectSearchTopMargin.getHeight() : ((hasPOICaption) ? rectSearchTopMargin.getHeight() : rectRegionRow.getHeight());
		lstRegions.setLayoutParams(layoutParams);

		// The city list height is the panel height minus the same top offset. For example, a 700
		// px panel with a 120 px search margin leaves 580 px. The region list instead keeps the
		// full panel height.
		int listHeight = rectPanel.getHeight() - ((POISelectType.Search == selectType)
				? rectSearchTopMargin.getHeight()
				  :  (hasPOICaption) ? rectSearchTopMargin.getHeight() : rectCityRow.getHeight());

		ArrayList<Integer> parms = parameters;
		// For Timezone, the parameter list is rebuilt from the geo ids of cities in tzCities that
		// also appear in the state engine's time zone city list, in tzCities order. An id is added
		// once for each matching entry.
		if(selectType == POISelectType.Timezone) {
			List<POIData> cities = StateEngine.getTimeZoneCities();
			parms = new ArrayList<Integer>();
			for (ArrayList<POICityItem> city : tzCities) {
				for (POICityItem item : city) {
					for (POIData cityItem : cities) {
						if (cityItem.getGeoID() == item.getGeoRefId()) {
							parms.add(cityItem.getGeoID());
						}
					}
				}
			}
		}
		lstCities = new POIItemListView(context, -1, selectType, tzCities, parms, showRegionCityDivider, selectedIndex );

		layoutParams = new RelativeLayout.LayoutParams(rectCityRow.getWidth(), listHeight);
		lstCities.setX((bOnRight ? rectCityRow : rectCityRowLeft).getX());
		lstCities.setY(0);
		layoutParams.topMargin = (POISelectType.Search == selectType)
				? rectSearchTopMargin.getHeight()
				: ((hasPOICaption) ? rectSearchTopMargin.getHeight() : rectCityRow.getHeight())	;
		lstCities.setLayoutParams(layoutParams);

		// Click handling looks the city up by the row id rather than the position and forwards it
		// to the client with region -1.
		lstCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if(null == client) {
					return;
				}
				POICityItem pWorldClockCity = lstCities.getWorldClockCityItem((int)id);
				if(null != pWorldClockCity)
				{
					vwClient.onPOISelected(pWorldClockCity, -1L, true, null);
				}
			}
		});
		lstCities.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Remember the list state so it can be restored later.
				POIItemListView.state = lstCities.onSaveInstanceState();
			}
		});
		// Children are added in this order: panel image and caption, then the close button, then
		// the two lists. Later children draw over earlier ones.
		createCloseButton(context);

		this.addView(lstRegions);
		this.addView(lstCities);
//================Animation=============================================
        int displayWidth = dm.widthPixels;
	    // On the right the view starts shifted by the display width minus the panel's left edge,
	    // for example 1280 - 880 = 400, which puts the panel just off-screen. On the left it
	    // starts one panel width to the left. In both cases it slides to 0.
	    int startX = (bOnRight ? (displayWidth  - rectPanel.GetLeft()) : -rectPanel.getWidth());
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, startX,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        anim.setDuration(TIME_POI_SELECT_SLIDE);
        // Fill before and after hold the start offset until the animation runs and keep the end
        // position afterward. The animation is attached rather than started, so it begins when the
        // view is drawn.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        setAnimation(anim);
//=============================
        TabNavManager.addHandler(this);
	}
//================Animation=============================================
	public boolean isAnimating() {
		// True from slideOut until the view has been removed from its parent.
		return bIsAnimating;
	}

	public void slideOut(boolean isCancel) {
        // new Handler() binds to the calling thread's looper, so slideOut must be called on a
        // thread with a looper, normally the UI thread. The removal is posted to this handler.
        mHandler = new Handler();

	    bIsAnimating = true;
        if(bOnRight) {
            slideOutRight();
        }
        else {
            slideOutLeft();
        }
    }
    //================Animation=========================================
    private void slideOutLeft() {
	    // The parent is captured now because the removal runs later, after the animation ends.
	    final ViewGroup parentView = (ViewGroup) getParent();
	    final POISelectionByRegionView childView = this;

        // Moves the view by minus one panel width, which takes a left-edge panel off-screen.
        ViewAnimations.translate(this, 0,
                rectPanel.getWidth() * -1, 0, 0,
                TIME_POI_SELECT_SLIDE, 0, false,
                new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0) {
                            }
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            public void onAnimationEnd(Animation arg0) {
                                // Removal is posted so it runs after the animation-end callback
                                // returns instead of inside it; the quick select menu is
                                // re-enabled only once the view is gone.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        bIsAnimating = false;
                                        parentView.removeView(childView);
                                        MainApp.getQuickSelectMenu().setEnabled(true);
                                    }
                                });
                            }
                        }
        );
    }
    private void slideOutRight() {
	    final ViewGroup parentView = (ViewGroup) getParent();
	    final POISelectionByRegionView childView = this;

        // Moves the view by one panel width to the right, which pushes a right-edge panel past the
        // display edge.
        ViewAnimations.translate(this, 0,
                rectPanel.getWidth(), 0, 0,
                TIME_POI_SELECT_SLIDE, 0, false,
                new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0) {
                            }
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            public void onAnimationEnd(Animation arg0) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        bIsAnimating = false;
                                        parentView.removeView(childView);
                                        MainApp.getQuickSelectMenu().setEnabled(true);
                                    }
                                });
                            }
                        }
        );
    }
//=============================
	ArrayList<POIRegionItem> tzRegions = null;
	ArrayList<ArrayList<POICityItem>> tzCities = null;
	/**
	 * This POISelectClientInterface method gets hit when a city gets selected in
	 * either the POIRegionListView or the POIItemListView that are both embedded in the Dialog.
	 */
	@Override
	public void onPOISelected(POICityItem poiCityItem, long regionRowID, boolean fromPOIList, Point tapPoint) {
		// The region row id is narrowed to int and becomes the city list's region filter.
		final int regionID = (int)regionRowID;
		Log.v(TAG, String.format(Locale.US, ":onPOISelected(1) %d", regionID));

		lstCities.setRegionId(regionID);
	}

	/**
	 * Go get POIs & regions for this timezone
	 * @param timeZone timezone to look up
	 * @return true if ok, false if problems
	 */
	private boolean getTimezonePOIRegionsAndCities(int timeZone) {
		boolean bRet = true;
		try {
			ArrayList<POICityItem> cities = POIItemsManager.getTimezonePOIList(timeZone);
			if(null == cities) { // none (not an error)
				return false;
			}
			SparseIntArray rowIDs = POIItemsManager.getLastTimezonePOIListRegionIds();
			if((null == rowIDs) || (0 == rowIDs.size())) {
				return false;
			}
			int count = rowIDs.size();
			POIRegionItem[] regions = NativeInterface.getWorldClockRegions();
			tzRegions = new ArrayList<POIRegionItem>(count);
			// Keeps the world clock regions whose id is a key in rowIDs, in the order
			// getWorldClockRegions returns them, and stops once every key has been matched.
			for (POIRegionItem region : regions) {
				if(rowIDs.indexOfKey(region.getRegionId()) >= 0) {
					tzRegions.add(region);
				}
				if(tzRegions.size() == rowIDs.size()) {
					break;
				}
			}
			tzCities = new ArrayList<ArrayList<POICityItem>>(count);
			// With one region, the whole city list becomes the single group, without copying.
			if(1 == count) {
				tzCities.add(cities); // fill with all cities as only one region
				return bRet;
			}
			int prevRegionRow = -1;
			ArrayList<POICityItem> regionCities = null;
			// A new group starts each time a city's region id differs from the previous city's.
			// For example, region ids 3, 3, 5 give [[a, b], [c]]. Cities of one region that are
			// not adjacent end up in separate groups.
			for (POICityItem city : cities) {
				if(prevRegionRow != city.getRegionId()) {
					prevRegionRow = city.getRegionId();
					regionCities = new ArrayList<POICityItem>();
					tzCities.add(regionCities);
				}
				regionCities.add(city);
			}
			for (ArrayList<POICityItem> citiesArray : tzCities) {
				citiesArray.trimToSize();
			}
		} catch (Exception e) {
			Log.e(TAG, "TZStrip: %d,  Exception: %s", timeZone, e.toString());
			tzRegions = null;
			tzCities = null;
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Shows or hides the highlight on whichever list currently owns it.
	 */
	public void showHighlight(boolean show)
	{
		if (show)
		{
			if (m_bRegionListHighlighted)
				lstRegions.restoreTabNavHighlight();
			else
				lstCities.restoreTabNavHighlight();
		}
		else
		{
			if (m_bRegionListHighlighted)
				lstRegions.clearTabNavHighlight();
			else
				lstCities.clearTabNavHighlight();
		}
	}

	public boolean tabNavInputEvent(KeyMap.Function function, boolean keyPressed)
	{
		// This function is expected to return "true" if the event was handled, else "false"
		boolean LongPressOk = HardwareCapabilities.isMPU() ? keyPressed : !keyPressed;

		if (m_bRegionListHighlighted)
		{
			if (function == KeyMap.Function.Enter)
			{
				// Enter on the acting edge lets the region list select its highlighted region,
				// then hands the highlight to the city list.
				if (!LongPressOk) return true;
				// Select the highlighted region
				m_bRegionListHighlighted = false;
				lstRegions.tabNavInputEvent(function, keyPressed);
				lstRegions.clearTabNavHighlight();
				lstCities.restoreTabNavHighlight();
			}
			else if (!lstRegions.tabNavInputEvent(function, keyPressed)) // region highlighting in region list
			{
				if (!LongPressOk) return true;
				if (function == KeyMap.Function.Left && bOnRight)
				{
					// Left arrow: No region highlighted, so cause menu to close
					if (vwClient != null)
					{
						vwClient.onPOISelected(null, -1L, true, null);
					}
					else
					{
						showHighlight(false);
					}
					return false;
				}
				else if (function == KeyMap.Function.Right)
				{
					// Right arrow to put higlighting onto a city
					m_bRegionListHighlighted = false;
					lstRegions.clearTabNavHighlight();
					lstCities.restoreTabNavHighlight();
				}
			}
			return true;
		}
		// Keys the city list does not handle: Enter returns false on the acting edge, Right on a
		// left-side panel reports an empty selection to the client, and Left moves the highlight
		// back to the regions.
		if (!lstCities.tabNavInputEvent(function, keyPressed)) // City list highlighting
		{
			if (!LongPressOk && function == KeyMap.Function.Enter) return true;
			if(function == KeyMap.Function.Enter) return false;
			else if (function == KeyMap.Function.Right && !bOnRight)
			{
				// Right arrow is on City list from default highlighting
				if (vwClient != null)
				{
					vwClient.onPOISelected(null, -1L, true, null);
				}
				else
				{
					showHighlight(false);
				}
				return false;
			}
			else if (function == KeyMap.Function.Left)
			{
				// Left arrow puts the highlighting on the region list
				m_bRegionListHighlighted = true;
				lstCities.clearTabNavHighlight();
				lstRegions.restoreTabNavHighlight();
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean isWorldClocksCitiesEditor() {
		// Always false, so the lists built with this view as client do not use the editor
		// behavior.
		return false;
	}

	@Override
	public TabNavType getType() {
		return TabNavType.PoiSelector;
	}

	@Override
	public TabNavType onButtonPressed(KeyMap.Function function, boolean pressed) {
		// The handled flag is discarded; the result is always this handler's own type.
		tabNavInputEvent(function, pressed);
		return getType();
	}

	@Override
	public void activate(boolean active, KeyMap.Function function, Point exitPoint) {
		Log.d("TabNav", "Activating POISelector(%b)", active);
		showHighlight(active);
	}

	@Override
	public Rectangle getEntryRectangle() {
		// A fixed 1x1 rectangle at the origin; getExitPoint returns its center.
		return new Rectangle(0, 0, 1, 1);
	}

	@Override
	public Point getExitPoint() {
		return getEntryRectangle().Center();
	}
}
