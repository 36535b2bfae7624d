/*
 * Builds and refreshes a flight-status panel. It shows a scaled background image, two hairlines, a
 * progress track whose indicator widens as the distance from departure grows, a caption, departure
 * and destination distance readouts, and rows for time remaining and arrival time. getCSS loads
 * box and font metrics into static fields shared by all instances, and initView runs it first,
 * then builds the views from ";"-separated definitions returned by NativeInterface. Once initView
 * registers with FlightDataNotifier, onFlightDataNotify calls updateProgress, hides the readouts
 * when the phase becomes 9 and restores them on phase 1. A failure in either setup stage clears
 * bPanelValid.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class POIPanelAircraft extends POIPanel 
{
    /**
     * Static and volatile, so every instance and thread sees the boxes getCSS loaded. initView,
     * createDistanceItems and updateProgress dereference them without null checks, so they depend
     * on a successful getCSS.
     */
    private static volatile Rectangle rectPanel = null;
    private static volatile Rectangle rectHairline1 = null;
    private static volatile Rectangle rectHairline2 = null;
    private static volatile Rectangle rectProgress = null;
    private static volatile Rectangle rectCaption = null;
    
    private static volatile Rectangle rectDistanceFrom = null;
    private static volatile Rectangle rectTimeLeft = null;
    private static volatile Rectangle rectDistanceTo = null;
    private static volatile Rectangle rectArrivalTime = null;
    
    /**
     * Fonts are shared statics filled by getCSS; the unit fonts fall back to the matching value
     * fonts when their CSS entry is absent.
     */
    private static FontRecordInfo fontArrivalTimeLabel;
    private static FontRecordInfo fontArrivalTimeValue;
    private static FontRecordInfo fontArrivalTimeUnit;
    private POIInfoRowView pivArrival = null;
    /**
     * First ";" field of the ArrivalTime definition; initView writes it into field 0 of the
     * arrival row's items.
     */
    private static String sArrivalTime;
    
    private static FontRecordInfo fontTimeLeftLabel;
    private static FontRecordInfo fontTimeLeftValue;
    private POIInfoRowView pivTimeLeft = null;
    
    private static FontRecordInfo fontDistanceFrom;
    private static FontRecordInfo fontDistanceFromUnit;
    /**
     * Container pairing the departure distance value with its unit; the value TextView is kept so
     * updateProgress can rewrite its text.
     */
    private RelativeLayout rloDistFrom;
    private TextView tvValueDistFrom;
    
    private static FontRecordInfo fontDistanceTo;
    private static FontRecordInfo fontDistanceToUnit;
    private RelativeLayout rloDistTo;
    private TextView tvValueDistTo;

    private static FontRecordInfo fontCaption;
    
    /**
     * Pixel gaps taken from CSS box widths; nInfoValueUnitGap keeps its previous value, initially
     * 0, when its box is missing.
     */
    static private int nDistFromToValueUnitGap;
    static private int nInfoValueUnitGap;
    
    /**
     * Progress indicator; it is created with zero width at the left of the track and
     * updateProgress sets its width.
     */
    private ImageView vwProgress;

	/**
	 * Sum of the departure and destination distances read once in createDistanceItems; -1 until
	 * then, and it is not recomputed on later updates.
	 */
	private int nTotalDistance = -1;
	/**
	 * Last indicator right-edge x, used to skip layout updates when the position has not moved.
	 */
	private int nLastAircraftX = -1;
	/**
	 * Set on phase 9 to hide the readouts and freeze progress, cleared on phase 1.
	 */
	private boolean bLanded = false;

    /**
     * Order matters: initView, createDistanceItems and updateProgress read the returned
     * definitions by index 0 to 3 in exactly this order.
     */
    private final static int nIds[] = new int[] {
        InfoID.DistanceFromDeptCityName.getId(),
        InfoID.DistanceToDestCityName.getId(),
        InfoID.TimeToDestCityName.getId(),
        InfoID.EstimatedTimeOfArrival.getId(),
    }; 
    
	public POIPanelAircraft(Context cxt, int nWidth, int nHeight)
	{
		// Placed at 0,0 with the given size; the panel starts valid, and getCSS or initView clear
		// bPanelValid on failure.
		super(cxt, "POIAircraft", 0, 0, nWidth, nHeight, false);
		
        bPanelValid = true;
	}
	
	@Override
	public StateChangeListener.TabNavType getType()
	{
		return null;
	}

	@Override
	public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean bPressed)
	{
		return null;
	}

	@Override
	public void activate(boolean bActive, KeyMap.Function function, Point ptLocations)
	{
	}
	
	@Override
	public Rectangle getEntryRectangle()
	{
		return null;
	}
	
	@Override
	public Point getExitPoint()
	{
		return getEntryRectangle().Center();
	}
	
	@Override
	protected boolean getLatLon()
	{
		return true;
	}

    /**
     * Short-circuits, so flightPhaseOK (and its fd.update call) runs only when fd is already
     * valid.
     */
    public static boolean validateFd( FlightData fd)
    {
		return (fd.isValid() && flightPhaseOK( fd));
    }
    
	@Override
	protected boolean initView(int nWidth, int nHeight, boolean bResume)
	{
		// Box and font statics must be loaded before any view below can be sized or styled.
		if (!getCSS())
		{
	        bPanelValid = false;
			return false;
		}
		
		// Incremented before each block so the catch log names the block that threw.
		int nCodeBlock = 1;
		try
		{
		    FlightData fd = new FlightData();
		    fd.update();
		    
		    bPanelValid = validateFd( fd);
		    if (!bPanelValid)
		    	return false;

			Context cxt = getContext();

			// The panel size comes from the CSS panel box, not from the nWidth and nHeight
			// arguments.
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight());
			setLayoutParams(layoutparams);
	
	        // Set the panel
	        setX(nWidth);
	        setY(nHeight);
	        
	        ImageView imgStatic = null;

	        nCodeBlock++;
			final String strImgPanelFile = NativeInterface.getResource(String.format("%s%s", "/asxic/images/poi_panels/", "flight-status_panel.png"), true);
			imgStatic = Utilities.createImageView(cxt, strImgPanelFile, rectPanel);
	        // Exact 1.0 scales show the image centered and unscaled; any other scale draws it
	        // through a matrix scaled by the width and height factors.
	        if (1.0f == MainInitializer.getWidthScale() && 1.0f == MainInitializer.getHeightScale())
	        {	        	
	        	imgStatic.setScaleType(ScaleType.CENTER);
	        }
	        else
	        {
	            final Matrix matrix = imgStatic.getImageMatrix();
	            matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	            imgStatic.setImageMatrix(matrix);
	            imgStatic.setScaleType(ScaleType.MATRIX);
	        }
	        addView(imgStatic);

	        nCodeBlock++;
	        final String strImgHairlineFile = NativeInterface.getResource(String.format("%s%s", "/asxic/images/poi_panels/", "flight-status_hairline.png"), true);
			// The same hairline image is loaded twice, once per hairline box.
			imgStatic = Utilities.createImageView(cxt, strImgHairlineFile, rectHairline1);
	        if (1.0f == MainInitializer.getWidthScale() && 1.0f == MainInitializer.getHeightScale())
	        {	        	
	        	imgStatic.setScaleType(ScaleType.CENTER);
	        }
	        else
	        {
	            final Matrix matrix = imgStatic.getImageMatrix();
	            matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	            imgStatic.setImageMatrix(matrix);
	            imgStatic.setScaleType(ScaleType.MATRIX);
	        }
	        addView(imgStatic);
	        
	        nCodeBlock++;
			imgStatic = Utilities.createImageView(cxt, strImgHairlineFile, rectHairline2);
	        if (1.0f == MainInitializer.getWidthScale() && 1.0f == MainInitializer.getHeightScale())
	        {	        	
	        	imgStatic.setScaleType(ScaleType.CENTER);
	        }
	        else
	        {
	            final Matrix matrix = imgStatic.getImageMatrix();
	            matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	            imgStatic.setImageMatrix(matrix);
	            imgStatic.setScaleType(ScaleType.MATRIX);
	        }
	        addView(imgStatic);
	        
	        nCodeBlock++;
	        final String strImgProgBarFile  = NativeInterface.getResource(String.format("%s%s", "/asxic/images/poi_panels/", "flight-status_status-bar.png"), true);
			imgStatic = Utilities.createImageView(cxt, strImgProgBarFile, rectProgress);
			if (1.0f == MainInitializer.getWidthScale() && 1.0f == MainInitializer.getHeightScale())
	        {	        	
	        	imgStatic.setScaleType(ScaleType.CENTER);
	        }
	        else
	        {
	            final Matrix matrix = imgStatic.getImageMatrix();
	            matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	            imgStatic.setImageMatrix(matrix);
	            imgStatic.setScaleType(ScaleType.MATRIX);
	        }
	        addView(imgStatic);
	       
	        nCodeBlock++;
	        final String strImgProgIndiFile  = NativeInterface.getResource(String.format("%s%s", "/asxic/images/poi_panels/", "flight-status_status-indicator.png"), true);
			// Starts with zero width at the track's left edge so no progress shows until
			// updateProgress sizes it.
			vwProgress = Utilities.createImageView(cxt, strImgProgIndiFile, new Rectangle(rectProgress.getX(), rectProgress.getY(), 0, rectProgress.getHeight()));
	        if (1.0f == MainInitializer.getWidthScale() && 1.0f == MainInitializer.getHeightScale())
	        {
	        	vwProgress.setScaleType(ScaleType.CENTER);
	        }
	        else
	        {
	            final Matrix matrix = vwProgress.getImageMatrix();
	            matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
	            vwProgress.setImageMatrix(matrix);
	            vwProgress.setScaleType(ScaleType.MATRIX);
	        }
	        addView(vwProgress);
			
	        nCodeBlock++;
	        TextView tvCaption = Utilities.createTextView(cxt, NativeInterface.getInfoSpelling(InfoID.FlightStatus.getId()), fontCaption);
	        tvCaption.setSingleLine();
			// Measuring gives the TextView a baseline value, which the Y placement below needs.
			tvCaption.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
	        tvCaption.setGravity(bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT);
	        tvCaption.setWidth(rectCaption.getWidth());
	        tvCaption.setX((float)rectCaption.GetLeft());
	        // Puts the text baseline on the box top; e.g. top 40 with baseline 18 gives y 22.
	        tvCaption.setY(rectCaption.GetTop() - tvCaption.getBaseline());
	        tvCaption.setEllipsize(TextUtils.TruncateAt.END);
			addView(tvCaption);

	        nCodeBlock++;
		    sArrivalTime = NativeInterface.getInfoItemDef( InfoID.ArrivalTime.getId());
		    // Only the text before the first ";" is kept.
		    sArrivalTime = sArrivalTime.split(";")[0];
		    
		    String sDefs[] = NativeInterface.getInfoItemsDef(nIds);
		    createDistanceItems( sDefs);
		    
	        nCodeBlock++;
		    // Index 2 is the time-to-destination definition; its row gets no unit font.
		    String sDef = sDefs[2];
		    String sItems[] = sDef.split(";");
		    FontRecordInfo[] fonts = new FontRecordInfo[3];
		    fonts[_FieldType.ftLabel.ordinal()] = fontTimeLeftLabel;
		    fonts[_FieldType.ftValue.ordinal()] = fontTimeLeftValue;
		    fonts[_FieldType.ftUnit.ordinal()] = null;
		    pivTimeLeft = new POIInfoRowView(cxt, rectTimeLeft, nInfoValueUnitGap, sItems, fonts);
			addView(pivTimeLeft);
			
			nCodeBlock++;
		    sDef = sDefs[3];
		    sItems = sDef.split(";");
		    // Replaces field 0 of the estimated-arrival definition with the ArrivalTime text from
		    // above.
		    sItems[0] = sArrivalTime;
		    fonts = new FontRecordInfo[3];
		    fonts[_FieldType.ftLabel.ordinal()] = fontArrivalTimeLabel;
		    fonts[_FieldType.ftValue.ordinal()] = fontArrivalTimeValue;
		    fonts[_FieldType.ftUnit.ordinal()] = fontArrivalTimeUnit;
		    pivArrival = new POIInfoRowView(cxt, rectArrivalTime, nInfoValueUnitGap, sItems, fonts);
			addView(pivArrival);
			
			nCodeBlock++;
		    // Refreshes the data again before the first progress update; updateProgress does
		    // nothing unless fd is valid and the panel is visible.
		    fd.update();
		    
		    if (fd.isValid())
		    {
		    	updateProgress( fd);
		    }

		    // Registered only after every view exists, because notifications write to them.
		    FlightDataNotifier.register(this);
		}
		catch (Exception e)
		{
			Log.e(TAG, "initView codeBlock %d, Exception: %s", nCodeBlock, e.toString());
	        bPanelValid = false;
		}
		
		return bPanelValid;
	}

	/**
	 * Each distance block is half the first hairline's width, with departure on the left and
	 * destination from the midpoint. Integer.parseInt throws on a non-integer distance, which
	 * initView's catch handles; the method itself only returns true.
	 */
	boolean createDistanceItems(String[] sDefs)
	{
		Log.d(TAG, "createDistanceItems, nCodeBlock = %d", 0);
		
		int nWidth = rectHairline1.getWidth() / 2;
		
	    String sDef = sDefs[0];
	    String sItems[] = sDef.split(";");
	    
	    // Field 1 of each distance definition is the integer distance and field 2 its unit text.
	    nTotalDistance = Integer.parseInt(sItems[1]);
	    
		rloDistFrom = new RelativeLayout( getContext());
	    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(nWidth, rectDistanceFrom.getHeight());
	    rloDistFrom.setLayoutParams(layoutparams);
        rloDistFrom.setX( rectDistanceFrom.getX());
        rloDistFrom.setY( rectDistanceFrom.getY());
        // Fixed non-zero ids let the RIGHT_OF and LEFT_OF rules below refer to sibling views.
        rloDistFrom.setId( 500);
        
		String sDist = StringUtilities.formatNumber( sItems[1]);
		tvValueDistFrom = Utilities.createTextView(getContext(), sDist, fontDistanceFrom);
        tvValueDistFrom.setId( 501);
        // Right padding separates the number from its unit by the from/to gap.
        tvValueDistFrom.setPadding( 0, 0, nDistFromToValueUnitGap, 0);
        
		TextView tvDistFromUnit  = Utilities.createTextView(getContext(), sItems[2], fontDistanceFromUnit);
		tvDistFromUnit.setId( 502);
		
		layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-to-left puts the unit at the left and the value to its right; otherwise the value
        // is left-aligned and the unit follows.
        if (bIsRightToLeft)
        {
        	layoutparams.setMargins( 0, 0, nInfoValueUnitGap, 0);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_LEFT);

        	tvDistFromUnit.setX( 0);
        	tvDistFromUnit.setGravity( Gravity.LEFT);
        	tvDistFromUnit.setLayoutParams( layoutparams);
	       
        	layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
        	layoutparams.addRule( RelativeLayout.RIGHT_OF, tvDistFromUnit.getId());

        	tvValueDistFrom.setGravity( Gravity.LEFT);
	        tvValueDistFrom.setLayoutParams( layoutparams);
	        
        	rloDistFrom.addView( tvDistFromUnit);
        	rloDistFrom.addView( tvValueDistFrom);
        }
        else
        {
        	layoutparams.setMargins( 0, 0, nInfoValueUnitGap, 0);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_LEFT);

        	tvValueDistFrom.setX( 0);
        	tvValueDistFrom.setGravity( Gravity.LEFT);
        	tvValueDistFrom.setLayoutParams( layoutparams);
	       
        	layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
        	layoutparams.addRule( RelativeLayout.RIGHT_OF, tvValueDistFrom.getId());

        	tvDistFromUnit.setGravity( Gravity.LEFT);
	        tvDistFromUnit.setLayoutParams( layoutparams);
	        
        	rloDistFrom.addView( tvValueDistFrom);
        	rloDistFrom.addView( tvDistFromUnit);
        }
        addView( rloDistFrom);
        
        // DestCityDistance
        sDef = sDefs[1];
	    sItems = sDef.split(";");

	    // e.g. 350 flown plus 850 remaining gives a total of 1200, the divisor for the indicator
	    // width.
	    nTotalDistance += Integer.parseInt(sItems[1]);
        
        rloDistTo = new RelativeLayout( getContext());
	    // Outside standalone mode the block height is fixed at 20 pixels instead of the CSS box
	    // height.
	    layoutparams = new RelativeLayout.LayoutParams(nWidth, MainInitializer.IsStandalone() ? rectDistanceTo.getHeight() : 20);
	    rloDistTo.setLayoutParams(layoutparams);
        // Starts one pixel left of the hairline midpoint; e.g. left 20, width 200 gives 20 + 200 -
        // 1 - 100 = 119.
        rloDistTo.setX( (float)(rectHairline1.GetLeft() + rectHairline1.getWidth() - 1 - (rectHairline1.getWidth() / 2.0)));
        rloDistTo.setY( rectDistanceTo.getY());
        rloDistTo.setId( 503);
        
		sDist = StringUtilities.formatNumber( sItems[1]);
		tvValueDistTo = Utilities.createTextView(getContext(), sDist, fontDistanceTo);
        tvValueDistTo.setId( 504);
        tvValueDistTo.setPadding( 0, 0, nDistFromToValueUnitGap, 0);
        
		TextView tvDistToUnit  = Utilities.createTextView(getContext(), sItems[2], fontDistanceToUnit);
		tvDistToUnit.setId( 505);
		
		layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-to-left puts the value at the right edge with the unit left of it; otherwise the
        // unit is at the right edge with the value to its left.
        if (bIsRightToLeft)
        {
        	layoutparams.setMargins( 0, 0, nInfoValueUnitGap, 0);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_LEFT);
        	layoutparams.addRule( RelativeLayout.LEFT_OF, tvValueDistTo.getId());

        	tvDistToUnit.setGravity( Gravity.RIGHT);
	        tvDistToUnit.setLayoutParams( layoutparams);
	       
        	layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);	
	        
        	tvValueDistTo.setGravity( Gravity.RIGHT);
        	tvValueDistTo.setLayoutParams( layoutparams);
        	
        	rloDistTo.addView( tvDistToUnit);
        	rloDistTo.addView( tvValueDistTo);
        }
        else
        {
        	layoutparams.setMargins( 0, 0, nInfoValueUnitGap, 0);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_LEFT);
        	layoutparams.addRule( RelativeLayout.LEFT_OF, tvDistToUnit.getId());

	        tvValueDistTo.setGravity( Gravity.RIGHT);
	        tvValueDistTo.setLayoutParams( layoutparams);
	       
        	layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutparams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);

        	tvDistToUnit.setGravity( Gravity.RIGHT);
        	tvDistToUnit.setLayoutParams( layoutparams);
	        
        	rloDistTo.addView( tvValueDistTo);
        	rloDistTo.addView( tvDistToUnit);
        }
        addView( rloDistTo);
        
		return true;
	}
	
	@Override
	public void onFlightDataNotify(FDNotifyTypes type, FlightData fd)
	{
		// Notifications are ignored while the app is paused or the panel is not visible, so no
		// view is touched then.
		if (MainApp.getPaused())
			return;
		
		if (VISIBLE != getVisibility())
			return;
		
		try
		{
			// Serializes notifications on this instance so the bLanded toggling and view updates
			// do not interleave.
			synchronized( this)
			{
				if (null == fd)
					return;
				
				// Asks the app to dismiss the panel for phases outside 2 to 7; the checks below
				// still run on this call.
				if (!flightPhaseOK( fd))
					MainApp.dismissPOIPanel();
				
				// Phase 1 after a landing shows the distance and time readouts again.
				if (1 == fd.getFlightPhaseId() && bLanded)
				{
					bLanded = false;
					rloDistFrom.setVisibility( VISIBLE);
					rloDistTo.setVisibility( VISIBLE);
					
					pivTimeLeft.setVisibility( VISIBLE);
					pivArrival.setVisibility( VISIBLE);
				}
				else if (9 == fd.getFlightPhaseId() && !bLanded)
				{
					bLanded = true;
					vwProgress.setX( rectProgress.GetLeft());
					rloDistFrom.setVisibility( INVISIBLE);
					rloDistTo.setVisibility( INVISIBLE);
					
					pivTimeLeft.setVisibility( INVISIBLE);
					pivArrival.setVisibility( INVISIBLE);
				}
				
				// Progress is frozen while landed.
				if (!bLanded)
				{
					updateProgress( fd);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "notifyFlightData, Exception: %s", e.toString());
		}
	}

	/**
	 * Accepts phases 2 to 7 inclusive. It refreshes fd first, so a caller reading the phase
	 * afterwards sees the updated value.
	 */
	protected static boolean flightPhaseOK( FlightData fd)
	{
		fd.update();

		int nPhase = fd.getFlightPhaseId();
		return (nPhase > 1 && nPhase < 8);
	}

	/**
	 * Reads fresh definitions from NativeInterface rather than from fd, and writes field 1 of each
	 * into the matching view; fd only gates whether anything is done.
	 */
	protected void updateProgress(FlightData fd)
	{
		if (!fd.isValid() || VISIBLE != getVisibility())
			return;
			
	    int nDistFrom;
	    
	    String sDefs[] = NativeInterface.getInfoItemsDef(nIds);
		String sDef = sDefs[0];
		String sArray[] = sDef.split(";");
		// Only the departure distance feeds the indicator; the destination distance is shown as
		// text only.
		nDistFrom = Integer.parseInt( sArray[1]);

		String sDist = StringUtilities.formatNumber( sArray[1]);
		tvValueDistFrom.setText( sDist);

		// DestCityDistance
		sDef = sDefs[1];
		sArray = sDef.split(";");
		sDist = StringUtilities.formatNumber( sArray[1]);
		tvValueDistTo.setText( sDist);
		
		// TimeToDestCity
		sDef = sDefs[2];
		sArray = sDef.split(";");
		pivTimeLeft.setValue( sArray[1]);

		// ArrivalTime
		sDef = sDefs[3];
		sArray = sDef.split(";");
		pivArrival.setValue( sArray[1]);
		// Estimated-arrival definitions may omit field 2, in which case the unit is cleared.
		if (sArray.length > 2)
			pivArrival.setUnit( sArray[2]);
		else
			pivArrival.setUnit( "");

		// Indicator width follows the share of the total distance already flown
		int nNeedleWidth = rectProgress.getWidth();
		// e.g. 300 flown of a 1200 total on a 400-pixel track gives 0.25 × 400 = 100 pixels, and
		// with track x 50 the position below is 50 + 100 - 1 = 149.
		nNeedleWidth = (int)(((float)nDistFrom / (float)nTotalDistance) * nNeedleWidth) ;
		int nNeedlePos = rectProgress.getX() + nNeedleWidth - 1;
		// Layout params are reset only when the right edge moves, avoiding a relayout on every
		// notification.
		if (nNeedlePos != nLastAircraftX)
		{
			ViewGroup.LayoutParams lp = vwProgress.getLayoutParams();
			lp.width = nNeedleWidth;
			vwProgress.setLayoutParams(lp);
			nLastAircraftX = nNeedlePos;
		}
	}
	
    @Override
    protected boolean getCSS()
    {
    	if (null == cssParser)
        {
        	bPanelValid = false;
        	return false;
        }
        
        // Once rectPanel and the last required font are set, later calls return at once without
        // re-reading boxes or fonts, even for another sLang.
        if (null != rectPanel && null != fontArrivalTimeUnit)
        {
            bPanelValid = true;
            return true;
        }

        rectPanel = cssParser.getBoxInfo(sLang, "POIAircraftPanel");
        if (null == rectPanel)
        {
        	bPanelValid = false;
        	return false;
        }
        
        rectHairline1 = cssParser.getBoxInfo(sLang, "POIAircraftHairline1");
        if (null == rectHairline1)
        {
        	bPanelValid = false;
        	return false;
        }

        rectHairline2 = cssParser.getBoxInfo(sLang, "POIAircraftHairline2");
        if (null == rectHairline2)
        {
        	bPanelValid = false;
        	return false;
        }

        rectProgress = cssParser.getBoxInfo(sLang, "POIAircraftProgress");
        if (null == rectProgress)
        {
        	bPanelValid = false;
        	return false;
        }

        rectCaption = cssParser.getBoxInfo(sLang, "POIAircraftCaption");
        if (null == rectCaption)
        {
        	bPanelValid = false;
        	return false;
        }        

        rectDistanceFrom = cssParser.getBoxInfo(sLang, "POIAircraftDistanceFrom");
        if (null == rectDistanceFrom)
        {
        	bPanelValid = false;
        	return false;
        }
        
        rectDistanceTo = cssParser.getBoxInfo(sLang, "POIAircraftDistanceTo");
        if (null == rectDistanceTo)
        {
        	bPanelValid = false;
        	return false;
        }

        rectTimeLeft = cssParser.getBoxInfo(sLang, "POIAircraftTimeRemainingLabel");
        if (null == rectTimeLeft)
        {
        	bPanelValid = false;
        	return false;
        }
        
        rectArrivalTime = cssParser.getBoxInfo(sLang, "POIAircraftArrivalTimeLabel");
        if (null == rectArrivalTime)
        {
        	bPanelValid = false;
        	return false;
        }
        
        fontCaption = cssParser.getFontInfo(sLang, "POIAircraftCaption");
    	if (null == fontCaption)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontDistanceFrom = cssParser.getFontInfo(sLang, "POIAircraftDistanceFrom");
    	if (null == fontDistanceFrom)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontDistanceTo = cssParser.getFontInfo(sLang, "POIAircraftDistanceTo");
    	if (null == fontDistanceTo)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontTimeLeftLabel = cssParser.getFontInfo(sLang, "POIAircraftTimeRemainingLabel");
    	if (null == fontTimeLeftLabel)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontTimeLeftValue = cssParser.getFontInfo(sLang, "POIAircraftTimeRemainingValue");
    	if (null == fontTimeLeftValue)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontArrivalTimeLabel = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeLabel");
    	if (null == fontArrivalTimeLabel)
        {
        	bPanelValid = false;
        	return false;
        }

    	fontArrivalTimeValue = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeValue");
    	if (null == fontArrivalTimeValue)
        {
        	bPanelValid = false;
        	return false;
        }
    	
    	fontArrivalTimeUnit = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeUnit");
    	if (null == fontArrivalTimeUnit)
        {
        	bPanelValid = false;
        	return false;
        }
    	
    	// The unit fonts are optional and default to the matching value fonts.
    	fontDistanceFromUnit = cssParser.getFontInfo( sLang, "POIAircraftDistanceFromUnit");
    	if (null == fontDistanceFromUnit)
    		fontDistanceFromUnit = fontDistanceFrom;

    	fontDistanceToUnit = cssParser.getFontInfo( sLang, "POIAircraftDistanceToUnit");
    	if (null == fontDistanceToUnit)
    		fontDistanceToUnit = fontDistanceTo;

    	// Optional; without this box the info gap keeps its earlier value.
    	Rectangle rect = cssParser.getBoxInfo(sLang, "POIValueUnitGap");
        if (null != rect)
        	nInfoValueUnitGap = rect.getWidth();
        
    	rect = cssParser.getBoxInfo(sLang, "POIAircraftFromToValueUnitGap");
        // Must follow the line above, since the from/to gap falls back to the info gap just
        // resolved.
        nDistFromToValueUnitGap = (null != rect) ? rect.getWidth() : nInfoValueUnitGap;
    	
        Log.d(TAG, "getCSS exiting VALID!");
        return true;
    }

}
