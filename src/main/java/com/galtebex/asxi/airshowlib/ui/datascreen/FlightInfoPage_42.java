package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FlightInfoPage_42 extends RelativeLayout implements PerspectiveItem, FlightDataListener, StateChangeListener {
	private static final String TAG = "FlightInfoPage";
	
	/**
	 * This is the number of rows per page. Both the rows built in addViews and the page splitting
	 * use it.
	 */
	private static final int MAX_ITEMS = 5;
	
	private int[] infoIds		 = null;
	private int langId = 1;
	
	private TextView tvTitle = null;
	
	private int nChildId = 500;		//ids for the title and the info rows, the title gets 500
	private int nFadeChildId = 600;	//ids for the invisible children used in cross-fades, start after 600
	
	private FlightInfoRowBase[] vwItems 	= new FlightInfoRowBase[MAX_ITEMS];
	private ImageView[]	vwCrossFade 		= new ImageView[MAX_ITEMS];
	private ImageView 	vwTitleCrossFade 	= null;
	private Bitmap backgroundBM = null;
	private ImageView backgroundImageView = null;
	
	private RelativeLayout vwItemContainer = null;
	
	//we handle interactive mode by creating 1 or more pages, then separating them by duration, then cycling thru them
	//create equivalent to infoIds type data, but for multiple pages
	private PageInfo[] pageInfos = null;
	private int nCurrPageNum = 0;
	
	private boolean _useDefaultUnits = true;
	
	private boolean _bPaused = false;

	private Handler pageAdvanceHandler	= null;
	private Runnable pageAdvanceRunnable = null;
	
	private int currentFlightPhaseId = -1;
	private boolean registeredForStateChange = false;
	
	//CSS style data
	private static int nBackplateGap = -1;
	private static int nTitleBackplateGap = -1;

	private static Rectangle rectContainer	= null;	// just helps with positioning the info items
	private static Rectangle rectBackplate	= null;
	private static Rectangle rectTitle		= null;
	
	private static FontRecordInfo finfoTitle	= null;
	
	public FlightInfoPage_42(Context context) {
		super(context);
		commonCtor();
	}
	
	private void commonCtor()
	{
		setBackgroundColor(Color.rgb(60, 90, 150));
		
		try
		{
			// The CSS data is static and shared by every instance, and nBackplateGap < 0 means it
			// is not loaded yet. If loading fails the gap is set back to -1, so the next
			// construction tries again. An early return leaves this page without any child views.
			if (nBackplateGap < 0)
			{
				if(!initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo()))
				{
					return;
				}
			}
			
			setGravity(Gravity.CENTER);	//CENTER_HORIZONTAL |  CENTER_VERTICAL
			
			String strBackplate = NativeInterface.getResource("/asxic/images/flight_info/flightinfo_page.png", true); 
			if (strBackplate != null)
			{
				backgroundImageView = new ImageView(getContext());
				backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.addRule(ALIGN_PARENT_TOP);
				lp.addRule(ALIGN_PARENT_LEFT);
				addView(backgroundImageView, lp);
			}

			addViews();
		    
		} catch (Exception e) {
    		Log.e(TAG, "commonCtor, Exception: %s", e.toString());
		}
	}	
	
	private void addViews()
	{
		addViews(-1);
	}
	
	@SuppressLint("DefaultLocale")
	private void addViews(final int oldHeight)
	{
		if (vwItemContainer != null)
		{
			removeView(vwItemContainer);
		}
		
		Context ctx = getContext();
		
		vwItemContainer = new RelativeLayout(ctx);
		
		LayoutParams lp;
		
		// keep the old height when one is given, otherwise fill the parent
		if (oldHeight <= 0) {
			lp = new RelativeLayout.LayoutParams(rectContainer.getWidth(), LayoutParams.MATCH_PARENT);
		} else {
			lp = new RelativeLayout.LayoutParams(rectContainer.getWidth(), oldHeight);
		}
		vwItemContainer.setX(rectContainer.getX());
		vwItemContainer.setY(rectContainer.getY());
		vwItemContainer.setGravity(Gravity.CENTER);	// CENTER_HORIZONTAL | CENTER_VERTICAL

		addView(vwItemContainer, lp);
		
		vwItemContainer.bringToFront();	//ensure backplate (added above) is behind our stuff!
				
		//create title info view
				
		tvTitle = Utilities.createTextView(ctx, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlightInformation.getId()), finfoTitle);
		
		tvTitle.measure(0, 0);
    	int h = tvTitle.getMeasuredHeight();
    	//use the CSS gap if set, otherwise the space below the baseline
		int nHeightTitleMargin = nTitleBackplateGap > 0 ? nTitleBackplateGap : (h - tvTitle.getBaseline());
		
		lp = new RelativeLayout.LayoutParams(rectTitle.getWidth(), h);
		lp.setMargins(0, 0, 0, nHeightTitleMargin);
		tvTitle.setLayoutParams(lp);
		tvTitle.setId(nChildId);
		vwItemContainer.addView(tvTitle);
		
		//create invisible cross fade item for the title
		Bitmap bm = Bitmap.createBitmap(rectTitle.getWidth(), rectTitle.getHeight(), Bitmap.Config.ARGB_8888);
				
        vwTitleCrossFade = Utilities.createImageView(ctx, bm, rectTitle);
		vwTitleCrossFade.setScaleType(ImageView.ScaleType.FIT_XY);	//we created bitmap to be the size we need, so stretch
		
		//sized the same as the tvTitle view, so use a copy of its parameters
        lp = new RelativeLayout.LayoutParams(tvTitle.getLayoutParams());
		vwItemContainer.addView(vwTitleCrossFade, lp);
		
		for (int i = 0; i < MAX_ITEMS; i++)
		{
			// We base item off CSS
			vwItems[i] = FlightInfoRowBase.CreateFlightInfoRow(ctx);
			RelativeLayout.LayoutParams lpItem = new RelativeLayout.LayoutParams(vwItems[i].getLayoutParams());
			lpItem.setMargins(0, 0, 0, nBackplateGap);
			
			//add 1st one below the tvTitle label, then subsequent ones below the last one
			lpItem.addRule(RelativeLayout.BELOW, nChildId++);
			
			vwItems[i].setId(nChildId);
			vwItemContainer.addView(vwItems[i], lpItem);

			//create invisible cross fade item for this row
			bm = Bitmap.createBitmap(rectBackplate.getWidth(), rectBackplate.getHeight(), Bitmap.Config.ARGB_8888);
			vwCrossFade[i] = Utilities.createImageView(ctx, bm, rectBackplate);
			vwCrossFade[i].setScaleType(ImageView.ScaleType.FIT_XY);

			//use the row's params
	        RelativeLayout.LayoutParams lpFade = new RelativeLayout.LayoutParams(vwItems[i].getLayoutParams());
			lpFade.setMargins(0, 0, 0, nBackplateGap);
			
			//align it with the top of its row
			lpFade.addRule(RelativeLayout.ALIGN_TOP, nChildId);
			// The id is incremented before use, so on the first build the fade views take 601 to
			// 605.
			nFadeChildId++;
			vwCrossFade[i].setId(nFadeChildId);
			vwItemContainer.addView(vwCrossFade[i], lpFade);
		}
	}
	
	//resize the existing views from the current CSS data
	private void updateViews()
	{
		RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams)vwItemContainer.getLayoutParams();
		lpContainer.width = rectContainer.getWidth();
		lpContainer.height = LayoutParams.MATCH_PARENT;
		vwItemContainer.setX(rectContainer.getX());
		vwItemContainer.setY(rectContainer.getY());
		vwItemContainer.requestLayout();	// without this doesn't get resized??
		
		// temporary view used to measure the title
		TextView tvTemp = Utilities.createTextView(getContext(), NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlightInformation.getId()), finfoTitle);
		
		tvTemp.measure(0, 0);
    	int h = tvTemp.getMeasuredHeight();
    	//use the CSS gap if set, otherwise the space below the baseline
		int nHeightTitleMargin = nTitleBackplateGap > 0 ? nTitleBackplateGap : (h - tvTemp.getBaseline());
				
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
		lp.width = rectTitle.getWidth();
		lp.height = h;
		lp.setMargins(0, 0, 0, nHeightTitleMargin);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTemp.getTextSize());
		tvTitle.requestLayout();	// without this doesn't get resized??
		
		//title cross fade
		lp = (RelativeLayout.LayoutParams)vwTitleCrossFade.getLayoutParams();
		lp.width = rectTitle.getWidth();
		lp.height = h;
		lp.setMargins(0, 0, 0, nHeightTitleMargin);
		vwTitleCrossFade.requestLayout();	// without this doesn't get resized??		
		
		for (int i = 0; i < MAX_ITEMS; i++)
		{
			RelativeLayout.LayoutParams lpItem;
			lpItem = (RelativeLayout.LayoutParams)vwItems[i].getLayoutParams();
			
			lpItem.setMargins(0, 0, 0, nBackplateGap);
			lpItem.width = rectBackplate.getWidth();
			lpItem.height = rectBackplate.getHeight();
			vwItems[i].updateViews();	// without this doesn't get resized???
			vwItems[i].requestLayout();

			RelativeLayout.LayoutParams lpFade = (RelativeLayout.LayoutParams)vwCrossFade[i].getLayoutParams();
			lpFade.setMargins(0, 0, 0, nBackplateGap);
			lpFade.width = rectBackplate.getWidth();
			lpFade.height = rectBackplate.getHeight();
			vwCrossFade[i].requestLayout();
		}
	}

	private void updateInfo()
	{
		FlightData fd = new FlightData();
		fd.update();
		// A flight phase change rebuilds the interactive pages and their timer.
		// currentFlightPhaseId is only updated in interactive mode.
		if (fd.getFlightPhaseId() != currentFlightPhaseId)
		{
			if (StateEngine.isInteractive())
			{
				currentFlightPhaseId = fd.getFlightPhaseId();
				setupInteractivePages();
				nCurrPageNum = 0;
				setupInteractivePageAdvanceHandler();
			}
		}
		
		Log.v(TAG, "FlightInfoPage.updateInfo() nCurrPageNum = %d", nCurrPageNum);
		// This also covers a current page index left past the end by a rebuild that produced fewer
		// pages.
		if (pageInfos == null || nCurrPageNum >= pageInfos.length)
		{
			tvTitle.setVisibility(View.GONE);
			Log.e(TAG, "FlightInfoPage.updateInfo() nCurrPageNum = %d returning", nCurrPageNum);
			return;
		}

		try
		{
			String[] currInfo = null;
			int[] currInfoIds = pageInfos[nCurrPageNum]._infoIds;
		    if (currInfoIds != null)
		    {
		    	String strLangTwo = pageInfos[nCurrPageNum]._langInfo.getTwoLetters();
		    	int nUnits = pageInfos[nCurrPageNum]._units;
		    	// In overhead autoplay on non-DEU hardware, the text comes in the default or
		    	// alternate form according to the units flag passed to init. Otherwise the state
		    	// language is used.
		    	if (StateEngine.isOverheadAutoplay() && !HardwareCapabilities.isDEU())
		    	{
		    		currInfo = (_useDefaultUnits) ? NativeInterface.getInfoItemsDefLan(currInfoIds, strLangTwo) : NativeInterface.getInfoItemsAltLan(currInfoIds, strLangTwo);
		    	}
		    	else
		    	{
		    		currInfo = NativeInterface.getInfoItemsStateLan(currInfoIds, strLangTwo);
		    	}
		    	Log.d(TAG, "FlightInfoPage.updateInfo() currInfoIds = %s lang = %s units = %d", Arrays.toString(currInfoIds), strLangTwo, nUnits );

		    }
		    
		    // Having no ids or no text for this page is treated as having nothing to show, and
		    // autoplay is marked done.
		    if (currInfoIds == null || currInfo == null )
			{
		    	hideAll();
		    	Log.d(TAG, "FlightInfoPage.updateInfo() 1 calling StateEngine.setAPDone()");
		    	StateEngine.setAPDone(getSceneType());
				return;
			}

			tvTitle.setText(pageInfos[nCurrPageNum]._title);
			tvTitle.setVisibility(View.VISIBLE);
			
			// hide rows that have no data or blank data
			for (int i = 0; i < MAX_ITEMS; i++)
			{
				vwItems[i].updateLanguage(pageInfos[nCurrPageNum]._langInfo);
				
				// in case there are fewer items than rows
				if (i >= currInfo.length)
				{
					vwItems[i].setVisibility(View.GONE);
				}
				else
				{
					// items are ';'-separated, an optional third field is passed on as well
					// if either of the first two fields is missing or blank, we'll skip that item
					String[] data = currInfo[i].split(";");
					boolean bNoVal = false;
					
					if (data == null || data.length < 2)
					{
						bNoVal = true;
					}
					else
					{
						// check if either first or second data item is blank
						for (int j = 0; j < 2; j++)
						{
							if (StringUtilities.isBlank(data[j]))
							{
								bNoVal = true;
								break;
							}
						}
					}
					
					if (bNoVal)
					{
						vwItems[i].setVisibility(View.GONE);
					}
					else
					{
						// if info requires numbers format, do so
						if (infoRequiresFormat(currInfoIds[i]))
						{
							data[1] = StringUtilities.formatNumber(data[1]);
						}
						
						if (data.length >= 3)
						{
							vwItems[i].setItems(data[0], data[1], data[2]);
						}
						else
						{
							vwItems[i].setItems(data[0], data[1], null);
						}
						
						vwItems[i].setVisibility(View.VISIBLE);
					}
				}
			}

		    //if none of info items visible, we're done
		    boolean bSetDone = true;
		    
		    for (int i = 0; i < currInfo.length; i++)
		    {
		    	if (vwItems[i].getVisibility() == View.VISIBLE) { bSetDone = false; break; }
		    }
		    
		    // Autoplay is only marked done while the page itself is visible.
		    if (bSetDone && getVisibility() == View.VISIBLE)
		    {
		    	//clear header title if all other info fields are hidden
		    	tvTitle.setVisibility(View.GONE);
		    	Log.d(TAG, "FlightInfoPage.updateInfo() calling StateEngine.setAPDone()");
		    	StateEngine.setAPDone(getSceneType());
		    }

		} 
		catch (Exception e)
		{
			Log.e(TAG, "updateInfo, Exception: %s", e.toString());
		}	
	}
	
	private void hideAll()
	{
		if (tvTitle != null) { tvTitle.setVisibility(View.GONE); }
		for (int i = 0; i < MAX_ITEMS; i++) { vwItems[i].setVisibility(View.GONE); }
		
	}
	
	// ===================================================================
	// FlightDataListener implementation
	// ===================================================================
	@Override
	public void onFlightDataNotify(FDNotifyTypes nt, FlightData fd) 
	{
		// Notifications are dropped while paused. The check runs before taking the lock.
		if (_bPaused) { return; }
    	
		synchronized (this) {
			if (FDNotifyTypes.Periodic == nt)
			{
		        updateInfo();
			}	
		}
		
	}

	// ===================================================================
	// StateChangeListener implementation
	// ===================================================================
	@Override
	public void onStateChanged(ApplicationState newState, int nChangeTypes) {
		
		// Only clock-unit, unit and language changes affect this page. Any other change type
		// returns immediately.
		if ((ChangeTypes.Settings_ClockUnits.getValue() & nChangeTypes) == 0 &&
		    (ChangeTypes.Settings_Units.getValue() & nChangeTypes) == 0 &&
		    (ChangeTypes.Settings_Language.getValue() & nChangeTypes) == 0)
		{
			return;
		}
		
		synchronized (this)	{
			// A language change can swap the stylesheet, so the CSS is reloaded, every page is
			// retitled and relabelled with the new language, and the views are resized before the
			// text is refreshed.
			if ((ChangeTypes.Settings_Language.getValue() & nChangeTypes) != 0)
			{
				//reload the css data for the current language
				initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo());

				//need to refresh title in case changed language
				if (pageInfos != null)
				{
					for (int i = 0; i < pageInfos.length; i++)
					{
						pageInfos[i]._langInfo = LanguageUtilities.getCurrentLanguageInfo();
						pageInfos[i]._title = NativeInterface.getInfoSpellingLan(AirshowEnum.InfoID.FlightInformation.getId(),
																		  LanguageUtilities.getCurrentLanguageInfo().getTwoLetters());
					}
				}
				
				updateViews();
			}
			updateInfo();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
    {
		Log.d(TAG, "FlightInfoPage.onVisibilityChanged VISIBLE = %b", visibility == View.VISIBLE);
		// Visibility changes of ancestors are ignored. Registration happens again each time this
		// page becomes visible, and removal happens in unload.
		if (changedView != this) { return; }
		
		if (visibility == View.VISIBLE)
		{
			FlightDataNotifier.register(this);
		}
	}	
	
    /**
     * The language-specific stylesheet is tried first, then the generic one. This returns true
     * only if the row CSS also loads. On any failure nBackplateGap is reset to -1, which makes the
     * constructor retry the load. Static fields that were already assigned before the failure keep
     * their new values.
     */
    public static boolean initInfoFromCSS(Context context, LanguageInfo currLangInfo) {
		boolean bRet = false;
		
    	try
    	{
    		CssParser parser = null;
    		final String title = "Title";
    		
    		String lang = currLangInfo.getTwoLetters();
    		String resolution = MainApp.getResolutionString();
    		
    		// Find the CSS file
    		String fullPath = String.format(Locale.US, "/asxic/%s/style/flight_info_%s.css", resolution, lang);
    		String fileName = NativeInterface.getResource(fullPath, true);
    		if (null == fileName) {
    			fullPath = String.format(Locale.US, "/asxic/%s/style/flight_info.css", resolution);
        		fileName = NativeInterface.getResource(fullPath, true);
    		}

			// Load the file
    		parser = Utilities.parseCSSFile(context, fileName, lang, true);
    		
    		if (null == parser) {
    			Log.e(TAG, "Failed to load parser with %s", fileName);
    			throw new Exception("Failed to load parser");
    		}
			
			rectContainer 	= parser.getBoxInfo( lang, "Container");
			rectBackplate 	= parser.getBoxInfo( lang, "BackplateImage");
			rectTitle 		= parser.getBoxInfo( lang, "Title");
			
			finfoTitle = parser.getFontInfo(lang, title);
			
    		nTitleBackplateGap = parser.getBoxInfo(lang, "TitleBackplateGap").getHeight();
    		nBackplateGap = parser.getBoxInfo(lang, "BackplateGapBetween").getHeight();
    		
    		// Init the CSS items for a single flight info row with pre-loaded parser
	    	if (FlightInfoRowBase.initCSSItems(parser, currLangInfo))
	    		bRet = true;
	    	else
	    		nBackplateGap = -1;
    		
    	} 
    	catch(Exception e)
    	{
    		Log.e(TAG, "initInfoFromCSS, getParser failed with exception: %s", e.getMessage());
    		nBackplateGap = -1;
    	}
    	
    	return bRet;
	}

	
	/**
	 * These ids get their value field passed through number formatting before display.
	 */
	private boolean infoRequiresFormat(int id)
	{
		return (id == AirshowEnum.InfoID.GroundSpeed.getId())				||
			   (id == AirshowEnum.InfoID.DistanceToDestination.getId())		||
			   (id == AirshowEnum.InfoID.TrueAirspeed.getId())				||
			   (id == AirshowEnum.InfoID.Altitude.getId())					||
			   (id == AirshowEnum.InfoID.WindSpeed.getId())					||
			   (id == AirshowEnum.InfoID.DistanceSinceDeparture.getId())	||
			   (id == AirshowEnum.InfoID.DistanceTraveled.getId())			||
			   (id == AirshowEnum.InfoID.DistanceFromDeptCityName.getId())	||
			   (id == AirshowEnum.InfoID.DistanceToDestCityName.getId())	||
			   (id == AirshowEnum.InfoID.TotalFlightDistance.getId())		||
			   (id == AirshowEnum.InfoID.DistanceFromAircraft.getId());
	}
	
	/**
	 * Autoplay is marked done from a background thread after about one second. An interrupted
	 * sleep only shortens the wait.
	 */
	private void setAutoplayDone()
	{
    	new Thread(new Runnable() {
            @Override
            public void run()
            {
            	try { 
            		Thread.sleep(1000);	//short delay before setting done
            	} catch(Exception e) {}
            	Log.d(TAG, "FlightInfoPage.setAutoplayDone() calling StateEngine.setAPDone()");
                StateEngine.setAPDone(getSceneType());
            }
        }).start();
	}

	/**
	 * This holds one screen of at most MAX_ITEMS info ids, shown in one language with one title.
	 * _duration is in seconds.
	 */
	private class PageInfo {
		public int[] 		_infoIds;
		public int			_duration;
		public LanguageInfo _langInfo;
		public int			_units;
		public String		_title;
		
		public PageInfo(int[] infoIds, int duration, LanguageInfo langInfo, int units, String title)
		{
			_infoIds 	= infoIds;
			_duration 	= duration;
			_langInfo 	= langInfo;
			_units		= units;
			_title 		= title;
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("InfoIds = ");
			for (int i = 0 ; i < _infoIds.length; i++)
			{
				if (i > 0) { sb.append(", "); }
				sb.append(Integer.toString(_infoIds[i]));
			}

			sb.append("; Duration = ").append(Integer.toString(_duration));
			sb.append("; LangID = ").append(Integer.toString(_langInfo.getLangId()));
			sb.append("; Units = ").append(Integer.toString(_units));
			sb.append("; Title = ").append(_title);
			
			return sb.toString();
		}
	}
	
	/**
	 * Each page inherits the current language, unit setting and upper-cased title at the time it
	 * is built.
	 */
	private void setupInteractivePages()
	{
		//prepare the 'pages' of data, each entry is <duration>:<item>,<item>,... and entries are separated by ';'
		//1:1,2,3,4,5;1:1;3:6,7,8,9,10
		//-->page 1 is 1, 2, 3, 4, 5 for 1 second
		//-->page 2 is 1 for 1 seconds
		//page 3 is 6, 7, 8, 9, 10 for 3 seconds

		//first get the page title
		String strTitle = NativeInterface.getInfoSpellingLan(AirshowEnum.InfoID.FlightInformation.getId(),
				LanguageUtilities.getCurrentLanguageInfo().getTwoLetters());
		
		String infoStr = NativeInterface.getFlightInformationPageString();
		
		// With no title or page string, the existing pageInfos are left unchanged.
		if (strTitle == null || infoStr == null) return;
		strTitle = strTitle.toUpperCase();
		
		String[] pages = infoStr.split(";");
		
		//now we have string version of all the 'pages', split pages by items and duration
		List<PageInfo> listPageInfos = new ArrayList<PageInfo>();
		
	    int i, j;
	    int[] pageInfo = new int[MAX_ITEMS];
	    for(String s : pages)
	    {
	    	String[] page = s.split(":");
			
			int dur = Integer.parseInt(page[0]);
		    
		    //split the page info into an array, breaking into separate pageInfos
			String[] pageItems = page[1].split(",");
			
			//we can get more than 5 pageItems in one entry, in which case we need set up multiple pages
			for (i = 0, j = 0; j < pageItems.length; j++)
			{
				//get the item
				Integer n = Integer.parseInt(pageItems[j]);

				pageInfo[i++] = n.intValue();
				//if this page has been filled, or we've run out of pageItems, let's add this page to the list
				if (i >= MAX_ITEMS || j == pageItems.length - 1)
				{
					int[] pageNumsClone = new int[i];
					// A copy is required because pageInfo is a scratch buffer that is overwritten
					// for the next page.
					System.arraycopy(pageInfo, 0, pageNumsClone, 0, i);
					
					PageInfo info = new PageInfo(pageNumsClone, dur, LanguageUtilities.getCurrentLanguageInfo(), 
																	 StateEngine.getUnitsSetting(),
																	 strTitle);
					listPageInfos.add(info);
					
					//reset i so we start at 0 again
					i = 0;
				}
			}
		}
		
	    pageInfos = new PageInfo[listPageInfos.size()];
	    
		for (i = 0; i < listPageInfos.size(); i++)
		{
			pageInfos[i] = listPageInfos.get(i);
		}
	}
	
	// ===================================================================
	// PerspectiveItem implementation
	// ===================================================================
	@Override
	public void init(String strData, boolean bDefaultUnits)
	{
		// The state listener is registered only once across repeated init calls, and unload clears
		// the flag.
		if (!registeredForStateChange)
		{
			StateEngine.registerListener(this);
			registeredForStateChange = true;
		}
		
		//pass through the default units or not
		if (StateEngine.isOverheadAutoplay() && !HardwareCapabilities.isDEU())
		{
			_useDefaultUnits = bDefaultUnits;
		}
		
		//handle the interactive info page setup
		if (StateEngine.isInteractive())
		{
			FlightData fd = new FlightData();
			fd.update();
			currentFlightPhaseId = fd.getFlightPhaseId();
			setupInteractivePages();
			return;
		}
		
		// An empty string keeps whatever an earlier init loaded. Autoplay is only marked done when
		// nothing was ever loaded.
		if (strData == null || strData.isEmpty())
		{
			Log.d(TAG, "FlightInfoPage.init(), params == null");
			if (infoIds == null) {
				Log.d(TAG, "FlightInfoPage.init(), params == null and infoIds == null");
				StateEngine.setAPDone(getSceneType());
			}
			return;
		}
		
		Log.d(TAG, "FlightInfoPage:init(T): %s %b", strData, bDefaultUnits);
		
		try
		{
			//initialize in case something fails
			infoIds 	= null;
			langId 		= 1;
			nCurrPageNum = 0;

	    	String[] params = strData.split(":");
	    	
	    	if (params != null && 2 == params.length)
			{
	    		langId = Integer.parseInt(params[0]);
	    		
	    		String[] tmpData =params[1].split(";");
	    		
	    		if (tmpData != null && tmpData.length != 0)
	    		{
	    			infoIds = new int[tmpData.length];
	    			
	    			for(int i = 0; i < tmpData.length; i++)
			    	{
	    				infoIds[i] = Integer.parseInt(tmpData[i]);
			    	}
	    		}
			}
	    	
	    	//create pages
	        int nNumPages = (int)Math.ceil((float)infoIds.length / (float)MAX_ITEMS);
	        List<int[]> lstPagesItems = new ArrayList<int[]>(nNumPages);
	        int nStartIndex, nEndIndex;
	        for (int i = 0; i < nNumPages; i++)
	        {
	        	nStartIndex = i * MAX_ITEMS;
	        	nEndIndex	= Math.min(nStartIndex + MAX_ITEMS, infoIds.length); 
	        	
	        	//grab the range, since it's end is non-inclusive we can just go to size of array
	        	int[] pageItems = Arrays.copyOfRange(infoIds, nStartIndex, nEndIndex);
	        	lstPagesItems.add(pageItems);
		    }
			
	        pageInfos = new PageInfo[nNumPages];
	        LanguageInfo currLangInfo = NativeInterface.getLanguageInfoById(langId);

	        for (int i = 0; i < nNumPages; i++)
	        {
	        	String strTitle = NativeInterface.getInfoSpellingLan(AirshowEnum.InfoID.FlightInformation.getId(), 
	        			currLangInfo.getTwoLetters());
	        	pageInfos[i] = new PageInfo(lstPagesItems.get(i), 
	        			                    0, 
	        			            	    currLangInfo, 
	        			            	    currLangInfo.getUnits(), 
	        			            	    strTitle);
	        }
	    	
	        for (int i = 0; i < nNumPages; i++)
	        {
	        	Log.d(TAG, "FlightInfoPage.init() added infoPage %d: %s", i, pageInfos[i].toString());
	        }
	        
		}
		catch (Exception e)
    	{
    		Log.e(TAG, "FlightInfoPage.init(), exception: %s", e.toString());
    		infoIds 	= null;
    		StateEngine.setAPDone(getSceneType());	//if exception just set done
    	}
	}
	
	@Override
	public void refresh()
	{
		Log.d("Airshow", "FlightInfoPage.refresh TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()) );
		
		if (infoIds == null && pageInfos == null)
		{
			hideAll();
			setAutoplayDone();
			return;
		}
		
		//reload css in case had a resolution change
		initInfoFromCSS(getContext(), pageInfos[nCurrPageNum]._langInfo);

		updateInfo();
		
		//set up the timers for changing 'pages'
		if (StateEngine.isInteractive())
		{
			setupInteractivePageAdvanceHandler();
		}
	}
	
	@Override
	public void start()
	{
		Log.d("Airshow", "FlightInfoPage.start TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()) );
		
		// Page timers left from an earlier run are cleared before anything else.
		if (pageAdvanceHandler != null)
		{
			pageAdvanceHandler.removeCallbacksAndMessages(null);
		}
		
		// With nothing loaded, the rows are hidden and autoplay is marked done after a short
		// delay.
		if (infoIds == null && pageInfos == null)
		{
			hideAll();
			setAutoplayDone();
			return;
		}
		
		//reload css in case had a resolution change
		initInfoFromCSS(getContext(), pageInfos[nCurrPageNum]._langInfo);
		String strBackplate = NativeInterface.getResource("/asxic/images/flight_info/flightinfo_page.png", true); 
		if (strBackplate != null)
		{
			// The backplate bitmap is loaded here and recycled in unload.
			backgroundBM = Utilities.getBitmapFile(getContext(), strBackplate, false, 2);
			backgroundImageView.setImageBitmap(backgroundBM);
		}
		
		updateInfo();
		
		//register us to listen for flight data
		FlightDataNotifier.register(this);
		
		//set up the timers for changing 'pages'
		if (StateEngine.isInteractive())
		{
			setupInteractivePageAdvanceHandler();
		}
	}
	
	private void setupInteractivePageAdvanceHandler()
	{
		// Pending advances are cleared first, so that repeated setup does not leave several timers
		// cycling the pages.
		if (pageAdvanceHandler != null)
		{
			pageAdvanceHandler.removeCallbacksAndMessages(null);
		}
		
		// Page cycling only runs with more than one page. The delay is the page duration in
		// seconds times 1000, so a duration of 3 gives 3000 ms. The index wraps to 0 after the
		// last page. The Handler posts to the looper of the thread that calls this.
		if (pageInfos != null && pageInfos.length > 1)
		{
			int nDelayMs;
			
			pageAdvanceRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG,
							"FlightInfoPage.setupInteractivePageAdvanceHandler nCurrPageNum = %d, pageInfos.length = %d",
							nCurrPageNum, pageInfos.length);

					// move to next page
					if (nCurrPageNum + 1 >= pageInfos.length)
					{
						nCurrPageNum = 0;
					}
					else
					{
						nCurrPageNum++;
					}

					updateInfo();

					// update the delay
					int nDelayMs = 10000;
					if (pageInfos.length > 0)
					{
						if (nCurrPageNum >= pageInfos.length)
						{
							nCurrPageNum = 0;
						}

						if (nCurrPageNum < pageInfos.length)
						{
							nDelayMs = pageInfos[nCurrPageNum]._duration * 1000;
						}
					}

					
					Log.d(TAG,
							"FlightInfoPage.setupInteractivePageAdvanceHandler BOT nCurrPageNum = %d, pageInfos.length = %d, delayMillis = %d",
							nCurrPageNum, pageInfos.length, nDelayMs );

					pageAdvanceHandler.postDelayed(this, nDelayMs);
				}
			};

			pageAdvanceHandler = new Handler();
			nDelayMs = pageInfos[nCurrPageNum]._duration * 1000;
			pageAdvanceHandler.postDelayed(pageAdvanceRunnable, nDelayMs);
		}
	}
	
	
	@Override
	public void onPause(boolean bPause)
	{
		_bPaused = bPause;
	}
	
	@Override
	public StateChangeListener.Scenes getSceneType()
	{
		return StateChangeListener.Scenes.InfoPage;
	}
	
	@Override
	public void unload()
	{
		Log.v("Airshow", "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()) );
		
		FlightDataNotifier.unregister(this);
		
		if (registeredForStateChange)
		{
			StateEngine.removeListener(this);
			registeredForStateChange = false;
		}
		
		if (pageAdvanceHandler != null)
		{
			pageAdvanceHandler.removeCallbacksAndMessages(null);
		}
		
		// The bitmap is detached from its view before being recycled, so that the view does not
		// draw a recycled bitmap.
		if (backgroundBM  != null && backgroundBM.isRecycled() == false)
		{
			backgroundImageView.setImageBitmap(null);
			backgroundBM.recycle();
			backgroundBM = null;
		}
		
		vwTitleCrossFade.setImageBitmap(null);
		for (int i = 0; i < MAX_ITEMS; i++)
		{
			vwCrossFade[i].setImageBitmap(null);
		}

		System.gc();
		Log.v("Airshow", "FlightInfoPage.unload BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()) );			
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Zero-sized layouts are skipped. Any real size rebuilds the views from freshly loaded
		// CSS.
		if (w == 0 || h == 0) { return; }
		
		synchronized (this)
    	{		
    		initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo());
    		// While switching views, the container keeps its previous height instead of filling
    		// the parent.
    		if (MainApp.isSwitchingViews())
    		{
    			addViews(oldh);
    		}
    		else
    		{
    			addViews();
    		}
    		updateInfo();
    	}
	}

}
