/*
 * Shows a vertically scrolling column of flight gauges (pitch/roll, airspeed, heading, altimeter,
 * vertical speed), each wrapped in a CCInstrumentViewContainer inside one vertical LinearLayout.
 * The constructor builds the gauges, sets their starting visibility from a fresh FlightData and
 * registers with StateEngine. After that, updateFlightData hides gauges whose values are missing
 * and feeds the rest, while onStateChanged forwards unit changes and gauge selections. A
 * tab-navigation state (currentTNState/previousTNState) moves a highlight between visible gauges
 * through Activate, TabNavInputUp/Down and TabNavInputEnter, scrolling so the target gauge comes
 * into view.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * The only constructor takes a CssParser as well as a Context, so this view cannot be inflated
 * from XML; the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class CCInstrumentsLayoutVert extends ScrollView implements StateChangeListener
{
	private static final String TAG = "CCInstrumentsLayoutVert";
	
	/**
	 * Identifies each gauge for tab navigation, with NONE meaning no gauge is highlighted; the ids
	 * from 1 to 5 follow the top-to-bottom order in which the constructor adds the gauges.
	 */
	public enum CC_INSTRUMENT_TN_ID
	{
		NONE(0),
		PITCH_ROLL(1),
		AIR_SPEED(2),
		HEADING(3),
		ALTIMETER(4),
		VERTICAL_SPEED(5);
		
		private int id;
		
		CC_INSTRUMENT_TN_ID(int newId)
		{
			id = newId;
		}
		
		public int getId()
		{
			return id;
		}
	}
	
	/**
	 * Gauge that holds the tab-navigation highlight; the previous value is kept so
	 * getTabNavHighlightLocation can fall back to it when the current one has no view.
	 */
	CC_INSTRUMENT_TN_ID currentTNState = CC_INSTRUMENT_TN_ID.NONE;
	CC_INSTRUMENT_TN_ID previousTNState = CC_INSTRUMENT_TN_ID.NONE;
	
	/**
	 * Each container stays null when its gauge is not built (pitch/roll and vertical speed on MPU
	 * hardware, or vertical speed without its graphic), so every use checks for null.
	 */
	CCInstrumentViewContainer pitchRollViewContainer = null;
	CCInstrumentViewContainer airSpeedViewContainer = null;
	CCInstrumentViewContainer headingViewContainer = null;
	CCInstrumentViewContainer altimeterViewContainer = null;
	CCInstrumentViewContainer verticalSpeedViewContainer = null;
	
	LinearLayout viewContainer;

	/**
	 * While true, updateFlightData drops incoming data and leaves gauge visibility unchanged.
	 */
	boolean _bPaused = false;
	/**
	 * Read once in the constructor; it decides which gauges exist and turns off touch scrolling.
	 */
	boolean _isMPU = false;
	/**
	 * Right margin in pixels for the gauge size params, also used as the offset when scrolling a
	 * gauge into view.
	 */
	int marginValue = 8;
	
	public CCInstrumentsLayoutVert(Context context, CssParser CssParser)
	{
		super(context);
		
		_isMPU = HardwareCapabilities.isMPU();
		
		String lang = LanguageUtilities.getLanguageTwoLett();
		
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		
		// A ScrollView holds a single child, so all gauges go into this one vertical column.
		viewContainer = new LinearLayout(context);
		viewContainer.setOrientation(LinearLayout.VERTICAL);
		viewContainer.setPadding(15, 0, 10, 0);
				
		// Full width but content height, so the column can grow taller than the scroll view and be
		// scrolled.
		FrameLayout.LayoutParams containerLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
				
		addView(viewContainer, containerLayoutParam);
		
		Rectangle rcInstruments = CssParser.getBoxInfo(lang, "InstrumentContainer");
		
		LinearLayout.LayoutParams instrumentSizeParams = new LinearLayout.LayoutParams(
				rcInstruments.getWidth(), rcInstruments.getHeight());
		
		instrumentSizeParams.setMargins(0, 0, marginValue, 0);
					
		// The pitch/roll gauge is built only on non-MPU hardware.
		if (!_isMPU)
		{
			// create the pitch roll view
			Log.i(TAG, "Creating pitch/roll gauge");
			// Each gauge follows the same steps: container, instrument view, then append to the
			// column; the append order sets the vertical order that getNextIntrument and
			// getPreviousIntrument hard-code.
			pitchRollViewContainer = new CCInstrumentViewContainer(context);
			final CCInstrumentPitchRollView pitchRollView = new CCInstrumentPitchRollView(context, CssParser);
			pitchRollViewContainer.addInstrumentView(pitchRollView, CssParser, lang);		
			viewContainer.addView(pitchRollViewContainer);
		}
				
		// create the air speed view
		Log.i(TAG, "Creating airspeed gauge");
		airSpeedViewContainer = new CCInstrumentViewContainer(context);
		final CCInstrumentAirSpeedView airSpeedView = new CCInstrumentAirSpeedView(context, CssParser);
		airSpeedViewContainer.addInstrumentView(airSpeedView, CssParser, lang);		
		viewContainer.addView(airSpeedViewContainer);
		
		// create the heading view
		Log.i(TAG, "Creating heading gauge");
		headingViewContainer = new CCInstrumentViewContainer(context);
		final CCInstrumentHeadingView headingView = new CCInstrumentHeadingView(context, CssParser);
		headingViewContainer.addInstrumentView(headingView, CssParser, lang);		
		viewContainer.addView(headingViewContainer);
		
		// create the altitude view
		Log.i(TAG, "Creating altimeter gauge");
		altimeterViewContainer = new CCInstrumentViewContainer(context);
		final CCInstrumentAltimeterView altimeterView = new CCInstrumentAltimeterView(context, CssParser);
		altimeterViewContainer.addInstrumentView(altimeterView, CssParser, lang);
		viewContainer.addView(altimeterViewContainer);
	
		if (!_isMPU)
		{
			//-- create the vertical view. If the vertical background graphic is not found, we do not include the gauge.
			String verticalSpeedGraphic = CommandCenterLayout.getCommandCenterResourcePath() + "vertical_speed.png";
			// When the vertical speed background cannot be loaded, the gauge is deselected in
			// StateEngine and its container stays null, so every later path skips it.
			Object resource = NativeInterface.getResource(verticalSpeedGraphic, true);
	
			if (resource == null)
			{
				StateEngine.selectCCGauge(CCGaugeSelections.VerticalSpeed, false);
				android.util.Log.e("Command Center", "Vertical speed background graphic not found");
			}
			else
			{
				Log.i(TAG, "Creating vertical speed gauge");
				verticalSpeedViewContainer = new CCInstrumentViewContainer(context);
				final CCInstrumentVerticalSpeedView verticalSpeedView = new CCInstrumentVerticalSpeedView(context, CssParser);
				verticalSpeedViewContainer.addInstrumentView(verticalSpeedView, CssParser, lang);
				viewContainer.addView(verticalSpeedViewContainer);
			}
		}
		
		// Set the visibility of each gauge
		FlightData data = new FlightData();
		data.update();						
		updateInstrumentVisibility(data);
		
		// Registration comes after every container exists, so the first state callback sees the
		// final set of gauges.
		StateEngine.registerListener(this);
	}
	
	public void init() 
	{
	}

	public void onPause(boolean bPaused)
	{
		this._bPaused = bPaused;
	}
	
	/**
	 * Visibility is refreshed before the per-gauge updates; gauges that were never built are
	 * skipped.
	 */
	public void updateFlightData(FlightData data)
	{
		if (_bPaused)
			return;
		
		updateInstrumentVisibility(data);
		
		if (airSpeedViewContainer != null)
			airSpeedViewContainer.update(data);
		
		if (altimeterViewContainer != null)
			altimeterViewContainer.update(data);
		
		if (headingViewContainer != null)
			headingViewContainer.update(data);
		
		if (verticalSpeedViewContainer != null)
			verticalSpeedViewContainer.update(data);
		
		if (pitchRollViewContainer != null)
			pitchRollViewContainer.update(data);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden gauge takes no room and the gauges below it move up;
	 * setVisibility is skipped when the view already has the wanted value.
	 */
	private void toggleVisibility(View view, boolean isVisible)
	{
		if (view == null)
			return;
		
		int visibilityValue = isVisible ? View.VISIBLE : View.GONE;
		
		if (view.getVisibility() != visibilityValue)
			view.setVisibility(visibilityValue);
	}
				
	/**
	 * Integer.MAX_VALUE marks a missing reading. Pitch/roll needs both pitch and roll, and each of
	 * the other gauges is shown only while its own value is present.
	 */
	private void updateInstrumentVisibility(FlightData data)
	{
		toggleVisibility(pitchRollViewContainer,
				data.getPitch() != Integer.MAX_VALUE && data.getRoll() != Integer.MAX_VALUE);
		toggleVisibility(airSpeedViewContainer,
				data.getTrueAirSpeed(UnitType.METRIC) != Integer.MAX_VALUE);
		toggleVisibility(headingViewContainer,
				data.getTrueHeading() != Integer.MAX_VALUE);
		toggleVisibility(altimeterViewContainer,
				data.getRawAltitude(UnitType.METRIC) != Integer.MAX_VALUE);
		toggleVisibility(verticalSpeedViewContainer,
				data.getVerticalSpeed(UnitType.METRIC) != Integer.MAX_VALUE);
	}

	/**
	 * The state argument is a bit mask, so one call can carry both a unit change and a
	 * gauge-selection change, and both are handled in turn.
	 */
	@Override
	public void onStateChanged(ApplicationState appState, int state)
	{	
		if ((state & ChangeTypes.Settings_Units.getValue()) == ChangeTypes.Settings_Units.getValue())
		{
			// This label is only used in the log line; any display unit other than METRIC or
			// ENGLISH is logged as NAUTICAL.
			String changedUnits = "NAUTICAL";
			if(appState.getUserSettings().getDisplayUnits() == NativeInterface.Units.METRIC)
				changedUnits = "METRIC";
			else if(appState.getUserSettings().getDisplayUnits() == NativeInterface.Units.ENGLISH)
				changedUnits = "ENGLISH";
			
			Log.i(TAG, "Received an application state change indicating the units were changed to " + changedUnits + ".  Notifying gauges to change unit types");
			
			// Only the airspeed, altimeter and vertical speed gauges are told about the new
			// display units.
			if(airSpeedViewContainer != null)
				airSpeedViewContainer.handleUnitChanged(appState.getUserSettings().getDisplayUnits());			
			
			if (altimeterViewContainer != null)
				altimeterViewContainer.handleUnitChanged(appState.getUserSettings().getDisplayUnits());
			
			if (verticalSpeedViewContainer != null)
				verticalSpeedViewContainer.handleUnitChanged(appState.getUserSettings().getDisplayUnits());
		}

		// Each gauge's checked state follows its own bit in the selected-gauges mask, for example
		// Heading is checked only while the Heading bit is set.
		if ((state & ChangeTypes.Settings_CCGaugeSelections.getValue()) == ChangeTypes.Settings_CCGaugeSelections.getValue())
		{
			if (airSpeedViewContainer != null)
				airSpeedViewContainer.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.Airspeed.getValue()) != 0);
			
			if (altimeterViewContainer != null)
				altimeterViewContainer.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.Altimeter.getValue()) != 0);
			
			if (headingViewContainer != null)
				headingViewContainer.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.Heading.getValue()) != 0);
			
			if (verticalSpeedViewContainer != null)
				verticalSpeedViewContainer.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.VerticalSpeed.getValue()) != 0);
			
			if (pitchRollViewContainer != null)
				pitchRollViewContainer.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.PitchAndRoll.getValue()) != 0);
		}
	}
	
	/**
	 * Without a view, y is the vertical middle of this view in its parent. With a view, y is the
	 * gauge's centre relative to the visible top, clamped to the range 0 to getBottom(). Example:
	 * gauge top 600, scroll offset 400, height 200 gives y = 600 - 400 + 100 = 300. x is always
	 * the horizontal centre.
	 */
	public Point getTabNavHighlightLocation()
	{
		int height = this.getHeight();
		int y = this.getTop() + (height/2);
		
		CCInstrumentViewContainer view = getViewForId(currentTNState);
		
		if (view == null)
			view = getViewForId(previousTNState);
		
		if (view != null)
		{
			int top = view.getTop();
			Rect mRect = new Rect();
			getDrawingRect(mRect);
			y = top - mRect.top + (view.getHeight() / 2);
			
			if (y < 0)
				y = 0;
			if (y > this.getBottom())
				y = this.getBottom();
		}
		
		return new Point(getLeft() + (this.getWidth() / 2), y);
	}
	
	/**
	 * Returns null for NONE and for any gauge that was not built.
	 */
	private CCInstrumentViewContainer getViewForId(CC_INSTRUMENT_TN_ID inId)
	{	
		CCInstrumentViewContainer view = null;
		
		switch(inId)
		{
		case ALTIMETER:
			view = altimeterViewContainer;
			break;
		case AIR_SPEED:
			view = airSpeedViewContainer;
			break;
		case HEADING:
			view = headingViewContainer;
			break;
		case PITCH_ROLL:
			view = pitchRollViewContainer;
			break;
		case VERTICAL_SPEED:
			view = verticalSpeedViewContainer;
			break;
		case NONE:
		default:
			break;
		}
		
		return view;
	}
	
	/**
	 * getDrawingRect gives the visible window in scrolled content coordinates, and the child's Y
	 * is measured inside the column, which starts at the top of that content. Example: scroll
	 * offset 400 and height 800 show 400 to 1200; a gauge at Y 1100 with height 200 ends at 1300,
	 * so the result is false.
	 */
	private boolean isViewFullyDisplayed(View view)
	{	
		Rect mRect = new Rect();
		getDrawingRect(mRect);
		
		float top = view.getY();
		float bottom = top + view.getHeight();
		
		if (mRect.top <= top && mRect.bottom >= bottom)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * On MPU, ACTION_DOWN returns false so no drag can begin; off MPU it falls through to the
	 * default case. Every other action goes to ScrollView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (_isMPU)
					return false;
			default:
				return super.onTouchEvent(event);
		}
    }
	
	/**
	 * On MPU the scroll view never intercepts, so touches always reach the gauges.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (_isMPU)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Scrolls by the gap between the gauge top and the visible bottom edge less the margin.
	 * Example: top 1300, scroll offset 400, height 800, margin 8 gives 1300 - 1192 = 108 pixels
	 * down; ScrollView keeps the result within the scrollable range.
	 */
	private void scrollViewInFromBottom(View view)
	{
		int viewTop = view.getTop();	
		int scrollY = this.getScrollY();
		int scrollHeight = this.getMeasuredHeight();
		
		this.smoothScrollBy(0, viewTop - (scrollY + scrollHeight - marginValue));
	}
	
	/**
	 * Scrolls to an absolute offset of the gauge bottom less the margin; for example, a bottom of
	 * 1300 scrolls to 1292.
	 */
	private void scrollViewInFromTop(View view)
	{
		int viewBottom = view.getBottom();		
		
		this.smoothScrollTo(0, viewBottom - marginValue);
	}
	
	/**
	 * Looks only at visible, fully displayed gauges, top to bottom. Closest is the last one whose
	 * top, measured from the visible top, is at or above yInPixels; pitch/roll is taken whenever
	 * it is fully shown, but any later match replaces it. If nothing matches, the first fully
	 * shown gauge from airspeed down is used, and the result is NONE when none is fully shown.
	 * Example: visible top 400, y 150, airspeed top 450 (50) and heading top 650 (250) gives
	 * AIR_SPEED.
	 */
	private CC_INSTRUMENT_TN_ID getClosestInstrument(int yInPixels)
	{
		CC_INSTRUMENT_TN_ID closestInstrument = CC_INSTRUMENT_TN_ID.NONE;
		CC_INSTRUMENT_TN_ID topInstrument = CC_INSTRUMENT_TN_ID.NONE;
		
		Rect mRect = new Rect();
		getDrawingRect(mRect);
		
		if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE)
		{
			if (isViewFullyDisplayed(pitchRollViewContainer))
				closestInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
		}
		
		if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE)
		{
			if (isViewFullyDisplayed(airSpeedViewContainer))
			{
				topInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
				if ((airSpeedViewContainer.getTop() - mRect.top) <= yInPixels)
					closestInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			}
		}
		
		if (headingViewContainer != null &&  headingViewContainer.getVisibility() == View.VISIBLE)
		{
			if (isViewFullyDisplayed(headingViewContainer))
			{
				if (topInstrument == CC_INSTRUMENT_TN_ID.NONE)
					topInstrument = CC_INSTRUMENT_TN_ID.HEADING;
				
				if ((headingViewContainer.getTop() - mRect.top) <= yInPixels)
					closestInstrument = CC_INSTRUMENT_TN_ID.HEADING;
			}
		}
		
		if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE)
		{
			if (isViewFullyDisplayed(altimeterViewContainer))
			{
				if (topInstrument == CC_INSTRUMENT_TN_ID.NONE)
					topInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
				
				if ((altimeterViewContainer.getTop() - mRect.top) <= yInPixels)
					closestInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
		}
		
		if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
		{
			if (isViewFullyDisplayed(verticalSpeedViewContainer))
			{
				if (topInstrument == CC_INSTRUMENT_TN_ID.NONE)
					topInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
				
				if ((verticalSpeedViewContainer.getTop() - mRect.top) <= yInPixels)
					closestInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
		}
		
		if (closestInstrument == CC_INSTRUMENT_TN_ID.NONE)
			closestInstrument = topInstrument;
		
		return closestInstrument;
	}
	
	/**
	 * Returns the first visible gauge below the current one in the fixed column order, or NONE at
	 * vertical speed, with no current gauge, or when nothing below is visible. The visibility
	 * check also skips gauges that were never built.
	 */
	private CC_INSTRUMENT_TN_ID getNextIntrument()
	{
		CC_INSTRUMENT_TN_ID nextId = CC_INSTRUMENT_TN_ID.NONE;
		
		switch (currentTNState)
		{
		case PITCH_ROLL:
		{
			if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			}
			else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			}
			else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
			else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}	
		}
		break;
		
		case AIR_SPEED:
		{
			if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			}
			else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
			else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
		}
			
		break;
		
		case HEADING:
		{
			if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
			else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
		}
			
		break;
		
		case ALTIMETER:
		{	
			if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
		}
		
		break;
	
	case VERTICAL_SPEED:
	{	
	}
	
	break;
		
		case NONE:
		default:
			break;
		}
		
		return nextId;
	}
	
	/**
	 * Mirror of getNextIntrument: returns the nearest visible gauge above the current one, or NONE
	 * from pitch/roll or when nothing above is visible.
	 */
	private CC_INSTRUMENT_TN_ID getPreviousIntrument()
	{
		CC_INSTRUMENT_TN_ID previousId = CC_INSTRUMENT_TN_ID.NONE;
		
		switch (currentTNState)
		{
		case PITCH_ROLL:
		{			
		}
		break;
		
		case AIR_SPEED:
		{
			if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
			
		}
			
		break;
		
		case HEADING:
		{
			if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			}
			else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
		}
			
		break;
		
		case ALTIMETER:
		{	
			if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.HEADING;
			}
			else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			}
			else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE)
			{
				previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
		}
		
		break;
	
	case VERTICAL_SPEED:
	{		
		if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE)
		{
			previousId = CC_INSTRUMENT_TN_ID.ALTIMETER;
		}
		else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE)
		{
			previousId = CC_INSTRUMENT_TN_ID.HEADING;
		}
		else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE)
		{
			previousId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
		}
		else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE)
		{
			previousId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
		}
	}
	
	break;
		
		case NONE:
		default:
			break;
		}
		
		return previousId;
	}
	
	/**
	 * Removes every highlight without changing currentTNState.
	 */
	public void clearAllTNHighlights()
	{
		if (pitchRollViewContainer != null)
			pitchRollViewContainer.updateTabNavHighlight(false);

		if (airSpeedViewContainer != null)
			airSpeedViewContainer.updateTabNavHighlight(false);
		
		if (headingViewContainer != null)
			headingViewContainer.updateTabNavHighlight(false);
		
		if (altimeterViewContainer != null)
			altimeterViewContainer.updateTabNavHighlight(false);
		
		if (verticalSpeedViewContainer != null)
			verticalSpeedViewContainer.updateTabNavHighlight(false);
	}
	
	/**
	 * Clearing first ensures at most one gauge is highlighted, namely the current one.
	 */
	private void updateTNHighlight()
	{
		clearAllTNHighlights();

		switch (currentTNState)
		{
			case PITCH_ROLL:
			{
				if (pitchRollViewContainer != null)
					pitchRollViewContainer.updateTabNavHighlight(true);
			}
			break;
			
			case AIR_SPEED:
			{
				if (airSpeedViewContainer != null)
					airSpeedViewContainer.updateTabNavHighlight(true);
			}				
			break;
			
			case HEADING:
			{
				if (headingViewContainer != null)
					headingViewContainer.updateTabNavHighlight(true);
			}
			break;
			
			case ALTIMETER:
			{
				if (altimeterViewContainer != null)
					altimeterViewContainer.updateTabNavHighlight(true);
			}
			break;
			
			case VERTICAL_SPEED:
			{
				if (verticalSpeedViewContainer != null)
					verticalSpeedViewContainer.updateTabNavHighlight(true);
			}
			break;
			
			case NONE:
			default:
				break;
		}
	}
	
	/**
	 * Returns true only when a gauge is found at the point; the state is updated even for NONE,
	 * which clears the highlight and keeps the old gauge as previousTNState.
	 */
	public boolean Activate(Point inLocation)
	{
		boolean activateConsumed = false;

		CC_INSTRUMENT_TN_ID closestInstrument = getClosestInstrument(inLocation.y);

		if (closestInstrument != CC_INSTRUMENT_TN_ID.NONE)
			activateConsumed = true;

		updateTabNavState(closestInstrument);
				
		return activateConsumed;
	}
	
	/**
	 * The old state must be saved before it is overwritten, because getTabNavHighlightLocation
	 * falls back to it.
	 */
	private void updateTabNavState(CC_INSTRUMENT_TN_ID newState)
	{
		previousTNState = currentTNState;
		currentTNState = newState;
		
		updateTNHighlight();
	}
	
	/**
	 * Always reports the input as handled, even when nothing moves or no gauge is active.
	 * getPreviousIntrument only names visible, built gauges, so prevView is non-null, and the
	 * scroll starts before the highlight moves.
	 */
	public boolean TabNavInputUp()
	{
		switch (currentTNState)
		{
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{	
				CC_INSTRUMENT_TN_ID prevId = getPreviousIntrument();
				
				if (prevId != CC_INSTRUMENT_TN_ID.NONE)
				{
					CCInstrumentViewContainer prevView = getViewForId(prevId);
					
					if (!isViewFullyDisplayed(prevView))
						scrollViewInFromBottom(prevView);
						
					updateTabNavState(prevId);
				}
			}
			break;
			
			case NONE:
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Same as TabNavInputUp, moving down the column and scrolling with scrollViewInFromTop.
	 */
	public boolean TabNavInputDown()
	{			
		switch (currentTNState)
		{
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{
				CC_INSTRUMENT_TN_ID nextId = getNextIntrument();
				
				if (nextId != CC_INSTRUMENT_TN_ID.NONE)
				{
					CCInstrumentViewContainer nextView = getViewForId(nextId);
					
					if (!isViewFullyDisplayed(nextView))
						scrollViewInFromTop(nextView);
					
					updateTabNavState(nextId);
				}
			}
			break;
			
			case NONE:
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Toggles the enabled state of the highlighted gauge, and returns false when no gauge is
	 * active. currentTNState only ever names a gauge whose container was built, so the lookup
	 * finds a view.
	 */
	public boolean TabNavInputEnter()
	{
		boolean enterHandled = false;
		
		switch (this.currentTNState)
		{			
			case PITCH_ROLL:
			case AIR_SPEED:
			case HEADING:
			case ALTIMETER:
			case VERTICAL_SPEED:
			{
				getViewForId(currentTNState).toggleEnabled();
				enterHandled = true;
			}
			break;
			
			case NONE:
			default:
				break;
		}
		
		return enterHandled;
	}
}
