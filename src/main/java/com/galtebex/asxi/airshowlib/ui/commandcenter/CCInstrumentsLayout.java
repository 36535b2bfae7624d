/*
 * Builds a horizontally scrolling strip of up to five flight instrument gauges: pitch/roll,
 * airspeed, heading, altimeter and, when its background image exists, vertical speed. Each gauge
 * is wrapped in a CCInstrumentViewContainer, and all of them sit inside one horizontal
 * LinearLayout. Data passed to updateFlightData shows or hides each gauge and then forwards the
 * data to it, while onStateChanged relays unit, gauge-selection and language changes; the class
 * registers itself with StateEngine at the end of construction. Key navigation keeps a current and
 * a previous selected instrument: Activate picks a starting gauge, TabNavInputLeft/Right step
 * through visible gauges and scroll them into view, and TabNavInputEnter toggles the selected one.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * The view has only a (Context, CssParser) constructor, so it cannot be inflated from XML; the
 * lint warning about the missing standard constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class CCInstrumentsLayout extends HorizontalScrollView implements StateChangeListener
{
	/**
	 * Durations in milliseconds for scriptedScroll: going back to the left end takes 3000 ms and
	 * going to the right end takes 5000 ms.
	 */
	private static final int SCROLL_LEFT_DURATION = 3000;
	private static final int SCROLL_RIGHT_DURATION = 5000;
	private final static String TAG = "CCInstrumentsLay";
	/**
	 * Tab-navigation target ids. The declaration order matches the left-to-right order in which
	 * the gauges are added to the strip, and NONE means nothing is selected.
	 */
	public static enum CC_INSTRUMENT_TN_ID
	{
		NONE(0),
		PITCH_ROLL(1),
		AIR_SPEED(2), 
		HEADING(3), 
		ALTIMETER(4), 
		VERTICAL_SPEED(5);
		
		private int id;
		
		private CC_INSTRUMENT_TN_ID(int id)
		{
			this.id = id; 
		}
		
		public int getId()
		{
			return id;
		}		
	}; 
	
	/**
	 * Instrument currently highlighted by tab navigation; previousTNState holds the one it
	 * replaced and is used only so updateTNHighlight can remove that highlight.
	 */
	CC_INSTRUMENT_TN_ID currentTNState = CC_INSTRUMENT_TN_ID.NONE;
	CC_INSTRUMENT_TN_ID previousTNState = CC_INSTRUMENT_TN_ID.NONE;
	
    /**
     * The single horizontal row that holds every gauge container and is scrolled by this view. Of
     * the container fields, only vertical speed can stay null (when its graphic is missing), which
     * is why every use checks for null.
     */
    LinearLayout viewContainer;
    CCInstrumentViewContainer pitchRollViewContainer = null;
    CCInstrumentViewContainer airSpeedViewContainer = null;
    CCInstrumentViewContainer headingViewContainer = null;
    CCInstrumentViewContainer altimeterViewContainer = null;
    CCInstrumentViewContainer verticalSpeedViewContainer = null;
    
    /**
     * While true, updateFlightData drops incoming data without touching the gauges.
     */
    boolean _bPaused = false;
    
    /**
     * Read by scriptedScroll to choose the scroll direction, and flipped on every call.
     */
    public boolean m_scrolledLeft = true;
  
    /**
     * Gap in pixels left between a gauge and the viewport edge when tab navigation scrolls that
     * gauge into view.
     */
    int marginValue = 8;     
   

	/**
     * Constructor
     */
    public CCInstrumentsLayout(Context context, CssParser css) 
    {
    	super(context);
    	// Two-letter language code handed to each container so gauge labels start out in the
    	// current language.
    	String lang =LanguageUtilities.getLanguageTwoLett();
    	
    	setBackgroundColor(Color.TRANSPARENT);
    	setPadding(0, 0, 0, 0);
    	
    	viewContainer = new LinearLayout(context);
    	viewContainer.setOrientation(LinearLayout.HORIZONTAL);
    	// Left padding of 15 px and right padding of 10 px around the row of gauges.
    	viewContainer.setPadding(
    			15, 
    			0, 
    			10, 
    			0);

        // The row is the scroll view's only child; its height wraps the gauges.
        FrameLayout.LayoutParams containerLp = 
        		new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewContainer, containerLp);    

        Log.i(TAG, "Creating pitch/roll gauge");
        // Gauges are appended in the order pitch/roll, airspeed, heading, altimeter, vertical
        // speed. The navigation helpers below assume this order when they search left or right.
        pitchRollViewContainer = new CCInstrumentViewContainer(context);
        CCInstrumentPitchRollView pitchRollView = new CCInstrumentPitchRollView(context, css);
        pitchRollViewContainer.addInstrumentView(pitchRollView, css, lang);
        viewContainer.addView(pitchRollViewContainer);


        Log.i(TAG, "Creating airspeed gauge");
	    airSpeedViewContainer = new CCInstrumentViewContainer(context);
	    CCInstrumentAirSpeedView airSpeedView = new CCInstrumentAirSpeedView(context, css);
	    airSpeedViewContainer.addInstrumentView(airSpeedView, css, lang);
        viewContainer.addView(airSpeedViewContainer);

	    
	    Log.i(TAG, "Creating heading gauge");
        headingViewContainer = new CCInstrumentViewContainer(context);
        CCInstrumentHeadingView headingView = new CCInstrumentHeadingView(context, css);
        headingViewContainer.addInstrumentView(headingView, css, lang);
        viewContainer.addView(headingViewContainer);
       

        Log.i(TAG, "Creating altimeter gauge");
	    altimeterViewContainer = new CCInstrumentViewContainer(context);
	    CCInstrumentAltimeterView altimeterView = new CCInstrumentAltimeterView(context, css);
	    altimeterViewContainer.addInstrumentView(altimeterView, css, lang);
        viewContainer.addView(altimeterViewContainer);

        // The vertical speed gauge is only created when its background graphic exists
        String graphicToCheck = CommandCenterLayout.getCommandCenterResourcePath() + "vertical_speed" + ".png";
        // When the resource lookup returns null, the vertical-speed gauge is deselected in
        // StateEngine and its container stays null, so every later use skips it.
        if(NativeInterface.getResource(graphicToCheck, true) == null)
        {
        	StateEngine.selectCCGauge(CCGaugeSelections.VerticalSpeed, false);
        	Log.e("Command Center", "Vertical speed background graphic not found");
        }
        else
        {
		    Log.i(TAG, "Creating vertical speed gauge");
		    verticalSpeedViewContainer = new CCInstrumentViewContainer(context);
		    CCInstrumentVerticalSpeedView verticalSpeedView = new CCInstrumentVerticalSpeedView(context, css);
		    verticalSpeedViewContainer.addInstrumentView(verticalSpeedView, css, lang);
	        viewContainer.addView(verticalSpeedViewContainer);
        }
        
        // Fetch the current flight data so the instrument visibility can be set from it
        FlightData fd = new FlightData();
        fd.update();
        updateInstrumentVisibility(fd);
        
        // Registered only after every container is built, so state callbacks find all the
        // containers in place.
        StateEngine.registerListener(this);
    }
    
    
    public void init()
    {
    	
    	
    }
    
    
    /**
     * Animates the scrollX property to one end of the strip, alternating direction on each call.
     * Example: with a row 1500 px wide and this view 1000 px wide, the first call animates scrollX
     * to 500 over 5000 ms, and the next call animates it back to 0 over 3000 ms. The flag flips as
     * soon as the animation starts, not when it finishes.
     */
    public void scriptedScroll()
    {
    	if(m_scrolledLeft)
    	{
    		ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", new int[] {viewContainer.getWidth() - this.getWidth()});
    		animator.setDuration(SCROLL_RIGHT_DURATION);
    		animator.start();
    	}
    	else
    	{
    		ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", new int[] {0});
    		animator.setDuration(SCROLL_LEFT_DURATION);
    		animator.start();
    	}
    	m_scrolledLeft = !m_scrolledLeft;
    	
    }
    
    
    /**
     * Sets VISIBLE or GONE. GONE takes the gauge out of the layout, so the gauges to its right
     * shift left. A null view (the absent vertical-speed gauge) is ignored, and visibility is
     * written only when it differs from the current value.
     */
    private void toggleVisibility(View view, boolean visible)
    {
    	if(view == null) return;
    	
    	int visi = visible ? View.VISIBLE : View.GONE;    	
    	if(view.getVisibility() != visi)
    		view.setVisibility(visi);
    }
    
    
    /**
     * A gauge is shown only when every reading it needs differs from Integer.MAX_VALUE, which this
     * code treats as "no reading"; pitch/roll needs both pitch and roll.
     */
    private void updateInstrumentVisibility(FlightData flightData)
    {
    	toggleVisibility(pitchRollViewContainer, 
    		((flightData.getPitch() != Integer.MAX_VALUE) && (flightData.getRoll() != Integer.MAX_VALUE)));
    	toggleVisibility(airSpeedViewContainer, 
    		(flightData.getTrueAirSpeed(UnitType.METRIC) != Integer.MAX_VALUE));
    	toggleVisibility(headingViewContainer, 
    		(flightData.getTrueHeading() != Integer.MAX_VALUE));
    	toggleVisibility(altimeterViewContainer, 
    		(flightData.getRawAltitude(UnitType.METRIC) != Integer.MAX_VALUE));
    	toggleVisibility(verticalSpeedViewContainer, 
    		(flightData.getVerticalSpeed(UnitType.METRIC) != Integer.MAX_VALUE));
    }
    
    
    /**
     * Visibility is refreshed first, and then each existing gauge receives the data. Each gauge
     * update has its own try in updateGauge, so one failing gauge still lets the rest update; the
     * outer catch covers the visibility step.
     */
    public void updateFlightData(FlightData flightData)
	{
    	try
    	{
        	if(_bPaused) return;
        	
        	updateInstrumentVisibility(flightData);
	    	
	        if(airSpeedViewContainer != null)
	            updateGauge(airSpeedViewContainer, flightData);
	        if(altimeterViewContainer  != null)
	            updateGauge(altimeterViewContainer, flightData);
	        if(headingViewContainer != null)
	            updateGauge(headingViewContainer, flightData);
	        if(verticalSpeedViewContainer != null)
	            updateGauge(verticalSpeedViewContainer, flightData);
	        if(pitchRollViewContainer != null)
	            updateGauge(pitchRollViewContainer, flightData);            
    	}
    	catch (Exception e)
		{
    		Log.e(TAG, "updateFlightData failed with exception: %s", e);
		}
	}
    
    
    private void updateGauge(CCInstrumentViewContainer container, FlightData flightData)
    {
    	try
    	{
    		container.update(flightData);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Gauge update failed with exception: %s", e);
    	}
    }
    
    
    public void onPause(boolean pauseDisplay)
    {
    }
    
    
    /**
     * Change listener, will be notified of anything that may affect one of the gauges
     * (units, gauge selections and language are handled)
     */
	@Override
	public void onStateChanged(ApplicationState state, int stateChanges)
	{
		// stateChanges is a bit set, and each block tests its own flag, so several changes
		// arriving in one call are all handled. Only the airspeed, altimeter and vertical-speed
		// containers are told about new display units.
		if((stateChanges & ChangeTypes.Settings_Units.getValue()) == ChangeTypes.Settings_Units.getValue())
		{
			Log.i(TAG, "Received an application state change indicating the units were changed to " +
					(state.getUserSettings().getDisplayUnits() == NativeInterface.Units.METRIC ? "METRIC" :
					(state.getUserSettings().getDisplayUnits() == NativeInterface.Units.ENGLISH) ? "ENGLISH" : "NAUTICAL") + 
					".  Notifying gauges to change unit types");
			if(airSpeedViewContainer != null)
				airSpeedViewContainer.handleUnitChanged(state.getUserSettings().getDisplayUnits());
	        if(altimeterViewContainer != null)
	        	altimeterViewContainer.handleUnitChanged(state.getUserSettings().getDisplayUnits());
	        if(verticalSpeedViewContainer != null)
	        	verticalSpeedViewContainer.handleUnitChanged(state.getUserSettings().getDisplayUnits());				            
		}
		
		
		// Each container's checked state mirrors its bit in the selected-gauge mask. For example,
		// a mask with only the Heading bit set checks heading and unchecks the other four.
		if((stateChanges & ChangeTypes.Settings_CCGaugeSelections.getValue()) == 
				ChangeTypes.Settings_CCGaugeSelections.getValue())
		{
			if(airSpeedViewContainer != null)
				airSpeedViewContainer.setChecked(
					(state.getSelectedCCGauges() & CCGaugeSelections.Airspeed.getValue()) != 0x0);
			if(altimeterViewContainer != null)
				altimeterViewContainer.setChecked(
					(state.getSelectedCCGauges() & CCGaugeSelections.Altimeter.getValue()) != 0x0);
			if(headingViewContainer != null)
				headingViewContainer.setChecked(
					(state.getSelectedCCGauges() & CCGaugeSelections.Heading.getValue()) != 0x0);
			if(verticalSpeedViewContainer != null)
				verticalSpeedViewContainer.setChecked(
					(state.getSelectedCCGauges() & CCGaugeSelections.VerticalSpeed.getValue()) != 0x0);
			if(pitchRollViewContainer != null)
				pitchRollViewContainer.setChecked(
					(state.getSelectedCCGauges() & CCGaugeSelections.PitchAndRoll.getValue()) != 0x0);
		}
		
		// Update the language in the gauges
		if((stateChanges & ChangeTypes.Settings_Language.getValue()) == 
				ChangeTypes.Settings_Language.getValue())
		{
	  
			// Fresh flight data is pushed through updateFlightData before the language is set on
			// each gauge; while paused, that update is skipped.
			FlightData fd = new FlightData();
			fd.update();
			updateFlightData(fd);
			
			if(headingViewContainer != null)
	        	headingViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
			if(airSpeedViewContainer != null)
	        	airSpeedViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
			if(altimeterViewContainer != null)
	        	altimeterViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
			if(verticalSpeedViewContainer != null)
	        	verticalSpeedViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
			if(pitchRollViewContainer != null)
	        	pitchRollViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
		}
	}
	
	/**
	 * Maps a navigation id to its container. Returns null for NONE, and for VERTICAL_SPEED when
	 * that gauge was not created.
	 */
	private CCInstrumentViewContainer getViewForId(CC_INSTRUMENT_TN_ID id)
	{
		CCInstrumentViewContainer viewContainer = null;
		
		switch (id)
		{
			case NONE:
			{
				viewContainer = null;
				break;
			}
			
			case PITCH_ROLL:
			{
				viewContainer = pitchRollViewContainer;
				break;
			}
			
			case AIR_SPEED:
			{
				viewContainer = airSpeedViewContainer;
				break;
			}
			case HEADING:
			{
				viewContainer = headingViewContainer;
				break;
			}
			case ALTIMETER:
			{
				viewContainer = altimeterViewContainer;
				break;
			}
			case VERTICAL_SPEED:
			{
				viewContainer = verticalSpeedViewContainer;
				break;
			}
		}
		return viewContainer;		
	}
	
	/**
	 * The drawing rectangle is the scrolled viewport: with scrollX 200 and width 800 it spans
	 * 200..1000. A gauge from 210 to 990 counts as fully displayed. A gauge from 200 to 600 does
	 * not, because the comparison is strict and an edge that touches the viewport edge fails.
	 */
	private boolean isViewFullyDisplayed(View view)
	{
		Rect visibleRect = new Rect();
		this.getDrawingRect(visibleRect);
		float viewLeft = view.getX();
		float viewRight = view.getX() + view.getWidth();
		
		return ((visibleRect.left < viewLeft) && (visibleRect.right > viewRight));		
	}
	
	/**
	 * scrollX here is the viewport's right edge in row coordinates. Example: scroll 200 and width
	 * 800 give 1000; a gauge whose right edge is 1100 scrolls by 1100 - (1000 - 8) = 108, which
	 * leaves it 8 px inside the right edge.
	 */
	private void scrollViewInFromRight(View view)
	{
		int scrollX = getScrollX() + getMeasuredWidth();
		int scrollAmount = view.getRight() - (scrollX - marginValue);
		smoothScrollBy(scrollAmount, 0);		
	}
	
	/**
	 * Scrolls so that the gauge's left edge ends up marginValue pixels inside the viewport.
	 * Example: a gauge at x 400 scrolls to 392.
	 */
	private void scrollViewInFromLeft(View view)
	{
		int scrollX= (int) view.getX();
		smoothScrollTo(scrollX - marginValue, 0);		
	}
	
	/**
	 * Walks the gauges left to right and returns the first one that exists, is VISIBLE and is
	 * fully displayed; returns NONE when no gauge qualifies.
	 */
	private CC_INSTRUMENT_TN_ID getLeftMostInstrument()
	{	
		CC_INSTRUMENT_TN_ID targetId = CC_INSTRUMENT_TN_ID.NONE;		
		if((pitchRollViewContainer != null) 
				&& (pitchRollViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(pitchRollViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
		}		
		else if((airSpeedViewContainer != null)
				&& (airSpeedViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(airSpeedViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
		}
		else if((headingViewContainer != null)
				&& (headingViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(headingViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.HEADING;
		}
		else if((altimeterViewContainer != null)
				&& (altimeterViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(altimeterViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.ALTIMETER;
		}
		else if((verticalSpeedViewContainer != null)
				&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(verticalSpeedViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
		}
		
		return targetId;	
	}
	
	/**
	 * Same test as getLeftMostInstrument, but walking right to left, which yields the right-most
	 * fully displayed gauge.
	 */
	private CC_INSTRUMENT_TN_ID getRightMostInstrument()
	{	
		CC_INSTRUMENT_TN_ID targetId = CC_INSTRUMENT_TN_ID.NONE;
		
		if((verticalSpeedViewContainer != null) 
			&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
			&& isViewFullyDisplayed(verticalSpeedViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
		}		
		else if((altimeterViewContainer != null) 
				&& (altimeterViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(altimeterViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.ALTIMETER;
		}
		else if((headingViewContainer != null) 
				&& (headingViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(headingViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.HEADING;
		}
		else if((airSpeedViewContainer != null) 
				&& (airSpeedViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(airSpeedViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
		}
		else if((pitchRollViewContainer != null) 
				&& (pitchRollViewContainer.getVisibility() == View.VISIBLE)
				&& isViewFullyDisplayed(pitchRollViewContainer))
		{
			targetId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
		}
			
		return targetId;		
	}
	
	/**
	 * Next visible gauge to the right of the current selection, skipping hidden or absent ones.
	 * Returns NONE when the selection is NONE or when nothing visible lies to its right, which is
	 * always the case for VERTICAL_SPEED. Unlike the left-most and right-most searches, it does
	 * not require the gauge to be on screen.
	 */
	private CC_INSTRUMENT_TN_ID getNextIntrument()
	{
		CC_INSTRUMENT_TN_ID nextId = CC_INSTRUMENT_TN_ID.NONE;
		
		switch (currentTNState)
		{
			case NONE:
			{
				nextId = CC_INSTRUMENT_TN_ID.NONE;
				break;
			}
			
			case PITCH_ROLL:
			{
				if((airSpeedViewContainer != null) && (airSpeedViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
				
				else if((headingViewContainer != null) && (headingViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.HEADING;
				
				else if((altimeterViewContainer != null) && (altimeterViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
				
				else if((verticalSpeedViewContainer != null) && (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
				break;
			}
			
			case AIR_SPEED:
			{
				if((headingViewContainer != null) && (headingViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.HEADING;
				
				else if((altimeterViewContainer != null) && (altimeterViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
				
				else if((verticalSpeedViewContainer != null) && (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
				break;
			}
			
			case HEADING:
			{
				if((altimeterViewContainer != null) && (altimeterViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
				
				else if((verticalSpeedViewContainer != null) && (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
				break;
			}
			
			case ALTIMETER:
			{
				if((verticalSpeedViewContainer != null) && (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
					nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
				break;
			}
			
			case VERTICAL_SPEED:
			{
				break;
			}
		}
		
		return nextId;
	}
	
	/**
	 * Mirror of getNextIntrument, searching leftward. PITCH_ROLL has nothing to its left, so it
	 * yields NONE.
	 */
	private CC_INSTRUMENT_TN_ID getPreviousIntrument()
	{
		CC_INSTRUMENT_TN_ID previousId = CC_INSTRUMENT_TN_ID.NONE;
		
		switch (currentTNState)
		{
			case NONE:
			{
				previousId = CC_INSTRUMENT_TN_ID.NONE;
				break;
			}
			
			case PITCH_ROLL:
			{
				previousId = CC_INSTRUMENT_TN_ID.NONE;
				break;
			}
			
			case AIR_SPEED:
			{
				if((pitchRollViewContainer != null) && (pitchRollViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
				break;
			}
			
			case HEADING:
			{
				if((airSpeedViewContainer != null) && (airSpeedViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
				else if((pitchRollViewContainer != null) && (pitchRollViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
				break;
			}
			
			case ALTIMETER:
			{
				if((headingViewContainer != null) && (headingViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.HEADING;
				else if((airSpeedViewContainer != null) && (airSpeedViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
				else if((pitchRollViewContainer != null) && (pitchRollViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
				break;
			}
			
			case VERTICAL_SPEED:
			{
				if((altimeterViewContainer != null) && (altimeterViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.ALTIMETER;
				else if((headingViewContainer != null) && (headingViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.HEADING;
				else if((airSpeedViewContainer != null) && (airSpeedViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
				else if((pitchRollViewContainer != null) && (pitchRollViewContainer.getVisibility() == View.VISIBLE))
					previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
				break;
			}
		}
		
		return previousId;
	}
	
	/**
	 * Removes the highlight from every existing gauge without changing currentTNState or
	 * previousTNState.
	 */
	public void clearAllTNHighlights()
	{
		if(pitchRollViewContainer != null) pitchRollViewContainer.updateTabNavHighlight(false);
		if(airSpeedViewContainer != null) airSpeedViewContainer.updateTabNavHighlight(false);
		if(headingViewContainer != null) headingViewContainer.updateTabNavHighlight(false);
		if(altimeterViewContainer != null) altimeterViewContainer.updateTabNavHighlight(false);
		if(verticalSpeedViewContainer != null) verticalSpeedViewContainer.updateTabNavHighlight(false);
	}
	
	/**
	 * Unhighlights the previous selection and then highlights the current one. This order matters
	 * when the two are equal, as with Activate(None): reversing it would leave that gauge
	 * unhighlighted.
	 */
	private void updateTNHighlight()
	{
		//Deselect the old view
		switch (previousTNState)
		{
			case NONE:
			{
				break;
			}
			
			case PITCH_ROLL:
			{
				if(pitchRollViewContainer != null) pitchRollViewContainer.updateTabNavHighlight(false);
				break;
			}
			
			case AIR_SPEED:
			{
				if(airSpeedViewContainer != null) airSpeedViewContainer.updateTabNavHighlight(false);
				break;
			}
			
			case HEADING:
			{
				if(headingViewContainer != null) headingViewContainer.updateTabNavHighlight(false);
				break;
			}
			
			case ALTIMETER:
			{
				if(altimeterViewContainer != null) altimeterViewContainer.updateTabNavHighlight(false);
				break;
			}
			
			case VERTICAL_SPEED:
			{
				if(verticalSpeedViewContainer != null) verticalSpeedViewContainer.updateTabNavHighlight(false);
				break;
			}
		}
		
		//Select the new view 		
		switch (currentTNState)
		{
			case NONE:
			{
				break;
			}
			
			case PITCH_ROLL:
			{
				if(pitchRollViewContainer != null) pitchRollViewContainer.updateTabNavHighlight(true);
				break;
			}
			
			case AIR_SPEED:
			{
				if(airSpeedViewContainer != null) airSpeedViewContainer.updateTabNavHighlight(true);
				break;
			}
			
			case HEADING:
			{
				if(headingViewContainer != null) headingViewContainer.updateTabNavHighlight(true);
				break;
			}
			
			case ALTIMETER:
			{
				if(altimeterViewContainer != null) altimeterViewContainer.updateTabNavHighlight(true);
				break;
			}
			
			case VERTICAL_SPEED:
			{
				if(verticalSpeedViewContainer != null) verticalSpeedViewContainer.updateTabNavHighlight(true);
				break;
			}
		}
	}
	/**
	 * Chooses the gauge to select when navigation enters the strip. Up and Right pick the
	 * left-most fully displayed gauge, Down and Left pick the right-most, and None keeps the
	 * current selection or otherwise takes the right-most. Returns false when no gauge qualifies,
	 * in which case the selection becomes NONE and any highlight is cleared. Also returns false
	 * for any other trigger.
	 */
	public boolean Activate(KeyMap.Function trigger)
	{
		boolean bRet = true;
		
		switch(trigger)
		{
			case Up:
			{
				CC_INSTRUMENT_TN_ID targetId = getLeftMostInstrument();
				if(targetId == CC_INSTRUMENT_TN_ID.NONE) bRet = false;
				updateTabNavState(targetId);
				break;
			}
			
			case Right:
			{
				CC_INSTRUMENT_TN_ID targetId = getLeftMostInstrument();
				if(targetId == CC_INSTRUMENT_TN_ID.NONE) bRet = false;
				updateTabNavState(targetId);
				break;
			}
			
			case Down:
			{
				CC_INSTRUMENT_TN_ID targetId = getRightMostInstrument();
				if(targetId == CC_INSTRUMENT_TN_ID.NONE) bRet = false;
				updateTabNavState(targetId);
				break;
			}
			
			case Left:
			{
				CC_INSTRUMENT_TN_ID targetId = getRightMostInstrument();
				if(targetId == CC_INSTRUMENT_TN_ID.NONE) bRet = false;
				updateTabNavState(targetId);
				break;
			}
			
			case None:
			{
				//If one is already selected, leave it and get out
				if(currentTNState != CC_INSTRUMENT_TN_ID.NONE)
				{
					// Re-applying the same state makes previous equal current, so
					// updateTNHighlight unhighlights and then re-highlights that gauge, leaving it
					// highlighted.
					updateTabNavState(currentTNState);
				}
				else //otherwise, select the right-most item visible
				{
					CC_INSTRUMENT_TN_ID targetId = getRightMostInstrument();
					if(targetId == CC_INSTRUMENT_TN_ID.NONE) bRet = false;
					updateTabNavState(targetId);
				}
				
				break;
			}
			
			default:
				bRet = false;
				break;
		}
		
		return bRet;		
	}
	
	/**
	 * Every selection change goes through here, so previousTNState always holds the replaced id
	 * that needs unhighlighting.
	 */
	private void updateTabNavState(CC_INSTRUMENT_TN_ID newState)
	{
		previousTNState = currentTNState;
		currentTNState = newState;
		updateTNHighlight();
	
	}
	
	/**
	 * Moves the selection to the previous visible gauge and scrolls it in from the left if it is
	 * not fully on screen. When there is no such gauge (for example, starting from PITCH_ROLL),
	 * the selection still becomes NONE, removing the highlight, and false is returned.
	 */
	public boolean TabNavInputLeft()
	{
		boolean bRet = false;
		
		switch (currentTNState)
		{
			case NONE:
			{
				//No instrument is selected
				bRet = false;
				break;
			}
			
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{
				CC_INSTRUMENT_TN_ID targetId = getPreviousIntrument();
				
				if(targetId != CC_INSTRUMENT_TN_ID.NONE) 
				{
					bRet = true;					
				}					
					
				if(bRet)
				{
					// Reached only for a real target, so getViewForId returns a container rather
					// than the null it gives for NONE.
					CCInstrumentViewContainer viewContainer = getViewForId(targetId);
					if(!isViewFullyDisplayed(viewContainer))
					{
						scrollViewInFromLeft(viewContainer);
					}
				}
				
				updateTabNavState(targetId);
							
				break;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Rightward counterpart of TabNavInputLeft, using scrollViewInFromRight. From VERTICAL_SPEED,
	 * or from the last visible gauge, the selection becomes NONE and false is returned.
	 */
	public boolean TabNavInputRight()
	{
		boolean bRet = false;
		
		switch (currentTNState)
		{
			case NONE:
			{
				//No instrument is selected
				bRet = false;
				break;
			}
			
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{
				CC_INSTRUMENT_TN_ID targetId = getNextIntrument();
				if(targetId != CC_INSTRUMENT_TN_ID.NONE) 
				{
					bRet = true;
				}
					
				if(bRet)
				{
					CCInstrumentViewContainer viewContainer = getViewForId(targetId);
					if(!isViewFullyDisplayed(viewContainer))
					{
						scrollViewInFromRight(viewContainer);
					}
				}
				
				updateTabNavState(targetId);
				
				break;
			}
		}
		
		return bRet;
	}
	
	public boolean TabNavInputEnter()
	{
		boolean bRet = false;
		
		switch(currentTNState)
		{
			case NONE:
			{
				break;
			}
			
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{
			    // Not null here, because currentTNState only takes an instrument id through paths
			    // that first check that the id's container is not null.
			    getViewForId(currentTNState).toggleEnabled();
				break;
			}
		}
		
		return bRet;		
	}
}
