/*
 * Shows a titled page of up to five flight-information rows whose layout, fonts and gaps come from
 * a language-specific flight_info CSS file, with a generic one as fallback. init parses the info
 * ids to show; start and refresh fetch the matching delimited strings from NativeInterface and
 * fill the rows, and start also subscribes to flight data so each periodic notification refreshes
 * the values. Style values live in static fields shared by all instances and are reloaded, with
 * the views rebuilt, when the language changes. When no ids were configured, or no row ends up
 * showing, the page reports its autoplay as done to StateEngine.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public class FlightInfoPage extends RelativeLayout implements PerspectiveItem, FlightDataListener, StateChangeListener{
	
	private static  final int MAX_ITEMS = 5;
	
	/**
	 * Info ids from init, in row order; null means nothing was configured or parsing failed.
	 */
	private int[] infoIds = null;
	private TextView tvTitle = null;
	/**
	 * Next view id: the title takes the current value and each row takes the following one, so
	 * every row chains BELOW the view before it. It is never reset, so views rebuilt after a
	 * language change get fresh ids.
	 */
	private int nChildId = 500;
	private FlightInfoRowBase[] vwItems = new FlightInfoRowBase[MAX_ITEMS];
	
	private Bitmap backgroundBM = null;
	private ImageView backgroundImageView = null;
	
	/**
	 * Static style values shared by every page; a negative nBackplateGap means the CSS has not
	 * been loaded successfully and makes the constructor try loading it.
	 */
	private static int nBackplateGap = -1;
	private static int nTitleBackplateGap = -1;
	
	private static Rectangle rectContainer;
	private static Rectangle rectTitle;
	private static FontRecordInfo finfoTitle;
	
	private static final String TAG = "FlightInfoPage";
	
	/**
	 * Chooses between the default and the alternate unit set when fetching items; it is not
	 * consulted in in-seat interactive autoplay.
	 */
	private boolean bUseDefaultUnits = true;
	
	
	public FlightInfoPage(Context context) {
		super(context);
		commonCtor();
	}

	private void commonCtor() {
		setBackgroundColor(Color.rgb(60, 90, 150));
		
		// If the CSS load fails, construction stops before this point, leaving only the background
		// color and no title or rows.
		try {
			// Get the styling from the CSS if we haven't yet
			if(nBackplateGap < 0)
				if(!initInfoFromCSS(this.getContext()))
					return;

			setGravity(Gravity.CENTER);
			
			String imgPathBack = NativeInterface.getResource("/asxic/images/flight_info/flightinfo_page.png", true);
			// The image view is only created here; its bitmap is loaded in start and released in
			// unload.
			if(imgPathBack != null)
			{
				backgroundImageView = new ImageView(getContext());
				backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.addRule(ALIGN_PARENT_TOP);
				params.addRule(ALIGN_PARENT_LEFT);
				addView(backgroundImageView, params);
			}

			addViews();
		}
		catch(Exception e)
		{
			Log.e(TAG, "commonCtor, Exception: %s", e.toString());
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void addViews()
	{
		// Removes every child except the background image view so that a rebuild after a language
		// change does not stack a second title and row set.
		for(int i = 0; i < getChildCount(); i++)
		{ 
			View v = getChildAt(i);
			if(!(v instanceof ImageView))
			{
				removeView(v);
			}
		}
		
		Context context = getContext();
		RelativeLayout.LayoutParams paramsRL;
		
		RelativeLayout layoutTitleAndItems = new RelativeLayout(context);
		// The container takes its width and position from the CSS Container box and fills the page
		// height.
		paramsRL = new RelativeLayout.LayoutParams(rectContainer.getWidth(), LayoutParams.MATCH_PARENT);
		layoutTitleAndItems.setX(rectContainer.getX());
		layoutTitleAndItems.setY(rectContainer.getY());
		layoutTitleAndItems.setGravity(Gravity.CENTER);
		addView(layoutTitleAndItems, paramsRL);
		layoutTitleAndItems.bringToFront();
		
		String strInfoTitle = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlightInformation.getId());
		tvTitle = Utilities.createTextView(context, strInfoTitle, finfoTitle);
		// Measured with no constraints to get the natural height and baseline before layout.
		tvTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int nHeight = tvTitle.getMeasuredHeight();
		// The bottom margin is the text's depth below its baseline, or, when that is smaller than
		// TitleBackplateGap, the difference between the two: height 40 with baseline 30 gives 10,
		// and a gap of 16 then gives a margin of 6.
		int nBottomBaselineToFrame = nHeight - tvTitle.getBaseline();
		if (nBottomBaselineToFrame < nTitleBackplateGap)
			nBottomBaselineToFrame = nTitleBackplateGap - nBottomBaselineToFrame;
		paramsRL = new RelativeLayout.LayoutParams(rectTitle.getWidth(), nHeight);
		paramsRL.setMargins(0, 0, 0, nBottomBaselineToFrame);
		tvTitle.setLayoutParams(paramsRL);
		tvTitle.setId(nChildId);
		layoutTitleAndItems.addView(tvTitle);

		
		for(int i = 0; i < MAX_ITEMS; i++)
		{
			// Each row comes from the factory and its own layout params are copied, so only the
			// gap margin and the BELOW rule are added. With nChildId at 500 the title is 500, row
			// 0 sits below 500 with id 501, row 1 below 501 with id 502, and so on.
			vwItems[i] = FlightInfoRowBase.CreateFlightInfoRow(context);
			
			paramsRL = new RelativeLayout.LayoutParams(vwItems[i].getLayoutParams());
			paramsRL.setMargins(0, 0, 0, nBackplateGap);
			paramsRL.addRule(RelativeLayout.BELOW, nChildId++);
			
			vwItems[i].setId(nChildId);
			layoutTitleAndItems.addView(vwItems[i], paramsRL);
		}
	}
	
	/**
	 * Fetches one delimited label;value[;unit] string per configured id and maps them to rows in
	 * order. In-seat interactive autoplay uses getInfoItemsState; otherwise bUseDefaultUnits picks
	 * the default or the alternate unit set.
	 */
	private void updateInfo()
	{		
		try {
			String[] items = null;
			
			if(infoIds != null) {
				if(MainApp.getAutoplayType() != AirshowEnum.AutoplayType.InSeatInteractive) {
					if(bUseDefaultUnits)
						items = NativeInterface.getInfoItemsDef(infoIds);
					else
						items = NativeInterface.getInfoItemsAlt(infoIds);
				}
				else
				{
					items = NativeInterface.getInfoItemsState(infoIds);
				}
			}

			// With no ids or no data every row is hidden and autoplay is reported done straight
			// away.
			if(infoIds == null || items == null)
			{
				hideAll();
				Log.d(TAG, "FlightInfoPage.updateInfo() 1 calling StateEngine.setAPDone()");
				StateEngine.setAPDone(getSceneType());
				return;
			}

			for(int i = 0; i < MAX_ITEMS; i++) {
				// Rows past the returned strings are hidden; strings past MAX_ITEMS are ignored.
				if(i >= items.length)
				{
					vwItems[i].setVisibility(View.GONE);
				}
				else
				{
					String[] item = items[i].split(";");
					
					// A row needs a non-blank label and value: "Altitude;" splits to one field and
					// ";35000" has a blank label, so both hide the row.
					boolean bMakeInvisible = (item == null || item.length < 2 ||
							StringUtilities.isBlank(item[0]) || StringUtilities.isBlank(item[1]));

					if (bMakeInvisible)
						vwItems[i].setVisibility(View.GONE);
					else
					{
						// Let's determine if a format is needed
						if(infoRequiresFormat(infoIds[i]))
						{
							// Distance, speed and altitude ids have their value passed through
							// StringUtilities.formatNumber before display.
							item[1] = StringUtilities.formatNumber(item[1]);
						}
						
						// Set the strings
						if(item.length >= 3)
							vwItems[i].setItems(item[0], item[1], item[2]);
						else
							vwItems[i].setItems(item[0], item[1], null);
						vwItems[i].setVisibility(View.VISIBLE);
					}
				}
			}

			// If all entries are invisible, then finish the autoplay directly now
			for(int i = 0; i < Math.min(items.length, MAX_ITEMS); i++)
				if(vwItems[i].getVisibility() == View.VISIBLE)
				{
					return;
				}

			if(this.getVisibility() == View.VISIBLE)
			{
				Log.d(TAG, "FlightInfoPage.updateInfo() 2 calling StateEngine.setAPDone()");
				StateEngine.setAPDone(getSceneType());
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed, leaving the rows in whatever state they had
			// reached.
			Log.e(TAG, "updateInfo, Exception: %s", e.toString());
		}
	}
	
	private void hideAll() {
		for(int i = 0; i < MAX_ITEMS; i++)
		{
			vwItems[i].setVisibility(View.GONE);
		}	
	}
	
	/********************************************
	FlightDataListener
	Flight Data is notified of new data, update
	the info items.
	*********************************************/
	@Override
	public void onFlightDataNotify(FDNotifyTypes notifyType,
			FlightData flightData) {
		// Synchronized on the page, the same lock onStateChanged takes, so a periodic refresh
		// cannot run while views are being rebuilt. Only Periodic notifications trigger an update.
		synchronized (this) {			
			if(FDNotifyTypes.Periodic == notifyType)
				updateInfo();
		}
	}	
	
	
	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.states.StateChangeListener#onStateChanged(com.galtebex.asxi.airshowlib.ui.states.ApplicationState, int)
	  */
	@Override
	public void onStateChanged(ApplicationState appState, int lChanges) {
		// Reacts only to clock-unit, unit and language changes. A language change also reloads the
		// CSS and rebuilds the title and rows, since fonts, boxes and the title spelling depend on
		// the language, before the values are fetched again.
		if(((lChanges & ChangeTypes.Settings_ClockUnits.getValue()) != 0) ||
				((lChanges & ChangeTypes.Settings_Units.getValue()) != 0) ||
				((lChanges & ChangeTypes.Settings_Language.getValue()) != 0))
		{
			synchronized (this) {
				if((lChanges & ChangeTypes.Settings_Language.getValue()) != 0) {
					initInfoFromCSS(this.getContext());
					addViews();
				}
				
				updateInfo();
			}
		}
		
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Log.d(TAG, "FlightInfoPage.onVisibilityChanged VISIBLE = %b", visibility == View.VISIBLE);
		// Only visibility changes of the page itself count; becoming visible subscribes to flight
		// data, and unsubscribing happens only in unload.
		if(changedView != this)
		{
			return;
		}
		else
		{
			if(visibility == View.VISIBLE)
			{
				FlightDataNotifier.register(this);
			}
		}
			
	}
	
	/**
	 * Loads the style for the current language and resolution, trying flight_info_<lang>.css
	 * before flight_info.css, and stores the container and title boxes, the title font and both
	 * gaps in the static fields. Returns true only when the parser loads and FlightInfoRowBase
	 * accepts the row styles; any failure leaves nBackplateGap at -1, so the next constructor
	 * tries again.
	 */
	public static boolean initInfoFromCSS(Context context)	{
		CssParser parser = null;
		boolean bRV = false;

		try {
			String lang = LanguageUtilities.getLanguageTwoLett();
			String res = MainApp.getResolutionString();
			
			String fileName = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/flight_info_%s.css", res, lang), true);
			if(fileName == null) {
				fileName = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/flight_info.css", res), true);
			}
	
			parser = Utilities.parseCSSFile(context, fileName, lang, true);
			if (parser == null)
			{
				Log.e(TAG, "Failed to load parser with %s", fileName);
				throw new Exception("Failed to load parser");
			}
	
			rectContainer = parser.getBoxInfo(lang, "Container");
			
			rectTitle = parser.getBoxInfo(lang, "Title");
			finfoTitle = parser.getFontInfo(lang, "Title");
			
			// Only the heights of these two boxes are used, as vertical gap sizes.
			nTitleBackplateGap = parser.getBoxInfo(lang, "TitleBackplateGap").getHeight();
			nBackplateGap = parser.getBoxInfo(lang, "BackplateGapBetween").getHeight();
			
			if (!FlightInfoRowBase.initCSSItems(parser, LanguageUtilities.getCurrentLanguageInfo()))
				nBackplateGap = -1;
			else
				bRV = true;
		} catch (Exception e) {
			Log.e(TAG, "initInfoFromCSS, getParser failed with exception: %s", e.getMessage());
			nBackplateGap = -1;
		}
		
		return bRV;
	}
	
    private boolean infoRequiresFormat(int infoId) {
        boolean infoRequiresFormatFlag = false;

        if(infoId == InfoID.GroundSpeed.getId()
        	    || infoId == InfoID.DistanceToDestination.getId()
        	    || infoId == InfoID.TrueAirspeed.getId()
        	    || infoId == InfoID.Altitude.getId()
        	    || infoId == InfoID.WindSpeed.getId()
        	    || infoId == InfoID.DistanceSinceDeparture.getId()
        	    || infoId == InfoID.DistanceTraveled.getId()
        	    || infoId == InfoID.DistanceFromDeptCityName.getId()
        	    || infoId == InfoID.DistanceToDestCityName.getId()
        		|| infoId == InfoID.TotalFlightDistance.getId()
        		|| infoId == InfoID.DistanceFromAircraft.getId()) {
        	infoRequiresFormatFlag = true;
        }

        return infoRequiresFormatFlag;
    }
    
  	// Set this screen to autoplay done after 1 second (used when no data configured)
  	private void setAutoplayDone() {
  		// Runs on a separate thread that sleeps one second and then reports autoplay done; an
  		// interrupted sleep is ignored and the report still happens.
  		new Thread(new Runnable() {
  			
  			@Override
  			public void run() {
  				try { Thread.sleep(1000); } catch (Exception e) {}
  				Log.d(TAG, "FlightInfoPage.setAutoplayDone() calling StateEngine.setAPDone()");
  				StateEngine.setAPDone(getSceneType());
  			}
  		}).start();
  	}
  	
  	/***********************************************
	  * Parse any data from the id string
	  * Format is:  <key>:<infoItemString>
	  * where infoItemString = <infoId>;<infoId>;...
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#init(java.lang.String, boolean)
	  */
	@Override
	public void init(String id, boolean bWantDefaultUnits) {
		// Expects "<key>:<id>;<id>;...", so "flight:12;7" yields [12, 7]. A string that does not
		// split into exactly two parts at ':', or that holds a non-numeric or empty id, leaves
		// infoIds null; the unit choice is stored in every case.
		infoIds = null;
		this.bUseDefaultUnits = bWantDefaultUnits;
		
		if(id == null)
			return;

		Log.d(TAG, "FlightInfoPage:init(T): %s %b", id, bWantDefaultUnits);
		
		try {
			String[] split = id.split(":");
			if(split != null && 2 == split.length) {

				String[] spl = split[1].split(";");

				// if infoItems is nil or empty or contains zero elements, then it's invalid
				if(spl != null && spl.length != 0) {
					this.infoIds = new int[spl.length];
					for(int i = 0; i < spl.length; i++) {
						infoIds[i] = Integer.parseInt(spl[i]);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "init, exception: %s", e.toString());
			this.infoIds = null;
		}
	}

	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#refresh()
	  */
	@Override
	public void refresh() {
		Log.v("Airshow", "FlightInfoPage.refresh TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

		// Without configured ids the rows are hidden and autoplay is reported done after a
		// one-second delay instead of fetching data.
		if (infoIds == null) {
			hideAll();
			setAutoplayDone();
			return;
		}
		
		updateInfo();
	
		Log.v("Airshow", "FlightInfoPage.refresh BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
	}
	
	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#start()
	  */
	@Override
	public void start() {
		Log.v("Airshow", "FlightInfoPage.start TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

		if (infoIds == null) {
			hideAll();
			setAutoplayDone();
			return;
		}
		
		// The background bitmap is loaded here rather than in the constructor, and unload releases
		// it again.
		String imgPathBack = NativeInterface.getResource("/asxic/images/flight_info/flightinfo_page.png", true);
		if(imgPathBack != null)
		{
			backgroundBM = Utilities.getBitmapFile(getContext(), imgPathBack, false, 2);
			backgroundImageView.setImageBitmap(backgroundBM);
		}
		
		updateInfo();
		
		// Subscribes so that periodic flight data keeps the rows current after this first fill.
		FlightDataNotifier.register(this);

		Log.v("Airshow", "FlightInfoPage.start BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
	}	
	
	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#onPause(boolean)
	  */
	@Override
	public void onPause(boolean pauseLayout) {
	}

	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#getSceneType()
	  */
	@Override
	public Scenes getSceneType() {
		return Scenes.InfoPage;
	}

	/***********************************************
	  *
	  * @see com.galtebex.asxi.airshowlib.ui.PerspectiveItem#unload()
	  */
	@Override
	public void unload() {
		Log.v("Airshow", "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
		FlightDataNotifier.unregister(this);
		
		if(backgroundBM != null && !backgroundBM.isRecycled())
		{
			// The image view is cleared before recycling so it no longer references the recycled
			// bitmap.
			backgroundImageView.setImageBitmap(null);
			backgroundBM.recycle();
			backgroundBM = null;
		}
	
		Log.v("Airshow", "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
	}
}
