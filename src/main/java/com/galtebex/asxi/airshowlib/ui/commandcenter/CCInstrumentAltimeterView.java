/*
 * Builds an altimeter gauge: a dial background with three stacked needle images that rotate with
 * altitude, plus label, value and unit text read from the native altitude info state. The
 * constructor builds the views, reads the units setting, then pushes a fresh FlightData through
 * update. update blanks the text on invalid data. Otherwise it refreshes the text and rotates the
 * needles only when the altitude differs from m_nNeedleValue, the last value drawn.
 * handleUnitChanged reruns the same refresh path.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

@SuppressLint("ViewConstructor")
public class CCInstrumentAltimeterView extends CCInstrumentView
{
	private ImageView dialBackground = null;
	private ImageView tenThousandsNeedle = null;
	private ImageView thousandsNeedle = null;
	private ImageView hundredsNeedle = null;
	/**
	 * Last altitude the needles were rotated to. The -10000 start normally differs from the first
	 * valid altitude, so the first update rotates the needles.
	 */
	private int m_nNeedleValue = -10000;	
	/**
	 * Size of the AltimeterNeedles css box, used as the rotation pivot. It stays 0 if createViews
	 * returns before reaching that box.
	 */
	private int	m_nNeedleWidth = 0;
	private int m_nNeedleHeight = 0;
	/**
	 * Units setting, compared against NativeInterface.Units.METRIC to pick metric or English
	 * altitude.
	 */
	private int m_nUnits = 0;

	public CCInstrumentAltimeterView(Context context, CssParser cssParser)
	{
		super(context, cssParser);

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		// With no parser, no views are built and no initial update runs.
		if (cssParser != null)
		{
			createViews(context, cssParser);
			// The units are read before the first update so that its comparison uses the right
			// unit.
			m_nUnits = StateEngine.getUnitsSetting();
			
			FlightData fd = new FlightData();
			fd.update();
			this.update(fd);
		}
	}

	private void createViews(Context context, CssParser cssParser)
	{
		// Each missing resource returns early and leaves the later needle fields null, which
		// rotateNeedles checks for.
		String graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter.png", true);
		if (graphicUri == null)
		{
			Log.e("Command Center", "Altimeter background graphic not found");
			return;
		}
		Bitmap bitmapBG = ImageCache.getBitmap(graphicUri);
		if (cssParser.usesUniformScaling(langStr, "InstrumentBox"))
			bitmapBG = Utilities.getUniformScaledBitmap(bitmapBG);
		else
			bitmapBG = Utilities.getSystemScaledBitmap(bitmapBG);
		dialBackground = new ImageView(context);
		dialBackground.setImageBitmap(bitmapBG);
		dialBackground.setAdjustViewBounds(true);
		// On 4K hardware CENTER_INSIDE shrinks the dial to fit. Otherwise CENTER draws it at
		// bitmap size.
		if( !HardwareCapabilities.Is4KDEU() )
		{
			dialBackground.setScaleType(ScaleType.CENTER);
		}
		else
		{
			dialBackground.setScaleType(ScaleType.CENTER_INSIDE);
		}
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Index 0 places the dial under every other child, so the needles added later draw on top
		// of it.
		addView(dialBackground, 0, lParams);
		
		Rectangle boxInfo = cssParser.getBoxInfo(langStr, "AltimeterNeedles");
		if (boxInfo == null)
		{
			Log.e("Command Center", "AltimeterNeedles box not found in css");
			return;
		}
		graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_small_hand.png", true);
		if (graphicUri == null)
		{
			Log.e("Command Center", "Altimeter small hand graphic not found");
			return;
		}
		Bitmap bitmapTenThousands = ImageCache.getBitmap(graphicUri);
		// One scaling choice, read from AltimeterNeedles, applies to all three needle bitmaps.
		boolean useUniformScaling = cssParser.usesUniformScaling(langStr, "AltimeterNeedles");
		if (useUniformScaling)
			bitmapTenThousands = Utilities.getUniformScaledBitmap(bitmapTenThousands);
		else
			bitmapTenThousands = Utilities.getSystemScaledBitmap(bitmapTenThousands);
		tenThousandsNeedle = new ImageView(context);
		tenThousandsNeedle.setImageBitmap(bitmapTenThousands);
		tenThousandsNeedle.setAdjustViewBounds(true);
		// MATRIX scaling lets the matrix set in rotateNeedles alone decide how the needle is
		// drawn.
		tenThousandsNeedle.setScaleType(ScaleType.MATRIX);
		
		graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_big_hand.png", true);
		if (graphicUri == null)
		{
			Log.e("Command Center", "Altimeter big hand graphic not found");
			return;
		}
		Bitmap bitmapThousands = ImageCache.getBitmap(graphicUri);
		if (useUniformScaling)
			bitmapThousands = Utilities.getUniformScaledBitmap(bitmapThousands);
		else
			bitmapThousands = Utilities.getSystemScaledBitmap(bitmapThousands);
		thousandsNeedle = new ImageView(context);
		thousandsNeedle.setImageBitmap(bitmapThousands);
		thousandsNeedle.setAdjustViewBounds(true);
		thousandsNeedle.setScaleType(ScaleType.MATRIX);
		
		graphicUri = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_second_hand.png", true);
		if (graphicUri == null)
		{
			Log.e("Command Center", "Altimeter second hand graphic not found");
			return;
		}
		Bitmap bitmapHundreds = ImageCache.getBitmap(graphicUri);
		if (useUniformScaling)
			bitmapHundreds = Utilities.getUniformScaledBitmap(bitmapHundreds);
		else
			bitmapHundreds = Utilities.getSystemScaledBitmap(bitmapHundreds);
		hundredsNeedle = new ImageView(context);
		hundredsNeedle.setImageBitmap(bitmapHundreds);
		hundredsNeedle.setAdjustViewBounds(true);
		hundredsNeedle.setScaleType(ScaleType.MATRIX);
		
		m_nNeedleWidth = boxInfo.getWidth();
		m_nNeedleHeight = boxInfo.getHeight();
		// All three needles share these params and so overlap in the same box around one pivot.
		// Their add order makes the hundreds needle draw topmost.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nNeedleWidth, m_nNeedleHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = boxInfo.GetTop();
		lp.leftMargin = boxInfo.GetLeft();
		addView(tenThousandsNeedle, lp);	
		addView(thousandsNeedle, lp);	
		addView(hundredsNeedle, lp);	

		setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Altimeter));
	}

	@Override
	public void update(FlightData flightData)
	{
		// Validity is always checked on the feet value, whatever the units setting, with
		// Integer.MAX_VALUE marking a missing altitude.
		int altitudeInFt = flightData.getRawAltitude(UnitType.ENGLISH);
		if (!flightData.isValid() || altitudeInFt == Integer.MAX_VALUE)
		{
			// Resetting the stored value means the next valid reading always rotates the needles.
			m_nNeedleValue = Integer.MAX_VALUE;
			label.setText("");
			value.setText("");
			unit.setText("");
			return;
		}
		
		int altitude = m_nUnits == NativeInterface.Units.METRIC ?flightData.getRawAltitude(UnitType.METRIC) : flightData.getRawAltitude(UnitType.ENGLISH);
		// The text refreshes on every valid update; the needles move only when the altitude
		// changes.
		updateText(altitude);
		
		// check if the altitude has changed
		if (altitude == m_nNeedleValue)
			return;
		rotateNeedles(altitude);
	}

	private void updateText(int value)
	{
		/// clear the labels so we dont show anything while we are updating
		label.setText("");
		this.value.setText("");
		unit.setText("");
		
		// The text comes from the native state string split on ';' as label, value and unit, not
		// from the argument. With fewer than three fields the labels stay blank.
		String[] asxiStateStrings = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Altitude.getId()).split(";");
		
		if(asxiStateStrings.length < 3)
		{
			 return;
		}
		Utilities.setText(label, asxiStateStrings[0]);
		this.value.setText(StringUtilities.formatNumber(asxiStateStrings[1]));
		Utilities.setText(unit, asxiStateStrings[2]);
	}

	public void rotateNeedles( int altitude )
	{
		if( null == tenThousandsNeedle || null == thousandsNeedle || null == hundredsNeedle)
		{
			return;
		}
		// Each hand's angle comes from the altitude remainder for its range. For 35500:
		// 35500/100000 gives 127.8°, 5500/10000 gives 198°, and 500/1000 gives 180°. Java's %
		// keeps the sign, so a negative altitude gives negative angles.
		Matrix mat = new Matrix();

		// tens of thousands hand
		float degreesTenThousands = 360 * ((float) (altitude % 100000) / 100000f);

		// thousands hand
		float degreesThousands = 360 * ((float) (altitude % 10000) / 10000f);

		// hundreds hand
		float degreesHundreds = 360 * ((float) (altitude % 1000) / 1000f);

		// The single Matrix is reset before each needle so that no earlier rotation carries over.
		mat.reset();
		if( !HardwareCapabilities.Is4KDEU() )
		{
			mat.postRotate(degreesTenThousands, m_nNeedleWidth / 2.0f, m_nNeedleHeight / 2.0f);
		}
		else
		{
			// The pivot 1.25×width, scaled by 0.4, lands at half the width. For a 200-pixel box,
			// (250,250) becomes (100,100). Width is used for both axes.
			mat.postRotate(degreesTenThousands, m_nNeedleWidth * 1.25f, m_nNeedleWidth * 1.25f);
			mat.postScale(0.4f, 0.4f);
		}
		tenThousandsNeedle.setImageMatrix(mat);
		tenThousandsNeedle.invalidate();

		mat.reset();
		if( !HardwareCapabilities.Is4KDEU() )
		{
			mat.postRotate(degreesThousands, m_nNeedleWidth / 2.0f, m_nNeedleHeight / 2.0f);
		}
		else
		{
			mat.postRotate(degreesThousands, m_nNeedleWidth * 1.25f, m_nNeedleWidth * 1.25f);
			mat.postScale(0.4f, 0.4f);
		}
		thousandsNeedle.setImageMatrix(mat);
		thousandsNeedle.invalidate();

		mat.reset();
		if( !HardwareCapabilities.Is4KDEU() )
		{
			mat.postRotate(degreesHundreds, m_nNeedleWidth / 2.0f, m_nNeedleHeight / 2.0f);
		}
		else
		{
			mat.postRotate(degreesHundreds, m_nNeedleWidth * 1.25f, m_nNeedleWidth * 1.25f);
			mat.postScale(0.4f, 0.4f);
		}
		hundredsNeedle.setImageMatrix(mat);
		hundredsNeedle.invalidate();
		
		// Recorded only after all three needles are set; the early return above leaves the old
		// value in place.
		m_nNeedleValue = altitude;
	}

	@Override
	public void handleUnitChanged(int units)
	{
		// An unchanged unit setting needs no refresh.
		if(m_nUnits == units)
		{
			return;
		}
		m_nUnits = units;
		// The view keeps no flight data of its own, so a fresh snapshot is read to redraw in the
		// new units.
		FlightData fd = new FlightData();
		fd.update();
		this.update(fd);
	}

	@Override public void setEnabled(boolean selected)
	{
		// Selection is stored in StateEngine rather than passed to the superclass.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Altimeter, selected);
	}
}
